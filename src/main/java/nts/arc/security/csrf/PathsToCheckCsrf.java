/*
 * Decides whether a request needs a CSRF check by matching its lowercased path against exemption
 * patterns that the implementing class supplies. A request is checked only if it has a path and
 * that path fully matches none of the patterns.
 */
package nts.arc.security.csrf;

import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public interface PathsToCheckCsrf {

	/**
	 * CSRFチェックを行いますか?
	 * @return チェック不要パターンのいずれにも一致しなければ true
	 */
	default boolean isCheckRequired(HttpServletRequest request) {
		String requestedRootRelativePath = getPathToMatch(request);
		// getPathInfo returns null when the request has no extra path, and such requests skip the
		// check.
		if (requestedRootRelativePath == null) {
			return false;
		}

		// The path is lowercased before matching, so patterns must be written in lowercase to
		// match.
		String pathToBeChecked = requestedRootRelativePath.toLowerCase();

		Set<Pattern> patterns = patternsPathNoCheck();

		return patterns.stream().noneMatch(p -> p.matcher(pathToBeChecked).matches());
	}

	default String getPathToMatch(HttpServletRequest request) {
		return request.getPathInfo();
	}

	/**
	 * 子クラスで補完するメソッド、補完して下さい
	 */
	Set<Pattern> patternsPathNoCheck();

}
