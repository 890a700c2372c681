package nts.arc.task.schedule;

import java.util.List;
import java.util.Optional;

import nts.arc.task.schedule.cron.CronSchedule;
import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.ScheduledJob;
import nts.arc.task.schedule.job.jobdata.ScheduledJobUserData;
import nts.arc.time.GeneralDateTime;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;

/** 잡 스케줄링 옵션들을 정의합니다. */
public class JobScheduleOptions {

	/** 잡을 식별할 키. */
	private final NtsJobKey jobKey;

	/** 스케줄링할 잡. */
	private final Class<? extends ScheduledJob> jobClass;

	/** 잡을 실행할때 사용되는 데이터. */
	private final ScheduledJobUserData userData;

	/** 스케줄링 방식. */
	private final SchedulingMethod schedulingMethod;

	/** 잡 시작일자. */
	private final Optional<GeneralDateTime> startDate;

	/** 잡 종료일자. */
	private final Optional<GeneralDateTime> endDate;

	/**
	 * 옵션 빌더를 생성합니다.
	 *
	 * @param jobKey
	 * @param jobClass
	 * @param cronSchedule
	 * @return 빌더
	 */
	public static Builder builder(NtsJobKey jobKey,	Class<? extends ScheduledJob> jobClass, CronSchedule cronSchedule) {
		// The cron schedule becomes the scheduling method; the builder starts with empty user data
		// and no start or end date.
		return new Builder(jobKey, jobClass, cronSchedule);
	}

	/**
	 * 생성자.
	 * @param jobKey
	 * @param jobClass
	 * @param userData
	 * @param schedulingMethod
	 * @param startDate
	 * @param endDate
	 */
	public JobScheduleOptions(
			NtsJobKey jobKey, Class<? extends ScheduledJob> jobClass,
			ScheduledJobUserData userData, SchedulingMethod schedulingMethod,
			Optional<GeneralDateTime> startDate, Optional<GeneralDateTime> endDate) {

		this.jobKey = jobKey;
		this.jobClass = jobClass;
		this.userData = userData;
		this.schedulingMethod = schedulingMethod;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * The Quartz key is grouped by job class name, so the same context key under two job classes
	 * gives two distinct keys.
	 */
	public static JobKey buildJobKey(Class<? extends ScheduledJob> jobClass, String jobContextKey) {
		return new JobKey(jobClass.getName(), jobContextKey);
	}

	/**
	 * 잡 디테일을 생성하여 반환합니다.
	 *
	 * @return 새 잡 디테일
	 */
	public JobDetail buildNewJobDetail() {
		// Only class and identity go into the detail; user data is not attached here.
		return JobBuilder.newJob(jobClass)
				.withIdentity(jobKey.toQuartz())
				.build();
	}

	/**
	 * 트리거들을 생성하여 반환합니다.
	 * @return 새 트리거들
	 */
	public List<Trigger> buildNewTriggers() {
		// Triggers are rebuilt on each call, so every call yields fresh Trigger instances keyed
		// from the same job key.
		return schedulingMethod.buildTriggers(this.jobKey, this.startDate, this.endDate);
	}

	public NtsJobKey getJobKey() {
		return jobKey;
	}

	public Class<? extends ScheduledJob> getJobClass() {
		return jobClass;
	}

	public ScheduledJobUserData getUserData() {
		return userData;
	}

	public SchedulingMethod getSchedulingMethod() {
		return schedulingMethod;
	}

	public Optional<GeneralDateTime> getStartDate() {
		return startDate;
	}

	public Optional<GeneralDateTime> getEndDate() {
		return endDate;
	}

	/** JobScheduleOptions 직접 생성이 불편할 경우 사용. */
	public static class Builder {
		final NtsJobKey jobKey;
		final Class<? extends ScheduledJob> jobClass;
		final CronSchedule cronSchedule;
		/**
		 * Created once per builder; userData() merges into it rather than replacing it.
		 */
		final ScheduledJobUserData userData = new ScheduledJobUserData();

		/**
		 * Null means unset; build() turns it into an empty Optional so triggers keep Quartz's
		 * default start.
		 */
		GeneralDateTime startDate = null;
		GeneralDateTime endDate = null;

		/**
		 * 생성자
		 *
		 * @param jobKey 트리거가 갖는 고유 key
		 * @param jobClass 스케줄링 할 잡
		 * @param cronSchedule 크론스케줄
		 */
		public Builder(NtsJobKey jobKey, Class<? extends ScheduledJob> jobClass, CronSchedule cronSchedule) {
			this.jobKey = jobKey;
			this.jobClass = jobClass;
			this.cronSchedule = cronSchedule;
		}

		/** 트리거의 시작 일자를 결정합니다. */
		public Builder startDate(GeneralDateTime startDate) {
			this.startDate = startDate;
			return this;
		}

		/** 트리거의 종료 일자를 결정합니다. */
		public Builder endDate(GeneralDateTime endDate) {
			this.endDate = endDate;
			return this;
		}

		/** 잡 실행시 사용할 데이터를 추가합니다. */
		public Builder userData(ScheduledJobUserData userData) {
			// Entries are copied one by one, so repeated calls accumulate and a later duplicate
			// key overwrites the earlier value.
			userData.forEach((key, value) -> this.userData.put(key, value));
			return this;
		}

		/** 정의된 옵션들을 반환합니다. */
		public JobScheduleOptions build() {
			// Each build() shares the same user data instance, so changes after build are seen by
			// earlier results.
			return new JobScheduleOptions(
					jobKey, jobClass,
					userData, cronSchedule, Optional.ofNullable(startDate), Optional.ofNullable(endDate));
		}
	}
}
