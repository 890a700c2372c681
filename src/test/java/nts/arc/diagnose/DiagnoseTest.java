/*
 * Tests diagnostic helpers: thread renaming and restoring, slow-task and slow-request warnings on
 * standard error, the faked clock web service, detection of state fields in a stateless bean, and
 * rewriting of static constants gated by the debug-mode system property.
 */
package nts.arc.diagnose;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.ejb.Stateless;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.diagnose.ejb.StatelessBeansChecker;
import nts.arc.diagnose.ejb.StatelessBeansCheckerWebService;
import nts.arc.diagnose.rewrite.DynamicRewriteWebService;
import nts.arc.layer.ws.exception.ServerError;
import nts.arc.layer.ws.preprocess.filters.RequestPerformanceDiagnose;
import nts.arc.task.parallel.PrivateThreadPoolParallel;
import nts.arc.time.GeneralDateTime;

public class DiagnoseTest {

	/**
	 * Has one field of each kind (static, final and plain instance) for the state checks below to
	 * find.
	 */
	@Stateless
	public static class Counter {
		static final int LIMIT = 10;
		static int shared;
		final int fixed = 1;
		int count;
	}

	@BeforeClass
	public static void cdi() {
		// Registers Counter with the test container before any test runs.
		WeldForTest.start(Counter.class);
	}

	private static String stderrOf(Runnable run) {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush makes each write reach the buffer before it is read.
		System.setErr(new PrintStream(captured, true));
		try {
			run.run();
		} finally {
			// Restored in finally so a throwing run doesn't leave standard error redirected for
			// later tests.
			System.setErr(err);
		}
		return captured.toString();
	}

	@Test
	public void threadNaming() {
		String original = ThreadNaming.currentThreadName();
		ThreadNaming naming = ThreadNaming.change("work");
		// stackName puts the new name in front of the current one, joined by " << ".
		assertThat(ThreadNaming.stackName("child")).isEqualTo("child << work");
		naming.restore();
		assertThat(Thread.currentThread().getName()).isEqualTo(original).isEqualTo(naming.getOriginalName());
	}

	@Test
	public void slowWarningsCarryTheirInfo() {
		// The thresholds are mutable statics; zero makes any elapsed time warn, and the 60000 ms
		// threshold below keeps a quick task silent.
		AsyncTaskPerformanceDiagnose.THRESHOLD_MILLISEC_TO_WARN = 0;
		RequestPerformanceDiagnose.THRESHOLD_MILLISEC_TO_WARN = 0;
		assertThat(stderrOf(() -> AsyncTaskPerformanceDiagnose.start().stopThenWarn(() -> "task: T1")))
				.contains("SLOW ASYNC TASK", "task: T1");
		assertThat(stderrOf(() -> RequestPerformanceDiagnose.start().stopThenWarn(() -> "URL: u")))
				.contains("SLOW REQUEST", "URL: u");
		AsyncTaskPerformanceDiagnose.THRESHOLD_MILLISEC_TO_WARN = 60_000;
		assertThat(stderrOf(() -> AsyncTaskPerformanceDiagnose.start().stopThenWarn(() -> "task: T2"))).isEmpty();
	}

	@Test
	public void fakeClock() {
		GeneralDateTimeFakeWebService fake = new GeneralDateTimeFakeWebService();
		assertThat(fake.date(2020, 2, 29)).isEqualTo("FAKED: 2020/02/29 00:00:00");
		// Faking also changes GeneralDateTime.now, which then equals the faked moment.
		assertThat(GeneralDateTime.now()).isEqualTo(GeneralDateTime.ymdhms(2020, 2, 29, 0, 0, 0));
		assertThat(fake.date(2021, 3, 4, 5, 6, 7)).isEqualTo("FAKED: 2021/03/04 05:06:07");
		assertThat(fake.check()).isEqualTo("FAKED... NOW: 2021/03/04 05:06:07");
		// After reset the clock is real again, so only the message prefix is checked.
		assertThat(fake.reset()).startsWith("RESET... NOW: ");
		assertThat(fake.check()).startsWith("NOT FAKED... NOW: ");
	}

	@Test
	public void statelessBeansWithState() {
		StatelessBeansCheckerWebService checker = new StatelessBeansCheckerWebService();
		// The first check reports every field of Counter, static and final ones included, while
		// the second reports only the instance field count.
		assertThat(checker.checkStateless1()).extracting(StatelessBeansChecker.Detected::getFieldNames)
				.containsExactly(java.util.Arrays.asList("shared", "fixed", "count"));
		assertThat(checker.checkStateless2()).extracting(StatelessBeansChecker.Detected::getFieldNames)
				.containsExactly(java.util.Arrays.asList("count"));
	}

	@Test
	public void rewritesStaticsInDebugModeOnly() {
		DynamicRewriteWebService rewrite = new DynamicRewriteWebService();
		System.clearProperty("nts.arc.system.debugmode");
		rewrite.rewriteConstInt(PrivateThreadPoolParallel.class.getName(), "DEFAULT_POOL_SIZE", "3");
		// Without the debug-mode property the rewrite leaves the constant at 10.
		assertThat(PrivateThreadPoolParallel.DEFAULT_POOL_SIZE).isEqualTo(10);

		// The rewrites below change these statics for the rest of this JVM's run.
		System.setProperty("nts.arc.system.debugmode", "on");
		rewrite.rewriteConstInt(PrivateThreadPoolParallel.class.getName(), "DEFAULT_POOL_SIZE", "3");
		rewrite.rewriteConstInt(ServerError.class.getName(), "EXPOSES_DEFAILS_OF_ERROR", "true");
		assertThat(PrivateThreadPoolParallel.DEFAULT_POOL_SIZE).isEqualTo(3);
		assertThat(ServerError.EXPOSES_DEFAILS_OF_ERROR).isTrue();
	}
}
