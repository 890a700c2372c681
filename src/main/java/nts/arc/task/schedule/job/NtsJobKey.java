package nts.arc.task.schedule.job;

import org.quartz.JobKey;

import lombok.Value;

/**
 * An identifier for a {@link ScheduledJob}, used to keep track of its
 * scope(tenant/company ID) and ID.
 * An analogue to quartz's JobKey.
 *
 */
@Value
public final class NtsJobKey {

	/**
	 * tenant code.
	 */
	private final String tenantCode;

	/**
	 * sub group such as company ID, employee ID, ...
	 */
	private final String subGroupId;

	/**
	 * odd job ID concerning its business context.
	 */
	private final String jobId;

	/**
	 * delimiter between tenant code and sub group ID in the group.
	 */
	private static final String GROUP_DELIMITER = "@";

	/**
	 * separate a setting line into group and name.
	 */
	private static final String SERIALIZE_DELIMITER = "/";

	/**
	 * aggregate tenant code and sub group ID like this: tenantCode@subGroupId.
	 */
	public String getGroup() {
		// For example, tenant "T1" and sub group "C1" give the group "T1@C1".
		return tenantCode + GROUP_DELIMITER + subGroupId;
	}

	/**
	 * odd job ID.
	 */
	public String getName() {
		return jobId;
	}

	/**
	 * create a quartz JobKey.
	 * @return quartz's JobKey
	 */
	public JobKey toQuartz() {
		return new JobKey(getName(), getGroup());
	}

	public static NtsJobKey restore(JobKey jobKey) {
		return restore(jobKey.getGroup(), jobKey.getName());
	}

	/**
	 * This API creates a NTS's JobKey from quartz's group and name.
	 * @param group jobKey's group
	 * @param name jobKey's name
	 * @return NTS's job key
	 */
	public static NtsJobKey restore(String group, String name) {
		// The group must contain "@", or reading groupParts[1] throws. Any text after a second "@"
		// is dropped, so neither ID may contain "@".
		String[] groupParts = group.split(GROUP_DELIMITER);

		String tenantCode = groupParts[0];
		String subGroupId = groupParts[1];
		String jobId = name;

		return new NtsJobKey(tenantCode, subGroupId, jobId);
	}

	/**
	 * {group}/{name}.
	 * @return job key's setting line
	 */
	public String serialize() {
		// For example, "T1@C1/J1". It reads back correctly only if no part contains "/".
		return getGroup() + SERIALIZE_DELIMITER + getName();
	}

	/**
	 * This API create a NTS's JobKey from its serialized form.
	 * @param serialized serialized form
	 * @return NTS's job key
	 */
	public static NtsJobKey deserialize(String serialized) {
		// Splits on "/", so a job ID containing "/" is cut at the first one.
		String[] parts = serialized.split(SERIALIZE_DELIMITER);
		String group = parts[0];
		String name = parts[1];

		return restore(group, name);
	}

}
