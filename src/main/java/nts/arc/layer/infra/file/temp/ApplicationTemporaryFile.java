/*
 * Wraps a single temp file path and remembers the last input and output stream opened on it, so
 * that dispose can close both before deleting the file. Close and delete failures are only logged,
 * so cleanup never throws.
 */
package nts.arc.layer.infra.file.temp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import nts.gul.file.FileUtil;

import org.apache.commons.io.IOUtils;

@Slf4j
public class ApplicationTemporaryFile {

	private final Path path;

	private OutputStream outputStream = null;

	private InputStream inputStream = null;

	/**
	 * The constructor is package-private, so instances come from ApplicationTemporaryFileFactory,
	 * which creates the file first.
	 */
	ApplicationTemporaryFile(Path path) {
		super();
		this.path = path;
	}

	@SneakyThrows
	public void write(InputStream source) {
		// try-with-resources closes the stream even when the copy fails, and SneakyThrows lets the
		// IOException through without a throws clause.
		try (OutputStream target = createOutputStream()) {
			IOUtils.copy(source, target);
		}
	}

	/**
	 * Only the most recent stream is kept, so an older stream from an earlier call is not closed
	 * by closeOutputStream or dispose.
	 */
	public OutputStream createOutputStream() {
		return (outputStream = FileUtil.NoCheck.newOutputStream(path));
	}

	public InputStream createInputStream() {
		return (inputStream = FileUtil.NoCheck.newInputStream(path));
	}

	public void closeOutputStream() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				log.warn("Could not close OutputStream of temp file: " + path.toString());
			}
		}
	}

	public void closeInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				log.warn("Could not close InputStream of temp file: " + path.toString());
			}
		}
	}

	/**
	 * Streams are closed before the delete so that no handle stays open on the file, and the
	 * fields are cleared so that a second dispose does not close them again.
	 */
	public void dispose() {
		closeOutputStream();
		outputStream = null;
		closeInputStream();
		inputStream = null;
		try {
			Files.delete(path);
		} catch (IOException e) {
			log.warn("Could not delete temp file: " + path.toString());
		}
	}

	public Path getPath() {
		return path;
	}

}
