package nts.arc.task.schedule.internal;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import lombok.SneakyThrows;
import nts.arc.layer.infra.servlet.context.NtsServletContext;
import nts.arc.task.schedule.JobScheduleOptions;
import nts.arc.task.schedule.JobScheduler;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.jobdata.NtsJobDataMap;
import nts.arc.time.GeneralDateTime;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class DefaultJobScheduler.
 */
@ApplicationScoped
public class DefaultJobScheduler implements JobScheduler {

	/** The Constant log. */
	private static final Logger log = LoggerFactory.getLogger(DefaultJobScheduler.class);

	/** The servlet context. */
	@Inject
	private NtsServletContext servletContext;

	/** The quartz. */
	private Scheduler quartz;

	/**
	 * Initializes the Quartz scheduler.
	 */
	@PostConstruct
	private void init() {
		log.info("DefaultJobScheduler init");
		try {
			// If the factory attribute is missing or getScheduler fails, the error is only logged
			// and quartz stays null, so later schedule, unschedule and getNextFireTime calls fail
			// with a NullPointerException.
			this.quartz = getQuartzScheduler(servletContext);
		} catch (Exception ex) {
			log.error("init error", ex);
		}
	}

	/**
	 * Gets the quartz scheduler.
	 *
	 * @param servletContext the servlet context
	 * @return the quartz scheduler
	 */
	@SneakyThrows
	public static Scheduler getQuartzScheduler(NtsServletContext servletContext) {
		// Get Quartz SchedulerFactory instance from the servlet context
		SchedulerFactory factory = //
				(SchedulerFactory) servletContext.getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");

		// Relies on the Quartz initializer listener having stored the factory under this attribute
		// key first; otherwise factory is null here.
		return factory.getScheduler();
	}

	/* (non-Javadoc)
	 * @see nts.arc.task.schedule.JobScheduler#schedule(nts.arc.task.schedule.JobScheduleOptions)
	 */
	@Override
	@SneakyThrows
	public void schedule(JobScheduleOptions options) {

		// unschedule before schedule
		this.unschedule(options.getJobKey());

		// build new job detail
		JobDetail jobDetail = options.buildNewJobDetail();

		// build new job data map
		NtsJobDataMap jobDataMap = new NtsJobDataMap();
		// Captures the caller's scoped contexts now, at scheduling time, so the job can see them
		// when it later runs on a Quartz thread.
		jobDataMap.putCurrentScopedContexts();
		jobDataMap.putUserData(options.getUserData());

		// put data map into job detail
		jobDataMap.copyTo(jobDetail.getJobDataMap());

		// build new triggers: the job is stored once with all of them
		this.quartz.scheduleJob(jobDetail, new HashSet<>(options.buildNewTriggers()), true);
	}

	/* (non-Javadoc)
	 * @see nts.arc.task.schedule.JobScheduler#unschedule(nts.arc.task.schedule.job.NtsJobKey)
	 */
	@Override
	@SneakyThrows
	public void unschedule(NtsJobKey jobKey) {
		// Deleting the job also removes all its triggers, which is why schedule calls this first
		// to replace rather than add to an existing job.
		quartz.deleteJob(jobKey.toQuartz());
	}

	/* (non-Javadoc)
	 * @see nts.arc.task.schedule.JobScheduler#getNextFireTime(nts.arc.task.schedule.job.NtsJobKey)
	 */
	@Override
	@SneakyThrows
	public Optional<GeneralDateTime> getNextFireTime(NtsJobKey jobKey) {
		// With several triggers the earliest next fire time wins; a job with no triggers yields an
		// empty result.
		return quartz.getTriggersOfJob(jobKey.toQuartz()).stream()
				.map(t -> t.getNextFireTime())
				.min(Comparator.naturalOrder())
				.map(d -> GeneralDateTime.legacyDateTime(d));
	}

	/**
	 * Gets the quartz.
	 *
	 * @return the quartz
	 */
	public Scheduler getQuartz() {
		return quartz;
	}
}
