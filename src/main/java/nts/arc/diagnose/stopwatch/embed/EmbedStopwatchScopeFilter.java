/*
 * Servlet filter that, when embedded stopwatches are enabled, times each request under a total
 * stopwatch and afterwards logs the total plus every method stopwatch recorded during it. A
 * ThreadLocal context collects names added by EmbedStopwatch on the request thread; it exists only
 * between doFilter's set and its finally.
 */
package nts.arc.diagnose.stopwatch.embed;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nts.arc.diagnose.stopwatch.concurrent.ConcurrentStopwatches;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbedStopwatchScopeFilter implements Filter {

	private static final Logger log = LoggerFactory.getLogger(EmbedStopwatchScopeFilter.class);

	private static ThreadLocal<InterceptorContext> contextContainer = new ThreadLocal<>();

	private static final String TOTAL_NAME = "Embed Stopwatch TOTAL";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (!EmbedStopwatch.isEnabled()) {
			chain.doFilter(request, response);
			return;
		}

		// Empties the shared registry so the printout covers only stopwatches recorded from here
		// on.
		ConcurrentStopwatches.clear();

		// Started before the context exists, so the total is not among the collected names and
		// prints separately first.
		ConcurrentStopwatches.start(TOTAL_NAME);
		try {
			contextContainer.set(new InterceptorContext());
			chain.doFilter(request, response);
		} finally {
			ConcurrentStopwatches.stop(TOTAL_NAME);

			log.info(System.lineSeparator()
					+ "===== Print embed stopwatchs ===============================================");
			ConcurrentStopwatches.print(TOTAL_NAME);
			// Names are printed in ConcurrentHashMap key order, not call order.
			contextContainer.get().printStopwatches();

			ConcurrentStopwatches.clear();
			contextContainer.set(null);
		}

	}

	@Override
	public void destroy() {
	}

	static void addStopwatch(String name) {
		// Calls outside a filtered request thread have no context and are timed but not listed.
		if (contextContainer.get() == null) {
			return;
		}

		contextContainer.get().addStopwatch(name);
	}

	static class InterceptorContext {
		/**
		 * Used as a set; repeated calls of one method add its name once.
		 */
		private final Map<String, Boolean> stopwatchNames = new ConcurrentHashMap<>();

		void addStopwatch(String name) {
			stopwatchNames.put(name, true);
		}

		void printStopwatches() {
			ConcurrentStopwatches.print(stopwatchNames.keySet());
		}
	}
}
