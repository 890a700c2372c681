package nts.arc.testing.data.objectcsv.convert.toobject;

/**
 * オブジェクト生成クラスを生成する
 *
 * @param <T> 生成オブジェクトクラス
 */
public interface CreateObjectConstructor<T> {

	/**
	 * オブジェクト生成処理を生成する
	 * @return オブジェクト生成処理
	 */
	public ObjectConstructor<T> create();


	/**
	 * 標準オブジェクト生成処理生成子
	 * @param <T> 生成オブジェクトクラス
	 * @param targetClass
	 */
	public static <T> CreateObjectConstructor<T> standard(Class<T> targetClass){
		// The constructor is resolved anew on every create() call.
		return new CreateObjectConstructor<T>() {

			@Override
			public ObjectConstructor<T> create() {
				// This throws with the class name when neither annotated parameters nor field
				// types identify a constructor.
				return ObjectConstructor.of(targetClass).orElseThrow(() -> new RuntimeException("コンストラクタの特定に失敗：" + targetClass.getSimpleName()));
			}
		};
	}

}
