package nts.arc.validate;

/**
 * 基本型や値オブジェクトを純粋に検証する
 * （依存関係のある他のオブジェクトは見ない）
 */
public interface Validatable {

	/**
	 * 値を検証する
	 */
	void validate();
}
