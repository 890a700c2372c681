/*
 * Tests the NtsAssert helpers for business errors, system errors, atom tasks and reflective calls.
 * They run against register, a small domain function whose dependency is a JMockit @Injectable
 * Require. register throws a business exception on an empty value; otherwise it returns a task
 * that saves the upper-cased value when the task runs.
 */
package nts.arc.testing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.BeforeClass;
import org.junit.Test;

import mockit.Injectable;
import nts.arc.WeldForTest;
import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;
import nts.arc.task.tran.AtomTask;
import nts.arc.testing.assertion.NtsAssert;

public class TestSupportTest {

	public interface Require {
		void save(String value);
	}

	/**
	 * An empty value throws before any task is built, so require is not touched in that case.
	 */
	static AtomTask register(Require require, String value) {
		if (value.isEmpty()) {
			throw new BusinessException("APP_E_EMPTY");
		}
		return AtomTask.of(() -> require.save(value.toUpperCase()));
	}

	private static String twice(String value) {
		return value + value;
	}

	public static class Person {
		private final String name = "taro";
		public String getName() { return name; }
		public boolean isAdult() { return true; }
	}

	@Injectable
	Require require;

	@BeforeClass
	public static void cdi() {
		WeldForTest.start();
	}

	@Test
	public void businessAndSystemErrors() {
		NtsAssert.businessException("APP_E_EMPTY", () -> register(require, ""));
		// A different expected id fails with an AssertionError that names the id actually thrown,
		// and a call that throws nothing fails as well.
		assertThatThrownBy(() -> NtsAssert.businessException("APP_E_OTHER", () -> register(require, "")))
				.isInstanceOf(AssertionError.class).hasMessageContaining("APP_E_EMPTY");
		assertThatThrownBy(() -> NtsAssert.businessException("APP_E_EMPTY", () -> register(require, "a")))
				.hasMessageContaining("BusinessException not thrown");

		// The expected ids may come in any order, since B, A matches A, B.
		NtsAssert.bundledBusinessException(Arrays.asList("B", "A"), () -> {
			throw new BundledBusinessException(Arrays.asList(new BusinessException("A"), new BusinessException("B")));
		});
		// Duplicates count: expecting only A fails against A, A.
		assertThatThrownBy(() -> NtsAssert.bundledBusinessException(Arrays.asList("A"), () -> {
			throw new BundledBusinessException(Arrays.asList(new BusinessException("A"), new BusinessException("A")));
		})).hasMessageContaining("but was: <A, A>");

		// Any RuntimeException other than a business exception passes. A predicate can narrow
		// which ones pass, a business exception fails, and throwing nothing fails.
		NtsAssert.systemError(() -> { throw new NoSuchElementException(); });
		NtsAssert.systemError(ex -> ex instanceof IllegalStateException, () -> { throw new IllegalStateException(); });
		assertThatThrownBy(() -> NtsAssert.systemError(() -> register(require, "")))
				.hasMessageContaining("BusinessException thrown: APP_E_EMPTY");
		assertThatThrownBy(() -> NtsAssert.systemError(() -> { })).hasMessageContaining("RuntimeException not thrown");
	}

	@Test
	public void atomTaskRunsItsRequireOnlyWhenRun() {
		// The second argument records the call expected on require, where any.get() stands for any
		// value.
		NtsAssert.atomTask(() -> register(require, "pen"), any -> require.save(any.get()));
	}

	@Test
	public void atomTaskThatSavesNothingFails() {
		// AtomTask.none makes no call, so JMockit reports the expected save as one missing
		// invocation.
		assertThatThrownBy(() -> NtsAssert.atomTask(() -> AtomTask.none(), any -> require.save(any.get())))
				.hasMessageContaining("Missing 1 invocation");
	}

	@Test
	public void invokeMethodsAndGetters() {
		// The private static method is found by name, matched either from the argument values or
		// from the explicit parameter types.
		assertThat(NtsAssert.Invoke.<String>staticMethod(TestSupportTest.class, "twice", "ab")).isEqualTo("abab");
		assertThat(NtsAssert.Invoke.<String>staticMethod(TestSupportTest.class, "twice", new Class<?>[] { String.class }, "c"))
				.isEqualTo("cc");
		assertThat(NtsAssert.Invoke.<String>privateMethod(new Person(), "getName")).isEqualTo("taro");
		assertThatThrownBy(() -> NtsAssert.Invoke.privateMethod(new Person(), "nothing")).hasMessage("method not found: nothing");
		// Calls every getter on Person, here getName and isAdult.
		NtsAssert.invokeGetters(new Person());
	}
}
