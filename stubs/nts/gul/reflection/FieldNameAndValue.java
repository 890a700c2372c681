package nts.gul.reflection;

import lombok.Value;

/**
 * Stand-in for the maker's nts.gul library (not published): a field's Java name and its value.
 */
@Value
public class FieldNameAndValue {

	String name;

	Object value;
}
