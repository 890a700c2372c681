package nts.gul.file.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Stand-in for the maker's nts.gul library (not published): packs a folder into a zip
 * (AES-encrypted when a password is given) and extracts one. Hands the work on to zip4j.
 */
public class FileArchiver {

	private FileArchiver() {
	}

	public static FileArchiver create(ArchiveFormat format) {
		return new FileArchiver();
	}

	/**
	 * Zips every file under the folder into the stream, then closes it.
	 * @param password "" for none
	 * @param includeRootFolder entries start with the folder's own name
	 */
	public void pack(Path folder, String password, OutputStream output, boolean includeRootFolder) {
		boolean encrypts = password != null && !password.isEmpty();
		Path base = includeRootFolder ? folder.getParent() : folder;
		try (ZipOutputStream zip = encrypts ? new ZipOutputStream(output, password.toCharArray()) : new ZipOutputStream(output);
				Stream<Path> files = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				ZipParameters parameters = new ZipParameters();
				parameters.setFileNameInZip(base.relativize(file).toString().replace(File.separatorChar, '/'));
				if (encrypts) {
					parameters.setEncryptFiles(true);
					parameters.setEncryptionMethod(EncryptionMethod.AES);
				}
				zip.putNextEntry(parameters);
				Files.copy(file, zip);
				zip.closeEntry();
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void extract(Path archive, Path destination) {
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			zip.extractAll(destination.toString());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void extract(InputStream archive, Path destination) {
		try (ZipInputStream zip = new ZipInputStream(archive)) {
			for (LocalFileHeader entry; (entry = zip.getNextEntry()) != null;) {
				Path target = destination.resolve(entry.getFileName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(zip, target);
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
