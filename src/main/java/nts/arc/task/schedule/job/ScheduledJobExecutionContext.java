/*
 * Holds the per-run data handed to a job body: a fresh random execution ID, the stored user data,
 * the optional next fire time, and a settable runtimeUserData slot.
 */
package nts.arc.task.schedule.job;

import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import nts.arc.task.data.TaskDataSetter;
import nts.arc.task.schedule.job.jobdata.ScheduledJobUserData;
import nts.arc.time.GeneralDateTime;
import nts.gul.text.IdentifierUtil;

@Getter
@RequiredArgsConstructor
public class ScheduledJobExecutionContext {

	private final String executionId = IdentifierUtil.randomUniqueId();

	private final ScheduledJobUserData userData;

	private final Optional<GeneralDateTime> nextFireTime;

	@Setter
	private TaskDataSetter runtimeUserData;

}
