/*
 * Implements PathsToCheckCsrf so that no request needs a CSRF check: it reports no exempt path
 * patterns, and isCheckRequired returns false for every request.
 */
package nts.arc.security.csrf.internal;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import nts.arc.security.csrf.PathsToCheckCsrf;

/**
 * Do not check at all
 */
public class NoCheck implements PathsToCheckCsrf {

	@Override
	public Set<Pattern> patternsPathNoCheck() {
		return Collections.emptySet();
	}

	@Override
	public boolean isCheckRequired(HttpServletRequest request) {
		return false;
	}

}
