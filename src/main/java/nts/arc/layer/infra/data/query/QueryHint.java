package nts.arc.layer.infra.data.query;

import java.util.Map;

import javax.persistence.EntityManager;

/**
 * EntityManager のクエリヒント
 */
public final class QueryHint {

	private QueryHint() {
	}

	/**
	 * 既定のプロパティ（永続化ユニットのもの）を EntityManager に設定し直す
	 * @param entityManager EntityManager
	 * @param defaultProperties 既定のプロパティ（null なら何もしない）
	 * @return entityManager
	 */
	public static EntityManager setDefaultHint(EntityManager entityManager, Map<String, Object> defaultProperties) {
		// A null map changes nothing.
		if (defaultProperties != null) {
			// Each entry replaces any value set on this manager since it was created.
			defaultProperties.forEach(entityManager::setProperty);
		}
		return entityManager;
	}
}
