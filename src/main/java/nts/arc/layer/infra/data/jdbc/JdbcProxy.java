package nts.arc.layer.infra.data.jdbc;

import java.sql.Connection;

import javax.persistence.EntityManager;

/**
 * {@link EntityManager} のJDBCプロキシ
 * 
 * <p>
 * 本クラスは JDBC 直接操作用のAPIを提供する。
 * </p>
 * <p>
 * ただし、ORMの機能を使用している Entity に対して JDBC 直接で操作することは推奨しない。
 * 可能な限り ORM の API を利用することが望ましい。
 * </p>
 */
public class JdbcProxy {

	/** EntityManager */
	private final EntityManager entityManager;

	/** JDBC Connection */
	private final Connection connection;

	/**
	 * {@link EntityManager} に接続を行う
	 * 
	 * @param entityManager {@link EntityManager}
	 */
	public JdbcProxy(EntityManager entityManager) {
		this.entityManager = entityManager;
		// The connection is unwrapped once and shared by every statement built from this proxy.
		// Statements close themselves, but nothing here closes the connection.
		this.connection = this.entityManager.unwrap(Connection.class);
	}

	public Connection connection() {
		return this.connection;
	}
	
	/**
	 * 指定されたSQL文をもとにステートメントを構築する
	 * 
	 * @param sql SQL文
	 * @return ステートメント
	 */
	public NtsStatement query(String sql) {
		return new NtsStatement(sql, this);
	}
}
