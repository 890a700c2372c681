/*
 * An empty subclass that registers the shared context type as a session-scoped CDI bean.
 */
package nts.arc.scoped.session.cdi;

import javax.enterprise.context.SessionScoped;

import nts.arc.scoped.ScopedContext;

@SessionScoped
public class CdiSessionContext extends ScopedContext {

	private static final long serialVersionUID = 1L;

}
