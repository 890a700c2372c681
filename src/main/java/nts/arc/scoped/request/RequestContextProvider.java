/*
 * Gives the request-scoped context, taking a copy held on the current thread over the CDI request
 * bean. switchToThread deep-clones the CDI context onto the thread. switchToCdi writes the thread
 * copy back into the CDI bean and clears it, and does nothing if no thread copy exists.
 */
package nts.arc.scoped.request;

import javax.enterprise.inject.spi.CDI;

import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.cdi.CdiRequestContext;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;

/**
 * リクエストスコープにデータを保持するクラス。
 *
 * **** データの型によっては、ディープクローンの対象になる可能性があるので注意  ****
 *
 */
public class RequestContextProvider {


	private static final ThreadRequestContextHolder thread = ThreadRequestContextHolder.instance();

	public static ScopedContext get() {

		ScopedContext threadContext = thread.get();
		if (threadContext != null) {
			return threadContext;
		}

		return getCdi();
	}


	private static ScopedContext getCdi() {
		return CDI.current().select(CdiRequestContext.class).get();
	}

	public static void switchToThread() {
		// Stores a deep copy, so changes made while on the thread do not reach the CDI bean until
		// switchToCdi runs.
		thread.set(getCdi().clone());
	}

	public static void switchToCdi() {
		if(thread.get() == null) return;

		getCdi().clonedFrom(thread.get());
		thread.clear();
	}
}
