/*
 * A serializable string-keyed map that holds values for a session or request scope. The put
 * overloads accept only primitives, strings and values that are both DeepClonable and
 * Serializable. clone and clonedFrom use that restriction to copy a context between the CDI bean
 * and a thread.
 */
package nts.arc.scoped;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import nts.gul.misc.DeepClonable;

/**
 * 各スコープコンテキスト共通基底実装
 * *** セッションスコープ・リクエストスコープ共に、ディープクローンの対象になる可能性があるので注意  **
 */
public class ScopedContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Backing map; getItems and setItems expose and replace this live instance without copying it.
	 */
	private Map<String, Object> items;


	/**
	 * Builds a fresh context from a raw map, copying its entries one by one so later changes to
	 * the source map are not seen.
	 */
	public static ScopedContext restore(Map<String, Object> source) {
		ScopedContext inst = new ScopedContext();
		inst.putAll(source);
		return inst;
	}


	public ScopedContext() {
		this.items = new HashMap<>();
	}

	// ========================= 以下は基本型用
	public void put(String key, int value) { putForcibly(key, value); }
	public void put(String key, long value) { putForcibly(key, value); }
	public void put(String key, boolean value) { putForcibly(key, value); }
	public void put(String key, String value) { putForcibly(key, value); }
	/**
	 * Values stored here must be DeepClonable so that clone can give each copy its own instance.
	 */
	public <V extends DeepClonable<?> & Serializable> void put(String key, V value) { putForcibly(key, value); }

	public <T> T get(String key) {
		/** TIPS: ユーザーの指定する型を担保するわけじゃないので注意 */
		return (T) this.items.get(key);
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	/**
	 * ディープクローン
	 */
	@Override
	public ScopedContext clone() {
		// Values that are DeepClonable are deep-cloned; all others, such as boxed primitives and
		// strings, are shared by reference.
		ScopedContext cloned = new ScopedContext();
		for(Map.Entry<String, Object> e : items.entrySet()) {
			Object value;
			if(e.getValue() instanceof DeepClonable) {
				value = ((DeepClonable<?>) e.getValue()).deepClone();
			}
			else {
				value = e.getValue();
			}
			cloned.putForcibly(e.getKey(), value);
		}
		return cloned;
	}

	/**
	 * 他ScopedContext を自身にクローンします。
	 * @param source
	 */
	public void clonedFrom(ScopedContext source) {
		// Swaps in the clone's whole map, so keys present only in this context are dropped rather
		// than merged.
		this.items = source.clone().items;
	}


	private void putAll(Map<String, Object> source) {
		for (Map.Entry<String, Object> e : source.entrySet()) {
			putForcibly(e.getKey(), e.getValue());
		}
	}

	private void putForcibly(String key, Object value) {
		items.put(key, value);
	}

	public Map<String, Object> getItems() {
		return this.items;
	}

	public void setItems(Map<String, Object> items) {
		this.items = items;
	}

}
