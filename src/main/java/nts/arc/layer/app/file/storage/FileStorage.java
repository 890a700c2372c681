package nts.arc.layer.app.file.storage;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

/**
 * ファイルストレージ
 */
public interface FileStorage {

	/**
	 * 指定したパスのファイルを格納する
	 * @param original 格納するファイル
	 * @param originalName 元々のファイル名
	 * @param fileType ファイルの区分
	 * @return 格納されたファイルの情報
	 */
	StoredFileInfo store(Path original, String originalName, String fileType);
	
	/**
	 * 指定したストリームから読み取れるファイルを格納する
	 * @param original 格納するファイル
	 * @param originalName 元々のファイル名
	 * @param fileType ファイルの区分
	 * @return 格納されたファイルの情報
	 */
	StoredFileInfo store(InputStream original, String originalName, String fileType);
	
	/**
	 * Stores the file with the "temporary" file type rather than a caller-supplied one.
	 */
	StoredFileInfo storeTemporary(Path original, String originalName);
	
	StoredFileInfo storeWithId(String fileId, String originalName, Path original, String fileType);
	
	StoredFileInfo storeTemporaryWithId(String fileId, Path original, String originalName);
	
	/**
	 * Optional allows for an ID with no stored file.
	 */
	Optional<StoredFileInfo> getInfo(String fileId);

	Optional<StoredFileInfo> getZipEntryInfo(String fileId, String zipEntryName);
	
	Optional<InputStream> getStream(String fileId);
	
	/**
	 * Unlike the ID overload, this returns the stream directly, with no Optional.
	 */
	InputStream getStream(StoredFileInfo fileInfo);
	
	void delete(String fileId);
}
