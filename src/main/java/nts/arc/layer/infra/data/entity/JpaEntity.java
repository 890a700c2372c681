/*
 * A base for JPA entities whose equality and hash code come only from the subclass's key.
 */
package nts.arc.layer.infra.data.entity;

import java.util.Objects;

/**
 * JPAエンティティの基底クラス
 * 主キーが等しければ等しい
 */
public abstract class JpaEntity {

	/**
	 * @return 主キー
	 */
	protected abstract Object getKey();

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same runtime class, so a subclass and its parent with equal keys are
		// unequal; two null keys compare equal.
		return obj != null && this.getClass() == obj.getClass()
				&& Objects.equals(this.getKey(), ((JpaEntity) obj).getKey());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getKey());
	}
}
