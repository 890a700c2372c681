package nts.gul.text;

import java.util.UUID;

/**
 * Stand-in for the maker's nts.gul library (not published): unique ids.
 */
public final class IdentifierUtil {

	private IdentifierUtil() {
	}

	public static String randomUniqueId() {
		return UUID.randomUUID().toString();
	}
}
