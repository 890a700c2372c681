/*
 * Supplies a scheduler that replaces the default, and the producer calls get once, when it is
 * initialised.
 */
package nts.arc.task.schedule.produce;

import nts.arc.task.schedule.JobScheduler;

public interface JobSchedulerSwitch {
	
	JobScheduler get();
	
}
