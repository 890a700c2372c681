/*
 * Base JSON body for error responses: it stamps its creation time and holds either the exception's
 * message and full stack trace or fixed placeholder strings, depending on the static switch.
 * Subtypes add fields and may override getResponseStatus, which defaults to 500.
 */
package nts.arc.layer.ws.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.core.Response;

import lombok.Getter;
import lombok.NonNull;

import nts.arc.time.GeneralDateTime;

public class ServerError {

	/**
	 * The switch is read when each error is constructed, so changing it affects only errors built
	 * afterwards; while it is false, responses carry placeholders.
	 */
	public static boolean EXPOSES_DEFAILS_OF_ERROR = false;

	@Getter
	private final boolean isBusinessException = false;

	@Getter
	private final String errorMessage;

	@Getter
	private final String stackTrace;

	@Getter
	private final GeneralDateTime atTime;

	public ServerError(@NonNull Throwable ex) {
		this.atTime = GeneralDateTime.now();

		if (EXPOSES_DEFAILS_OF_ERROR) {
			this.errorMessage = ex.getMessage();
			this.stackTrace = getStackTraceString(ex);

		} else {
			this.errorMessage = "error";
			this.stackTrace = "stacktrace";
		}
	}

	public Response.Status getResponseStatus() {
		return Response.Status.INTERNAL_SERVER_ERROR;
	}

	/**
	 * Prints the whole trace, causes included, into an in-memory writer and returns it as text.
	 */
	private static String getStackTraceString(Throwable ex) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();

		return sw.toString();
	}
}
