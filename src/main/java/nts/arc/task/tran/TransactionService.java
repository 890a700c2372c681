package nts.arc.task.tran;

import java.util.Collection;
import java.util.function.Function;

import javax.enterprise.inject.spi.CDI;

public interface TransactionService {

	/**
	 * 指定したタスクを単独のトランザクションで実行します。
	 * 
	 * @param task {@link AtomTask} のインスタンス
	 */
	void execute(Runnable task);

	/**
	 * 一括処理して1トランザクションにします。
	 */
	void allInOneTransaction(Iterable<? extends Runnable> tasks);

	/**
	 * 個別に処理して、1タスク1トランザクションです。
	 */
	void separateForEachTask(Iterable<? extends Runnable> tasks);

	/**
	 * 指定対象を並列データストリームでトランザクション付きで普通に処理。
	 * 
	 * @param <T>
	 * @param source 対象
	 * @param task   指定したコレクションの要素を引数にして新規 {@link AtomTask} を返す関数型
	 */
	<T> void parallel(Collection<T> source, Function<T, AtomTask> task);

	/**
	 * 指定したタスクを完全に独立した（他のトランザクションから切り離された）新規のトランザクションで実行します。
	 * 
	 * @param atomTask {@link AtomTask}
	 * 
	 * @deprecated 使わないでください。
	 */
	@Deprecated
	void runWithNewTransaction(Runnable atomTask);

	/**
	 * static version of {@link #runWithNewTransaction(Runnable)}
	 */
	@Deprecated
	static void newTran(Runnable atomTask) {
		// Looks up the bean through CDI on every call, so it needs a running CDI container.
		CDI.current().select(TransactionService.class).get().runWithNewTransaction(atomTask);
	}
}
