package nts.arc.layer.app.command;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Java の値ひとつを JSON で返すための入れ物
 */
@Getter
@AllArgsConstructor
public class JavaTypeResult<T> {

	/**
	 * Wraps a bare value so it is returned as an object with a "value" property.
	 */
	private final T value;
}
