/*
 * Times one named measurement across threads by giving each thread its own Stopwatch, keyed by the
 * thread's hashCode. A thread's stop reaches only the stopwatch its own start created; the
 * aggregate methods sum counts and nanoseconds over all threads.
 */
package nts.arc.diagnose.stopwatch.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import nts.arc.diagnose.stopwatch.Stopwatch;
import nts.arc.diagnose.stopwatch.Stopwatch.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stop watches absorbing a difference between threads.
 */
@AllArgsConstructor
@Getter
@ToString
public class ConcurrentStopwatch {

	private static final Logger log = LoggerFactory.getLogger(ConcurrentStopwatch.class);

	private final Map<Integer, Stopwatch> stopwatchesByThreads = new ConcurrentHashMap<>();

	private final String name;

	public void start() {
		int key = Thread.currentThread().hashCode();
		// computeIfAbsent on the ConcurrentHashMap creates the per-thread stopwatch once; lap
		// times are never listed here.
		stopwatchesByThreads.computeIfAbsent(key, o -> new Stopwatch(name, false)).start();
	}

	public void stop() {
		int key = Thread.currentThread().hashCode();
		Stopwatch sw = stopwatchesByThreads.get(key);
		// A stop from a thread that never started leaves every stopwatch unchanged.
		if (sw == null) {
			log.info("Stopwatch not found: " + name + "(" + key + ")");
			return;
		}

		sw.stop();
	}

	public void reset() {
		stopwatchesByThreads.values().forEach(Stopwatch::reset);
	}

	public long aggregateNumberOfStart() {
		// Two threads with 2 starts and 5 ms each sum to 4 starts and 10 ms.
		return stopwatchesByThreads.values().stream().collect(Collectors.summingLong(Stopwatch::getNumberOfStart));
	}

	public long aggregateTotalElapsedNanos() {
		return stopwatchesByThreads.values().stream().collect(Collectors.summingLong(Stopwatch::getTotalElapsedNanos));
	}

	public String buildLog(TimeUnit timeUnit) {
		return "[PRINT STOPWATCH] " + name + System.lineSeparator() + "    numberOfStart: " + aggregateNumberOfStart()
				+ System.lineSeparator() + "    totalElapsedTime: " + timeUnit.format(aggregateTotalElapsedNanos())
				+ System.lineSeparator();
	}
}
