package nts.arc.web.session;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stored in the HTTP session, so its contents must stay serializable. Requests of several tabs
 * use it at once.
 */
public class HttpSubSessionContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/** key:subSessionId */
	private final Map<String, HttpSubSessionValues> subSessions = new ConcurrentHashMap<>();

	public HttpSubSessionValues getSubSessionValues(String subSessionId) {
		// An unknown id creates and stores a new empty value set, so this never returns null.
		return subSessions.computeIfAbsent(subSessionId, s -> new HttpSubSessionValues());
	}

	/**
	 * Removes every stored sub-session whose id is not in the given list; an empty list removes
	 * all of them.
	 */
	public void aliveSubSessions(List<String> aliveIds) {
		List<String> deadIds = subSessions.keySet().stream()
			.filter(id -> !aliveIds.contains(id))
			.collect(Collectors.toList());
		deadSubSessions(deadIds);
	}

	/**
	 * Ids that are not stored are ignored.
	 */
	public void deadSubSessions(List<String> deadIds) {
		deadIds.forEach(subSessions::remove);
	}
}
