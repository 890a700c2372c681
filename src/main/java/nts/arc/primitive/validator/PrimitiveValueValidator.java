package nts.arc.primitive.validator;

import java.util.List;

/**
 * The Interface PrimitiveValueValidator.
 *
 * 
 * @param <V> the value type
 */
public interface PrimitiveValueValidator<V> {
	
	/**
	 * Validate.
	 *
	 * @param constraintValue the constraint value
	 * @param targetValue the target value
	 * @return true, if successful
	 */
	public boolean validate(Object constraintValue, V targetValue);
	
	/**
	 * Gets the error message id.
	 *
	 * @return the error message id
	 */
	public String getErrorMessageId();
	
	/**
	 * Values for the error message placeholders, valid only after validate has run on this
	 * instance.
	 */
	public List<String> getValidateParams();
}
