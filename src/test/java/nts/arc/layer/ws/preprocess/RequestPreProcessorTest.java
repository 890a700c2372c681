/*
 * Exercises the request pre-processing chain and the performance filters in a Weld container
 * started once for the class. Test beans map URL patterns to filters, supply the current user and
 * run async tasks inline. One test drives RequestPreProcessor with a fake request and checks three
 * things: which mapped filters run, the thread name the container chain sees, and that the request
 * holder is cleared afterwards. The others hammer DefaultRequestPerformanceCollector from two
 * threads, capture the slow-request warning on standard error, and check the CSV response-time log
 * and the pruning of old day folders.
 */
package nts.arc.layer.ws.preprocess;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.control.RequestContextController;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;

import org.jboss.weld.proxy.WeldClientProxy;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.FakeHttp;
import nts.arc.WeldForTest;
import nts.arc.layer.app.log.DefaultRequestPerformanceCollector;
import nts.arc.layer.ws.preprocess.filters.RequestPerformanceCollector;
import nts.arc.layer.ws.preprocess.filters.RequestPerformanceDiagnose;
import nts.arc.layer.ws.preprocess.filters.RequestPerformanceLogFilter;
import nts.arc.layer.ws.preprocess.filters.RequestPerformancePoolFilter;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.system.CurrentUserInfoProvider;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;

public class RequestPreProcessorTest {

	/**
	 * Shared by the recording filters and the test bodies, which append in the order filters and
	 * chains run, so assertions use containsExactly to pin that order.
	 */
	static final List<String> ran = new ArrayList<>();

