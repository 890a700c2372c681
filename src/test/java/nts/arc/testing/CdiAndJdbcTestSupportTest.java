/*
 * Tests two testing aids. CdiTestWebService calls a CDI bean method named in JSON, converting each
 * parameter by its declared type. JdbcProxyPeeker returns the SQL a repository method would issue,
 * with the parameter values written into the text.
 */
package nts.arc.testing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import nts.arc.WeldForTest;
import nts.arc.layer.infra.data.JpaRepository;
import nts.arc.layer.ws.json.ObjectMapperResolver;
import nts.arc.testing.cdi.CdiTestWebService;
import nts.arc.testing.jdbc.JdbcProxyPeeker;
import nts.arc.time.GeneralDate;

public class CdiAndJdbcTestSupportTest {

	@ApplicationScoped
	public static class Calendar {
		public String daysAfter(GeneralDate date, int days) {
			return date.addDays(days).toString();
		}

		public String hello() {
			return "hello";
		}
	}

	public static class CodeRepository extends JpaRepository {
		public List<String> find(String code, int year) {
			// The named parameters @code and @year are bound to the values passed in; the peeker
			// test shows them substituted.
			return jdbcProxy().query("SELECT NAME FROM T WHERE CODE = @code AND YEAR = @year")
					.paramString("code", code).paramInt("year", year).getList(r -> r.getString(1));
		}
	}

	/**
	 * Uses the application's own mapper settings, so the JSON parses the same way the service
	 * would parse it.
	 */
	private static final ObjectMapper mapper = new ObjectMapperResolver().getContext(Object.class);

	@BeforeClass
	public static void cdi() {
		// Calendar has to be a bean in the container for invoke to reach it.
		WeldForTest.start(Calendar.class);
	}

	private static Object invoke(String json) throws Exception {
		return new CdiTestWebService().invoke(mapper.readValue(json, CdiTestWebService.InvokeParams.class)).getValue();
	}

	@Test
	public void invokesABeanMethodWithTypedParameters() throws Exception {
		// "20240228" plus 2 days passes through the leap day February 29, giving 2024/03/01.
		assertThat(invoke("{\"pubClass\":\"" + Calendar.class.getName() + "\",\"method\":\"daysAfter\",\"params\":["
				+ "{\"type\":\"generaldate\",\"value\":\"20240228\"},{\"type\":\"int\",\"value\":2}]}"))
				.isEqualTo("2024/03/01");
		assertThatThrownBy(() -> invoke("{\"pubClass\":\"nothing\",\"method\":\"x\",\"params\":[]}"))
				.hasMessage("not supported: nothing");
	}

	@Test
	public void parametersMayBeOmitted() throws Exception {
		// Leaving out "params" calls the no-argument method.
		assertThat(invoke("{\"pubClass\":\"" + Calendar.class.getName() + "\",\"method\":\"hello\"}")).isEqualTo("hello");
	}

	@Test
	public void peeksTheSqlOfARepositoryMethod() {
		assertThat(JdbcProxyPeeker.peekSql(() -> new CodeRepository().find("A01", 2024)))
				.isEqualTo("SELECT NAME FROM T WHERE CODE = A01 AND YEAR = 2024");
		// An action that issues no query makes the peeker throw "no query".
		assertThatThrownBy(() -> JdbcProxyPeeker.peekSql(() -> { })).hasMessage("no query");
	}
}
