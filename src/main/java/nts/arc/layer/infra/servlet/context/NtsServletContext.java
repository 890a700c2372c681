/*
 * Wraps a servlet context so callers can read its deployment name, look up JNDI objects under that
 * name, and read context attributes with an unchecked cast. Both contextName and jndiLookup cast
 * the source to Undertow's ServletContextImpl.
 */
package nts.arc.layer.infra.servlet.context;

import io.undertow.servlet.spec.ServletContextImpl;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NtsServletContext {

	@Getter
	private final ServletContext source;

	public String contextName() {
		ServletContextImpl undertowServlet = (ServletContextImpl) this.source;
		String deployName = undertowServlet.getDeployment().getDeploymentInfo().getDeploymentName();
		// For a deployment named "app.war" this yields "app"; a name without the suffix comes back
		// unchanged.
		return deployName.replaceAll(".war$", "");
	}

	public <T> T jndiLookup(String nameInnerContext) {
		String nameOfContext = "java:app/" + this.contextName();
		// For context "app" and inner name "svc", the lookup path is java:app/app/svc.
		String nameOfTargetObject = nameOfContext + "/" + nameInnerContext;
		try {
			Context context = new InitialContext();
			Object found = context.lookup(nameOfTargetObject);

			@SuppressWarnings("unchecked")
			T downCasted = (T) found;
			return downCasted;

		} catch (NamingException e) {
			// A missing or failing name surfaces as an unchecked exception wrapping the
			// NamingException.
			throw new RuntimeException(e);
		}
	}

	public <T> T getAttribute(String name) {
		@SuppressWarnings("unchecked")
		T downCasted = (T) this.source.getAttribute(name);
		return downCasted;
	}
}
