/*
 * Response body for a bundle of business exceptions: it carries the bundle's message and one
 * ServerBusinessError per contained exception. It is flagged as a business exception and sent with
 * HTTP 200.
 */
package nts.arc.layer.ws.exception;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import lombok.Getter;
import nts.arc.error.BundledBusinessException;

public class BundledServerBusinessError extends ServerError {

	@Getter
	private final String message;
	
	@Getter
	private final List<ServerBusinessError> errors;
	
	@Getter
	private final boolean isBusinessException = true;
	
	public BundledServerBusinessError(BundledBusinessException ex) {
		super(ex);
		this.message = ex.getMessage();
		// Each element of cloneExceptions() is converted in turn, so the list keeps the bundle's
		// order.
		this.errors = ex.cloneExceptions().stream()
				.map(e -> new ServerBusinessError(e))
				.collect(Collectors.toList());
	}

	@Override
	public Response.Status getResponseStatus() {
		return Response.Status.OK;
	}
}
