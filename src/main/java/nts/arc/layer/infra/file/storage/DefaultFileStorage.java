/*
 * Stores files by building a StoredFileInfo from the source's detected MIME type and byte size,
 * then passing the path and the info to the subclass's persist. Reads look up that info and open a
 * stream through the stream service. Temporary entries are streamed so that closing the stream
 * deletes them. The stream overload of store first copies the data to an application temp file,
 * because the rest of the code needs a path.
 */
package nts.arc.layer.infra.file.storage;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

import javax.inject.Inject;

import nts.arc.layer.app.file.storage.FileStorage;
import nts.arc.layer.app.file.storage.StoredFileInfo;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFile;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFileFactory;
import nts.gul.file.FileUtil;
import nts.gul.file.mime.MimeTypeUtil;

public abstract class DefaultFileStorage implements FileStorage {

	@Inject
	protected StoredFileInfoRepository fileInfoRepository;

	@Inject
	protected StoredFileStreamService fileStreamService;

	@Inject
	private ApplicationTemporaryFileFactory tempFileFactory;

	@Override
	public StoredFileInfo store(Path pathToSource, String originalFileName, String fileType) {
		// The MIME type is detected from the file content and the size is read from the file
		// before anything is persisted, so the source must exist at this point.
		StoredFileInfo fileInfo = StoredFileInfo.createNew(originalFileName, fileType,
				MimeTypeUtil.detect(pathToSource.toFile()), FileUtil.NoCheck.size(pathToSource));
		persist(pathToSource, fileInfo);
		return fileInfo;
	}

	@Override
	public StoredFileInfo store(InputStream source, String originalFileName, String fileType) {
		// Each call gets its own temp file, so concurrent stores do not share a path.
		ApplicationTemporaryFile tempFile = tempFileFactory.createTempFile();
		try {
			tempFile.write(source);
			// The finally block deletes the temp file even if the copy or persist throws, so
			// persist must not keep using the path after it returns.
			return store(tempFile.getPath(), originalFileName, fileType);
		} finally {
			// the temp file is no longer needed once persisted
			tempFile.dispose();
		}
	}

	/**
	 * Differs from store only in creating a temporary info with no file type; getStream later
	 * hands out such entries as delete-on-close streams.
	 */
	@Override
	public StoredFileInfo storeTemporary(Path pathToSource, String originalFileName) {
		StoredFileInfo fileInfo = StoredFileInfo.createNewTemporary(originalFileName,
				MimeTypeUtil.detect(pathToSource.toFile()), FileUtil.NoCheck.size(pathToSource));
		persist(pathToSource, fileInfo);
		return fileInfo;
	}

	/**
	 * The caller supplies the id, so any clash with an existing id is left to persist and the
	 * repository.
	 */
	@Override
	public StoredFileInfo storeWithId(String fileId, String originalFileName, Path pathToSource, String fileType) {
		StoredFileInfo fileInfo = StoredFileInfo.createNewWithId(fileId, originalFileName, fileType,
				MimeTypeUtil.detect(pathToSource.toFile()), FileUtil.NoCheck.size(pathToSource));
		persist(pathToSource, fileInfo);
		return fileInfo;
	}

	@Override
	public StoredFileInfo storeTemporaryWithId(String fileId, Path pathToSource, String originalFileName) {
		StoredFileInfo fileInfo = StoredFileInfo.createNewTemporaryWithId(fileId, originalFileName,
				MimeTypeUtil.detect(pathToSource.toFile()), FileUtil.NoCheck.size(pathToSource));
		persist(pathToSource, fileInfo);
		return fileInfo;
	}

	@Override
	public Optional<StoredFileInfo> getInfo(String fileId) {
		return fileInfoRepository.find(fileId);
	}

	@Override
	public Optional<StoredFileInfo> getZipEntryInfo(String fileId, String entryName) {
		return fileInfoRepository.findZipEntry(fileId, entryName);
	}

	@Override
	public Optional<InputStream> getStream(String fileId) {
		// An unknown id gives an empty Optional instead of an exception; a known id goes through
		// getStream(StoredFileInfo), so the temporary rule applies here too.
		return fileInfoRepository.find(fileId).map(f -> getStream(f));
	}

	@Override
	public InputStream getStream(StoredFileInfo fileInfo) {
		if (fileInfo.isTemporary()) {
			//temporary file will be deleted after using (after close input stream)
			return fileStreamService.takeOutDeleteOnClosed(fileInfo);
		}
		return fileStreamService.takeOut(fileInfo);
	}

	@Override
	public void delete(String fileId) {
		// The metadata is removed before the stored bytes.
		fileInfoRepository.delete(fileId);
		fileStreamService.delete(fileId);
	}

	/**
	 * Subclasses must copy the content at the path into storage and record the info; the path may
	 * be a temp file that is deleted as soon as this returns.
	 */
	protected abstract void persist(Path pathToSource, StoredFileInfo fileInfo);
}
