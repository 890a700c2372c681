/*
 * Immutable range of clock times used as a ComparableRange; the constructor's start-before-end
 * rule covers every factory and newSpan, and join merges several spans into one covering range.
 */
package nts.arc.time.clock;

import java.util.Collection;
import java.util.Comparator;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import nts.gul.util.range.ComparableRange;

/**
 * 時分の期間クラス
 */
@EqualsAndHashCode
@ToString
public class ClockHourMinuteSpan implements ComparableRange<ClockHourMinuteSpan, ClockHourMinute> {

	/** 開始時刻 */
	private final ClockHourMinute start;

	/** 終了時刻 */
	private final ClockHourMinute end;

	public ClockHourMinuteSpan(ClockHourMinute start, ClockHourMinute end) {
		// A zero-length span with start equal to end is allowed; only an end before the start
		// throws.
		if (end.v() < start.v()) {
			throw new RuntimeException("reversed! start:" + start.v() + ", end:" + end.v());
		}
		this.start = start;
		this.end = end;
	}

	public static ClockHourMinuteSpan create(ClockHourMinute start, ClockHourMinute end) {
		return new ClockHourMinuteSpan(start, end);
	}

	/**
	 * Joins all of the specified time spans.
	 * 
	 * @param spans time spans to join
	 * @return joined time span
	 */
	public static ClockHourMinuteSpan join(Collection<ClockHourMinuteSpan> spans) {
		// Empty input throws here, so the get() calls on min and max below always have a value.
		if (spans.isEmpty()) {
			throw new RuntimeException("empty");
		}

		// The result runs from the earliest start to the latest end, so gaps are filled: spans
		// 540–600 and 780–840 join to 540–840.
		ClockHourMinute start = spans.stream()
				.map(s -> s.start)
				.min(Comparator.naturalOrder())
				.get();

		ClockHourMinute end = spans.stream()
				.map(s -> s.end)
				.max(Comparator.naturalOrder())
				.get();

		return new ClockHourMinuteSpan(start, end);
	}

	@Override
	public ClockHourMinute start() {
		return this.start;
	}

	@Override
	public ClockHourMinute end() {
		return this.end;
	}

	@Override
	public ClockHourMinute startNext(boolean isIncrement) {
		// Moves the start by one minute, forward or back; the new value is not range-checked here.
		return new ClockHourMinute(this.start().v() + (isIncrement ? 1 : -1));
	}

	@Override
	public ClockHourMinute endNext(boolean isIncrement) {
		return new ClockHourMinute(this.end().v() + (isIncrement ? 1 : -1));
	}

	@Override
	public ClockHourMinuteSpan newSpan(ClockHourMinute newStart, ClockHourMinute newEnd) {
		return new ClockHourMinuteSpan(newStart, newEnd);
	}
}
