/*
 * Provides JAX-RS endpoints under "example" that exercise library features by hand. They cover
 * tracked async tasks with cancellation, a cron job under one fixed key, transactions in three
 * modes over OrderRepository, domain event publishing, file storage and temporary zip round trips,
 * error responses, a per-tab sub-session and JSON conversion of library types. Several responses
 * expose shared static state (ReportJob.RUNS, OrderPlaced.Notifier.NOTIFIED and
 * AppParts.Proceed.CALLS), so their contents grow across requests.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;

import nts.arc.error.BusinessException;
import nts.arc.layer.app.file.storage.FileStorage;
import nts.arc.layer.infra.file.export.FileGeneratorContext;
import nts.arc.layer.infra.file.export.WorkingFile;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFile;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFileFactory;
import nts.arc.layer.infra.file.temp.ApplicationTemporaryFilesContainer;
import nts.arc.layer.ws.json.serializer.EnumObject;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;
import nts.arc.task.AsyncTaskStatus;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.task.schedule.JobScheduler;
import nts.arc.task.schedule.cron.CronSchedule;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.jobdata.ScheduledJobUserData;
import nts.arc.task.schedule.produce.ProducedJobScheduler;
import nts.arc.task.tran.AtomTask;
import nts.arc.task.tran.AtomTaskList;
import nts.arc.task.tran.TransactionService;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;
import nts.arc.web.session.HttpSubSession;

/**
 * Starts the library's jobs that have no web service of their own.
 */
@Path("example")
@Produces(MediaType.APPLICATION_JSON)
public class ExampleResource {

	/**
	 * schedule, scheduled and unschedule all address the job through this one key.
	 */
	private static final NtsJobKey JOB_KEY = new NtsJobKey("T1", "C1", "report");

	@Inject
	private AsyncTaskService tasks;

	@Inject
	@ProducedJobScheduler
	private JobScheduler scheduler;

	@Inject
	private TransactionService transaction;

	@Inject
	private OrderRepository orders;

	@Inject
	private FileStorage fileStorage;

	@Inject
	private ApplicationTemporaryFileFactory tempFiles;

	@Inject
	private HttpSubSession subSession;

