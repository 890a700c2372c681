package nts.arc.task.schedule.internal.config;

import javax.ejb.Stateless;
import javax.enterprise.inject.spi.CDI;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * A job factory to create job which is injected by CDI.
 * 
 *
 */
@Stateless
public class CdiJobFactory implements JobFactory {

	/* (non-Javadoc)
	 * @see org.quartz.spi.JobFactory#newJob(org.quartz.spi.TriggerFiredBundle, org.quartz.Scheduler)
	 */
	@Override
	public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) {
		JobDetail jobDetail = bundle.getJobDetail();
		// The job class is resolved through CDI so each fired job gets its injected dependencies
		// instead of a plain reflective instance.
		return CDI.current().select(jobDetail.getJobClass()).get();
	}
}
