/*
 * Renames the current thread and keeps its previous name so it can be restored. change returns a
 * helper that holds the old name, and restore gives that name to whichever thread is current, so
 * it must be called on the same thread that called change.
 */
package nts.arc.diagnose;

/**
 * スレッド名の変更、復元を正しく行うための機能を提供します。
 */
public class ThreadNaming {

    /** 元のスレッド名 */
    private final String originalName;

    private ThreadNaming(String originalName) {
        this.originalName = originalName;
    }

    /**
     * 現在のスレッド名を変更します。
     *
     * @param newName 新しい名前
     * @return 変更を行ったヘルパー
     */
    public static ThreadNaming change(String newName) {
        Thread current = Thread.currentThread();
        // The old name is read before setName; otherwise the new name would be the one restored
        // later.
        String originalName = current.getName();
        current.setName(newName);
        return new ThreadNaming(originalName);
    }

    /**
     * スレッド名を変更前の名前に復元します。
     */
    public void restore() {
        // Acts on the calling thread, not necessarily the thread on which change ran.
        Thread.currentThread().setName(this.originalName);
    }

    /**
     * 現在のスレッド名を取得します。
     *
     * @return スレッド名
     */
    public static String currentThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * 呼び出し元のスレッド情報付きの子スレッドの名前を生成します。
     *
     * @param childName 新しいスレッド名
     * @return 《新しいスレッド名》 << 《呼び出し元のスレッド名》
     */
    public static String stackName(String childName) {
        // For example, stackName("worker") called on a thread named "main" returns "worker <<
        // main".
        return childName + " << " + ThreadNaming.currentThreadName();
    }

    /**
     * オリジナルの名前を取得します。
     *
     * @return オリジナルの名前
     */
    public String getOriginalName() {
        return this.originalName;
    }

}
