/*
 * Immutable pair of job key and job class; Lombok derives getters, equality, hash code and text
 * from both fields.
 */
package nts.arc.task.schedule;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.ScheduledJob;

@EqualsAndHashCode
@ToString
public final class UnscheduleParams {

	@Getter
	private final NtsJobKey jobKey;

	@Getter
	private final Class<? extends ScheduledJob> jobClass;

	/**
	 * Names the arguments so bean tools can map properties to them.
	 */
	@ConstructorProperties({ "jobKey", "jobClass" })
	public UnscheduleParams(NtsJobKey jobKey, Class<? extends ScheduledJob> jobClass) {
		this.jobKey = jobKey;
		this.jobClass = jobClass;
	}
}
