/*
 * Wraps several BusinessExceptions in one unchecked exception. Its message joins theirs with the
 * platform line separator, and their message ids are listed in the same order.
 */
package nts.arc.error;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 複数の業務エラーをまとめた例外
 */
public class BundledBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<BusinessException> exceptions;

	public BundledBusinessException(List<BusinessException> exceptions) {
		// The list is copied, so later changes to the caller's list do not alter this exception.
		this.exceptions = new ArrayList<>(exceptions);
	}

	/**
	 * 各業務エラーのメッセージ（改行区切り）
	 */
	@Override
	public String getMessage() {
		return this.exceptions.stream()
				.map(BusinessException::getMessage)
				.collect(Collectors.joining(System.lineSeparator()));
	}

	public List<String> getMessageId() {
		return this.exceptions.stream()
				.map(BusinessException::getMessageId)
				.collect(Collectors.toList());
	}

	public List<BusinessException> cloneExceptions() {
		// A new list each time; the BusinessException objects inside are shared, not copied.
		return new ArrayList<>(this.exceptions);
	}

	/**
	 * 原因の連鎖から BundledBusinessException を探す
	 */
	public static Optional<BundledBusinessException> takeFrom(Throwable error) {
		// throwableOfType walks the cause chain starting at error itself and also matches
		// subclasses. A null error or no match gives empty.
		return Optional.ofNullable(ExceptionUtils.throwableOfType(error, BundledBusinessException.class));
	}
}
