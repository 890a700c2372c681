package nts.arc.layer.infra.data;

/**
 * <p>
 * {@link EntityManagerLoader} が複数存在する場合に、使用するものを選択して返却します.
 * </p>
 */
public interface EntityManagerLoaderSwitch {

	/**
	 * The producer asks for this only when several EntityManagerLoader beans exist.
	 */
	public EntityManagerLoader get();

}
