package nts.arc.testing.cdi;

import lombok.Data;

/**
 * A parameter of {@link CdiTestWebService}: its type name and its JSON value.
 */
@Data
public class ParameterValue {

	/** short name of TypeDefine, or a qualified class name */
	String type;

	Object value;

	public Class<?> createClass() {
		return CdiTestWebService.InvokeParams.classOf(this.type);
	}

	public Object createValue() {
		// Converts the raw value with the converter found under the same type name that
		// createClass uses.
		return TypeDefine.converterFor(this.type).apply(this.value);
	}
}
