package nts.arc.task.schedule;

import java.util.Optional;

import nts.arc.task.schedule.cron.CronSchedule;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.ScheduledJob;
import nts.arc.task.schedule.job.jobdata.ScheduledJobUserData;
import nts.arc.time.GeneralDateTime;

/**
 * 잡 스케줄 정보를 관리합니다.
 */
public interface JobScheduler {

	/**
	 * 잡을 빠르게 스케줄링합니다.
	 *
	 * @param jobKey 잡 식별 키
	 * @param jobClass 잡
	 * @param cronSchedule 스케줄링 방식
	 */
	default void schedule(NtsJobKey jobKey,  Class<? extends ScheduledJob> jobClass, CronSchedule cronSchedule) {
		// Empty user data, so the job runs with no extra data.
		schedule(jobKey, jobClass, cronSchedule, new ScheduledJobUserData());
	}

	/**
	 * 잡을 빠르게 스케줄링합니다.
	 *
	 * @param jobKey 잡 식별 키
	 * @param jobClass 잡
	 * @param cronSchedule 스케줄링 방식
	 */
	default void schedule(NtsJobKey jobKey, Class<? extends ScheduledJob> jobClass,
			CronSchedule cronSchedule, ScheduledJobUserData userData) {

		// Dates are never set on this path, so the trigger starts as Quartz decides and has no
		// end.
		schedule(JobScheduleOptions.builder(jobKey, jobClass, cronSchedule).userData(userData).build());
	}

	/**
	 * 새 잡을 스케줄링 합니다.&lt;p&gt;
	 *
	 * 새 잡에 적용할 옵션들을 전달해야 합니다.
	 *
	 * @param options
	 * 옵션들
	 *
	 * @see {@link JobScheduleOptions}
	 */
	void schedule(JobScheduleOptions options);

	/**
	 * 스케줄러를 제거합니다.&lt;p&gt;
	 *
	 * 테넌트에 기존에 생성된 스케줄러가 없어도 예외가 발생하지는 않습니다.
	 *
	 * @param jobKey 잡 식별 키
	 */
	void unschedule(NtsJobKey jobKey);

	/**
	 * 잡의 다음 번 실행 시점을 반환합니다.
	 *
	 * 스케줄러가 없는 경우 Optional.empty()을 반환합니다.
	 *
	 * @return 다음 번 실행 시점
	 */
	Optional<GeneralDateTime> getNextFireTime(NtsJobKey jobKey);
}
