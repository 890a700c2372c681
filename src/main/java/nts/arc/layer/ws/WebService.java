/*
 * Maps every throwable that escapes a JAX-RS resource to a JSON response whose body is a
 * ServerError subtype and whose status that subtype picks. createServerError checks in order: Web
 * API errors (not found, bad JSON), then SQL deadlocks, then a business, bundled business or
 * optimistic-lock exception found by ThrowableAnalyzer. It falls back to a generic error built
 * from the analyzer's root cause. The first match wins, so a deadlock that also wraps a business
 * exception is reported as a deadlock.
 */
package nts.arc.layer.ws;

import java.util.Optional;

import javax.ejb.EJBException;
import javax.ejb.EJBTransactionRolledbackException;
import javax.persistence.OptimisticLockException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import nts.arc.diagnose.PrintStackTrace;
import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;
import nts.arc.layer.ws.exception.BundledServerBusinessError;
import nts.arc.layer.ws.exception.DeadLockError;
import nts.arc.layer.ws.exception.OptimisticLockError;
import nts.arc.layer.ws.exception.ServerBusinessError;
import nts.arc.layer.ws.exception.ServerError;
import nts.arc.layer.ws.exception.WebApiError;
import nts.gul.error.ThrowableAnalyzer;

@Provider
public class WebService implements ExceptionMapper<Throwable> {

	@Override
    public Response toResponse(Throwable unhandledError) {
    	
		// Throwables that are EJBException or its rollback subtype skip the stack-trace log; all
		// others are logged before mapping.
		if (!(unhandledError instanceof EJBTransactionRolledbackException)
				&& !(unhandledError instanceof EJBException)) {
    		PrintStackTrace.toLog(unhandledError);
		}
		
    	ServerError error = createServerError(unhandledError);
		
        return Response.status(error.getResponseStatus())
        		.entity(error)
        		.type(MediaType.APPLICATION_JSON)
        		.build();
    }
	
	private static ServerError createServerError(Throwable unhandledError) {

		// WebApiError tests only the thrown object's own type, not its causes.
		Optional<WebApiError> webApiError = WebApiError.checkIfWebApiError(unhandledError);
		if (webApiError.isPresent()) return webApiError.get();
		
		Optional<DeadLockError> deadLockError = DeadLockError.checkIfDeadLock(unhandledError);
		if (deadLockError.isPresent()) return deadLockError.get();
		
		ThrowableAnalyzer analyzer = new ThrowableAnalyzer(unhandledError);
		
		return analyzer.findByClass(
				BusinessException.class,
				BundledBusinessException.class,
				OptimisticLockException.class)
				.map(e -> getError(e))
				.orElseGet(() -> new ServerError(analyzer.root()));
	}

	/**
	 * The optimistic-lock and bundled cases are tested first; any other throwable reaching the
	 * last branch is cast to BusinessException.
	 */
	private static ServerError getError(Throwable e) {
		if (e instanceof OptimisticLockException)
			return new OptimisticLockError(e);
		else if (e instanceof BundledBusinessException)
			return new BundledServerBusinessError((BundledBusinessException)e);
		else
			return new ServerBusinessError((BusinessException)e);
	}
}
