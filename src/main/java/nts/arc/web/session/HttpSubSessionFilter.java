/*
 * Gives each browser tab its own store of values inside one HTTP session. For a request that
 * already has a session, the session's container is fetched or created, sub-sessions the client
 * reports as gone are dropped, and the values for the header's sub-session ID are bound to the
 * request-scoped HttpSubSession before the rest of the chain runs.
 */
package nts.arc.web.session;

import java.io.IOException;
import java.util.Arrays;

import javax.enterprise.inject.spi.CDI;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HTTPサブセッション
 * ・HTTP リクエストヘッダ　X-SubSessionId のセッションIDに紐づく
 * ・ブラウザ画面のタブの数だけ作成し、タブごとに独自のセッションとして利用する
 */
public class HttpSubSessionFilter implements Filter {

	private static final String REQUEST_SUBSESSION_ID = "X-SubSessionId";
	private static final String REQUEST_ALIVE_SUBSESSION_IDS = "X-AliveSubSessionIds";
	private static final String REQUEST_DEAD_SUBSESSION_IDS = "X-DeadSubSessionIds";
	private static final String SESSION_CONTAINER = "nts.arc.web.session.SubSessionContainer";
	private static final String DEFAULT_SUBSESSION_ID = "__DEFAULT__";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
										throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// Passing false means no session is created here; without one, HttpSubSession keeps its
		// empty values.
		HttpSession httpSession = httpRequest.getSession(false);

		if (httpSession != null) {
			prepareSubSession(httpRequest, httpSession);
		}

		chain.doFilter(request, response);
	}

	private void prepareSubSession(HttpServletRequest httpRequest, HttpSession httpSession) {

		String subSessionId = httpRequest.getHeader(REQUEST_SUBSESSION_ID);
		// Requests without the header all share one default sub-session.
		if (subSessionId == null) {
			subSessionId = DEFAULT_SUBSESSION_ID;
		}

		// サブセッションコンテナ準備
		HttpSubSessionContainer container = prepareSubSessionContainer(httpSession);

		// 破棄されたサブセッションを処理
		pruneDeadSubSessions(httpRequest, container);

		// 現在操作中のサブセッションに紐づく値を HttpSubSession にセット
		HttpSubSession subSession = CDI.current().select(HttpSubSession.class).get();
		// Pruning runs first, so an ID named as dead in this same request is removed and then
		// recreated empty by the lookup.
		subSession.prepare(container.getSubSessionValues(subSessionId));
	}

	private void pruneDeadSubSessions(HttpServletRequest httpRequest, HttpSubSessionContainer container) {

		// これより後ろのロジックでサブセッションコンテナを処理する前に
		// フロントから直近で送られた生きているサブセッションIDと死んだサブセッションIDを取得する
		String aliveIds = httpRequest.getHeader(REQUEST_ALIVE_SUBSESSION_IDS);
		// Example: with sub-sessions a, b and c stored and the header "a,b", c is removed. The
		// split does not trim, so "a, b" yields " b" and b would be removed as well.
		if (aliveIds != null) {
			// 生きているサブセッションIDが送られた場合、生きているサブセッションIDに含まれないサブセッションは破棄する
			container.aliveSubSessions(Arrays.asList(aliveIds.split(",")));
		}
		String deadIds = httpRequest.getHeader(REQUEST_DEAD_SUBSESSION_IDS);
		if (deadIds != null) {
			// 明確に死んだサブセッションIDが送られた場合、破棄する
			container.deadSubSessions(Arrays.asList(deadIds.split(",")));
		}
	}

	private HttpSubSessionContainer prepareSubSessionContainer(HttpSession httpSession) {

		HttpSubSessionContainer subSessionContainer = (HttpSubSessionContainer) httpSession.getAttribute(SESSION_CONTAINER);
		// The first request with a session stores a new container in it, so later requests in that
		// session find the same one.
		if (subSessionContainer == null) {
			subSessionContainer = new HttpSubSessionContainer();
			httpSession.setAttribute(SESSION_CONTAINER, subSessionContainer);
		}
		return subSessionContainer;
	}
}
