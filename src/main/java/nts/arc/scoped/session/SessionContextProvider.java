/*
 * Works the same way as the request provider, but uses session-scoped holders. get prefers a
 * non-null thread copy over the CDI session bean. switchToThread puts a deep clone on the thread,
 * and switchToCdi writes that clone back and clears the thread slot.
 */
package nts.arc.scoped.session;

import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.session.cdi.CdiSessionContextHolder;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;

/**
 * セッションスコープのコンテキストを、ThreadLocal優先で取得します。
 */
public class SessionContextProvider {

	private static final ThreadSessionContextHolder thread = ThreadSessionContextHolder.instance();
	private static final CdiSessionContextHolder cdi = CdiSessionContextHolder.instance();

	public static ScopedContext get() {
		ScopedContext threadContext = thread.get();
		if(threadContext != null) {
			return threadContext;
		}

		return cdi.get();
	}

	public static void switchToThread() {
		thread.set(cdi.get().clone());
	}

	public static void switchToCdi() {
		if(thread.get() == null) return;

		// Replaces the session bean's map with a deep copy of the thread's, so entries set while
		// on the thread are kept.
		cdi.get().clonedFrom(thread.get());
		thread.clear();
	}
}
