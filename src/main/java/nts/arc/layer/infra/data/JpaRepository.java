/*
 * Base class for repositories that reach the database through the injected EntityManagerLoader and
 * wrap the EntityManager in query, JDBC and command helpers. After injection, init copies the
 * default data source's EntityManager properties once, and every getEntityManager call reapplies
 * them through QueryHint.setDefaultHint. The forXxx methods pass a callback to the loader and
 * carry its result out through a MutableValue or a shared list. RepositoryInterceptor is declared
 * as the interceptor for its calls.
 */
package nts.arc.layer.infra.data;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import lombok.SneakyThrows;
import nts.arc.layer.infra.data.command.CommandProxy;
import nts.arc.layer.infra.data.database.DatabaseInfo;
import nts.arc.layer.infra.data.helper.JPAHelper;
import nts.arc.layer.infra.data.intercept.RepositoryInterceptor;
import nts.arc.layer.infra.data.jdbc.JdbcProxy;
import nts.arc.layer.infra.data.query.QueryHint;
import nts.arc.layer.infra.data.query.QueryProxy;
import nts.gul.util.value.MutableValue;

@Interceptors({ RepositoryInterceptor.class })
public abstract class JpaRepository {

	// Snapshot of the default EntityManager's properties, taken in init and null before it.
	private Map<String, Object> defaultProperties;

	@Inject
	@ProducedEntityManager
	private EntityManagerLoader entityManagerLoader;

	@Inject
	private JPAHelper jpaHelper;

	@PostConstruct
	public void init() {
		entityManagerLoader.forDefaultDatasource(em ->
			this.defaultProperties = new HashMap<>(em.getProperties())
		);
	}

	// The loader accepts only a Consumer, so the result is captured in a MutableValue; if the
	// loader never invokes the callback, the value stays unset.
	public <T> T forDefaultDataSource(Function<EntityManager, T> process) {
		MutableValue<T> value = new MutableValue<>();
		this.entityManagerLoader.forDefaultDatasource(em -> value.set(process.apply(em)));

		return value.get();
	}

	public void forDefaultDataSource(Consumer<EntityManager> process) {
		this.entityManagerLoader.forDefaultDatasource(em ->
			process.accept(em)
		);
	}

	// Lists from each data source the loader visits are appended in visiting order; the
	// interface's default loader visits one EntityManager, so the result is that single list's
	// contents.
	public <T> List<T> forAllDataSources(Function<EntityManager, List<T>> process) {
		List<T> results = new ArrayList<>();
		this.entityManagerLoader.forAllDataSources(em -> {
			results.addAll(process.apply(em));
		});

		return results;
	}

	// The interface's default forTenantDatasource ignores tenantCode and uses its single
	// EntityManager; loaders that override it decide the routing.
	public <T> T forTenantDatasource(String tenantCode, Function<EntityManager, T> process) {
		MutableValue<T> value = new MutableValue<>();
		this.entityManagerLoader.forTenantDatasource(tenantCode,
				em -> value.set(process.apply(em)));

		return value.get();
	}

	// Each call builds a new proxy on a fresh getEntityManager() result with the default hints
	// applied.
	public QueryProxy queryProxy() {
		return queryProxy(getEntityManager());
	}

	public QueryProxy queryProxy(EntityManager em) {
		return new QueryProxy(em);
	}

	public JdbcProxy jdbcProxy() {
		return jdbcProxy(getEntityManager());
	}

	public JdbcProxy jdbcProxy(EntityManager em) {
		return new JdbcProxy(em);
	}

	public CommandProxy commandProxy() {
		return commandProxy(getEntityManager());
	}

	public CommandProxy commandProxy(EntityManager em) {
		return new CommandProxy(em, this.jpaHelper);
	}

	public Connection connection() {
		return this.getEntityManager().unwrap(Connection.class);
	}

	public EntityManager getEntityManager() {
		return QueryHint.setDefaultHint(this.entityManagerLoader.getEntityManager(),
				defaultProperties);
	}

	// SneakyThrows lets the SQLException from getMetaData escape without a throws clause.
	@SneakyThrows
	public DatabaseInfo database() {
		return new DatabaseInfo(this.connection().getMetaData());
	}
}
