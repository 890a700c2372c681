/*
 * A singleton whose get looks up the request-scoped context bean in the current CDI container on
 * every call, so each call returns the bean of the request active at that time.
 */
package nts.arc.scoped.request.cdi;

import javax.enterprise.inject.spi.CDI;

import nts.arc.scoped.ScopedContext;

/**
 * CDI のリクエストスコープのコンテキストを取得します。
 */
public class CdiRequestContextHolder {

	private static final CdiRequestContextHolder instance = new CdiRequestContextHolder();

	public static CdiRequestContextHolder instance() {
		return instance;
	}

	public ScopedContext get() {
		return CDI.current().select(CdiRequestContext.class).get();
	}
}
