/*
 * Response body for one business exception, copying its message, message id, parameters and
 * supplements and flagging itself as a business exception. It is sent with HTTP 200, and
 * BundledServerBusinessError builds one per bundled exception.
 */
package nts.arc.layer.ws.exception;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.Getter;
import nts.arc.error.BusinessException;

public class ServerBusinessError extends ServerError {

	@Getter
	private final String message;
	
	@Getter
	private final String messageId;
	
	@Getter
	private final List<String> parameterIds;
	
	@Getter
	private final Map<String, Object> supplements;
	
	/**
	 * This getter overrides the base class's isBusinessException(), which returns false, so
	 * readers of this type see true.
	 */
	@Getter
	private final boolean isBusinessException = true;
	
	public ServerBusinessError(BusinessException ex) {
		super(ex);
		this.message = ex.getMessage();
		this.messageId = ex.getMessageId();
		this.parameterIds = ex.getParameters();
		this.supplements = ex.getSupplements();
	}

	@Override
	public Response.Status getResponseStatus() {
		return Response.Status.OK;
	}
}
