/*
 * Pairs one class name with the DiffType it was given, so ConstructorCategorizer can group and
 * write results.
 */
package nts.arc.testing.data.detector.constructor;

import java.beans.ConstructorProperties;

public class ConstructorState {
	private String className;

	private DiffType type;

	public String getClassName() {
		return className;
	}

	public DiffType getType() {
		return type;
	}

	@ConstructorProperties({"className", "type"})
	public ConstructorState(String className, DiffType type) {
		this.className = className;
		this.type = type;
	}
}
