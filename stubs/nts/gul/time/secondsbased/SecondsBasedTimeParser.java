package nts.gul.time.secondsbased;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's nts.gul library (not published): parses a time written
 * "H:mm:ss" (optionally signed) into seconds. "H:mm" is not accepted.
 */
public final class SecondsBasedTimeParser {

	private static final Pattern FORMAT = Pattern.compile("(-?)(\\d+):([0-5]\\d):([0-5]\\d)");

	private SecondsBasedTimeParser() {
	}

	public static Result parse(String text) {
		Matcher m = FORMAT.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			return new Result(false, 0);
		}
		int seconds = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
				+ Integer.parseInt(m.group(4));
		return new Result(true, m.group(1).isEmpty() ? seconds : -seconds);
	}

	public static class Result {
		private final boolean success;
		private final int seconds;

		private Result(boolean success, int seconds) {
			this.success = success;
			this.seconds = seconds;
		}

		public boolean isSuccess() {
			return this.success;
		}

		/** the time as seconds */
		public int asDuration() {
			return this.seconds;
		}
	}
}
