/*
 * Lifecycle states of an asynchronous task, each with a fixed integer code from 1 to 6 that the of
 * method maps back to a constant through EnumAdaptor.
 */
package nts.arc.task;

import nts.arc.enums.EnumAdaptor;

/**
 * 非同期タスクの実行状況
 *
 */
public enum AsyncTaskStatus {
	
	/** 保留中: 実行待機中 */
	PENDING(1),

	/** 実行中: 実行中 */
	RUNNING(2),

	/** 完了: 正常終了 */
	COMPLETED(3),

	/** 失敗: 例外事故または業務エラーなどにより、処理を中断せざるをえなかった場合 */
	ABORTED(4),
	
	/** 中断リクエスト */
	REQUESTED_CANCEL(5),
	
	/** 中断 */
	CANCELLED(6);
	
	public final int value;

	public static AsyncTaskStatus of(int value) {
		
		return EnumAdaptor.valueOf(value, AsyncTaskStatus.class);
	}

	public boolean hasBeenEnded() {
		// REQUESTED_CANCEL is not an end state; only the three terminal outcomes count.
		return this == COMPLETED || this == ABORTED || this == CANCELLED;
	}
	
	public boolean hasBeenRequestedToCancelled() {
		// True both while a cancellation is pending and after it has happened.
		return this == REQUESTED_CANCEL ||this == CANCELLED; 
	}
	
	private AsyncTaskStatus(int value) {
		this.value = value;
	}
}
