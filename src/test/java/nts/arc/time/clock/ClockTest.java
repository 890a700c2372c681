/*
 * Tests clock values kept as minutes or seconds from midnight, including shifts that cross
 * midnight, and joining of hour-minute spans.
 */
package nts.arc.time.clock;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;

import org.junit.Test;

public class ClockTest {

	@Test
	public void clockHourMinute() {
		ClockHourMinute clock = ClockHourMinute.hm(9, 30);
		// 9 × 60 + 30 = 570 minutes.
		assertThat(clock.v()).isEqualTo(570);
		// 9:30 plus 15 hours is 24:30, which is hour 0 one day later.
		assertThat(clock.forwardByHours(15).hoursInDay()).isEqualTo(0);
		assertThat(clock.forwardByHours(15).daysOffset()).isEqualTo(1);
		// 9:30 minus 600 minutes is -0:30, which is 23:30 on the previous day.
		assertThat(clock.backByMinutes(600).hour()).isEqualTo(23);
		assertThat(clock.backByMinutes(600).daysOffset()).isEqualTo(-1);
		assertThat(clock.format()).isEqualTo("9:30");
	}

	@Test
	public void clockHourMinuteSecond() {
		ClockHourMinuteSecond clock = ClockHourMinuteSecond.hms(1, 2, 5);
		assertThat(clock.hour()).isEqualTo(1);
		assertThat(clock.minute()).isEqualTo(2);
		assertThat(clock.seconds()).isEqualTo(5);
		// 1:02:05 plus 55 seconds is 1:03:00, and minus 2 hours lands on hour 23 of the previous
		// day.
		assertThat(clock.forwardBySeconds(55).minute()).isEqualTo(3);
		assertThat(clock.backByHours(2).hoursInDay()).isEqualTo(23);
	}

	@Test
	public void spanJoin() {
		// Joining spans in any order covers the earliest start to the latest end, filling the gap
		// from 10:00 to 13:00.
		ClockHourMinuteSpan joined = ClockHourMinuteSpan.join(Arrays.asList(
				new ClockHourMinuteSpan(ClockHourMinute.hm(13, 0), ClockHourMinute.hm(14, 0)),
				new ClockHourMinuteSpan(ClockHourMinute.hm(9, 0), ClockHourMinute.hm(10, 0))));
		assertThat(joined).isEqualTo(ClockHourMinuteSpan.create(ClockHourMinute.hm(9, 0), ClockHourMinute.hm(14, 0)));
		// startNext(false) gives the minute before the start, 8:59.
		assertThat(joined.startNext(false)).isEqualTo(ClockHourMinute.hm(8, 59));
		// A span whose end comes before its start is rejected, and so is joining an empty list.
		assertThatThrownBy(() -> new ClockHourMinuteSpan(ClockHourMinute.hm(10, 0), ClockHourMinute.hm(9, 0)))
				.hasMessageContaining("reversed");
		assertThatThrownBy(() -> ClockHourMinuteSpan.join(Arrays.asList())).hasMessage("empty");
	}
}
