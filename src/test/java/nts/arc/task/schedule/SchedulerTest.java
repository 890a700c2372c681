/*
 * Tests a job scheduler built on Quartz, with Quartz keeping its tables in an in-memory H2
 * database and the scheduler obtained from a test CDI container. startQuartz has to run its steps
 * in order: it creates the tables, binds the data source and a job factory in the test JNDI, and
 * deploys a servlet context; only then does it start CDI, run the two initializer listeners and
 * fetch the scheduler through Client. Each firing of ReportJob adds a line to the shared runs
 * queue, and the tests wait on that queue through awaitRun. Each test that schedules a job
 * unschedules it before returning.
 */
package nts.arc.task.schedule;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.io.IOUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;

import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentManager;
import nts.arc.ServerForTest;
import nts.arc.WeldForTest;
import nts.arc.layer.infra.data.EntityManagerLoader;
import nts.arc.layer.infra.data.EntityManagerProducer;
import nts.arc.layer.infra.data.TestBeans;
import nts.arc.layer.infra.servlet.context.NtsServletContextProducer;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.InMemoryTaskInfoRepository;
import nts.arc.task.internal.DefaultAsyncTaskInfoService;
import nts.arc.task.schedule.cron.CronExpressionParser;
import nts.arc.task.schedule.cron.CronSchedule;
import nts.arc.task.schedule.internal.DefaultJobScheduler;
import nts.arc.task.schedule.internal.QuartzSchedulerRepository;
import nts.arc.task.schedule.internal.config.CdiJobFactory;
import nts.arc.task.schedule.internal.config.CdiJobFactoryInitializer;
import nts.arc.task.schedule.internal.config.CustomQuartzInitializerListener;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.NtsTriggerKey;
import nts.arc.task.schedule.job.ScheduledJob;
import nts.arc.task.schedule.job.ScheduledJobExecutionContext;
import nts.arc.task.schedule.job.jobdata.ScheduledJobUserData;
import nts.arc.task.schedule.produce.JobSchedulerProducer;
import nts.arc.task.schedule.produce.ProducedJobScheduler;
import nts.arc.time.GeneralDateTime;

public class SchedulerTest {

	/**
	 * Written by job threads and read by the test thread, so it needs a thread-safe queue;
	 * ArrayBlockingQueue.add throws IllegalStateException once 100 unread entries are waiting.
	 */
	static final BlockingQueue<String> runs = new ArrayBlockingQueue<>(100);
	static ServletContext servletContext;
	/**
	 * Opens the same named in-memory H2 database as the data source in startQuartz;
	 * DB_CLOSE_DELAY=-1 keeps that database, and the tables created there, alive while no
	 * connection is open.
	 */
	static final EntityManagerFactory QUARTZ_DB = Persistence.createEntityManagerFactory("test", quartzDb());

	private static Map<String, Object> quartzDb() {
		Map<String, Object> properties = new HashMap<>();
		properties.put("javax.persistence.jdbc.url", "jdbc:h2:mem:quartz;DB_CLOSE_DELAY=-1");
		properties.put("eclipselink.session-name", "quartz");
		return properties;
	}

	/** a job of the application: says what it got */
	public static class ReportJob extends ScheduledJob {
		@Override
		protected void execute(ScheduledJobExecutionContext context) {
			// Records "who/programId/flag", for example "taro/PG1/true"; the last part is true
			// only when the job's taskInfoService field was set at run time.
			runs.add(context.getUserData().get("who") + "/" + RequestContextProvider.get().get("programId")
					+ "/" + (taskInfoService != null));
		}
	}

	/**
	 * Lets CDI inject the ServletContext held in the static field; startQuartz sets that field
	 * before it starts Weld.
	 */
	public static class Servlet {
		@Produces
		ServletContext servletContext() {
			return servletContext;
		}
	}

	/**
	 * One application-scoped EntityManager shared by every user; repositoryReadsTheNextFireTime
	 * opens and rolls back transactions on it directly.
	 */
	@ApplicationScoped
	public static class QuartzDb implements EntityManagerLoader {
		static final EntityManager em = QUARTZ_DB.createEntityManager();

		@Override
		public EntityManager getEntityManager() {
			return em;
		}
	}

	/**
	 * Exists only so the test can obtain the scheduler produced for the ProducedJobScheduler
	 * qualifier.
	 */
	public static class Client {
		@Inject
		@ProducedJobScheduler
		JobScheduler scheduler;
	}

	static JobScheduler scheduler;
	static DeploymentManager deployment;

	@BeforeClass
	public static void startQuartz() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:quartz;DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		try (Connection connection = dataSource.getConnection()) {
			// Creates the Quartz tables from the H2 script in the Quartz jar, before any Quartz
			// code touches the database.
			String ddl = IOUtils.toString(new InputStreamReader(Scheduler.class.getResourceAsStream("/org/quartz/impl/jdbcjobstore/tables_h2.sql")));
			connection.createStatement().execute(ddl);
		}
		ServerForTest.useJndi();
		// The data source and the job factory are bound into the test JNDI before the listeners
		// below run.
		ServerForTest.JNDI.put("java:jboss/datasources/QuartzDS", dataSource);
		ServerForTest.JNDI.put("java:app/app/CdiJobFactory", new CdiJobFactory());

