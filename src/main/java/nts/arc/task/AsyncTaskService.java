package nts.arc.task;

/**
 * 非同期タスクサービス
 *
 */
public interface AsyncTaskService {

	/**
	 * 非同期にタスクを実行し、タスクIDを返す。
	 * @param task タスク
	 */
	String execute(AsyncTask task);
	
	/**
	 * 指定されたIDのタスクにキャンセルをリクエストする
	 * ロング・ランニングなタスクを想定しているので、すぐにキャンセルされる保証はない
	 * @param taskId 非同期タスクID
	 */
	void requestToCancel(String taskId);
	
	/**
	 * キャンセルをリクエストされているかどうかを返す
	 * 	タスク実装側は、このフラグを周期的にチェックして自分自身の動作を適宜停止する
	 * @param taskId 非同期タスクID
	 * @return キャンセル要求を受けている場合、true
	 */
	boolean hasBeenRequestedToCancel(String taskId);
}
