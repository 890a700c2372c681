/*
 * Provides the library's extension points as application-scoped CDI beans: the entity manager, an
 * empty dirty marker, a counting repository interceptor step, request filters, servlet listeners,
 * a fixed current user, and in-memory stores for async task records and file metadata. File bytes
 * go to disk under the configured storage path through FileStreams. Storage.persist stores the
 * bytes first and only then adds the metadata record. Proceed's static call counter is shared by
 * every call and is read back by ExampleResource.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.ServletContextListener;

import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTimeAggregateFilter;
import nts.arc.diagnose.stopwatch.embed.EmbedStopwatchScopeFilter;
import nts.arc.layer.app.file.storage.StoredFileInfo;
import nts.arc.layer.infra.data.EntityManagerLoader;
import nts.arc.layer.infra.data.helper.JPAHelper;
import nts.arc.layer.infra.data.intercept.RepositoryAroundProcessor;
import nts.arc.layer.infra.file.storage.DefaultFileStorage;
import nts.arc.layer.infra.file.storage.StoredFileInfoRepository;
import nts.arc.layer.infra.file.storage.StoredFileStreamService;
import nts.arc.layer.infra.servlet.context.listener.ServletContextListenerCollector;
import nts.arc.layer.ws.preprocess.RequestFilterCollector;
import nts.arc.layer.ws.preprocess.RequestFilterMapping;
import nts.arc.layer.ws.preprocess.filters.RequestPerformanceLogFilter;
import nts.arc.system.CurrentUserInfoProvider;
import nts.arc.system.ServerSystemProperties;
import nts.arc.task.AsyncTaskError;
import nts.arc.task.AsyncTaskInfo;
import nts.arc.task.AsyncTaskInfoRepository;
import nts.arc.task.AsyncTaskStatus;
import nts.arc.task.data.AsyncTaskData;
import nts.arc.task.schedule.internal.config.CdiJobFactoryInitializer;
import nts.arc.task.schedule.internal.config.CustomQuartzInitializerListener;
import nts.arc.time.GeneralDateTime;
import nts.gul.file.FileUtil;

/**
 * The parts that the library asks of its application, each in its plainest working form.
 */
public class AppParts {

	/** the container's entity manager */
	@ApplicationScoped
	public static class Loader implements EntityManagerLoader {
		/**
		 * The container injects the entity manager of persistence unit "example"; getEntityManager
		 * returns that field unchanged on every call.
		 */
		@PersistenceContext(unitName = "example")
		private EntityManager entityManager;

		@Override
		public EntityManager getEntityManager() {
			return entityManager;
		}
	}

	/** merge writes changes anyway */
	@ApplicationScoped
	public static class NoDirty implements JPAHelper {
		/**
		 * The body is empty, so a call has no effect on the entity.
		 */
		@Override
		public void makeDirty(Object entity) {
		}
	}

	/** runs the repository call, counting it */
	@ApplicationScoped
	public static class Proceed implements RepositoryAroundProcessor {
		/**
		 * Static, so one count covers every instance of the bean. It is raised before proceeding,
		 * so calls that then throw are counted too.
		 */
		static final AtomicInteger CALLS = new AtomicInteger();

		@Override
		public Object process(InvocationContext context) {
			CALLS.incrementAndGet();
			try {
				return context.proceed();
			} catch (Exception ex) {
				// process declares no checked exceptions, so checked ones from proceed are wrapped
				// in RuntimeException. Runtime exceptions are rethrown as they are, so callers
				// still see the original type.
				throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
			}
		}
	}

	@ApplicationScoped
	public static class Filters implements RequestFilterCollector {
		@Override
		public List<RequestFilterMapping> collect() {
			return Arrays.asList(
					RequestFilterMapping.map(".*/webapi/.*", new ResponseTimeAggregateFilter()),
					RequestFilterMapping.map(".*/webapi/.*", new EmbedStopwatchScopeFilter()),
					RequestFilterMapping.map(".*/webapi/.*", new RequestPerformanceLogFilter()));
		}
	}

