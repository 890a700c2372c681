/*
 * Turns a list of cron expressions into Quartz trigger builders, one per expression, so
 * SchedulingMethod's default methods can build, key and query them.
 */
package nts.arc.task.schedule.cron;

import java.util.List;
import java.util.stream.Collectors;

import nts.arc.task.schedule.SchedulingMethod;

import org.quartz.CronScheduleBuilder;
import org.quartz.TriggerBuilder;

/** 크론 표현식을 통해 잡을 스케줄링합니다. */
public class CronSchedule implements SchedulingMethod {

	/** 크론 표현식 목록. */
	private final List<String> cronExpressions;

	/**
	 * 생성자.
	 * @param cronExpressions
	 */
	public CronSchedule(List<String> cronExpressions) {
		this.cronExpressions = cronExpressions;
	}

	/** 크론 표현식을 빌드하는 빌더를 생성하여 반환합니다. */
	public static CronExpressionBuilder builder() {
		return CronExpressionBuilder.startBuildExpression();
	}

	@Override
	public List<TriggerBuilder<?>> triggerBuilders() {
		// Expression strings are only parsed here, so an invalid one is rejected on this call, not
		// in the constructor.
		return cronExpressions.stream()
				.map(cron -> TriggerBuilder.newTrigger()
						.withSchedule(CronScheduleBuilder.cronSchedule(cron)))
				.collect(Collectors.toList());
	}

	public List<String> getCronExpressions() {
		return cronExpressions;
	}
}
