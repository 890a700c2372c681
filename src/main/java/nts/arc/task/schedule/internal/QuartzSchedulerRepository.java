/*
 * Reads and removes Quartz job-store rows with plain SQL on the QRTZ_ tables, using the connection
 * the repository base class supplies. getNextFireTime reads QRTZ_TRIGGERS for one job group and
 * keeps only the earliest row. deleteJob runs three deletes in a fixed order, each through
 * executeDeletingBy, which binds the job name and group to the two placeholders.
 */
package nts.arc.task.schedule.internal;

import java.sql.PreparedStatement;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;

import lombok.SneakyThrows;
import nts.arc.layer.infra.data.JpaRepository;
import nts.arc.layer.infra.data.jdbc.NtsResultSet;
import nts.arc.time.GeneralDateTime;

import org.quartz.JobKey;

@Stateless
public class QuartzSchedulerRepository extends JpaRepository {

	/**
	 * SQLException from preparing or running the query leaves this method unchecked.
	 */
	@SneakyThrows
	public Optional<GeneralDateTime> getNextFireTime(String jobContextKey) {
		
		// Only JOB_GROUP is matched, so triggers of every job in that group are read; the earliest
		// next fire time comes first and decides the result.
		String sql = "select * from QRTZ_TRIGGERS where JOB_GROUP = ? order by NEXT_FIRE_TIME";
		
		try (PreparedStatement stmt = connection().prepareStatement(sql)) {
			stmt.setString(1, jobContextKey);
			
			List<GeneralDateTime> list = new NtsResultSet(stmt.executeQuery()).getList(rec -> {
				// A NULL column gives a null element instead of a date, so the list keeps one
				// entry per row.
				Long nextFireTimeMillis = rec.getLong("NEXT_FIRE_TIME");
				if (nextFireTimeMillis == null) {
					return null;
				}
				// Milliseconds are cut to whole seconds and read at UTC+9, e.g. 1700000000123
				// gives epoch second 1700000000 with the 123 ms dropped.
				return GeneralDateTime.ofEpochSecond(nextFireTimeMillis / 1000, ZoneOffset.ofHours(9));
			});
			
			// The result is empty both when no trigger row matched and when the first row's
			// NEXT_FIRE_TIME was NULL.
			return list.isEmpty() ? Optional.empty() : Optional.ofNullable(list.get(0));
		}
	}
	
	/**
	 * <pre>
	 * Removes the cron triggers, triggers and job details of the job directly.
	 * </pre>
	 */
	public void deleteJob(JobKey jobKey) {
		// Cron rows are found only through their join with QRTZ_TRIGGERS, so they must be deleted
		// while those trigger rows still exist.
		deleteCronTriggers(jobKey);
		deleteTriggers(jobKey);
		deleteJobDetails(jobKey);
	}

	private void deleteCronTriggers(JobKey jobKey) {
		String sql = "delete c from QRTZ_CRON_TRIGGERS as c inner join QRTZ_TRIGGERS as t"
			+ " on t.TRIGGER_NAME = c.TRIGGER_NAME"
			+ " and t.TRIGGER_GROUP = c.TRIGGER_GROUP"
			+ " where t.JOB_NAME = ? and t.JOB_GROUP = ?";
		
		executeDeletingBy(jobKey, sql);
	}

	private void deleteTriggers(JobKey jobKey) {
		String sql = "delete from QRTZ_TRIGGERS where JOB_NAME = ? and JOB_GROUP = ?";
		executeDeletingBy(jobKey, sql);
	}

	private void deleteJobDetails(JobKey jobKey) {
		String sql = "delete from QRTZ_JOB_DETAILS where JOB_NAME = ? and JOB_GROUP = ?";
		executeDeletingBy(jobKey, sql);
	}

	/**
	 * Every SQL passed here must put the job name placeholder first and the group second.
	 */
	@SneakyThrows
	private void executeDeletingBy(JobKey jobKey, String sql) {
		try (PreparedStatement stmt = connection().prepareStatement(sql)) {
			stmt.setString(1, jobKey.getName());
			stmt.setString(2, jobKey.getGroup());
			
			stmt.executeUpdate();
		}
	}
}
