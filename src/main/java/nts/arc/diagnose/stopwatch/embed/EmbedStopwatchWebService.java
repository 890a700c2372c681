/*
 * Exposes a GET endpoint that re-reads the embedded stopwatch setting without a restart.
 */
package nts.arc.diagnose.stopwatch.embed;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import nts.arc.layer.app.command.JavaTypeResult;

@Produces("application/json")
@Path("/nts/arc/diagnose/stopwatch/embed")
public class EmbedStopwatchWebService {

	@GET
	@Path("reinit")
	public JavaTypeResult<String> reinit() {

		// Affects later embed calls and filter requests; proxies already created keep their
		// behaviour.
		EmbedStopwatch.init();
		
		return new JavaTypeResult<>("OK");
	}
}
