/*
 * Checks file storage and temporary files using hand-written beans. One bean keeps stored file
 * infos in a map. Another keeps each file's bytes under its id in a temp directory. A
 * DefaultFileStorage subclass writes the bytes and then records the info. The static directory is
 * set before any bean is used, since every StreamService method resolves paths against it. Further
 * tests cover temporary storage read through getStream, storage under an id the caller gives, the
 * temporary file factory, and zipping generated files into a single working file.
 */
package nts.arc.layer.infra.file;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.layer.app.file.storage.FileStorage;
import nts.arc.layer.app.file.storage.StoredFileInfo;
import nts.arc.layer.infra.file.export.FileGenerator;
import nts.arc.layer.infra.file.export.FileGeneratorContext;
import nts.arc.layer.infra.file.storage.DefaultFileStorage;
import nts.arc.layer.infra.file.storage.StoredFileInfoRepository;
import nts.arc.layer.infra.file.storage.StoredFileStreamService;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFile;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFileFactory;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFilesContainer;
import nts.gul.file.FileUtil;

public class FileStorageTest {

	@ApplicationScoped
	public static class InfoRepository implements StoredFileInfoRepository {
		/**
		 * Keyed by file id; add replaces any existing info that has the same id.
		 */
		private final Map<String, StoredFileInfo> infos = new HashMap<>();
		public Optional<StoredFileInfo> find(String fileId) { return Optional.ofNullable(infos.get(fileId)); }
		/**
		 * No zip entry is ever found.
		 */
		public Optional<StoredFileInfo> findZipEntry(String fileId, String entryName) { return Optional.empty(); }
		public void add(StoredFileInfo fileInfo) { infos.put(fileInfo.getId(), fileInfo); }
		public void delete(String fileId) { infos.remove(fileId); }
	}

	@ApplicationScoped
	public static class StreamService implements StoredFileStreamService {
		static Path dir;
		public void store(StoredFileInfo info, InputStream source) { copy(source, dir.resolve(info.getId())); }
		public void storeZipEntry(StoredFileInfo info, InputStream source) { store(info, source); }
		/**
		 * Both take-out methods read the file stored in dir under the info's id.
		 */
		public InputStream takeOut(StoredFileInfo info) { return takeOutFromFileId(info.getId()); }
		public InputStream takeOutFromFileId(String fileId) { return FileUtil.NoCheck.newInputStream(dir.resolve(fileId)); }
		/**
		 * Closing the wrapper first closes the file and then deletes it, so such a stream can be
		 * read only once.
		 */
		public InputStream takeOutDeleteOnClosed(StoredFileInfo info) {
			return new FilterInputStream(takeOut(info)) {
				@Override
				public void close() throws IOException {
					super.close();
					Files.delete(dir.resolve(info.getId()));
				}
			};
		}
		/**
		 * File.delete returns false instead of throwing when nothing is there, so deleting an
		 * unknown id passes silently.
		 */
		public void delete(String fileId) { dir.resolve(fileId).toFile().delete(); }