	/** Quartz first, then its CDI job factory; the same instances on every event */
	@ApplicationScoped
	public static class Listeners implements ServletContextListenerCollector {
		/**
		 * Arrays.asList gives a fixed-size list, so callers of collect can replace elements but
		 * cannot add or remove any.
		 */
		private final List<ServletContextListener> listeners = Arrays.asList(
				new CustomQuartzInitializerListener(), new CdiJobFactoryInitializer());

		@Override
		public List<ServletContextListener> collect() {
			return listeners;
		}
	}

	/**
	 * Every call reports the one attribute "user" = "example-user" in an immutable singleton map.
	 */
	@ApplicationScoped
	public static class User implements CurrentUserInfoProvider {
		@Override
		public Map<String, String> allInfo() {
			return Collections.singletonMap("user", "example-user");
		}
	}

	/** task records kept in memory */
	@ApplicationScoped
	public static class TaskInfos implements AsyncTaskInfoRepository {
		/**
		 * Maps task id to a flattened record of status, three timestamps and three error fields,
		 * while data maps task id to key/value strings. ConcurrentHashMap lets calls from several
		 * threads interleave without outside locking.
		 */
		private final Map<String, Object[]> rows = new ConcurrentHashMap<>();
		private final Map<String, Map<String, String>> data = new ConcurrentHashMap<>();

		/**
		 * Array positions are 0 status, 1 createdAt, 2 startedAt, 3 finishedAt, 4 to 6 error type,
		 * message and message id. All three error fields are null when the task has no error. find
		 * reads the same positions back, so the two must stay in step.
		 */
		private static Object[] row(AsyncTaskInfo info) {
			AsyncTaskError e = info.getError();
			return new Object[] { info.getStatus(), info.getCreatedAt(), info.getStartedAt(), info.getFinishedAt(),
					e == null ? null : e.getErrorType(), e == null ? null : e.getMessage(), e == null ? null : e.getMessageId() };
		}

		public Optional<AsyncTaskInfo> find(String taskId) {
			// An unknown id gives empty. A null at position 4 means no error, so an AsyncTaskError
			// is rebuilt only when an error type was stored.
			return Optional.ofNullable(rows.get(taskId)).map(r -> new AsyncTaskInfo(taskId, (AsyncTaskStatus) r[0],
					(GeneralDateTime) r[1], (GeneralDateTime) r[2], (GeneralDateTime) r[3], r[4] == null ? null
							: new AsyncTaskError((nts.arc.task.AsyncTaskErrorType) r[4], (String) r[5], (String) r[6])));
		}
		public void add(AsyncTaskInfo info) { rows.put(info.getId(), row(info)); }
		/**
		 * Both add and update overwrite the record by id, so updating an unknown id inserts it.
		 */
		public void update(AsyncTaskInfo info) { rows.put(info.getId(), row(info)); }
		public void removeOldTasks(GeneralDateTime baseTime) {
			// Drops records created strictly before baseTime; the entries in data for those tasks
			// are kept.
			rows.values().removeIf(r -> ((GeneralDateTime) r[1]).before(baseTime));
		}
		public void removeAllTaskData(String taskId) { data.remove(taskId); }
		/**
		 * For an unknown task id, remove runs on a throwaway empty map, so nothing is created or
		 * changed.
		 */
		public void removeTaskData(String taskId, String key) { data.getOrDefault(taskId, new ConcurrentHashMap<>()).remove(key); }
		public void insertTaskData(String taskId, AsyncTaskData d) {
			// Values are kept as strings, and inserting an existing key replaces its value. That
			// is why updateTaskData just delegates here.
			data.computeIfAbsent(taskId, k -> new ConcurrentHashMap<>()).put(d.getKey(), d.getValueAsString());
		}
		public void updateTaskData(String taskId, AsyncTaskData d) { insertTaskData(taskId, d); }
		public List<AsyncTaskData> getTaskData(String taskId) {
			List<AsyncTaskData> result = new ArrayList<>();
			// Builds a fresh AsyncTaskData for each stored pair. The order follows map iteration,
			// not insertion, and an unknown id gives an empty list.
			data.getOrDefault(taskId, Collections.emptyMap()).forEach((k, v) -> result.add(new AsyncTaskData(k, v)));
			return result;
		}
		/**
		 * Expects a known task id; the status is position 0 of its stored record.
		 */
		public AsyncTaskStatus getStatus(String taskId) { return (AsyncTaskStatus) rows.get(taskId)[0]; }
	}

