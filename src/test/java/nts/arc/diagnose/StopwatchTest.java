/*
 * Tests stopwatches: lap statistics and time formatting, a concurrent registry shared across
 * threads, and proxies from EmbedStopwatch that time method calls within a request scope set by a
 * filter and report them on standard error.
 */
package nts.arc.diagnose;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.FakeHttp;
import nts.arc.diagnose.stopwatch.Stopwatch;
import nts.arc.diagnose.stopwatch.Stopwatch.TimeUnit;
import nts.arc.diagnose.stopwatch.Stopwatches;
import nts.arc.diagnose.stopwatch.concurrent.ConcurrentStopwatches;
import nts.arc.diagnose.stopwatch.embed.EmbedStopwatch;
import nts.arc.diagnose.stopwatch.embed.EmbedStopwatchScopeFilter;
import nts.arc.diagnose.stopwatch.embed.EmbedStopwatchWebService;

public class StopwatchTest {

	public interface Greeting {
		String greet(String name) throws Exception;
	}

	/**
	 * Throws a checked exception on an empty name so the proxy's handling of exceptions can be
	 * checked.
	 */
	public static class Base implements Greeting {
		@Override
		public String greet(String name) throws Exception {
			if (name.isEmpty()) {
				throw new java.io.IOException("no name");
			}
			return "hello " + name;
		}
	}

	/** gets its interface from its superclass */
	public static class Polite extends Base {
	}

	@BeforeClass
	public static void enable() {
		// The property switches embedded stopwatches on, and reinit has to see it, so it is set
		// first.
		System.setProperty("nts.arc.diagnose.performance.embedstopwatch", "on");
		assertThat(new EmbedStopwatchWebService().reinit().getValue()).isEqualTo("OK");
	}

	@Test
	public void lapTimesAndFormats() throws Exception {
		Stopwatches.setup("laps", true);
		for (int i = 0; i < 3; i++) {
			Stopwatches.start("laps");
			// Each lap sleeps at least 2 ms, so the shortest lap is at least 2,000,000 ns, since
			// lap times are in nanoseconds.
			Thread.sleep(2);
			Stopwatches.stop("laps");
		}
		Stopwatch laps = Stopwatches.get("laps");
		assertThat(laps.minLapTime()).isGreaterThanOrEqualTo(2_000_000L).isLessThanOrEqualTo(laps.maxLapTime());
		assertThat(laps.averageOfLapTimes()).isBetween(laps.minLapTime(), laps.maxLapTime());
		assertThat(laps.buildLog(TimeUnit.MILLI_SECOND)).contains("numberOfStart: 3");
		// Formatting truncates: 1,999,999 ns shows as 1999 micro-secs, not 2000, and 3,000,000,000
		// ns shows as 3secs.
		assertThat(TimeUnit.MICRO_SECOND.format(1_999_999)).isEqualTo("1999 micro-secs");
		assertThat(TimeUnit.SECOND.format(3_000_000_000L)).isEqualTo("3secs");

		Thread other = new Thread(() -> {
			ConcurrentStopwatches.start("shared");
			ConcurrentStopwatches.stop("shared");
		});
		other.start();
		// join makes the other thread's lap finish first, so the count of 2 sums the laps of both
		// threads.
		other.join();
		ConcurrentStopwatches.start("shared");
		ConcurrentStopwatches.stop("shared");
		assertThat(ConcurrentStopwatches.STOPWATCHES.get("shared").aggregateNumberOfStart()).isEqualTo(2);
	}

	@Test
	public void embeddedStopwatchTimesCallsOfTheRequest() throws Exception {
		Greeting greeting = EmbedStopwatch.embed(new Base());
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			new EmbedStopwatchScopeFilter().doFilter(FakeHttp.request("http://localhost/app/webapi/x"), FakeHttp.response(),
					(q, s) -> {
						try {
							assertThat(greeting.greet("taro")).isEqualTo("hello taro");
						} catch (Exception ex) {
							throw new RuntimeException(ex);
						}
					});
		} finally {
			System.setErr(err);
		}
		// The report names the method by class, name and parameter types, with one start for one
		// call.
		assertThat(captured.toString()).contains("Embed Stopwatch TOTAL",
				Base.class.getName() + "#greet(java.lang.String)", "numberOfStart: 1");
		// Nothing is left in the concurrent registry once the filter's scope has ended.
		assertThat(ConcurrentStopwatches.STOPWATCHES).isEmpty();
	}

	@Test
	public void embeddedTargetsKeepTheirExceptionsAndInterfaces() throws Exception {
		Greeting greeting = EmbedStopwatch.embed(new Base());
		// The checked IOException comes through as itself with its message, not wrapped by the
		// proxy.
		assertThatThrownBy(() -> greeting.greet("")).isInstanceOf(java.io.IOException.class).hasMessage("no name");

		// Polite gets Greeting only through Base, and the result still works as a Greeting.
		Greeting polite = EmbedStopwatch.embed(new Polite());
		assertThat(polite.greet("hanako")).isEqualTo("hello hanako");
		Callable<String> notEmbedded = () -> "x";
		// A lambda Callable passed to embed still returns its own result.
		assertThat(EmbedStopwatch.embed(notEmbedded).call()).isEqualTo("x");
	}
}
