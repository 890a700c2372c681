package nts.gul.collection;

import java.util.HashMap;

/**
 * Stand-in for the maker's nts.gul library (not published): a serializable map of named values.
 */
public class KeyObjectHashMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