	/** file records kept in memory */
	@ApplicationScoped
	public static class FileInfos implements StoredFileInfoRepository {
		/**
		 * Keyed by file id; add replaces any record that has the same id.
		 */
		private final Map<String, StoredFileInfo> infos = new ConcurrentHashMap<>();

		public Optional<StoredFileInfo> find(String fileId) { return Optional.ofNullable(infos.get(fileId)); }
		/**
		 * Zip entries are not recorded in this store, so this lookup always yields empty.
		 */
		public Optional<StoredFileInfo> findZipEntry(String fileId, String entryName) { return Optional.empty(); }
		public void add(StoredFileInfo info) { infos.put(info.getId(), info); }
		public void delete(String fileId) { infos.remove(fileId); }
	}

	/** file contents under nts.arc.system.filestorage.path */
	@ApplicationScoped
	public static class FileStreams implements StoredFileStreamService {
		/**
		 * The file id is resolved against the storage root; e.g. root "/data" and id "abc" give
		 * "/data/abc".
		 */
		private static Path pathOf(String fileId) {
			return Paths.get(ServerSystemProperties.fileStoragePath(), fileId);
		}

		public void store(StoredFileInfo info, InputStream source) {
			try {
				// Creates the parent directories when they are missing. Files.copy without options
				// fails when a file already exists at that path, and the error surfaces as
				// UncheckedIOException.
				Files.createDirectories(pathOf(info.getId()).getParent());
				Files.copy(source, pathOf(info.getId()));
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		/**
		 * A zip entry is stored exactly like an ordinary file, under its info's id.
		 */
		public void storeZipEntry(StoredFileInfo info, InputStream source) { store(info, source); }
		public InputStream takeOut(StoredFileInfo info) { return takeOutFromFileId(info.getId()); }
		/**
		 * Opens by id alone, so takeOut and callers that hold only an id share this path.
		 */
		public InputStream takeOutFromFileId(String fileId) { return FileUtil.NoCheck.newInputStream(pathOf(fileId)); }
		public InputStream takeOutDeleteOnClosed(StoredFileInfo info) {
			try {
				// DELETE_ON_CLOSE removes the file when the caller closes the stream. The record
				// in FileInfos is not touched here.
				return Files.newInputStream(pathOf(info.getId()), java.nio.file.StandardOpenOption.DELETE_ON_CLOSE);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		/**
		 * File.delete signals failure only through its boolean result, which is not checked, so
		 * deleting a missing id raises nothing.
		 */
		public void delete(String fileId) { pathOf(fileId).toFile().delete(); }
	}

	/**
	 * Overrides how DefaultFileStorage saves a file, using its inherited fileStreamService and
	 * fileInfoRepository.
	 */
	@ApplicationScoped
	public static class Storage extends DefaultFileStorage {
		@Override
		protected void persist(Path pathToSource, StoredFileInfo fileInfo) {
			// try-with-resources closes the source even if store throws. IO errors from opening or
			// closing become UncheckedIOException.
			try (InputStream source = Files.newInputStream(pathToSource)) {
				fileStreamService.store(fileInfo, source);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			// Reached only after the bytes were stored, so a failed copy leaves no metadata that
			// points at missing content.
			fileInfoRepository.add(fileInfo);
		}
	}
}
