package nts.arc.layer.infra.data.helper;

/**
 * Implementations mark the entity so that merge will write it.
 */
public interface JPAHelper {

	/**
	 * Make an entity dirty.
	 */
	public void makeDirty(Object entity);

}
