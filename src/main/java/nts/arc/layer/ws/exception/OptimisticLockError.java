/*
 * Response body for an optimistic-lock failure, flagged as such and carrying the exception's
 * message, sent with HTTP 200 instead of the inherited 500.
 */
package nts.arc.layer.ws.exception;

import javax.ws.rs.core.Response;

import lombok.Getter;

public class OptimisticLockError extends ServerError {

	@Getter
	private final boolean optimisticLock = true;
	
	@Getter
	private String message;
	
	public OptimisticLockError(Throwable ex) {
		super(ex);
		this.message = ex.getMessage();
	}
	
	@Override
	public Response.Status getResponseStatus() {
		return Response.Status.OK;
	}
}
