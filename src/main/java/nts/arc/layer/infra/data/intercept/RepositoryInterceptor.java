/*
 * An interceptor that hands each intercepted call to an injected processor, which decides how the
 * target proceeds.
 */
package nts.arc.layer.infra.data.intercept;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@Interceptor
public class RepositoryInterceptor {
	
	@Inject private RepositoryAroundProcessor processor;
	
	@AroundInvoke
	public Object invokeAround(InvocationContext context) throws Exception {
		// Nothing here calls proceed, so the target method runs only if the processor does.
		return processor.process(context);
	}

}
