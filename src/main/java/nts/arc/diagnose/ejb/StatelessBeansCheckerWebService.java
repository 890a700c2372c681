/*
 * Exposes the @Stateless field check through two POST endpoints that return the Detected list as
 * JSON. The endpoints differ only in the strictness flag they pass.
 */
package nts.arc.diagnose.ejb;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * @Statelessが付いたBeanの設定ミスを検出する
 */
@Produces("application/json")
@Path("/ntscommons/arc/diagnose/")
public class StatelessBeansCheckerWebService {

	/**
	 * StatefulなStatelessチェック：staticかつfinalを必須とする
	 */
	@POST
	@Path("checkstateless/1")
	public List<StatelessBeansChecker.Detected> checkStateless1() {
		// Strict check: any field that is not both static and final is reported.
		return StatelessBeansChecker.checkInvalidStateless(true);
	}

	/**
	 * StatefulなStatelessチェック：staticまたはfinalであれば許容する
	 */
	@POST
	@Path("checkstateless/2")
	public List<StatelessBeansChecker.Detected> checkStateless2() {
		// Lenient check: a field that is either static or final is accepted.
		return StatelessBeansChecker.checkInvalidStateless(false);
	}
}
