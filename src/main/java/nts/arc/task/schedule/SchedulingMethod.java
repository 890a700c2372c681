package nts.arc.task.schedule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import nts.arc.task.schedule.job.NtsJobKey;
import nts.arc.task.schedule.job.NtsTriggerKey;
import nts.arc.time.GeneralDateTime;
import nts.gul.util.value.MutableValue;

import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * 잡 스케줄링 방식을 정의합니다.
 */
public interface SchedulingMethod {

	/**
	 * 한 잡에 대한 트리거 빌더들을 반환합니다.
	 *
	 * @return 트리거 빌더들
	 */
	List<TriggerBuilder<?>> triggerBuilders();

	/**
	 * 한 잡에 대한 트리거들을 생성합니다.
	 *
	 * @return 트리거들
	 */
	default List<Trigger> buildTriggers(NtsJobKey jobKey, Optional<GeneralDateTime> startDate, Optional<GeneralDateTime> endDate) {
		// 트리거 식별 key에 사용할 번호
		MutableValue<Integer> index = new MutableValue<>(-1);

		return triggerBuilders().stream()
				.map(triggerBuilder -> {
					// Index starts at -1 and is raised before use, so the first trigger gets 0,
					// the next 1, in builder order.
					index.set(i -> i + 1);

					TriggerKey triggerKey = NtsTriggerKey.createTriggerKey(jobKey, index.get());
					triggerBuilder.withIdentity(triggerKey);

					// Dates are applied per builder; both Optionals empty leave Quartz defaults in
					// place.
					startDate.ifPresent(d -> triggerBuilder.startAt(d.date()));
					endDate.ifPresent(d -> triggerBuilder.endAt(d.date()));

					return triggerBuilder.build();
				})
				.collect(Collectors.toList());
	}

	/**
	 * 하나의 잡에 대하여 기준 시간 이후의 다음 실행 시점을 반환합니다.
	 *
	 * @param afterTime 기준 시간
	 * @param startTime 트리거 시작 시간
	 * @return 다음 번 실행 시점
	 */
	default GeneralDateTime getFireTimeAfter(GeneralDateTime afterTime, GeneralDateTime startTime) {
		// With several triggers the earliest next time wins. A trigger with no later fire time is
		// left out, and null is returned when no trigger fires again.
		return triggerBuilders().stream()
				.map(tb -> tb.startAt(startTime.date()).build())
				.map(t -> t.getFireTimeAfter(afterTime.date()))
				.filter(d -> d != null)
				.min(Comparator.naturalOrder())
				.map(d -> GeneralDateTime.legacyDateTime(d))
				.orElse(null);
	}

	/**
	 * 하나의 잡에 대하여 주어진 기간동안의 모든 실행 시점들을 반환합니다.
	 *
	 * @param afterTime 기준 시간
	 * @param startTime 트리거 시작 시간
	 * @param endTime 트리거 종료 시간
	 * @return 모든 실행 시점들
	 */
	default List<GeneralDateTime> getAllFireTimesAfter(
			GeneralDateTime afterTime, GeneralDateTime startTime, GeneralDateTime endTime) {

		GeneralDateTime nextFireTime = afterTime;
		ArrayList<GeneralDateTime> results = new ArrayList<>();

		// Stops once a fire time passes endTime or the schedule fires no more.
		while (true) {
			nextFireTime = getFireTimeAfter(nextFireTime, startTime);
			if (nextFireTime == null || nextFireTime.after(endTime)) break;
			results.add(nextFireTime);
		}

		return results;
	}

}
