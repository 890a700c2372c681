/*
 * Wraps a Runnable so it can run on another thread with the request and session contexts of the
 * thread that created its builder. The builder clones both contexts when it is constructed. run
 * renames the thread, installs the contexts into ThreadRequestContextHolder and
 * ThreadSessionContextHolder, runs the task, and logs and rethrows any failure. It then clears the
 * holders unless keepsTrack is set, and last restores the thread name. Each instance gets a fresh
 * random id, and an optional TaskDataSetter travels with it for callers to read.
 */
package nts.arc.task;

import nts.arc.diagnose.PrintStackTrace;
import nts.arc.diagnose.ThreadNaming;
import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.thread.ThreadRequestContextHolder;
import nts.arc.scoped.session.SessionContextProvider;
import nts.arc.scoped.session.thread.ThreadSessionContextHolder;
import nts.arc.task.data.TaskDataSetter;
import nts.gul.text.IdentifierUtil;

/**
 * 非同期タスク
 */
public class AsyncTask implements Runnable {

	/** 非同期タスクID */
	private final String id = IdentifierUtil.randomUniqueId();
	
	/** タスク */
	private final Runnable task;
	
	/** リクエスト・コンテキスト */
	private final ScopedContext requestContext;
	
	/** セッション・コンテキスト */
	private final ScopedContext sessionContext;
	
	/** コンテキストを保持するかどうか */
	private final boolean keepsTrack;
	
	/** スレッドネーム */
	private final String threadName;

	/**
	 * Not final: the builder sets it after construction, and setDataSetter can replace it.
	 */
	private TaskDataSetter dataSetter;
	
	private AsyncTask(Runnable task, ScopedContext requestContext, ScopedContext sessionContext, boolean keepsTrack, String threadName) {
		this.task = task;
		this.requestContext = requestContext;
		this.sessionContext = sessionContext;
		this.keepsTrack = keepsTrack;
		this.threadName = threadName;
	}
	
	public static ManagedTaskBuilder builder() {
		return new ManagedTaskBuilder();
	}
	
	/**
	 * Overwrites whatever contexts the holders had with this task's snapshots; run calls it before
	 * the task body.
	 */
	public void setConextsToThread() {

		ThreadRequestContextHolder.instance().set(requestContext);
		ThreadSessionContextHolder.instance().set(sessionContext);
	}
	
	@Override
	public void run() {
		// Renaming comes first so the outer finally can restore the name even if installing the
		// contexts fails.
		ThreadNaming threadNaming = ThreadNaming.change(this.threadName);
		try {
			setConextsToThread();
			
			try {
				task.run();
			}
			catch(Throwable ex) {
				// Logs, then rethrows so the caller of run still sees the original failure;
				// rethrowing a Throwable compiles because task.run declares no checked exceptions.
				PrintStackTrace.toLog(ex);
				throw ex;
			}
			finally {
				// With keepsTrack true the contexts stay installed after the task; otherwise they
				// are removed whether the task succeeded or failed.
				if(!keepsTrack) {
					ThreadRequestContextHolder.instance().clear();
					ThreadSessionContextHolder.instance().clear();
				}
			}
		}
		finally {
			threadNaming.restore();
		}
	}

	public String getId() {
		return id;
	}

	public Runnable getTask() {
		return task;
	}

	public ScopedContext getRequestContext() {
		return requestContext;
	}

	public ScopedContext getSessionContext() {
		return sessionContext;
	}

	public boolean isKeepsTrack() {
		return keepsTrack;
	}

	public TaskDataSetter getDataSetter() {
		return dataSetter;
	}

	public void setDataSetter(TaskDataSetter dataSetter) {
		this.dataSetter = dataSetter;
	}
	
	public static class ManagedTaskBuilder {
		
		/**
		 * These initializers clone the current contexts when builder() is called, so the snapshot
		 * reflects the caller's state at that moment, not at build or run time.
		 */
		private ScopedContext requestContext = RequestContextProvider.get().clone(); 
		private ScopedContext sessionContext = SessionContextProvider.get().clone();
		private boolean keepsTrack = false;
		private TaskDataSetter dataSetter = null;
		private String threadName = "ANONYMOUS";

		/**
		 * コンテキストは生成時に自動で設定されるため、何もしない
		 */
		@Deprecated
		public ManagedTaskBuilder withContexts() {
			// Has no effect, because the contexts are already captured in the field initializers.
			return this;
		}

		public ManagedTaskBuilder keepsTrack(boolean keepsTrack) {
			this.keepsTrack = keepsTrack;
			return this;
		}
		
		public ManagedTaskBuilder setDataSetter(TaskDataSetter setter) {
			this.dataSetter = setter;
			return this;
		}
		
		public ManagedTaskBuilder threadName(String threadName) {
			this.threadName = threadName;
			return this;
		}

		public AsyncTask build(Runnable task) {
			String joinedThreadName = 
					"ASYNCTASK:" + ThreadNaming.stackName(threadName); 
			AsyncTask asyncTask = new AsyncTask(task, requestContext, sessionContext, keepsTrack, joinedThreadName);
			// The builder's contexts are passed on as they are, so tasks built from one builder
			// share the same cloned context objects.
			asyncTask.setDataSetter(this.dataSetter);
			return asyncTask;
		}
	}
}
