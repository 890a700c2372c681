/*
 * The single shared thread-local holder for a request context, which RequestContextProvider checks
 * before it falls back to CDI.
 */
package nts.arc.scoped.request.thread;

import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.ThreadLocalHolder;

/**
 * RequestScope的なコンテキストをThreadLocalで割り当てます。
 */
public class ThreadRequestContextHolder extends ThreadLocalHolder<ScopedContext> {

	private static final ThreadRequestContextHolder instance = new ThreadRequestContextHolder();

	public static ThreadRequestContextHolder instance() {
		return instance;
	}

}
