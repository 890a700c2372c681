/*
 * Accumulates elapsed nanoseconds over repeated start/stop pairs for one named measurement,
 * counting starts and, when listsLapTimes is set, keeping each lap. start marks System.nanoTime,
 * stop adds the difference to the total and clears the mark, and reset restores the initial state.
 */
package nts.arc.diagnose.stopwatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
@Getter
@ToString
public class Stopwatch {

	private static final Logger log = LoggerFactory.getLogger(Stopwatch.class);

	/**
	 * Sentinel held in startedAt while no lap is running; stop uses it to ignore a stop with no
	 * matching start.
	 */
	private static final long NOT_STARTED = -1L;

	private final String name;

	private final boolean listsLapTimes;

	private long numberOfStart = 0;

	private long totalElapsedNanos = 0;

	private List<Long> lapTimes = new ArrayList<>();

	private long startedAt = NOT_STARTED;

	public void start() {

		// A repeated start only logs; the earlier mark is overwritten, so its time is lost while
		// the start count still rises.
		if (startedAt != NOT_STARTED) {
			log.info("Already started: " + name);
		}

		startedAt = System.nanoTime();

		numberOfStart += 1;
	}

	public void stop() {

		if (startedAt == NOT_STARTED) {
			log.info("Not started: " + name);
			return;
		}

		long lapTime = System.nanoTime() - startedAt;

		if (listsLapTimes) {
			lapTimes.add(lapTime);
		}

		totalElapsedNanos += lapTime;

		startedAt = NOT_STARTED;
	}

	public void reset() {
		numberOfStart = 0;
		totalElapsedNanos = 0;
		lapTimes.clear();
		startedAt = NOT_STARTED;
	}

	// ===== Others =====

	public String buildLog(TimeUnit timeUnit) {
		return "[PRINT STOPWATCH] " + name + System.lineSeparator() + "    numberOfStart: " + numberOfStart
				+ System.lineSeparator() + "    totalElapsedTime: " + timeUnit.format(totalElapsedNanos)
				+ System.lineSeparator();
	}

	/**
	 * Integer mean per start: 3 starts totalling 900 ns give 300.
	 */
	public long averageOfLapTimes() {
		return totalElapsedNanos / numberOfStart;
	}

	public long maxLapTime() {
		// -1 means no laps were listed, as always happens when listsLapTimes is false.
		return lapTimes.stream().max(Comparator.naturalOrder()).orElse(-1L);
	}

	public long minLapTime() {
		return lapTimes.stream().min(Comparator.naturalOrder()).orElse(-1L);
	}

	// ===== Enums =====

	public enum TimeUnit {

		NANO_SECOND,

		MICRO_SECOND,

		MILLI_SECOND,

		SECOND;

		/**
		 * Integer division truncates: 1,999,999 nanos in MILLI_SECOND format as "1 milli-secs".
		 */
		public String format(long nanos) {
			switch (this) {
			case MICRO_SECOND:
				return (nanos / 1000) + " micro-secs";
			case MILLI_SECOND:
				return (nanos / 1000 / 1000) + " milli-secs";
			case SECOND:
				return (nanos / 1000 / 1000 / 1000) + "secs";
			default:
				return nanos + " nano-secs";
			}
		}
	}
}