	/** a tracked task that runs for millis or until cancelled; returns its id */
	@POST
	@Path("task")
	public String startTask(@QueryParam("millis") long millis) {
		TaskDataSetter setter = new TaskDataSetter();
		// The lambda is written before the task exists and can only capture effectively final
		// locals. The one-element array lets it reach the built task's id once build returns.
		AsyncTask[] task = new AsyncTask[1];
		task[0] = AsyncTask.builder().keepsTrack(true).setDataSetter(setter).threadName("example").build(() -> {
			setter.setData("started", "yes");
			// Cancellation is checked on each 100 ms round, so a cancelled task ends within about
			// one sleep. A zero or negative millis ends right after "started" is set.
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end && !tasks.hasBeenRequestedToCancel(task[0].getId())) {
				sleep(100);
			}
		});
		// The id is wrapped in double quotes so the plain string is sent as a JSON string; e.g.
		// abc becomes "abc".
		return "\"" + tasks.execute(task[0]) + "\"";
	}

	@POST
	@Path("schedule/{who}")
	public Map<String, Object> schedule(@PathParam("who") String who) {
		ScheduledJobUserData userData = new ScheduledJobUserData();
		userData.put("who", who);
		// Cron seconds "0/1" fires every second from second 0. The user data carries the path
		// value, which ReportJob records on each run.
		scheduler.schedule(JOB_KEY, ReportJob.class, CronSchedule.builder().seconds("0/1").build(), userData);
		return scheduled();
	}

	@GET
	@Path("schedule")
	public Map<String, Object> scheduled() {
		Map<String, Object> result = new HashMap<>();
		// "none" when no next fire time exists, e.g. after unschedule; "runs" is the live shared
		// list of recorded runs.
		result.put("next", scheduler.getNextFireTime(JOB_KEY).map(GeneralDateTime::toString).orElse("none"));
		result.put("runs", ReportJob.RUNS);
		return result;
	}

	@POST
	@Path("unschedule")
	public Map<String, Object> unschedule() {
		scheduler.unschedule(JOB_KEY);
		return scheduled();
	}

	/** mode: execute, separate or parallel */
	@POST
	@Path("orders/{mode}")
	public List<String> order(@PathParam("mode") String mode, @QueryParam("names") String names) {
		// Names are comma separated; e.g. "a,b" adds a and b. Name is Order's key, so each must be
		// new.
		List<String> list = Arrays.asList(names.split(","));
		switch (mode) {
		case "execute":
			// All inserts run inside a single execute call.
			transaction.execute(() -> list.forEach(orders::add));
			break;
		case "separate":
			// Hands the transaction service one task per name.
			transaction.separateForEachTask(AtomTaskList.of(list, orders::add));
			break;
		default:
			// Every mode other than "execute" and "separate" lands here, not only "parallel", and
			// builds one AtomTask per name.
			transaction.parallel(list, n -> AtomTask.of(() -> orders.add(n)));
		}
		// Returns every stored name, sorted, not only the ones just added.
		return orders.namesByJpa();
	}

	@GET
	@Path("orders")
	public Map<String, Object> orders() {
		Map<String, Object> result = new HashMap<>();
		result.put("jpa", orders.namesByJpa());
		result.put("jdbc", orders.namesByJdbc());
		// Number of repository calls that have passed through AppParts.Proceed so far.
		result.put("intercepted", AppParts.Proceed.CALLS.get());
		return result;
	}

	@POST
	@Path("event/{order}")
	public List<String> publish(@PathParam("order") String order) {
		AtomTask task = new OrderPlaced(order).publish();
		// The task from publish is run in a transaction. The response is the shared NOTIFIED list,
		// which includes orders from earlier requests.
		transaction.execute(task);
		return OrderPlaced.Notifier.NOTIFIED;
	}

	@POST
	@Path("file")
	@Consumes(MediaType.TEXT_PLAIN)
	public Map<String, Object> storeFile(String text) {
		// Stores the text as UTF-8 under the name "note.txt", then reads it straight back through
		// info by the new id.
		return info(fileStorage.store(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "note.txt", "example").getId());
	}

	@GET
	@Path("file/{id}")
	public Map<String, Object> info(@PathParam("id") String id) {
		Map<String, Object> result = new HashMap<>();
		// An unknown id leaves the map empty instead of failing.
		fileStorage.getInfo(id).ifPresent(info -> {
			result.put("id", id);
			result.put("name", info.getOriginalName());
			result.put("mimeType", info.getMimeType());
			// read decodes the stream as UTF-8 and closes it.
			result.put("content", read(fileStorage.getStream(info)));
		});
		return result;
	}

	/** the text through a temporary file, and through a zip container and back */
	@POST
	@Path("zip")
	@Consumes(MediaType.TEXT_PLAIN)
	public Map<String, Object> zip(String text) throws IOException {
		ApplicationTemporaryFile temp = tempFiles.createTempFile();
		temp.write(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> result = new HashMap<>();
		result.put("temp", read(temp.createInputStream()));

		FileGeneratorContext context = new FileGeneratorContext();
		// "note.txt" is the entry name that is later read back from the unzipped container.
		WorkingFile file = new WorkingFile("note.txt", temp, "");
		context.addWorkingFile(file);
		ApplicationTemporaryFilesContainer container = tempFiles.createContainer();
		java.nio.file.Path zip = container.zipWithName(context, "notes.zip", false);
		ApplicationTemporaryFilesContainer unzipped = tempFiles.createContainer();
		// Unzips the archive into a second container, so the text is read from a fresh copy rather
		// than from temp.
		try (InputStream in = java.nio.file.Files.newInputStream(zip)) {
			unzipped.unzipHere(in);
		}
		result.put("unzipped", read(unzipped.createInputStreamOf("note.txt")));
		container.removeContainer();
		unzipped.removeContainer();
		context.dispose();
		return result;
	}

	@GET
	@Path("error/business")
	public String businessError() {
		// Message id APP_E_SAMPLE with the single parameter "sample"; its text is resolved through
		// I18NResources.
		throw new BusinessException("APP_E_SAMPLE", "sample");
	}

	@GET
	@Path("error/unexpected")
	public String unexpectedError() {
		// A runtime exception that is not a BusinessException.
		throw new IllegalStateException("unexpected");
	}

	/** this tab's value, then sets it */
	@GET
	@Path("session")
	public Map<String, Object> session(@Context HttpServletRequest request, @QueryParam("value") String value) {
		// Makes sure an HTTP session exists before the sub-session is read or written.
		request.getSession(true);
		Map<String, Object> result = new HashMap<>();
		// null on the first call from a tab; a missing query value stores null for the next call.
		result.put("previous", subSession.getAttribute("value"));
		subSession.setAttribute("value", value);
		return result;
	}

	public static class Sample {
		public AsyncTaskStatus plain;
		@EnumObject
		public AsyncTaskStatus detailed;
		public GeneralDate date;
		public GeneralDateTime dateTime;
	}

	@POST
	@Path("json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Sample json(Sample sample) {
		// Returned as received, so the response shows the deserialize and serialize round trip.
		return sample;
	}

	/** a bean method for the CDI test web service */
	public String daysAfter(GeneralDate date, int days) {
		// e.g. date 2020/01/30 and days 3 give the toString of 2020/02/02.
		return date.addDays(days).toString();
	}

	private static String read(InputStream in) {
		// try-with-resources over the argument closes the caller's stream; an IOException becomes
		// UncheckedIOException.
		try (InputStream stream = in) {
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new java.io.UncheckedIOException(ex);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag instead of dropping it. The task loop still runs until
			// its time is up or cancellation is requested.
			Thread.currentThread().interrupt();
		}
	}

}