		private static void copy(InputStream source, Path target) {
			try {
				// Files.copy without options throws FileAlreadyExistsException when the target
				// exists, so each id can be stored only once.
				Files.copy(source, target);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
	}

	@ApplicationScoped
	public static class Storage extends DefaultFileStorage {
		/**
		 * The bytes are written before the info is added, so a failed write leaves no info that
		 * points to missing bytes.
		 */
		@Override
		protected void persist(Path pathToSource, StoredFileInfo fileInfo) {
			// try-with-resources closes the source even when store throws.
			try (InputStream source = Files.newInputStream(pathToSource)) {
				fileStreamService.store(fileInfo, source);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			fileInfoRepository.add(fileInfo);
		}
	}

	@ApplicationScoped
	public static class CsvGenerator extends FileGenerator {
		/**
		 * Writes the text as UTF-8 into a new file created in the context under the given name;
		 * the stream is closed before returning.
		 */
		public void generate(FileGeneratorContext context, String name, String text) throws IOException {
			try (OutputStream out = createNewFile(context, name)) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static FileStorage storage;
	private static ApplicationTemporaryFileFactory factory;

	@BeforeClass
	public static void cdi() throws IOException {
		// Each run gets a fresh temp directory, and it is assigned before any StreamService method
		// can resolve against it.
		StreamService.dir = Files.createTempDirectory("storage");
		WeldForTest.start(InfoRepository.class, StreamService.class, Storage.class, CsvGenerator.class,
				ApplicationTemporaryFileFactory.class);
		// Looking up FileStorage yields the registered Storage bean.
		storage = WeldForTest.start().select(FileStorage.class).get();
		factory = WeldForTest.start().select(ApplicationTemporaryFileFactory.class).get();
	}

	private static String read(InputStream in) throws IOException {
		// Closes the given stream after reading all of it, which matters for streams that act on
		// close.
		try (InputStream stream = in) {
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void storeFindStreamDelete() throws IOException {
		// "a,b" is 3 bytes, hence an original size of 3.
		StoredFileInfo info = storage.store(new ByteArrayInputStream("a,b".getBytes()), "list.csv", "report");
		assertThat(storage.getInfo(info.getId()).get().getOriginalName()).isEqualTo("list.csv");
		assertThat(info.getFileType()).isEqualTo("report");
		assertThat(info.getOriginalSize()).isEqualTo(3);
		assertThat(info.getMimeType()).startsWith("text/");
		assertThat(read(storage.getStream(info.getId()).get())).isEqualTo("a,b");

		storage.delete(info.getId());
		assertThat(storage.getInfo(info.getId())).isEmpty();
		// delete removes both the stored info and the stored bytes.
		assertThat(StreamService.dir.resolve(info.getId())).doesNotExist();

		Path source = Files.write(Files.createTempFile("src", ".txt"), "tmp".getBytes());
		// After the stream of a temporarily stored file is read and closed, no file remains under
		// its id in dir.
		StoredFileInfo temporary = storage.storeTemporary(source, "tmp.txt");
		assertThat(read(storage.getStream(temporary))).isEqualTo("tmp");
		assertThat(StreamService.dir.resolve(temporary.getId())).doesNotExist();
	}

	@Test
	public void storeWithIdKeepsNameAndType() throws IOException {
		Path source = Files.write(Files.createTempFile("src", ".txt"), "x".getBytes());
		StoredFileInfo info = storage.storeWithId("ID-1", "name.txt", source, "report");
		assertThat(info.getOriginalName()).isEqualTo("name.txt");
		assertThat(info.getFileType()).isEqualTo("report");
		// The same source path is stored twice under different ids, each time with its own name.
		assertThat(storage.storeTemporaryWithId("ID-2", source, "other.txt").getOriginalName()).isEqualTo("other.txt");
	}

	@Test
	public void temporaryFilesAndZipContainer() throws IOException {
		// Temporary files are placed in a folder named after the application under java.io.tmpdir.
		ApplicationTemporaryFile temp = factory.createTempFile();
		assertThat(temp.getPath().getParent()).isEqualTo(Paths.get(System.getProperty("java.io.tmpdir"), WeldForTest.APP_NAME));
		temp.write(new ByteArrayInputStream("t".getBytes()));
		assertThat(read(temp.createInputStream())).isEqualTo("t");
		// dispose deletes the file from disk.
		temp.dispose();
		assertThat(temp.getPath()).doesNotExist();

		CsvGenerator generator = WeldForTest.start().select(CsvGenerator.class).get();
		// Runs the whole generate, zip and unzip cycle twice: once with an empty password and once
		// with a non-empty one.
		for (String password : new String[] { "", "secret" }) {
			FileGeneratorContext context = new FileGeneratorContext();
			generator.generate(context, "a.csv", "1,2");
			generator.generate(context, "b.csv", "3,4");
			ApplicationTemporaryFilesContainer container = factory.createContainer();
			// After zipping, the context's working files hold only the archive named out.zip.
			Path zip = container.zipWithName(context, "out.zip", password, false);
			assertThat(context.getWorkingFiles()).extracting("originalName").containsExactly("out.zip");

			ApplicationTemporaryFilesContainer unzipped = factory.createContainer();
			// The empty-password archive is read back with the container's own unzipHere; the
			// other archive is opened with zip4j using the same password.
			if (password.isEmpty()) {
				unzipped.unzipHere(zip);
				assertThat(read(unzipped.createInputStreamOf("a.csv"))).isEqualTo("1,2");
				assertThat(read(unzipped.createInputStreamOf("b.csv"))).isEqualTo("3,4");
			} else {
				new net.lingala.zip4j.ZipFile(zip.toFile(), password.toCharArray()).extractAll(unzipped.getPath().toString());
				assertThat(read(unzipped.createInputStreamOf("b.csv"))).isEqualTo("3,4");
			}
			container.removeContainer();
			unzipped.removeContainer();
			// Disposing the context removes the archive, because the archive is one of its working
			// files.
			context.dispose();
			assertThat(zip).doesNotExist();
		}
	}
}
