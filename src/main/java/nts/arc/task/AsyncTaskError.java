/*
 * Records why an asynchronous task failed as a serializable type, message and message id, stamped
 * with the time the record was created. The Throwable constructor classifies the error by trying
 * BusinessException, BundledBusinessException and OptimisticLockException extraction in that
 * order. The first one present supplies the message and id; otherwise the type is OTHER_EXCEPTION,
 * with the message of ThrowableAnalyzer's root throwable and no id.
 */
package nts.arc.task;

import java.io.Serializable;
import java.util.Optional;

import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;
import nts.arc.error.OptimisticLockException;
import nts.arc.time.GeneralDateTime;
import nts.gul.error.ThrowableAnalyzer;

import org.apache.commons.lang3.StringUtils;

/**
 * 非同期タスクのエラー
 */
public class AsyncTaskError implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** エラーの種別 */
	private AsyncTaskErrorType errorType;

	/** エラー・メッセージ */
	private String message;
	
	/** メッセージID */
	private String messageId;

	/** 発生日時 */
	private final GeneralDateTime atTime = GeneralDateTime.now();
	
	/**
	 * errorType should be non-null, because isBusinessException and isOptimisticLockException call
	 * equals on it and would otherwise throw NullPointerException.
	 */
	public AsyncTaskError(AsyncTaskErrorType errorType, String message, String messageId) {
		this.errorType = errorType;
		this.message = message;
		this.messageId = messageId;
	}
	
	public AsyncTaskError(Throwable error) {
		
		// All three extractions run up front, and the if chain below sets precedence, so a
		// BusinessException wins when more than one is found.
		Optional<BusinessException> be  = BusinessException.takeFrom(error);
		Optional<BundledBusinessException> bbe = BundledBusinessException.takeFrom(error);
		Optional<OptimisticLockException> ole = OptimisticLockException.takeFrom(error);
		
		if(be.isPresent()) {
			this.errorType = AsyncTaskErrorType.BUSINESS_EXCEPTION;
			this.message = be.get().getMessage();
			this.messageId = be.get().getMessageId();
		} else if(bbe.isPresent()) {
			this.errorType = AsyncTaskErrorType.BUSINESS_EXCEPTION;
			this.message = bbe.get().getMessage();
			// The bundled ids become one string joined by the platform line separator: ids Msg_1
			// and Msg_2 give "Msg_1", a newline, then "Msg_2".
			this.messageId = StringUtils.join(bbe.get().getMessageId().toArray(), 
					System.lineSeparator());
		} else if(ole.isPresent()) {
			this.errorType = AsyncTaskErrorType.OPTIMISTIC_LOCK_EXCEPTION;
			this.message = ole.get().getMessage();
			this.messageId = ole.get().getMessageId();

		}
		else {
			this.errorType = AsyncTaskErrorType.OTHER_EXCEPTION;
			
			Throwable rootError = new ThrowableAnalyzer(error).root();
			this.message = rootError.getMessage();
			// Unclassified errors carry no message id, so callers must allow null here.
			this.messageId = null;
		}
	}

	public boolean isBusinessException() {
		return this.errorType.equals(AsyncTaskErrorType.BUSINESS_EXCEPTION);
	}
	
	public boolean isOptimisticLockException() {
		return this.errorType.equals(AsyncTaskErrorType.OPTIMISTIC_LOCK_EXCEPTION);
	}
	
	public AsyncTaskErrorType getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageId() {
		return messageId;
	}

	public GeneralDateTime getAtTime() {
		return atTime;
	}
}
