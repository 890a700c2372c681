package nts.arc.task.schedule.internal.config;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import nts.arc.layer.infra.servlet.context.NtsServletContext;
import nts.arc.task.schedule.internal.DefaultJobScheduler;

import org.quartz.spi.JobFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CDI job factory initializer.
 * 
 *
 */
public class CdiJobFactoryInitializer implements ServletContextListener {

	/** Class logger */
	private static final Logger log = LoggerFactory.getLogger(CdiJobFactoryInitializer.class);

	/**
	 * Use CDI job factory instance.<br />
	 */
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		log.info("CdiJobFactoryInitializer contextInitialized");

		try {
			// Must run after the Quartz initializer listener has put the scheduler factory into
			// the servlet context, or the lookup below fails.
			NtsServletContext servletContext = new NtsServletContext(sce.getServletContext());

			// Look up the CDI job factory and set it to the Quartz scheduler.
			JobFactory jobFactory = (JobFactory) servletContext.jndiLookup(CdiJobFactory.class.getSimpleName());
			// Any failure is only logged, so the scheduler keeps its default job factory and jobs
			// then lose CDI injection.
			DefaultJobScheduler.getQuartzScheduler(servletContext).setJobFactory(jobFactory);
		}
		catch (Exception ex) {
			log.error("Failed to initialize QuartzScheduler", ex);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

	}
}
