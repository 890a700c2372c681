/*
 * Derives Quartz trigger keys and group matchers from job keys, so that a job's triggers share its
 * group.
 */
package nts.arc.task.schedule.job;

import org.quartz.JobKey;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class NtsTriggerKey {

	public static TriggerKey createTriggerKey(NtsJobKey jobKey, int index) {

		// For example, job ID "J1" with index 0 gives "J1_TRIGGER_0", which is unique per index
		// within the group.
		String triggerName = jobKey.getJobId() + "_TRIGGER_" + index;

		return TriggerKey.triggerKey(triggerName, jobKey.getGroup());
	}


	public static GroupMatcher<TriggerKey> groupMatcherOf(JobKey jobKey) {
		return GroupMatcher.triggerGroupStartsWith(jobKey.getGroup());
	}

	public static GroupMatcher<TriggerKey> groupMatcherOf(String groupKey) {
		return GroupMatcher.triggerGroupStartsWith(groupKey);
	}



}