		// A real Undertow deployment supplies the ServletContext that the producer and the
		// listeners are given.
		deployment = Servlets.defaultContainer().addDeployment(Servlets.deployment()
				.setClassLoader(SchedulerTest.class.getClassLoader()).setContextPath("/app").setDeploymentName("app.war"));
		deployment.deploy();
		servletContext = deployment.getDeployment().getServletContext();

		// Gives CDI a two-thread executor as the ManagedExecutorService resource.
		WeldForTest.RESOURCES.put(ManagedExecutorService.class.getName(), new ServerForTest.Executor(2));
		WeldForTest.start(Servlet.class, NtsServletContextProducer.class, DefaultJobScheduler.class, JobSchedulerProducer.class,
				Client.class, ReportJob.class, DefaultAsyncTaskInfoService.class, InMemoryTaskInfoRepository.class,
				QuartzSchedulerRepository.class, EntityManagerProducer.class, QuartzDb.class, TestBeans.NoDirty.class,
				TestBeans.Proceed.class);

		// Quartz is initialized first and the CDI job factory after it; the scheduler is fetched
		// only after both have run.
		new CustomQuartzInitializerListener().contextInitialized(new ServletContextEvent(servletContext));
		new CdiJobFactoryInitializer().contextInitialized(new ServletContextEvent(servletContext));
		scheduler = WeldForTest.start().select(Client.class).get().scheduler;

