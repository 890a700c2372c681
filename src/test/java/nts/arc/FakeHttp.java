/*
 * Builds a servlet request, session and response as JDK dynamic proxies whose calls are answered
 * by method name, so filters can run in tests without a container.
 */
package nts.arc;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Plain servlet objects for filters run outside a server.
 */
public final class FakeHttp {

	public static HttpServletRequest request(String url, Map<String, String> headers, HttpSession session) {
		// Only these four methods answer; the context path is fixed at "/app", and every other
		// call returns null.
		return proxy(HttpServletRequest.class, (name, args) -> {
			switch (name) {
			case "getRequestURL": return new StringBuffer(url);
			case "getHeader": return headers.get(args[0]);
			case "getSession": return session;
			case "getContextPath": return "/app";
			default: return null;
			}
		});
	}

	public static HttpServletRequest request(String url) {
		// No headers and no session, so getHeader and getSession both return null.
		return request(url, new HashMap<>(), null);
	}

	public static HttpSession session() {
		Map<String, Object> attributes = new HashMap<>();
		return proxy(HttpSession.class, (name, args) -> {
			switch (name) {
			case "getAttribute": return attributes.get(args[0]);
			// setAttribute is void, so the earlier value that put returns is dropped by the proxy.
			case "setAttribute": return attributes.put((String) args[0], args[1]);
			default: return null;
			}
		});
	}

	public static HttpServletResponse response() {
		return proxy(HttpServletResponse.class, (name, args) -> null);
	}

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			// Answered here because toString on a proxy also reaches this handler.
			if (m.getName().equals("toString")) {
				return type.getSimpleName();
			}
			Object result = answer.answer(m.getName(), args);
			// A null returned for a primitive boolean would make the proxy throw, so it becomes
			// false.
			return result == null && m.getReturnType() == boolean.class ? false : result;
		});
	}
}
