/*
 * A singleton whose get looks up the session-scoped context bean in the current CDI container on
 * every call, so each call returns the bean of the session active at that time.
 */
package nts.arc.scoped.session.cdi;

import javax.enterprise.inject.spi.CDI;

import nts.arc.scoped.ScopedContext;

/**
 * CDI のセッションスコープのコンテキストを取得します。
 */
public class CdiSessionContextHolder {

	private static final CdiSessionContextHolder instance = new CdiSessionContextHolder();

	public static CdiSessionContextHolder instance() {
		return instance;
	}

	public ScopedContext get() {
		return CDI.current().select(CdiSessionContext.class).get();
	}
}
