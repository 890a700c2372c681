package nts.gul.file.mime;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.tika.Tika;

/**
 * Stand-in for the maker's nts.gul library (not published): MIME type detection, handed on to
 * Apache Tika.
 */
public final class MimeTypeUtil {

	private static final Tika TIKA = new Tika();

	private MimeTypeUtil() {
	}

	/** from the file name alone */
	public static String detect(String fileName) {
		return TIKA.detect(fileName);
	}

	/** from the file's content and name */
	public static String detect(File file) {
		try {
			return TIKA.detect(file);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
