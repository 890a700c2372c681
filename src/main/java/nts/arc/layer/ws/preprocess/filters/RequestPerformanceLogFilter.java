/*
 * Servlet filter that times each request's pass through the rest of the filter chain and, through
 * RequestPerformanceDiagnose, logs slow ones with the request URL and the current user's info
 * entries.
 */
package nts.arc.layer.ws.preprocess.filters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.system.CurrentUserInfoProvider;

/**
 * The Class RequestPerformanceLogFilter.
 */
public class RequestPerformanceLogFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		// Non-HTTP requests fail this cast with ClassCastException before the chain runs.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		
		RequestPerformanceDiagnose diag = RequestPerformanceDiagnose.start();
		
		chain.doFilter(httpRequest, response);
		
		// Reached only when the chain returns normally, so an exception from downstream skips the
		// timing check. The lambda puts off the bean lookup until a request is slow.
		diag.stopThenWarn(() -> createRequestInfo(httpRequest));
	}

	@Override
	public void destroy() {

	}
	
	private static String createRequestInfo(HttpServletRequest httpRequest) {
		StringBuilder requestInfo = new StringBuilder();
		
		requestInfo.append("URL: ");
		requestInfo.append(httpRequest.getRequestURL());
		
		CurrentUserInfoProvider userInfo = SingletonBeansSoftCache.get(CurrentUserInfoProvider.class);
		
		// Each entry becomes its own "key: value" line after the URL line.
		for (Map.Entry<String, String> entry : userInfo.allInfo().entrySet()) {
			requestInfo.append("\n");
			requestInfo.append(entry.getKey());
			requestInfo.append(": ");
			requestInfo.append(entry.getValue());
		}
		
		return requestInfo.toString();
	}
}
