/*
 * Exposes the container's injected ServletContext to CDI as an NtsServletContext, wrapping it in a
 * new instance on each call of the producer.
 */
package nts.arc.layer.infra.servlet.context;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.servlet.ServletContext;

@ApplicationScoped
public class NtsServletContextProducer {

	@Inject
	private ServletContext servletContext;

	@Produces
	public NtsServletContext produce() {
		return new NtsServletContext(servletContext);
	}
}
