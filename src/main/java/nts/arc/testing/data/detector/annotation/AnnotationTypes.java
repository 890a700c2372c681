/*
 * Names the three annotations a checked field can be reported as lacking.
 */
package nts.arc.testing.data.detector.annotation;

public enum AnnotationTypes {
	
	FIELD_NAME,

	CONTAINER_FIELD,

	MAP_FILED
}
