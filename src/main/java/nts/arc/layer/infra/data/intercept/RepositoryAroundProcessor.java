/*
 * Contract for logic wrapped around intercepted repository calls; it returns the invocation's
 * result.
 */
package nts.arc.layer.infra.data.intercept;

import javax.interceptor.InvocationContext;

public interface RepositoryAroundProcessor {

	Object process(InvocationContext context);

}
