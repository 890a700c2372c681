/*
 * Exposes DynamicRewrite as an HTTP GET whose path carries the class name, the field and the
 * value; it does nothing unless the server runs in debug mode.
 */
package nts.arc.diagnose.rewrite;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import nts.arc.system.ServerSystemProperties;

@Path("/ntscommons/arc/diagnose/rewrite")
public class DynamicRewriteWebService {

	@GET
	@Path("const/{class}/{field}/{value}")
	public void rewriteConstInt(
			@PathParam("class") String classFqn,
			@PathParam("field") String fieldName,
			@PathParam("value") String newValue) {
		if (!ServerSystemProperties.isDebugMode()) return;
		DynamicRewrite.rewrite(classFqn, fieldName, newValue);
	}

}
