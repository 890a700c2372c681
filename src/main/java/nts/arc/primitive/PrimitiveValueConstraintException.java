/*
 * Unchecked error for a value that breaks a constraint. When it is built with a message id, its
 * text is localized on demand through I18NResources, with the value class name or a caller-given
 * item name as the first parameter.
 */
package nts.arc.primitive;

import java.util.ArrayList;
import java.util.List;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.i18n.I18NResources;

/**
 * The Class PrimitiveValueConstraintException.
 */
public class PrimitiveValueConstraintException extends RuntimeException {

	private String messageId;
	private List<String> params;
	private Class<?> pvClass;

	private static final long serialVersionUID = 1L;

	public PrimitiveValueConstraintException() {
	}

	public PrimitiveValueConstraintException(String message) {
		super(message);
	}

	public PrimitiveValueConstraintException(Class<?> pvClass, String messageId, List<String> params) {
		this.messageId = messageId;
		this.pvClass = pvClass;
		// Copied so that later changes to the caller's list do not alter the message.
		this.params = new ArrayList<>(params);
	}

	@Override
	public String getMessage() {
		// Only the three-argument constructor sets messageId, so the other two fall back to the
		// standard RuntimeException message.
		if (messageId == null) {
			return super.getMessage();
		}
		return getDefaultMessage(pvClass, messageId, params);
	}
	
	/**
	 * itemName is inserted at the front of a copy of the stored parameters before localizing. A
	 * fixed text is returned when the message id is not found.
	 */
	public String getErrorMessage(String itemName) {
		if (messageId == null) {
			return super.getMessage();
		}
		
		// Copied again so that inserting the item name leaves the stored params unchanged across
		// calls. For params ["10"] and item "Age", the localizer gets ["Age", "10"].
		List<String> messageParams = new ArrayList<>(params);
		messageParams.add(0, itemName);
		
		I18NResources internationalization = SingletonBeansSoftCache.get(I18NResources.class);
		return internationalization.localize(messageId, messageParams)
				.orElseGet(() -> "can not found message id");
	}
	
	private static String getDefaultMessage(Class<?> pvClass, String messageId, List<String> params) {

		List<String> messageParams = new ArrayList<>(params);
		messageParams.add(0, pvClass.getName());

		return SingletonBeansSoftCache.get(I18NResources.class).localize(messageId, messageParams)
				.orElse("Value is not valid.");
	}
}
