/*
 * Chooses the job scheduler once, when this application-scoped bean is built, and hands that same
 * instance to every injection point qualified with ProducedJobScheduler.
 */
package nts.arc.task.schedule.produce;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;

import nts.arc.task.schedule.JobScheduler;
import nts.arc.task.schedule.internal.DefaultJobScheduler;

@ApplicationScoped
public class JobSchedulerProducer {

	private JobScheduler scheduler;

	@PostConstruct
	public void init() {
		Instance<JobSchedulerSwitch> jobSchedulerSwitch = CDI.current().select(JobSchedulerSwitch.class);
		// With no JobSchedulerSwitch bean, the DefaultJobScheduler bean is looked up, and
		// otherwise the switch supplies the scheduler.
		if (jobSchedulerSwitch.isUnsatisfied()) {
			scheduler = CDI.current().select(DefaultJobScheduler.class).get();
		} else {
			scheduler = jobSchedulerSwitch.get().get();
		}
	}
	
	@Produces
	@ProducedJobScheduler
	public JobScheduler get() {
		return scheduler;
	}

}
