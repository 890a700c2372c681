/*
 * Defines the ten-minute windows that response times are grouped into: createFor aligns any time
 * down to a window starting on a multiple of ten minutes past midnight, and contains tests
 * membership in the half-open range from start to end.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class AggregatePeriod {
	
	private static final int MINUTES_TO_AGGREGATE_PERIOD = 10;
	
	private final LocalDateTime start;
	private final LocalDateTime end;
	
	/**
	 * Does not align start itself; end is always ten minutes after whatever start is passed.
	 */
	public AggregatePeriod(LocalDateTime start) {
		this.start = start;
		this.end = start.plusMinutes(MINUTES_TO_AGGREGATE_PERIOD);
	}
	
	public LocalDate getDate() {
		return this.start.toLocalDate();
	}
	
	public static AggregatePeriod createForNow() {
		return createFor(LocalDateTime.now());
	}
	
	public static AggregatePeriod createFor(LocalDateTime time) {
		// round down to the beginning of the period containing the given time
		int timeInMin = time.getHour() * 60 + time.getMinute();
		// Subtracts minute-of-day mod 10 plus the seconds and their fraction, e.g. 13:47:25.5
		// becomes 13:40:00.
		LocalDateTime start = time.minusMinutes(timeInMin % MINUTES_TO_AGGREGATE_PERIOD).minusSeconds(time.getSecond()).withNano(0);
		return new AggregatePeriod(start);
	}
	
	public boolean contains(LocalDateTime time) {
		// Start is inclusive and end exclusive, so for the 13:40 to 13:50 window, 13:50:00 belongs
		// to the next one.
		return (this.start.equals(time) || this.start.isBefore(time)) && time.isBefore(this.end);
	}
	
	public LocalDateTime getStart() {
		return start;
	}
	
	public LocalDateTime getEnd() {
		return end;
	}
}
