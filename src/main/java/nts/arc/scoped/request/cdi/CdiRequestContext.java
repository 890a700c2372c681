/*
 * An empty subclass that registers the shared context type as a request-scoped CDI bean.
 */
package nts.arc.scoped.request.cdi;

import javax.enterprise.context.RequestScoped;

import nts.arc.scoped.ScopedContext;

@RequestScoped
public class CdiRequestContext extends ScopedContext {

	private static final long serialVersionUID = 1L;

}
