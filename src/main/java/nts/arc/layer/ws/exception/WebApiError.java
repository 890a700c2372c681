/*
 * Response body for JAX-RS not-found and Jackson mapping failures, flagged by which of the two
 * occurred and carrying the exception's message; the status stays the inherited 500.
 */
package nts.arc.layer.ws.exception;

import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.Optional;

import javax.ws.rs.NotFoundException;

import lombok.Getter;

public class WebApiError extends ServerError {

	@Getter
	private final boolean notFound;
	
	@Getter
	private final boolean jsonError;

	@Getter
	private final String detailMessage;

	private WebApiError(Throwable ex, boolean notFound, boolean jsonError) {
		super(ex);
		
		this.notFound = notFound;
		this.jsonError = jsonError;
		// Unlike errorMessage, this field is filled whatever the base class's detail switch says.
		this.detailMessage = ex.getMessage();
	}

	/**
	 * Only the thrown object's own type is tested, so a NotFoundException present only as a cause
	 * yields empty.
	 */
	public static Optional<WebApiError> checkIfWebApiError(Throwable ex) {

		if (ex instanceof NotFoundException)
			return Optional.of(new WebApiError(ex, true, false));
		
		if (ex instanceof JsonMappingException)
			return Optional.of(new WebApiError(ex, false, true));
		
		return Optional.empty();
	}
}
