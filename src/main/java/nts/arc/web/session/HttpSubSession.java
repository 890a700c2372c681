package nts.arc.web.session;

import javax.enterprise.context.RequestScoped;

/**
 * Per-request view of one tab's values, pointed at them by the filter; until then reads and writes
 * go to an empty set of values.
 */
@RequestScoped
public class HttpSubSession {

	private HttpSubSessionValues subSession = HttpSubSessionValues.empty();

	void prepare(HttpSubSessionValues subSession) {
		this.subSession = subSession;
	}

	public Object getAttribute(String name) {
		return subSession.get(name);
	}

	public void setAttribute(String name, Object value) {
		subSession.put(name, value);
	}
}
