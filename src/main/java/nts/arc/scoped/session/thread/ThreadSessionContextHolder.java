/*
 * The single shared thread-local holder for a session context, which SessionContextProvider checks
 * before it falls back to CDI.
 */
package nts.arc.scoped.session.thread;

import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.ThreadLocalHolder;

/**
 * SessionScope的なコンテキストをThreadLocalで割り当てます。
 */
public class ThreadSessionContextHolder extends ThreadLocalHolder<ScopedContext> {

	private static final ThreadSessionContextHolder instance = new ThreadSessionContextHolder();

	public static ThreadSessionContextHolder instance() {
		return instance;
	}

}
