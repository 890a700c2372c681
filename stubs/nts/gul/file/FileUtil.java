/*
 * Wraps three java.nio.file.Files calls, rethrowing any IOException as UncheckedIOException.
 */
package nts.gul.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the maker's nts.gul library (not published): file helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** java.nio.file.Files with the IOException unchecked */
	public static final class NoCheck {

		private NoCheck() {
		}

		public static long size(Path path) {
			try {
				return Files.size(path);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		public static OutputStream newOutputStream(Path path) {
			try {
				return Files.newOutputStream(path);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		public static InputStream newInputStream(Path path) {
			try {
				return Files.newInputStream(path);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
	}
}
