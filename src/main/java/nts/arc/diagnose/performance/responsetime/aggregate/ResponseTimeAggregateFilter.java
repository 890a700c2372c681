/*
 * Servlet filter that times each request and reports it. It reads the caller program id from the
 * request context and starts a clock, then lets the rest of the chain run. Afterwards it builds
 * the target from the URL and passes the target, the timing and a per-application LoggerContext to
 * the shared collector.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.enterprise.inject.spi.CDI;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import nts.arc.scoped.request.RequestContextProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseTimeAggregateFilter implements Filter {

	private static final Logger log = LoggerFactory.getLogger(ResponseTimeAggregateFilter.class);
	
	private static final String PROGRAM_ID = "programId";
	
	private ResponseTimeCollector collector;
	
	private LoggerContext loggerContext;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Looked up through CDI; ResponseTimeCollector is application scoped, so all requests feed
		// one instance.
		this.collector = CDI.current().select(ResponseTimeCollector.class).get();
		ServletContext servletContext = CDI.current().select(ServletContext.class).get();
		// Built once at init, so the IP and context path stay fixed for the filter's lifetime.
		this.loggerContext = new LoggerContext(getLocalIpAddress(), servletContext.getContextPath());
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		
		String callerProgramId = (String) RequestContextProvider.get().get(PROGRAM_ID);
		ResponseTime.Started responseTime = ResponseTime.startNow(callerProgramId);
		
		// If the chain throws, the exception propagates and no response time is collected for this
		// request.
		chain.doFilter(httpRequest, response);
		
		// endNow runs as an argument after this line, so building the target counts toward the
		// measured time.
		RequestTarget requestTarget = RequestTarget.of(httpRequest.getRequestURL().toString());
		this.collector.collect(this.loggerContext, requestTarget, responseTime.endNow());
	}

	@Override
	public void destroy() {
	}
	
	private static String getLocalIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.error("サーバIPアドレスの取得に失敗", e);
			// Falls back to the literal unknown, so init still completes when the host address
			// cannot be resolved.
			return "unknown";
		}
	}
}
