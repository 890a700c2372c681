package nts.arc.layer.ws.preprocess;

import java.io.IOException;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.CDI;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nts.arc.diagnose.ThreadNaming;

/**
 * Default Framework Filter to process servlet request at the very beginning of servlet life cycle
 */
public class RequestPreProcessor implements Filter {

	/** Binding of url and Filter. */
	private static final RequestFilterMap FILTER_MAP = new RequestFilterMap();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

		// Collect Filters to be here.
		Instance<RequestFilterCollector> instance = CDI.current().select(RequestFilterCollector.class);
		// With no collector bean, or more than one, no framework filters are registered and
		// requests go straight to the main process.
		if (!instance.isAmbiguous() && !instance.isUnsatisfied()) {
			// The map is static, so calling init again on another instance adds the same mappings
			// again.
			FILTER_MAP.addAll(instance.get().collect());
		}

		// Prepare for the contained framework Filters.
		FILTER_MAP.initializeFilters(filterConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chainOfMainProcess)
			throws IOException, ServletException {

		// These casts assume HTTP requests; any other request type throws ClassCastException.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Save request-response like global variable to inject them anywhere.
		HttpContextHolder httpContextHolder = CDI.current().select(HttpContextHolder.class).get();
		httpContextHolder.setContext(httpRequest, httpResponse);

		// Naming the executing thread to url. It makes easier log reading.
		String url = httpRequest.getRequestURL().toString();
		ThreadNaming threadNaming = ThreadNaming.change("REQUEST:" + url);

		try {
			// Create the chain of filters, which contains all applicable framework Filters.
			// Main process of servlet container will be set up at the end of the chain.
			RequestFilterChain chainOfCustoms = new RequestFilterChain(FILTER_MAP.getApplicableFilters(url),
					chainOfMainProcess);
			// The URL passed to matching is the full request URL, including scheme and host, and
			// without the query string.
			chainOfCustoms.doFilter(request, response);
		}

		finally {
			// Restoring the thread name and clearing the context happen even on exceptions, so
			// reused pooled threads don't carry this request's state.
			threadNaming.restore();
			httpContextHolder.clear();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {

		// Destroying framework Filters are also done separately.
		FILTER_MAP.destroyFilters();
	}
}