		// Sets programId PG1 in the request context on this thread, because ReportJob expects to
		// read PG1 while it runs.
		ScopedContext request = new ScopedContext();
		request.put("programId", "PG1");
		ThreadRequestContextHolder.instance().set(request);
		ThreadSessionContextHolder.instance().set(new ScopedContext());
	}

	@AfterClass
	public static void stopQuartz() {
		// Shuts Quartz down through the same listener that started it.
		new CustomQuartzInitializerListener().contextDestroyed(new ServletContextEvent(servletContext));
	}

	/** the next run of the job for who (runs of other tests' jobs may still come in) */
	private static String awaitRun(String who) throws InterruptedException {
		// Each poll waits up to 10 seconds. Lines for other jobs are consumed and dropped, and
		// null comes back once nothing arrives within that time.
		for (String run; (run = runs.poll(10, TimeUnit.SECONDS)) != null;) {
			if (run.startsWith(who + "/")) {
				return run;
			}
		}
		return null;
	}

	private static ScheduledJobUserData userData(String key, Object value) {
		Map<String, Object> data = new HashMap<>();
		data.put(key, value);
		return ScheduledJobUserData.create(data);
	}

	@Test
	public void cronJobRunsWithItsDataThenIsUnscheduled() throws Exception {
		NtsJobKey key = new NtsJobKey("T1", "C1", "report");
		// Seconds "0/1" fires every second, so the first run comes within about a second.
		scheduler.schedule(key, ReportJob.class, CronSchedule.builder().seconds("0/1").build(), userData("who", "taro"));
		assertThat(awaitRun("taro")).isEqualTo("taro/PG1/true");
		assertThat(scheduler.getNextFireTime(key)).isPresent();

		// After unschedule, clear drops any runs already queued, and the 1.5-second wait covers
		// more than one one-second period, so any further taro run would show up.
		scheduler.unschedule(key);
		assertThat(scheduler.getNextFireTime(key)).isEmpty();
		runs.clear();
		Thread.sleep(1500);
		assertThat(runs).noneMatch(run -> run.startsWith("taro/"));
	}

	@Test
	public void aDayThatNeedsTwoExpressions() {
		NtsJobKey key = new NtsJobKey("T1", "C1", "monthly");
		// Day 30 "every month" needs a second expression: February has no 30th, so that month
		// fires on its last day ("L" in month 2), and every other month fires on day 30.
		List<String> expressions = CronExpressionParser.parse(CronExpressionParser.ScheduleType.EVERY_MONTH, "10:30", "30");
		assertThat(expressions).containsExactly("0 30 10 L 2 ?", "0 30 10 30 * ?");
		scheduler.schedule(JobScheduleOptions.builder(key, ReportJob.class, new CronSchedule(expressions))
				.startDate(GeneralDateTime.ymdhms(2030, 1, 1, 0, 0, 0)).build());
		// With a start of 2030-01-01, the first match is January 30 at 10:30.
		assertThat(scheduler.getNextFireTime(key)).contains(GeneralDateTime.ymdhms(2030, 1, 30, 10, 30, 0));
		scheduler.unschedule(key);
	}

	@Test
	public void triggersAreFoundByTheJobsGroup() throws Exception {
		NtsJobKey key = new NtsJobKey("T2", "C2", "grouped");
		// Fires daily at 03:00; this test only looks at the stored trigger keys.
		scheduler.schedule(key, ReportJob.class, CronSchedule.builder().hours(3).minutes(0).seconds(0).build());
		Scheduler quartz = WeldForTest.start().select(DefaultJobScheduler.class).get().getQuartz();
		// A trigger is named after the job name plus "_TRIGGER_0" and is grouped under "T2@C2",
		// formed from the key's first two parts.
		assertThat(quartz.getTriggerKeys(NtsTriggerKey.groupMatcherOf(key.toQuartz())))
				.containsExactly(TriggerKey.triggerKey("grouped_TRIGGER_0", "T2@C2"));
		scheduler.unschedule(key);
	}

	@Test
	public void userDataWithANullValueReachesTheJob() throws Exception {
		NtsJobKey key = new NtsJobKey("T1", "C1", "nullable");
		ScheduledJobUserData data = userData("who", "hanako");
		data.put("note", null);
		scheduler.schedule(key, ReportJob.class, CronSchedule.builder().seconds("0/1").build(), data);
		assertThat(awaitRun("hanako")).isEqualTo("hanako/PG1/true");
		scheduler.unschedule(key);
	}

	@Test
	public void repositoryReadsTheNextFireTime() throws Exception {
		NtsJobKey key = new NtsJobKey("T3", "C3", "read");
		scheduler.schedule(JobScheduleOptions.builder(key, ReportJob.class, CronSchedule.builder().hours(3).minutes(0).seconds(0).build())
				.startDate(GeneralDateTime.ymdhms(2030, 1, 1, 0, 0, 0)).endDate(GeneralDateTime.ymdhms(2030, 12, 31, 0, 0, 0)).build());
		QuartzSchedulerRepository repository = WeldForTest.start().select(QuartzSchedulerRepository.class).get();
		// The repository reads through QuartzDb.em, so a transaction is opened on it and then
		// rolled back, leaving nothing changed.
		QuartzDb.em.getTransaction().begin();
		// 2030-01-01 03:00 as epoch milliseconds, divided by 1000 to get seconds; the repository's
		// answer is expected at offset UTC+9.
		long next = GeneralDateTime.ymdhms(2030, 1, 1, 3, 0, 0).date().getTime();
		assertThat(repository.getNextFireTime(key.getGroup())).contains(GeneralDateTime.ofEpochSecond(next / 1000, ZoneOffset.ofHours(9)));
		QuartzDb.em.getTransaction().rollback();
		scheduler.unschedule(key);
	}

	@Test
	public void keysAndIntervalSchedules() {
		NtsJobKey key = new NtsJobKey("T1", "C1", "J1");
		// A key serializes as "first@second/name", and deserialize and restore both give back an
		// equal key.
		assertThat(key.serialize()).isEqualTo("T1@C1/J1");
		assertThat(NtsJobKey.deserialize("T1@C1/J1")).isEqualTo(key);
		assertThat(NtsJobKey.restore(key.toQuartz())).isEqualTo(key);

		// Counting months from January 31, February clamps to the 29th (2024 is a leap year), and
		// later months keep the 29th rather than returning to the 31st.
		GeneralDateTime start = GeneralDateTime.ymdhms(2024, 1, 31, 9, 0, 0);
		assertThat(nts.arc.task.schedule.interval.CalendarIntervalSchedule.intervalInMonths(1)
				.getAllFireTimesAfter(start, start, GeneralDateTime.ymdhms(2024, 4, 30, 0, 0, 0)))
				.containsExactly(GeneralDateTime.ymdhms(2024, 2, 29, 9, 0, 0), GeneralDateTime.ymdhms(2024, 3, 29, 9, 0, 0),
						GeneralDateTime.ymdhms(2024, 4, 29, 9, 0, 0));
		// 2024/01/06 is a Saturday: the next run on Mondays and Wednesdays is 2024/01/08 00:00
		assertThat(nts.arc.task.schedule.interval.DailyTimeIntervalSchedule.intervalInHours(12)
				.onDaysOfWeek(Arrays.asList(java.time.DayOfWeek.MONDAY, java.time.DayOfWeek.WEDNESDAY))
				.getFireTimeAfter(GeneralDateTime.ymdhms(2024, 1, 6, 0, 0, 0), GeneralDateTime.ymdhms(2024, 1, 1, 0, 0, 0)))
				.isEqualTo(GeneralDateTime.ymdhms(2024, 1, 8, 0, 0, 0));
		// a schedule limited to 2024 ends its list before the end time
		assertThat(new CronSchedule(Arrays.asList("0 0 9 1 * ? 2024")).getAllFireTimesAfter(GeneralDateTime.ymdhms(2024, 10, 15, 0, 0, 0),
				GeneralDateTime.ymdhms(2024, 1, 1, 0, 0, 0), GeneralDateTime.ymdhms(2025, 6, 30, 0, 0, 0)))
				.containsExactly(GeneralDateTime.ymdhms(2024, 11, 1, 9, 0, 0), GeneralDateTime.ymdhms(2024, 12, 1, 9, 0, 0));
	}
}