	/**
	 * Builds an anonymous RequestPerformanceLogFilter subclass whose doFilter only records its
	 * name and passes straight on, so its place in the chain is all that can be observed.
	 */
	static Filter recording(String name) {
		return new RequestPerformanceLogFilter() {
			@Override
			public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response, FilterChain chain)
					throws java.io.IOException, javax.servlet.ServletException {
				ran.add(name);
				chain.doFilter(request, response);
			}
		};
	}

	@ApplicationScoped
	public static class Collector implements RequestFilterCollector {
		@Override
		public List<RequestFilterMapping> collect() {
			return Arrays.asList(
					RequestFilterMapping.map(".*/webapi/.*", recording("webapi")),
					RequestFilterMapping.map(".*/other/.*", recording("other")),
					RequestFilterMapping.map(".*/webapi/slow", new RequestPerformanceLogFilter()));
		}
	}

	@ApplicationScoped
	public static class User implements CurrentUserInfoProvider {
		@Override
		public Map<String, String> allInfo() {
			return Collections.singletonMap("user", "taro");
		}
	}

	/** runs each task at once, on the caller's thread */
	@ApplicationScoped
	public static class RunAtOnce implements AsyncTaskService {
		/**
		 * Running the task synchronously makes any work handed to the async service finish before
		 * the caller continues, so assertions can follow it directly.
		 */
		public String execute(AsyncTask task) { task.run(); return task.getId(); }
		public void requestToCancel(String taskId) { }
		public boolean hasBeenRequestedToCancel(String taskId) { return false; }
	}

	@BeforeClass
	public static void cdi() {
		// Registers only the beans these tests need; later calls to WeldForTest.start() with no
		// classes are used to select beans from this container.
		WeldForTest.start(HttpContextHolder.class, Collector.class, User.class, RunAtOnce.class, DefaultRequestPerformanceCollector.class);
	}

	@Test
	public void runsMatchingFiltersThenTheContainerChain() throws Exception {
		// Activates the CDI request context for the whole test; it is deactivated at the end.
		RequestContextController request = WeldForTest.activateRequest();
		HttpContextHolder holder = WeldForTest.start().select(HttpContextHolder.class).get();
		RequestPreProcessor preProcessor = new RequestPreProcessor();
		// init gets a null config, so the test expects init to work without filter configuration.
		preProcessor.init(null);
		// Kept to check that the caller's thread name is back in place after the request.
		String before = Thread.currentThread().getName();
		HttpServletRequest httpRequest = FakeHttp.request("http://localhost/app/webapi/x");

		// The lambda plays the container's FilterChain. It runs after the matched filters and
		// records the thread name it sees, which must be REQUEST: followed by the full request
		// URL.
		preProcessor.doFilter(httpRequest, FakeHttp.response(), (req, res) -> {
			ran.add("main in " + Thread.currentThread().getName());
			// While the chain runs, the holder must expose exactly the request that was passed in.
			assertThat(holder.getRequest()).isSameAs(httpRequest);
		});

		assertThat(ran).containsExactly("webapi", "main in REQUEST:http://localhost/app/webapi/x");
		assertThat(Thread.currentThread().getName()).isEqualTo(before);
		// Once doFilter returns, the holder must no longer hold the request.
		assertThat(holder.getRequest()).isNull();
		request.deactivate();
	}

	@Test
	public void concurrentRequestsShareOneWindowAndLoseNoEntry() throws Exception {
		// Built with new, outside the container, so both threads work on one plain instance.
		DefaultRequestPerformanceCollector collector = new DefaultRequestPerformanceCollector();
		ExecutorService requests = Executors.newFixedThreadPool(2);
		// Each round both threads wait at the barrier and then call collect at nearly the same
		// moment, which maximises contention on the collector's shared state.
		CyclicBarrier together = new CyclicBarrier(2);
		List<Future<?>> done = new ArrayList<>();
		for (int t = 0; t < 2; t++) {
			done.add(requests.submit(() -> {
				// Two threads doing 200,000 rounds each give the 400,000 entries expected below.
				for (int i = 0; i < 200_000; i++) {
					HttpServletRequest request = FakeHttp.request("http://localhost/app/webapi/p" + i);
					together.await();
					collector.collect(request, "PG");
				}
				return null;
			}));
		}
		for (Future<?> each : done) {
			each.get();
		}
		requests.shutdown();
		// windows is private, so it is read by reflection. One window must hold every entry, and
		// the sum of its list sizes must equal the number of collect calls, so no entry was lost
		// between the threads.
		Field windowsField = DefaultRequestPerformanceCollector.class.getDeclaredField("windows");
		windowsField.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Map<String, List<?>>> windows = (List<Map<String, List<?>>>) windowsField.get(collector);
		assertThat(windows).hasSize(1);
		assertThat(windows.get(0).values().stream().mapToInt(List::size).sum()).isEqualTo(400_000);
	}

	@Test
	public void slowRequestIsWarnedWithTheUser() throws Exception {
		// A zero threshold is set so that this short request is treated as slow.
		RequestPerformanceDiagnose.THRESHOLD_MILLISEC_TO_WARN = 0;
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard error is swapped for an in-memory stream with autoflush; the finally block
		// restores the original even if doFilter throws.
		System.setErr(new PrintStream(captured, true));
		try {
			new RequestPerformanceLogFilter().doFilter(FakeHttp.request("http://localhost/app/webapi/slow"), FakeHttp.response(), (q, s) -> { });
		} finally {
			System.setErr(err);
		}
		// The warning must carry the marker text, the full URL and the value taro from the User
		// bean's allInfo map.
		assertThat(captured.toString()).contains("SLOW REQUEST", "URL: http://localhost/app/webapi/slow", "user: taro");
	}

	@Test
	public void oldResponseTimeLogWritesCsvAndKeepsTenDays() throws Exception {
		Path logDir = Files.createTempDirectory("log");
		// The log root is taken from this system property, and day folders named yyyyMMdd sit
		// under its performance folder.
		System.setProperty("jboss.server.log.dir", logDir.toString());
		DateTimeFormatter yyyyMMdd = DateTimeFormatter.ofPattern("yyyyMMdd");
		// Day folders five and twenty days old are made in advance. After the write, the five-day
		// one must survive and the twenty-day one must be gone.
		Path fiveDaysAgo = Files.createDirectories(logDir.resolve("performance").resolve(LocalDate.now().minusDays(5).format(yyyyMMdd)));
		Path twentyDaysAgo = Files.createDirectories(logDir.resolve("performance").resolve(LocalDate.now().minusDays(20).format(yyyyMMdd)));
		ScopedContext requestContext = new ScopedContext();
		requestContext.put("programId", "PG001");
		// Thread-bound request and session contexts let the filter run outside a CDI request; the
		// programId PG001 set here is expected in the PGID column.
		ThreadRequestContextHolder.instance().set(requestContext);
		ThreadSessionContextHolder.instance().set(new ScopedContext());

		RequestPerformancePoolFilter filter = new RequestPerformancePoolFilter();
		// Two requests to the same path are pooled together, which gives COUNT 2 in the written
		// row.
		filter.doFilter(FakeHttp.request("http://localhost/app/webapi/a"), FakeHttp.response(), (q, s) -> { });
		filter.doFilter(FakeHttp.request("http://localhost/app/webapi/a"), FakeHttp.response(), (q, s) -> { });
		// the ten-minute window ends: the next request writes it
		Object collector = ((WeldClientProxy) WeldForTest.start().select(RequestPerformanceCollector.class).get())
				.getMetadata().getContextualInstance();
		// The field is set on the contextual instance behind the Weld client proxy, because a
		// reflective write on the proxy object itself would not reach the bean the filter uses.
		Field end = DefaultRequestPerformanceCollector.class.getDeclaredField("endDateTime");
		end.setAccessible(true);
		end.set(collector, LocalDateTime.now().minusMinutes(1));
		filter.doFilter(FakeHttp.request("http://localhost/app/webapi/b"), FakeHttp.response(), (q, s) -> { });

		Path today = logDir.resolve("performance").resolve(LocalDate.now().format(yyyyMMdd));
		List<String> lines;
		try (Stream<Path> files = Files.list(today)) {
			// Takes the first entry listed in today's folder, which the test expects to be the
			// CSV.
			Path csv = files.collect(Collectors.toList()).get(0);
			// The file is read as Shift_JIS, the encoding the test expects the writer to use.
			lines = Files.readAllLines(csv, Charset.forName("Shift_JIS"));
		}
		assertThat(lines.get(0)).isEqualTo("IP,WEBAPP,DATE,START_TIME,END_TIME,PGID,PATH,COUNT,AVG,MEDIAN,MAX,MIN");
		// The data row must carry the web app path /app, the program id, the path relative to the
		// app (webapi/a) and a count of 2.
		assertThat(lines.get(1)).contains(",/app,", ",PG001,webapi/a,2,");
		assertThat(fiveDaysAgo).exists();
		assertThat(twentyDaysAgo).doesNotExist();
	}
}
