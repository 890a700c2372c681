package nts.arc.task.schedule;

import java.util.Arrays;
import java.util.List;

import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/** 하나의 잡에 하나의 트리거를 갖는 스케줄링 방식. */
public abstract class SingleTriggerSchedulingMethod implements SchedulingMethod {

	/**
	 * 트리거 스케줄 빌더를 생성하여 반환합니다.
	 *
	 * @return 스케줄 빌더
	 */
	protected abstract ScheduleBuilder<?> getScheduleBuilder();

	@Override
	public List<TriggerBuilder<?>> triggerBuilders() {
		// One trigger per job, so buildTriggers always yields a single key with index 0.
		TriggerBuilder<? extends Trigger> triggerBuilder =
				TriggerBuilder.newTrigger()
				.withSchedule(getScheduleBuilder());

		return Arrays.asList(triggerBuilder);
	}
}
