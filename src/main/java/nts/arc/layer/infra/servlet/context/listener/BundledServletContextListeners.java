/*
 * Relays servlet context startup and shutdown events to each listener in the list that a
 * CDI-provided ServletContextListenerCollector returns, in list order.
 */
package nts.arc.layer.infra.servlet.context.listener;

import java.util.List;

import javax.enterprise.inject.spi.CDI;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class BundledServletContextListeners implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		getListeners().forEach(l -> l.contextInitialized(sce));
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		getListeners().forEach(l -> l.contextDestroyed(sce));
	}

	/**
	 * The collector is resolved through CDI on every call, so startup and shutdown each get a
	 * fresh list; get() throws unless exactly one collector bean resolves.
	 */
	private static List<ServletContextListener> getListeners() {
		ServletContextListenerCollector collector = CDI.current().select(ServletContextListenerCollector.class).get();
		return collector.collect();
	}
}
