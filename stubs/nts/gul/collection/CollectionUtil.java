package nts.gul.collection;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections4.ListUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): collection helpers.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * Hands consecutive sub-lists of at most maxSize elements, in order, to the process.
	 */
	public static <T> void split(List<T> source, int maxSize, Consumer<List<T>> process) {
		ListUtils.partition(source, maxSize).forEach(process);
	}
}
