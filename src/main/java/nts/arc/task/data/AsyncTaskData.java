package nts.arc.task.data;

import org.apache.commons.lang3.math.NumberUtils;

public class AsyncTaskData {

	/** key */
	private String key;

	/** value */
	private String value;

	/**
	 * constructor
	 * @param key
	 * @param value
	 */
	public AsyncTaskData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * get
	 * @return Boolean
	 */
	public Boolean getValueAsBoolean() {
		// Only "true" in any case gives TRUE; null or any other text gives FALSE.
		return Boolean.valueOf(value);
	}

	/**
	 * get
	 * @return Long
	 */
	public Long getValueAsNumber() {
		
		// NumberUtils.isDigits rejects signs, decimals, null and empty, so "-5" or "1.0" yield
		// null rather than a number.
		if( !NumberUtils.isDigits(value) ) {
			return null;
		}
		
		// Digits alone can still exceed Long range, e.g. "99999999999999999999", which parseLong
		// rejects; that also yields null.
		try {
			return Long.parseLong(value);
		} catch( NumberFormatException ex ) {
			return null;
		}
	}

	/**
	 * get
	 * @return String
	 */
	public String getValueAsString() {
		return value;
	}

	/**
	 * get
	 * @return String
	 */
	public String getKey() {
		return key;
	}
}
