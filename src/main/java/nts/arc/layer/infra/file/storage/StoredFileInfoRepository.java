/*
 * Stores and looks up stored-file metadata by file id, including entries that sit inside a zip
 * file.
 */
package nts.arc.layer.infra.file.storage;

import java.util.Optional;

import nts.arc.layer.app.file.storage.StoredFileInfo;

public interface StoredFileInfoRepository {

	Optional<StoredFileInfo> find(String fileId);

	Optional<StoredFileInfo> findZipEntry(String fileId, String entryName);

	void add(StoredFileInfo fileInfo);

	void delete(String fileId);
}
