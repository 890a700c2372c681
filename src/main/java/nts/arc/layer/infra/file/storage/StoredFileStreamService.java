/*
 * Moves stored file content in and out by StoredFileInfo or id; one read variant deletes the
 * content once its stream is closed.
 */
package nts.arc.layer.infra.file.storage;

import java.io.InputStream;

import nts.arc.layer.app.file.storage.StoredFileInfo;

public interface StoredFileStreamService {

	void store(StoredFileInfo fileInfo, InputStream source);

	/**
	 * Store Zip Entry into an Archive File
	 */
	void storeZipEntry(StoredFileInfo fileInfo, InputStream source);

	InputStream takeOut(StoredFileInfo fileInfo);

	InputStream takeOutFromFileId(String fileId);

	InputStream takeOutDeleteOnClosed(StoredFileInfo fileInfo);

	void delete(String fileId);

}
