package nts.gul.time.minutesbased;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's nts.gul library (not published): parses a time written
 * "H:mm" (optionally signed, e.g. "-1:30") into minutes.
 */
public final class MinutesBasedTimeParser {

	private static final Pattern FORMAT = Pattern.compile("(-?)(\\d+):([0-5]\\d)");

	private MinutesBasedTimeParser() {
	}

	public static Result parse(String text) {
		Matcher m = FORMAT.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			return new Result(false, 0);
		}
		int minutes = Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
		return new Result(true, m.group(1).isEmpty() ? minutes : -minutes);
	}

	public static class Result {
		private final boolean success;
		private final int minutes;

		private Result(boolean success, int minutes) {
			this.success = success;
			this.minutes = minutes;
		}

		public boolean isSuccess() {
			return this.success;
		}

		/** the time as minutes */
		public int asDuration() {
			return this.minutes;
		}
	}
}
