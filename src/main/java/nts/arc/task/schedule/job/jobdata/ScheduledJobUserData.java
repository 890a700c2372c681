/*
 * Holds user data for a scheduled job, and create copies each entry of a plain map into a new
 * instance, leaving the given map untouched.
 */
package nts.arc.task.schedule.job.jobdata;

import java.util.Map;

import nts.gul.collection.KeyObjectHashMap;

public class ScheduledJobUserData extends KeyObjectHashMap {
	private static final long serialVersionUID = 1L;

	public static ScheduledJobUserData create(Map<String, Object> userDataMap) {
		ScheduledJobUserData userData = new ScheduledJobUserData();
		userDataMap.forEach((key, value) -> userData.put(key, value));
		return userData;
	}

}
