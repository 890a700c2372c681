package nts.arc.layer.infra.data;

import java.util.function.Consumer;

import javax.persistence.EntityManager;

/**
 * <p>
 * EntityManagerを提供します.
 * </p>
 */
public interface EntityManagerLoader {

	EntityManager getEntityManager();

	/**
	 * <p>
	 * 全てのデータソースに対して処理を行う場合に使用してください
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * entityManagerLoader.forAllDataSources(em -> {});
	 * </code>
	 * </pre>
	 * 
	 * @param process
	 */
	default void forAllDataSources(Consumer<EntityManager> process) {
		// By default there is a single data source, so process runs exactly once.
		process.accept(getEntityManager());
	}

	/**
	 * <p>
	 * 既定のデータソースに対して処理を行う場合に使用してください
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * entityManagerLoader.forDefaultDatasource(em -> {
	 *     // data process
	 * });
	 * </code>
	 * </pre>
	 * 
	 * @param process
	 */
	default void forDefaultDatasource(Consumer<EntityManager> process) {
		process.accept(getEntityManager());
	}

	/**
	 * <p>
	 * 指定されたテナントのデータソースに対して処理を行います.
	 * </p>
	 * <pre>
	 * <code>
	 * entityManagerLoader.forTenantDatasource(tenantCode, em -> {
	 *     // data process
	 * });
	 * </code>
	 * </pre>
	 * 
	 * @param tenantCode
	 * @param process
	 */
	default void forTenantDatasource(String tenantCode, Consumer<EntityManager> process) {
		// The default ignores tenantCode and uses the same EntityManager as the other methods.
		process.accept(getEntityManager());
	}

}
