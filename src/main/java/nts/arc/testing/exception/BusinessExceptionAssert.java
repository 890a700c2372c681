/*
 * Test helpers that run a piece of code and fail the test unless it throws a business exception
 * carrying the expected message ID or IDs. Each helper calls the code under test, fails if it
 * returns normally, and otherwise compares the caught exception's IDs with the expected ones.
 */
package nts.arc.testing.exception;

import java.util.List;
import java.util.stream.Collectors;

import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;

import org.assertj.core.api.Assertions;

/**
 * Assertion for BusinessException.
 */
public class BusinessExceptionAssert {

	/**
	 * メッセージIDのテスト
	 * @param messageId
	 * @param test
	 */
	public static void id(String messageId, Runnable test) {
		try {
			test.run();
			// Assertions.fail throws an AssertionError, which is not a BusinessException, so this
			// failure escapes the catch below; exceptions of any other type also propagate
			// unchanged.
			Assertions.fail("BusinessException not thrown");
		}
		catch (BusinessException ex) {
			if (!ex.getMessageId().equals(messageId)) {
				Assertions.fail(String.format("messageId of BusinessException\n" +
						"expected: <%s>\n" +
						"but was: <%s>", messageId, ex.getMessageId()));
			}
		}
	}

	/**
	 * メッセージIDのテスト (一括エラー)
	 * @param messageIds
	 * @param test
	 */
	public static void bundled(List<String> messageIds, Runnable test) {
		try {
			test.run();
			Assertions.fail("BundledBusinessException not thrown");
		} catch (BundledBusinessException ex) {
			// Both sides are sorted before joining, so order does not matter: expected [B, A] and
			// actual [A, B] both become "A, B". Duplicates still count.
			String expected = messageIds.stream()
									.sorted()
									.collect(Collectors.joining(", "));
			String actual = ex.getMessageId().stream()
									.sorted()
									.collect(Collectors.joining(", "));
			if (!expected.equals(actual)) {
				Assertions.fail(String.format("messageIds of BundledBusinessException\n" +
						"expected: <%s>\n" +
						"but was: <%s>", expected, actual));
			}
		}
	}
}
