/*
 * Runs a Quartz job by unpacking its stored data and building a per-run context. It then binds the
 * stored session and request contexts to the thread and delegates to the subclass's execute. Setup
 * and cleanup come in pairs: the thread name, session and request are set, the body runs, then
 * request, session and name are undone in reverse order. handleExecution logs each run under its
 * execution ID and catches exceptions from the body, so they reach the log rather than Quartz.
 */
package nts.arc.task.schedule.job;

import java.util.Optional;

import javax.inject.Inject;

import nts.arc.diagnose.ThreadNaming;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.AsyncTaskInfoService;
import nts.arc.task.schedule.job.jobdata.NtsJobDataMap;
import nts.arc.time.GeneralDateTime;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of jobs run by the quartz scheduler.
 */
public abstract class ScheduledJob implements Job {

	private final static Logger log = LoggerFactory.getLogger(ScheduledJob.class);

	@Inject
	protected AsyncTaskInfoService taskInfoService;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		ThreadNaming threadNaming = ThreadNaming.change(context.getJobDetail().getKey().toString());

		NtsJobDataMap jobDataMap = NtsJobDataMap.restore(context.getJobDetail().getJobDataMap());

		// Quartz reports no next fire time when this firing is the last one, so in that case the
		// context carries an empty Optional.
		ScheduledJobExecutionContext scheduledJobExecutionContext = new ScheduledJobExecutionContext(
				jobDataMap.getUserData(),
				context.getNextFireTime() != null
					? Optional.of(GeneralDateTime.legacyDateTime(context.getNextFireTime()))
					: Optional.empty()
				);

		ThreadSessionContextHolder.instance().set(jobDataMap.scopedContexts().getSession());
		ThreadRequestContextHolder.instance().set(jobDataMap.scopedContexts().getRequest());

		handleExecution(jobDataMap, scheduledJobExecutionContext);

		// Cleared after the body so that a pooled Quartz worker thread does not carry this job's
		// contexts into the next job it runs.
		ThreadRequestContextHolder.instance().clear();
		ThreadSessionContextHolder.instance().clear();

		threadNaming.restore();
	}

	/**
	 * Runs {@link ScheduledJob#execute(ScheduledJobExecutionContext)} and logs its start, completion or failure.
	 * @param jobDataMap  physical user inputs and task information
	 */
	private void handleExecution(NtsJobDataMap jobDataMap, ScheduledJobExecutionContext executionContext) {

		log.info("JOB STARTED: " + executionContext.getExecutionId());
		log.info(jobDataMap.toString());

		try {
			execute(executionContext);
			log.info("JOB COMPLETED: " + executionContext.getExecutionId());
		} catch (Exception e) {
			log.error("JOB ABORTED: " + executionContext.getExecutionId(), e);
		}
	}

	protected abstract void execute(ScheduledJobExecutionContext executionContext);

	/**
	 * Returns the runtime subclass, not ScheduledJob itself.
	 */
	public Class<? extends ScheduledJob> getJobClass() {
		return this.getClass();
	}

}
