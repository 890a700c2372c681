/*
 * An unchecked error carrying a message id and parameters. getMessage resolves the text through
 * I18NResources on every call and falls back to the id. Supplements hold extra data for callers.
 */
package nts.arc.error;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.i18n.I18NResources;

/**
 * 業務エラー
 * メッセージIDとパラメータを持ち、メッセージは I18NResources から得る。
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageId;

	private final List<String> parameters;

	/** 画面等に渡す補足情報 */
	private final Map<String, Object> supplements = new HashMap<>();

	public BusinessException(String messageId, String... parameters) {
		// The detail passed to super is the raw id, while getMessage returns the localized text
		// instead.
		super(messageId);
		this.messageId = messageId;
		// Varargs are copied into a mutable list. getParameters hands out that live list, so
		// changes to it show in later messages.
		this.parameters = new ArrayList<>(Arrays.asList(parameters));
	}

	/**
	 * メッセージIDのテキスト（無ければメッセージID）
	 */
	@Override
	public String getMessage() {
		// The bean is looked up on each call. e.g. text "{0} is required" with the parameter
		// "Name" gives "Name is required"; an unknown id gives the id itself.
		return SingletonBeansSoftCache.get(I18NResources.class)
				.localize(this.messageId, this.parameters)
				.orElse(this.messageId);
	}

	public String getMessageId() {
		return this.messageId;
	}

	public List<String> getParameters() {
		return this.parameters;
	}

	public Map<String, Object> getSupplements() {
		// The mutable map itself is returned, so callers add supplements through it.
		return this.supplements;
	}

	/**
	 * 原因の連鎖から BusinessException を探す
	 */
	public static Optional<BusinessException> takeFrom(Throwable error) {
		return Optional.ofNullable(ExceptionUtils.throwableOfType(error, BusinessException.class));
	}
}
