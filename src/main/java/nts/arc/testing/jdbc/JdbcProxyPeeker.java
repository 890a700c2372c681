package nts.arc.testing.jdbc;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import mockit.Mock;
import mockit.MockUp;

import nts.arc.layer.infra.data.JpaRepository;
import nts.arc.layer.infra.data.jdbc.JdbcProxy;
import nts.arc.layer.infra.data.jdbc.NtsStatement;

/**
 * Capture  SQL str.
 */
public class JdbcProxyPeeker {

	// 標的のステートメント
	private NtsStatement statement;

	public JdbcProxyPeeker() {
		mockup();
	}

	/**
	 * Peek raw SQL from JdbcProxy#query
	 *
	 * @param target Target of peek
	 * @return sql with its parameters replaced by their values
	 */
	public static String peekSql(Runnable target) {
		JdbcProxyPeeker peeker = new JdbcProxyPeeker();
		return peeker.peekSqlInternal(target);
	}

	/**
	 * Relies on the target failing after query() has captured the statement; a normal return means
	 * no SQL was seen.
	 */
	private String peekSqlInternal(Runnable target) {
		try {
			target.run();
		}
		catch (Exception ex) {
			// A failure before any query is the target's own, and goes to the caller as it is.
			if (statement == null) {
				throw ex;
			}

			// query.sql : privateなので無理やり取得する
			Object query = getValue(statement, "query");
			// Field names "query", "sql", "parameters" and "value" are read by reflection and must
			// match the private fields of the statement classes.
			String sql = (String) getValue(query, "sql");

			Map<String, ?> parameters = (Map<String, ?>) getValue(query, "parameters");
			Map<String, Object> parameterValues = new HashMap<>();
			parameters.entrySet().forEach(e -> parameterValues.put(e.getKey(), getValue(e.getValue(), "value")));

			return replaceParamToValue(sql, parameterValues);
		}

		// Also reached when the target completes without throwing.
		throw new RuntimeException("no query");
	}

	private void mockup() {
		// JpaRepository#init を潰す
		new MockUp<JpaRepository>() {

			@Mock
			public void init() {

			}

			@Mock
			public JdbcProxy jdbcProxy() {
				// The proxy is built with a null entity manager, which is why the constructor mock
				// below must not touch it.
				return new JdbcProxy(null);
			}
		};

		new MockUp<JdbcProxy>() {
			@Mock
			public void $init(EntityManager entityManager) {

			}

			@Mock
			public NtsStatement query(String sql) {
				// Records the statement on this peeker; the statement has no connection, so
				// executing it is expected to throw, which ends the run.
				return JdbcProxyPeeker.this.statement = new NtsStatement(sql, null);
			}
		};
	}

	private static Object getValue(Object instance, String fieldName) {
		try {
			// getDeclaredField sees only the runtime class's own fields, not inherited ones.
			Field field = instance.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(instance);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	private String replaceParamToValue(String query, Map<String, Object> paramMap) {
		// Longer names are replaced first, so "@id" cannot rewrite the prefix of "@idx"; a null
		// parameter value throws here.
		return paramMap.keySet().stream()
							.sorted(Comparator.comparing(String::length).reversed())
							.reduce(query, (accum, key) -> accum.replace("@" + key, paramMap.get(key).toString()));
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
