/*
 * Sends fake requests through HttpSubSessionFilter to show that each X-SubSessionId value gets its
 * own attribute store within one HttpSession. It also shows that the alive and dead id headers
 * remove stores. A second test runs HttpSubSessionContainer from two threads at once. A last test
 * covers CsrfToken matching and CSRF path checks.
 */
package nts.arc.web.session;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.enterprise.context.control.RequestContextController;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.FakeHttp;
import nts.arc.WeldForTest;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.security.csrf.CsrfToken;
import nts.arc.security.csrf.PathsToCheckCsrf;
import nts.arc.security.csrf.internal.NoCheck;

public class HttpSubSessionTest {

	@BeforeClass
	public static void cdi() {
		WeldForTest.start(HttpSubSession.class);
	}

	/** runs one request of the tab through the filter; returns what the tab had stored as "seen" */
	private static Object request(HttpSession session, Map<String, String> headers, String value) throws Exception {
		// Each call activates a new request scope and deactivates it afterwards, so only state
		// held by the session carries from one call to the next.
		RequestContextController request = WeldForTest.activateRequest();
		// A one-element array is used because the lambda can only capture effectively final
		// locals.
		Object[] seen = new Object[1];
		new HttpSubSessionFilter().doFilter(FakeHttp.request("http://localhost/app/webapi/x", headers, session),
				FakeHttp.response(), (q, s) -> {
					// The bean is looked up inside the chain, after the filter has picked the
					// sub-session from the headers.
					HttpSubSession subSession = WeldForTest.start().select(HttpSubSession.class).get();
					seen[0] = subSession.getAttribute("seen");
					subSession.setAttribute("seen", value);
				});
		request.deactivate();
		return seen[0];
	}

	private static Map<String, String> headers(String... nameValues) {
		Map<String, String> headers = new HashMap<>();
		// The arguments are read as name, value pairs. An odd count makes nameValues[i + 1] go out
		// of bounds.
		for (int i = 0; i < nameValues.length; i += 2) {
			headers.put(nameValues[i], nameValues[i + 1]);
		}
		return headers;
	}

	@Test
	public void attributesPerTab() throws Exception {
		HttpSession session = FakeHttp.session();
		// tab1 and tab2 each start empty, and tab1 then reads back its own "one". A request
		// without the header uses yet another store.
		assertThat(request(session, headers("X-SubSessionId", "tab1"), "one")).isNull();
		assertThat(request(session, headers("X-SubSessionId", "tab2"), "two")).isNull();
		assertThat(request(session, headers("X-SubSessionId", "tab1"), "one")).isEqualTo("one");
		assertThat(request(session, headers(), "default")).isNull();

		// Listing only tab2 as alive keeps its "two" but drops tab1, so tab1's next request reads
		// null. Naming tab2 as dead drops it before the chain reads.
		assertThat(request(session, headers("X-SubSessionId", "tab2", "X-AliveSubSessionIds", "tab2"), "two")).isEqualTo("two");
		assertThat(request(session, headers("X-SubSessionId", "tab1"), "one")).isNull();
		assertThat(request(session, headers("X-SubSessionId", "tab2", "X-DeadSubSessionIds", "tab2"), "two")).isNull();

		// Without an HttpSession the read gives null rather than failing.
		assertThat(request(null, headers("X-SubSessionId", "tab1"), "none")).isNull();
	}

	@Test
	public void tabsOpenAndPruneSubSessionsAtOnce() throws Exception {
		// One thread creates 200,000 sub-sessions while another keeps pruning to tab0. Future.get
		// rethrows any failure from either thread. At the end, repeated lookups of tab0 must
		// return the same store object.
		HttpSubSessionContainer container = new HttpSubSessionContainer();
		ExecutorService tabs = Executors.newFixedThreadPool(2);
		Future<?> opening = tabs.submit(() -> {
			for (int i = 0; i < 200_000; i++) {
				container.getSubSessionValues("tab" + i);
			}
		});
		Future<?> pruning = tabs.submit(() -> {
			for (int i = 0; i < 2_000; i++) {
				container.aliveSubSessions(Collections.singletonList("tab0"));
			}
		});
		opening.get();
		pruning.get();
		tabs.shutdown();
		container.aliveSubSessions(Collections.singletonList("tab0"));
		assertThat(container.getSubSessionValues("tab0")).isSameAs(container.getSubSessionValues("tab0"));
	}

	@Test
	public void csrfToken() {
		// The token is stored in the thread's session context, so a fresh ScopedContext is bound
		// to this thread first.
		ThreadSessionContextHolder.instance().set(new ScopedContext());
		CsrfToken.setToSession("token-1");
		// Validation passes only when the X-CSRF-TOKEN header equals the stored token. A different
		// token or a missing header gives false.
		assertThat(CsrfToken.validate(FakeHttp.request("http://x", headers("X-CSRF-TOKEN", "token-1"), null))).isTrue();
		assertThat(CsrfToken.validate(FakeHttp.request("http://x", headers("X-CSRF-TOKEN", "other"), null))).isFalse();
		assertThat(CsrfToken.validate(FakeHttp.request("http://x"))).isFalse();
		assertThat(CsrfToken.generateNewToken()).isNotEqualTo(CsrfToken.generateNewToken());

		// The proxy answers "/Public/page" for getPathInfo and null for every other method. The
		// regex is case-sensitive, so "/public/.*" does not match that path.
		PathsToCheckCsrf paths = () -> java.util.Collections.singleton(java.util.regex.Pattern.compile("/public/.*"));
		HttpServletRequest publicPath = (HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getPathInfo") ? "/Public/page" : null);
		assertThat(paths.isCheckRequired(publicPath)).isFalse();
		assertThat(new NoCheck().isCheckRequired(publicPath)).isFalse();
	}
}
