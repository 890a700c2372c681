/*
 * Wraps a Runnable so work can be built now and run later, singly, as a no-op, or as an ordered
 * bundle.
 */
package nts.arc.task.tran;

import java.util.ArrayList;
import java.util.List;

/**
 * 後で実行する処理（トランザクションの中で実行される一塊の処理）
 */
public class AtomTask implements Runnable {

	private final Runnable task;

	private AtomTask(Runnable task) {
		this.task = task;
	}

	public static AtomTask of(Runnable task) {
		return new AtomTask(task);
	}

	/**
	 * 何もしないタスク
	 */
	public static AtomTask none() {
		return new AtomTask(() -> { });
	}

	/**
	 * 複数のタスクを順に実行するタスク
	 */
	public static AtomTask bundle(List<AtomTask> tasks) {
		// Copied so later changes to the caller's list don't alter the bundle; an exception from
		// one task stops the ones after it.
		List<AtomTask> bundled = new ArrayList<>(tasks);
		return new AtomTask(() -> bundled.forEach(AtomTask::run));
	}

	@Override
	public void run() {
		this.task.run();
	}
}
