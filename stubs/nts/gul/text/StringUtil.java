package nts.gul.text;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Length counted in half-width units: ASCII and half-width katakana count 1, every other
	 * character (full-width) counts 2.
	 */
	public static int lengthHalf(String value) {
		return value.codePoints()
				.map(c -> c <= 0x7E || (0xFF61 <= c && c <= 0xFF9F) ? 1 : 2)
				.sum();
	}

	/** Pads the value on the right with the char up to the length. */
	public static String padRight(String value, int length, char padChar) {
		return StringUtils.rightPad(value, length, padChar);
	}
}
