/*
 * Shared database limits for building queries.
 */
package nts.arc.layer.infra.data;

public final class DbConsts {

	/**
	 * <p>
	 * IN句で使用できる最大の条件数を意味します
	 * </p>
	 */
	public static final int MAX_CONDITIONS_OF_IN_STATEMENT = 1000;
}
