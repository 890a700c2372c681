/*
 * Creates temp files and temp directories under a subdirectory of the JVM temp directory that is
 * named after the application, and creates that subdirectory on demand.
 */
package nts.arc.layer.infra.file.temp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Resource;
import javax.ejb.Stateless;

@Stateless
public class ApplicationTemporaryFileFactory {

	@Resource(lookup = "java:app/AppName")
	private String applicationName;

	@SuppressWarnings("resource")
	public ApplicationTemporaryFile createTempFile() {
		Path tempFile;
		try {
			tempFile = Files.createTempFile(prepareTempDir(), "", "");
		} catch (IOException e) {
			// Checked IO failures become unchecked, so callers cannot catch them as IOException.
			throw new RuntimeException(e);
		}
		// This deletes the file only at JVM exit and only if it is still there, as a backstop for
		// files that were never disposed.
		tempFile.toFile().deleteOnExit();
		return new ApplicationTemporaryFile(tempFile);
	}

	@SuppressWarnings("resource")
	public ApplicationTemporaryFilesContainer createContainer() {
		Path tempContainer;
		try {
			// Each container is a fresh, uniquely named directory, so containers for different
			// tasks do not mix their files.
			tempContainer = Files.createTempDirectory(prepareTempDir(), "");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		tempContainer.toFile().deleteOnExit();
		return new ApplicationTemporaryFilesContainer(tempContainer);
	}

	private Path prepareTempDir() {
		Path applicationTempDir = buildPathApplicationTempDir(applicationName);
		// createDirectories does not fail if another thread creates the directory between the
		// check and the call.
		if (Files.notExists(applicationTempDir)) {
			try {
				Files.createDirectories(applicationTempDir);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return applicationTempDir;
	}

	private static Path buildPathApplicationTempDir(String applicationName) {
		// For example, a java.io.tmpdir of /tmp and an application name of app give /tmp/app.
		Path systemTempDir = Paths.get(System.getProperty("java.io.tmpdir"));
		return systemTempDir.resolve(applicationName);
	}
}
