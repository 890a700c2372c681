/*
 * Tests the response-time aggregation filter: a window that has ended is written as a Shift_JIS
 * CSV in a per-day folder under the performance log directory, old day folders are removed, a
 * request ending before the current window still joins that window, and windows start on a
 * ten-minute boundary. The collector's private currentAggregation field is set by reflection so
 * each test picks the open window.
 */
package nts.arc.diagnose;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.inject.Produces;
import javax.servlet.ServletContext;

import org.jboss.weld.proxy.WeldClientProxy;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.FakeHttp;
import nts.arc.ServerForTest;
import nts.arc.WeldForTest;
import nts.arc.diagnose.performance.responsetime.aggregate.AggregatePeriod;
import nts.arc.diagnose.performance.responsetime.aggregate.RequestTarget;
import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTime;
import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTimeAggregateFilter;
import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTimeAggregation;
import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTimeCollector;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.InMemoryTaskInfoRepository;
import nts.arc.task.internal.DefaultAsyncTaskInfoService;
import nts.arc.task.internal.DefaultAsyncTaskListener;
import nts.arc.task.internal.DefaultAsyncTaskService;

public class ResponseTimeAggregateTest {

	static Path logDir;

	public static class Servlet {
		/**
		 * Supplies a ServletContext proxy whose context path is "/app" and whose other methods
		 * return null.
		 */
		@Produces
		ServletContext servletContext() {
			return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
					(p, m, a) -> m.getName().equals("getContextPath") ? "/app" : null);
		}
	}

	@BeforeClass
	public static void cdi() throws Exception {
		logDir = Files.createTempDirectory("log");
		// Points the server log directory property at the temporary folder; the output is expected
		// under its performance subfolder.
		System.setProperty("jboss.server.log.dir", logDir.toString());
		// Serves @Resource injection of ManagedExecutorService with a two-thread executor.
		WeldForTest.RESOURCES.put(ManagedExecutorService.class.getName(), new ServerForTest.Executor(2));
		WeldForTest.start(Servlet.class, ResponseTimeCollector.class, DefaultAsyncTaskService.class, DefaultAsyncTaskListener.class,
				DefaultAsyncTaskInfoService.class, InMemoryTaskInfoRepository.class);
	}

	@Test
	public void tenMinuteWindowsGoToCsvFiles() throws Exception {
		DateTimeFormatter yyyyMMdd = DateTimeFormatter.ofPattern("yyyyMMdd");
		Path performance = logDir.resolve("performance");
		// Day folders twelve and nine days back; the test expects the first removed and the second
		// kept.
		Path elevenDaysAgo = Files.createDirectories(performance.resolve(LocalDate.now().minusDays(12).format(yyyyMMdd)));
		Path nineDaysAgo = Files.createDirectories(performance.resolve(LocalDate.now().minusDays(9).format(yyyyMMdd)));
		ScopedContext request = new ScopedContext();
		// Request and session contexts are set on this thread before the filter runs; the request
		// one carries program id PG9.
		request.put("programId", "PG9");
		ThreadRequestContextHolder.instance().set(request);
		ThreadSessionContextHolder.instance().set(new ScopedContext());

		ResponseTimeAggregateFilter filter = new ResponseTimeAggregateFilter();
		filter.init(null);
		// a window that ended twenty minutes ago, with one request in it
		LocalDateTime past = LocalDateTime.now().minusMinutes(20);
		// Twenty minutes back lies in an earlier ten-minute window, which has ended by now.
		ResponseTimeAggregation closed = ResponseTimeAggregation.createFor(past);
		closed.add(RequestTarget.of("http://localhost/app/webapi/old"), ResponseTime.startNow("PG0").endNow());
		collectorWith(closed);

		// The new request runs through the filter with an empty chain; the expected file holds
		// only the old window's request, not this one.
		filter.doFilter(FakeHttp.request("http://localhost/app/webapi/new"), FakeHttp.response(), (q, s) -> { });

		Path dayDir = performance.resolve(closed.targetDate().format(yyyyMMdd));
		// The file name is app_, the window's date as yyyyMMdd, its start and end as HHmm, then
		// _log.csv.
		String fileName = "app_" + closed.targetDate().format(yyyyMMdd) + "_"
				+ closed.startOfPeriod().format(DateTimeFormatter.ofPattern("HHmm")) + "_"
				+ closed.endOfPeriod().format(DateTimeFormatter.ofPattern("HHmm")) + "_log.csv";
		// Polls up to 200 times at 10 ms, about two seconds, until the old folder is gone, since
		// the assertions below rely on that work having finished.
		for (int i = 0; i < 200 && Files.exists(elevenDaysAgo); i++) {
			Thread.sleep(10);
		}
		List<String> lines = Files.readAllLines(dayDir.resolve(fileName), Charset.forName("Shift_JIS"));
		assertThat(lines.get(0)).isEqualTo("IP,WEBAPP,DATE,START_TIME,END_TIME,WEBAPI,PGID,COUNT,AVERAGE,MEDIAN,MAX,MIN");
		// The data line carries the old URL's path after the context, its program id PG0 and a
		// count of 1.
		assertThat(lines.get(1)).contains(",app,", ",webapi/old,PG0,1,");
		assertThat(lines).hasSize(2);
		assertThat(elevenDaysAgo).doesNotExist();
		assertThat(nineDaysAgo).exists();
		try (Stream<Path> days = Files.list(performance)) {
			// Only the nine-day folder and the closed window's day folder remain.
			assertThat(days.collect(Collectors.toList())).hasSize(2);
		}
	}

	@Test
	public void aLateRequestStaysInTheCurrentWindow() throws Exception {
		ThreadRequestContextHolder.instance().set(new ScopedContext());
		ResponseTimeAggregateFilter filter = new ResponseTimeAggregateFilter();
		filter.init(null);
		// another request has already rolled over to the next window; this one ends before it
		ResponseTimeAggregation next = ResponseTimeAggregation.createFor(LocalDateTime.now().plusMinutes(10));
		Object collector = collectorWith(next);

		filter.doFilter(FakeHttp.request("http://localhost/app/webapi/late"), FakeHttp.response(), (q, s) -> { });

		// The late request must not replace the window: the same instance stays current and now
		// holds the request.
		assertThat(currentAggregation().get(collector)).isSameAs(next);
		assertThat(next.isEmpty()).isFalse();
	}

	@Test
	public void windowsStartOnTheTenMinuteBoundary() {
		// 13:47:25.5 falls in the window starting at 13:40, and 13:40:00.1 lies inside it.
		AggregatePeriod period = AggregatePeriod.createFor(LocalDateTime.of(2024, 1, 31, 13, 47, 25, 500_000_000));
		assertThat(period.getStart()).isEqualTo(LocalDateTime.of(2024, 1, 31, 13, 40));
		assertThat(period.contains(LocalDateTime.of(2024, 1, 31, 13, 40, 0, 100_000_000))).isTrue();
	}

	/** The application-scoped collector, its current window replaced by the given one. */
	private static Object collectorWith(ResponseTimeAggregation aggregation) throws Exception {
		// start() with no beans returns the existing container; the client proxy is unwrapped
		// because the field has to be set on the real application-scoped instance, not on the
		// proxy.
		Object collector = ((WeldClientProxy) WeldForTest.start().select(ResponseTimeCollector.class).get())
				.getMetadata().getContextualInstance();
		currentAggregation().set(collector, aggregation);
		return collector;
	}

	private static Field currentAggregation() throws Exception {
		Field current = ResponseTimeCollector.class.getDeclaredField("currentAggregation");
		current.setAccessible(true);
		return current;
	}
}
