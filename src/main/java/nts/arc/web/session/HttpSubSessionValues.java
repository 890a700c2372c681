/*
 * Named attributes of one sub-session, held in a HashMap; put replaces an earlier value, get
 * returns null for an absent name, and stored values need to be serializable for this object to
 * serialize.
 */
package nts.arc.web.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * サブセッションひとつ分の属性
 */
public class HttpSubSessionValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new HashMap<>();

	public static HttpSubSessionValues empty() {
		return new HttpSubSessionValues();
	}

	public Object get(String name) {
		return this.values.get(name);
	}

	public void put(String name, Object value) {
		this.values.put(name, value);
	}
}
