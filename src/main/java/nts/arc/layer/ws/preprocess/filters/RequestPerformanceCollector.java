/*
 * collect registers a request's start and returns its RequestTime; finish stamps its end.
 */
package nts.arc.layer.ws.preprocess.filters;

import javax.servlet.http.HttpServletRequest;

import nts.arc.layer.app.log.RequestTime;

public interface RequestPerformanceCollector {
    RequestTime collect(HttpServletRequest httpRequest, String pgId);

    void finish(RequestTime requestTime);
}
