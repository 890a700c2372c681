/*
 * Process-wide registry of ConcurrentStopwatch instances by name, created on demand by get. Every
 * public operation goes through get, so stop, reset or print of an unknown name adds a new empty
 * entry instead of warning. Output is built with buildLog and logged in one message.
 */
package nts.arc.diagnose.stopwatch.concurrent;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nts.arc.diagnose.stopwatch.Stopwatch.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentStopwatches {

	private static final Logger log = LoggerFactory.getLogger(ConcurrentStopwatches.class);

	public static final Map<String, ConcurrentStopwatch> STOPWATCHES = new ConcurrentHashMap<>();

	public static void start(String name) {
		get(name).start();
	}

	public static void stop(String name) {
		get(name).stop();
	}

	public static void reset(String name) {
		get(name).reset();
	}

	public static void clear() {
		STOPWATCHES.clear();
	}

	public static void printAll() {
		printAll(TimeUnit.MILLI_SECOND);
	}

	public static void printAll(TimeUnit timeUnit) {

		StringBuilder builder = new StringBuilder();

		builder.append("PRINT ALL STOPWATCHES").append(System.lineSeparator());
		// ConcurrentHashMap iteration reflects entries added concurrently and has no fixed order.
		STOPWATCHES.values().forEach(sw -> {
			builder.append(sw.buildLog(timeUnit));
		});

		log.info(builder.toString());
	}

	public static void print(String name) {
		print(name, TimeUnit.MILLI_SECOND);
	}

	/**
	 * Always formats in milliseconds; each name appears once per occurrence in the collection.
	 */
	public static void print(Collection<String> names) {
		StringBuilder builder = new StringBuilder();

		builder.append("PRINT STOPWATCHES").append(System.lineSeparator());
		names.forEach(name -> {
			builder.append(get(name).buildLog(TimeUnit.MILLI_SECOND));
		});

		log.info(builder.toString());
	}

	public static void print(String name, TimeUnit timeUnit) {
		ConcurrentStopwatch sw = get(name);
		log.info("PRINT STOPWATCH" + System.lineSeparator() + sw.buildLog(timeUnit));
	}

	private static ConcurrentStopwatch get(String name) {
		// The name is captured from the argument; the lambda parameter is unused.
		return STOPWATCHES.computeIfAbsent(name, o -> new ConcurrentStopwatch(name));
	}
}
