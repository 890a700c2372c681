package nts.arc.layer.ws.preprocess;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This class is used for wrapping the original chain of filters, which are
 * attached by the servlet container. By this way, we can add our own Filters
 * additionally to original Filter list. This class is actually a Filter also,
 * but will be used like a variable of core object. So it will not be registered
 * as Filter directly by {@code WebFilter} annotation. Instead, {@link RequestPreProcessor}
 * will instantiate when the intercepting the servlet request. And finally the
 * main process of original {@link FilterChain} will be called last so that the
 * Filters of servlet container can be called at execute the server process.
 */
public class RequestFilterChain implements FilterChain {

	/**
	 * NtsFilterList of framework. They will be called first, and will be proceeded very early of the servlet life.
	 */
	private final List<Filter> filters;

	/**
	 * Encapsulated main process that should be called last. It is under the
	 * control of servlet container, so some registered Filters for processing the
	 * response are in the chain.
	 */
	private final FilterChain mainProcess;

	/** An index of framework Filters. */
	private int currentIndex = 0;

	/**
	 * Process a filter in the framework. If there is no more NtsFilter to call,
	 * proceed the pre-acquired main process.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {

		// Once every framework filter has run, control passes to the container chain; this also
		// covers an empty filter list.
		if (currentIndex >= filters.size()) {
			this.mainProcess.doFilter(request, response);
			return;
		}

		Filter nextFilter = filters.get(this.currentIndex);
		// The index moves forward before the call, so a filter that calls chain.doFilter again
		// reaches the next filter, not itself.
		this.currentIndex++;

		// This chain is passed on, so each filter decides whether later filters and the main
		// process run; not calling it ends the request here.
		nextFilter.doFilter(request, response, this);
	}

	/**
	 * The chain keeps the index as state, so one instance serves exactly one request and must not
	 * be reused.
	 */
	@ConstructorProperties({"filters", "mainProcess"})
	public RequestFilterChain(List<Filter> filters, FilterChain mainProcess) {
		this.filters = filters;
		this.mainProcess = mainProcess;
	}
}
