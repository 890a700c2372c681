/*
 * Holds one CSV row: the declaring class name, the field name and the annotations that field
 * lacks. The list given to of is stored as is, not copied, so later changes to it show in
 * getAnnotations.
 */
package nts.arc.testing.data.detector.annotation;

import java.util.List;

public class TargetLackAnnotation {

	private String targetClassName;
	private String variableName;
	private List<AnnotationTypes> annotations;

	private TargetLackAnnotation(String targetClassName, String variableName, List<AnnotationTypes> annotations) {
		this.targetClassName = targetClassName;
		this.variableName = variableName;
		this.annotations = annotations;
	}

	public static TargetLackAnnotation of(String targetClassName, String variableName,
			List<AnnotationTypes> annotations) {
		return new TargetLackAnnotation(targetClassName, variableName, annotations);
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public String getVariableName() {
		return variableName;
	}

	public List<AnnotationTypes> getAnnotations() {
		return annotations;
	}

}
