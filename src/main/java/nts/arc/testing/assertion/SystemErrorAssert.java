/*
 * Asserts that a runnable fails with a non-business runtime exception. The default check accepts
 * only these exact classes, and the overload takes a custom predicate.
 */
package nts.arc.testing.assertion;

import static org.assertj.core.api.Assertions.fail;

import java.util.NoSuchElementException;
import java.util.function.Function;

import nts.arc.error.BusinessException;

public class SystemErrorAssert {

	public static void systemError(Runnable test) {
		
		systemError(ex -> {
			Class<?> exClass = ex.getClass();
			// The comparison is by exact class, so subclasses such as IllegalArgumentException
			// fail the default check.
			return (exClass == RuntimeException.class || exClass == NoSuchElementException.class);
		}, test);
	}
	
	public static void systemError(Function<Exception, Boolean> validateException, Runnable test) {
		
		try {
			test.run();
			// fail throws AssertionError, which is an Error, so the catches below do not swallow
			// it.
			fail("RuntimeException not thrown");
		} catch (BusinessException ex) {
			fail("BusinessException thrown: " + ex.getMessageId());
		} catch (RuntimeException ex) {
			if (!validateException.apply(ex)) {
				// A rejected exception is rethrown so the test fails with its original stack
				// trace.
				throw ex;
			}
		}
	}
}
