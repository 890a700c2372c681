/*
 * Captures each incoming servlet request in a thread-local when it starts and clears it when it
 * ends. It serves that request as a request-scoped CDI bean qualified by ProducedRequest.
 */
package nts.arc.layer.ws;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Produces;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;

@WebListener
public class HttpServletRequestProducer implements ServletRequestListener {
    
    /**
     * This assumes the request is used on the thread that ran requestInitialized; on any other
     * thread get() returns null.
     */
    private static final ThreadLocal<HttpServletRequest> REQUEST_HOLDER = new ThreadLocal<>();

    @Override
    public void requestInitialized(ServletRequestEvent event) {
        HttpServletRequest request = (HttpServletRequest) event.getServletRequest();
        REQUEST_HOLDER.set(request);
    }

    @Override
    public void requestDestroyed(ServletRequestEvent event) {
        // Removing the value stops a pooled thread from carrying a finished request into the next
        // one it serves.
        REQUEST_HOLDER.remove();
    }

    @Produces
    @ProducedRequest
    @RequestScoped
    public HttpServletRequest getRequest() {
        return REQUEST_HOLDER.get();
    }
}
