package nts.gul.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the maker's nts.gul library (not published): a map of lists.
 * get gives null for an absent key.
 */
public class ListHashMap<K, V> extends HashMap<K, List<V>> {

	private static final long serialVersionUID = 1L;

	public void addElement(K key, V element) {
		this.computeIfAbsent(key, k -> new ArrayList<>()).add(element);
	}
}
