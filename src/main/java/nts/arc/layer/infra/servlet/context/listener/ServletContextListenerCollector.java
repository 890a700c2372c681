/*
 * Supplies the listeners that BundledServletContextListeners forwards context events to, in list
 * order.
 */
package nts.arc.layer.infra.servlet.context.listener;

import java.util.List;

import javax.servlet.ServletContextListener;

public interface ServletContextListenerCollector {

	List<ServletContextListener> collect();
}
