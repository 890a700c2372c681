/*
 * Describes one file held in storage: its id, original name, type, MIME type, size at storing time
 * and storing timestamp, all fixed at construction, plus a zip-entry flag that can change later.
 * The static factories stamp the current time with GeneralDateTime.now(). The variants without an
 * id draw a fresh one from IdentifierUtil.randomUniqueId(). The temporary variants fix the file
 * type to the marker that isTemporary() compares against.
 */
package nts.arc.layer.app.file.storage;

import java.beans.ConstructorProperties;

import nts.arc.time.GeneralDateTime;
import nts.gul.file.mime.MimeTypeUtil;
import nts.gul.text.IdentifierUtil;

public class StoredFileInfo {

	/**
	 * isTemporary() compares fileType against this marker with equals, so only this exact value
	 * counts as temporary.
	 */
	private static final String FILE_TYPE_TEMPORARY = "temporary";
	
	/** ストレージ内のID */
	private final String id;
	
	/** 元々のファイル名 */
	private final String originalName;
	
	/** ストレージが管理する、ファイルの用途 */
	private final String fileType;
	
	/** MIMEタイプ */
	private final String mimeType;
	
	/** 格納時点の元ファイルサイズ */
	private final long originalSize;
	
	/** 格納した日時 */
	private final GeneralDateTime storedAt;
	
	/** Zip内のエントリーを格納したファイルなら、true */
	private boolean zipEntryFile = false;
	
	public static StoredFileInfo createNew(
			String originalName, String fileType, String mimeType, long originalSize) {
		return createNewWithId(createNewId(), originalName, fileType, mimeType, originalSize);
	}
	
	public static StoredFileInfo createNewTemporary(
			String originalName, String mimeType, long originalSize) {
		return createNewTemporaryWithId(createNewId(), originalName, mimeType, originalSize);
	}
	
	public static StoredFileInfo createNewWithId(
			String fileId, String originalName, String fileType, String mimeType, long originalSize) {
		return new StoredFileInfo(fileId, originalName, fileType, mimeType, 
				originalSize, GeneralDateTime.now());
	}
	
	public static StoredFileInfo createNewTemporaryWithId(
			String fileId, String originalName, String mimeType, long originalSize) {
		return new StoredFileInfo(fileId, originalName, FILE_TYPE_TEMPORARY, mimeType, 
				originalSize, GeneralDateTime.now());
	}

	private static String createNewId() {
		return IdentifierUtil.randomUniqueId();
	}

	/**
	 * The entry gets a fresh id, its own name and size, a MIME type detected from the entry name,
	 * and this file's type, so an entry of a temporary zip is also temporary. The zip-entry flag
	 * is not set here; callers use asZipEntryFile() for that.
	 */
	public StoredFileInfo createZipEntryInfo(String nameOfEntry, long sizeOfEntry) {
		
		// エントリー名からコンテントタイプを判別する
		String entryMimeType = MimeTypeUtil.detect(nameOfEntry);
		
		return createNew(nameOfEntry, this.fileType, entryMimeType, sizeOfEntry);
	}
	
	/**
	 * The flag is the only field that changes after construction, and nothing here resets it to
	 * false.
	 */
	public void asZipEntryFile() {
		this.zipEntryFile = true;
	}
	
	/**
	 * The property names let bean tooling rebuild an instance; zipEntryFile is not among them, so
	 * a rebuilt instance starts with it false.
	 */
	@ConstructorProperties({ "id", "originalName", "fileType", "mimeType", "originalSize", "storedAt" })
	public StoredFileInfo(
			String id, String originalName, String fileType, String mimeType,
			long originalSize, GeneralDateTime storedAt) {
		
		this.id = id;
		this.originalName = originalName;
		this.fileType = fileType;
		this.mimeType = mimeType;
		this.originalSize = originalSize;
		this.storedAt = storedAt;
	}
	
	public String getId() {
		return id;
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getMimeType() {
		return mimeType;
	}
	
	public long getOriginalSize() {
		return originalSize;
	}

	public GeneralDateTime getStoredAt() {
		return storedAt;
	}
	
	public boolean isZipEntryFile() {
		return this.zipEntryFile;
	}
	
	/**
	 * The constructor accepts any fileType, so a null fileType makes this call throw
	 * NullPointerException.
	 */
	public boolean isTemporary() {
		return this.fileType.equals(FILE_TYPE_TEMPORARY);
	}
}
