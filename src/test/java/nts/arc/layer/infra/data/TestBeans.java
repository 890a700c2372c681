/*
 * Supplies the minimal beans a JpaRepository needs under Weld SE: two entity manager factories on
 * one persistence unit, a loader that routes between them, a JPAHelper that does nothing, and an
 * around-processor that logs each method name and then proceeds. Each test class registers the
 * subset it needs.
 */
package nts.arc.layer.infra.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import nts.arc.layer.infra.data.helper.JPAHelper;
import nts.arc.layer.infra.data.intercept.RepositoryAroundProcessor;
import nts.arc.layer.infra.data.intercept.RepositoryInterceptor;

/**
 * The application's parts that a JpaRepository needs, in their plainest form.
 */
public class TestBeans {

	public static final EntityManagerFactory DB1 = Persistence.createEntityManagerFactory("test");

	/**
	 * Same unit as DB1, but with its JDBC URL and session name overridden, so EclipseLink keeps
	 * the two factories as separate sessions over separate databases.
	 */
	public static final EntityManagerFactory DB2 = Persistence.createEntityManagerFactory("test", db2());

	private static Map<String, Object> db2() {
		Map<String, Object> properties = new HashMap<>();
		// In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
		// closes.
		properties.put("javax.persistence.jdbc.url", "jdbc:h2:mem:db2;DB_CLOSE_DELAY=-1");
		properties.put("eclipselink.session-name", "db2");
		return properties;
	}

	/** db1 by default, db1 and db2 for all, "T2" is the tenant of db2 */
	@ApplicationScoped
	public static class Loader implements EntityManagerLoader {
		/**
		 * Static and shared by every test class that uses Loader, which is why those tests begin
		 * and roll back transactions on these exact instances.
		 */
		static final EntityManager em1 = DB1.createEntityManager();
		static final EntityManager em2 = DB2.createEntityManager();

		@Override
		public EntityManager getEntityManager() {
			return em1;
		}

		@Override
		public void forAllDataSources(Consumer<EntityManager> process) {
			process.accept(em1);
			process.accept(em2);
		}

		@Override
		public void forTenantDatasource(String tenantCode, Consumer<EntityManager> process) {
			// Any code other than T2, including null, falls back to em1.
			process.accept("T2".equals(tenantCode) ? em2 : em1);
		}
	}

	/**
	 * makeDirty is a no-op, so the repository adds no marking of its own to changed entities.
	 */
	@ApplicationScoped
	public static class NoDirty implements JPAHelper {
		@Override
		public void makeDirty(Object entity) {
		}
	}

	@ApplicationScoped
	public static class Proceed implements RepositoryAroundProcessor {
		/**
		 * Static and never cleared, so names pile up across tests; assertions therefore use
		 * contains.
		 */
		public static final List<String> calls = new ArrayList<>();

		@Override
		public Object process(InvocationContext context) {
			calls.add(context.getMethod().getName());
			try {
				return context.proceed();
			} catch (Exception ex) {
				// Checked exceptions from proceed are wrapped, because process declares no throws
				// clause.
				throw new RuntimeException(ex);
			}
		}
	}

	/** Weld SE reads no @Interceptors of a superclass (an EJB container does), so it is repeated here. */
	@ApplicationScoped
	@Interceptors(RepositoryInterceptor.class)
	public static class SampleRepository extends JpaRepository {
	}
}
