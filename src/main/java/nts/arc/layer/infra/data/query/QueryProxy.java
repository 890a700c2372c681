/*
 * Wraps the one EntityManager passed at construction; the final field keeps the proxy bound to it.
 */
package nts.arc.layer.infra.data.query;

import javax.persistence.EntityManager;

/**
 * {@link EntityManager} のクエリ用プロキシ
 */
public class QueryProxy {

	/** EntityManager */
	private final EntityManager entityManager;

	public QueryProxy(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
}
