package nts.arc.testing.cdi;

import lombok.Data;
import lombok.SneakyThrows;

/**
 * A parameter of {@link CdiTestWebService}: its type name and its JSON value.
 */
@Data
public class ParameterValue {

	/** short name of TypeDefine, or a qualified class name */
	String type;

	Object value;

	@SneakyThrows
	public Class<?> createClass() {
		if (this.type.contains(".")) {
			return Class.forName(this.type);
		}
		return TypeDefine.classOf(this.type);
	}

	public Object createValue() {
		return TypeDefine.converterFor(this.type).apply(this.value);
	}
}
