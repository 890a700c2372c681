/*
 * Static registry of Stopwatch instances keyed by name, shared by every caller in the JVM. start
 * creates a stopwatch without lap listing on first use, while stop, reset and print only log when
 * the name is unknown. printAll and print write buildLog output through the logger, in
 * milliseconds unless a unit is given.
 */
package nts.arc.diagnose.stopwatch;

import java.util.HashMap;
import java.util.Map;

import nts.arc.diagnose.stopwatch.Stopwatch.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Stopwatches {

	private static final Logger log = LoggerFactory.getLogger(Stopwatches.class);

	public static final Map<String, Stopwatch> STOPWATCHES = new HashMap<>();

	public static void setup(String name, boolean listsLapTimes) {
		// Replaces any existing stopwatch of the same name, discarding its counts.
		STOPWATCHES.put(name, new Stopwatch(name, listsLapTimes));
		log.info("Added stopwatch: " + name);
	}

	public static void start(String name) {

		// Auto-creation happens only here, so a stop before any start or setup finds nothing.
		if (!exists(name)) {
			setup(name, false);
		}

		get(name).start();
	}

	public static void stop(String name) {
		if (existsOrWarn(name)) {
			get(name).stop();
		}
	}

	public static void reset(String name) {
		if (existsOrWarn(name)) {
			get(name).reset();
		}
	}

	public static void clear() {
		STOPWATCHES.clear();
	}

	public static boolean exists(String name) {
		return STOPWATCHES.containsKey(name);
	}

	/**
	 * Shared guard that logs a missing name and lets the caller skip the call.
	 */
	private static boolean existsOrWarn(String name) {
		if (!exists(name)) {
			log.info("Stopwatch not found: " + name);
			return false;
		}

		return true;
	}

	public static Stopwatch get(String name) {
		return STOPWATCHES.get(name);
	}

	public static void printAll() {
		printAll(TimeUnit.MILLI_SECOND);
	}

	public static void printAll(TimeUnit timeUnit) {

		StringBuilder builder = new StringBuilder();

		builder.append("PRINT ALL STOPWATCHES").append(System.lineSeparator());
		// HashMap iteration order is unspecified, so stopwatches print in no fixed order.
		STOPWATCHES.values().forEach(sw -> {
			builder.append(sw.buildLog(timeUnit));
		});

		log.info(builder.toString());
	}

	public static void print(String name) {
		print(name, TimeUnit.MILLI_SECOND);
	}

	public static void print(String name, TimeUnit timeUnit) {

		if (existsOrWarn(name)) {
			log.info("PRINT STOPWATCH" + System.lineSeparator() + STOPWATCHES.get(name).buildLog(timeUnit));
		}
	}
}
