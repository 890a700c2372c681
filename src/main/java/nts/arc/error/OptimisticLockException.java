/*
 * Subclasses the JPA OptimisticLockException, so a catch of the JPA type also catches it. It
 * carries one fixed message id, localized the same way as BusinessException.
 */
package nts.arc.error;

import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.i18n.I18NResources;

/**
 * 楽観ロックエラー
 * JPAの OptimisticLockException として扱われる（WebService、非同期タスク）。
 */
public class OptimisticLockException extends javax.persistence.OptimisticLockException {

	private static final long serialVersionUID = 1L;

	public static final String MESSAGE_ID = "FND_E_OPTIMISTIC_LOCK";

	public OptimisticLockException() {
		super(MESSAGE_ID);
	}

	@Override
	public String getMessage() {
		// Formatted with no parameters; when the resources have no text for the id, the id itself
		// is returned.
		return SingletonBeansSoftCache.get(I18NResources.class)
				.localize(MESSAGE_ID, Collections.emptyList())
				.orElse(MESSAGE_ID);
	}

	public String getMessageId() {
		return MESSAGE_ID;
	}

	/**
	 * 原因の連鎖から OptimisticLockException を探す
	 */
	public static Optional<OptimisticLockException> takeFrom(Throwable error) {
		return Optional.ofNullable(ExceptionUtils.throwableOfType(error, OptimisticLockException.class));
	}
}
