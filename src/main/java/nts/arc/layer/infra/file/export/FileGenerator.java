/*
 * Base for generators that write output into application temp files; each file it creates is
 * registered in the caller's FileGeneratorContext, which later closes the streams and disposes the
 * files.
 */
package nts.arc.layer.infra.file.export;

import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import nts.arc.layer.infra.file.temp.ApplicationTemporaryFileFactory;

public abstract class FileGenerator {

	@Inject
	private ApplicationTemporaryFileFactory tempFileFactory;

	protected InputStream getResourceAsStream(String name) {
		return this.getClass().getClassLoader().getResourceAsStream(name);
	}

	/**
	 * The stream is left open for the subclass to write; the context can close it later through
	 * releaseWorkingFileOutputStreams.
	 */
	protected OutputStream createNewFile(FileGeneratorContext context, String originalFileName) {
		WorkingFile workingFile = new WorkingFile(originalFileName, tempFileFactory.createTempFile(), "");
		context.addWorkingFile(workingFile);
		return workingFile.getTempFile().createOutputStream();
	}

}
