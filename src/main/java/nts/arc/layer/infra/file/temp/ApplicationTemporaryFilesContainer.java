/*
 * Gathers a generator's working files into one temp directory and zips it into a new temp file,
 * and it can also extract a zip into the directory and read files back from it by relative path.
 */
package nts.arc.layer.infra.file.temp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.layer.infra.file.export.FileGeneratorContext;
import nts.arc.layer.infra.file.export.WorkingFile;
import nts.gul.file.FileUtil;
import nts.gul.file.archive.ArchiveFormat;
import nts.gul.file.archive.FileArchiver;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ApplicationTemporaryFilesContainer {

	private static final String ZIP_TEMP_TYPE = "temporaryzip";

	private final Path path;

	protected ApplicationTemporaryFilesContainer(Path path) {
		this.path = path;
	}

	/**
	 * Each working file is moved in under its original name; a failed move, including the case
	 * where the name already exists, is logged and that file is skipped. The context is then
	 * disposed and its list emptied.
	 */
	private void addFile(FileGeneratorContext generatorContext) {
		generatorContext.getWorkingFiles().stream().forEach(f -> {
			try {
				FileUtils.moveFile(f.getTempFile().getPath().toFile(), path.resolve(f.getOriginalName()).toFile());
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(e);
			}
		});
		generatorContext.dispose();
	}
	
	public Path zipWithName(FileGeneratorContext generatorContext, String name) {
		return zipWithName(generatorContext, name, "");
	}
	
	public Path zipWithName(FileGeneratorContext generatorContext, String name, boolean includeRootFolder) {
		return zipWithName(generatorContext, name, "", includeRootFolder);
	}

	/**
	 * Overloads that omit these arguments default to no password and to keeping the root folder.
	 */
	public Path zipWithName(FileGeneratorContext generatorContext, String name, String password) {
		return zipWithName(generatorContext, name, password, true);
	}
	
	/**
	 * The order matters: addFile empties the context first, so after this call the context holds
	 * only the zip's working file.
	 */
	public Path zipWithName(FileGeneratorContext generatorContext, String name, String password, boolean includeRootFolder) {
		addFile(generatorContext);
		// The factory is fetched from the bean cache because the container is built with new and
		// gets no injection.
		ApplicationTemporaryFileFactory factory = SingletonBeansSoftCache.get(ApplicationTemporaryFileFactory.class);
		WorkingFile workingFile = new WorkingFile(name, factory.createTempFile(), ZIP_TEMP_TYPE);
		// The zip's output stream is not closed here; it is closed by the context's
		// releaseWorkingFileOutputStreams or by dispose.
		FileArchiver.create(ArchiveFormat.ZIP)
				.pack(path, password, workingFile.getTempFile().createOutputStream(), includeRootFolder);
		generatorContext.addWorkingFile(workingFile);
		return workingFile.getTempFile().getPath();
	}

	/**
	 * This deletes the directory and everything in it, and ignores any failure.
	 */
	public void removeContainer() {
		FileUtils.deleteQuietly(path.toFile());
	}

	/**
	 * Uncompress a file, unlike zip(compress) function, the file name will be
	 * dynamic
	 */
	public void unzipHere(Path compressedFile) {
		FileArchiver.create(ArchiveFormat.ZIP).extract(compressedFile, path);
	}

	public void unzipHere(InputStream compressedFile) {
		FileArchiver.create(ArchiveFormat.ZIP).extract(compressedFile, path);
	}

	/**
	 * The path is resolved against the container directory, for example sub/a.csv becomes
	 * <container>/sub/a.csv.
	 */
	public InputStream createInputStreamOf(String relativePathToTheFileInContainer) {
		Path fullPath = path.resolve(relativePathToTheFileInContainer);
		return FileUtil.NoCheck.newInputStream(fullPath);
	}

	public Path getPath() {
		return path;
	}

}
