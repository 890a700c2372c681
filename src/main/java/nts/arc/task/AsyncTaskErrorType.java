/*
 * Kinds of asynchronous task error, each with a fixed integer code in value: 0, 1 and 2.
 */
package nts.arc.task;

/**
 * 非同期タスクのエラー種別
 */
public enum AsyncTaskErrorType {

	/** 他の例外 */
	OTHER_EXCEPTION(0),
	
	/** 業務エラー */
	BUSINESS_EXCEPTION(1),
	
	/** 楽観的ロック */
	OPTIMISTIC_LOCK_EXCEPTION(2);
	
	public final int value;

	private AsyncTaskErrorType(int value) {
		this.value = value;
	}
}
