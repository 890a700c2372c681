/*
 * Times each request that passes the filter. The collector is looked up from CDI, the request is
 * registered with the programId from the request context, the rest of the chain runs, and the
 * timing is finished afterwards. A null RequestTime from collect means the request is not tracked.
 */
package nts.arc.layer.ws.preprocess.filters;

import java.io.IOException;

import javax.enterprise.inject.spi.CDI;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import nts.arc.layer.app.log.RequestTime;
import nts.arc.scoped.request.RequestContextProvider;

public class RequestPerformancePoolFilter implements Filter {

    private static final String PROGRAM_ID = "programId";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // do nothing.
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        RequestPerformanceCollector collector = CDI.current().select(RequestPerformanceCollector.class).get();

        // A null programId is allowed: the writer leaves null ids out of the PGID column.
        RequestTime requestTime = collector.collect(httpRequest, (String) RequestContextProvider.get().get(PROGRAM_ID));

        try {
            chain.doFilter(httpRequest, response);
        } finally {
            // Also when the chain throws, so every entry in the window has its end and duration.
            if (requestTime != null) {
                collector.finish(requestTime);
            }
        }
    }

    @Override
    public void destroy() {
        // do nothing.
    }
}
