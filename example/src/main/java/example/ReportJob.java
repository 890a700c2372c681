package example;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nts.arc.task.schedule.job.ScheduledJob;
import nts.arc.task.schedule.job.ScheduledJobExecutionContext;

/**
 * A scheduled job of the example: records the user data it ran with.
 */
public class ReportJob extends ScheduledJob {

	/**
	 * Static so ExampleResource can read it; copy-on-write because job threads add to it.
	 */
	static final List<String> RUNS = new CopyOnWriteArrayList<>();

	@Override
	protected void execute(ScheduledJobExecutionContext context) {
		// A missing "who" is recorded as the string "null".
		RUNS.add(String.valueOf(context.getUserData().get("who")));
	}
}
