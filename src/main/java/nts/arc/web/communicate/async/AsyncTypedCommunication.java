/*
 * Keeps the builder chain of a synchronous typed communication but runs the request elsewhere.
 * Header, entity and callback settings are forwarded to one inner synchronous communication, and
 * execute submits that communication's own execute as an asynchronous task.
 */
package nts.arc.web.communicate.async;

import java.util.function.Consumer;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;
import nts.gul.web.communicate.typedapi.DefaultTypedCommunication;
import nts.gul.web.communicate.typedapi.FailureCause;
import nts.gul.web.communicate.typedapi.TypedCommunication;
import nts.gul.web.communicate.typedapi.TypedWebAPI;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 非同期版TypedCommunication
 * 同期版にクエリを投げているが別スレッドにまわってるだけ
 * @param <Q> 利用するリクエストエンティティ型
 * @param <S> 利用するレスポンスエンティティ型
 */
public class AsyncTypedCommunication<Q, S> implements TypedCommunication<Q, S> {

	/**
	 * Holds all of the configuration; each setter below forwards to it and returns this, so
	 * chained calls stay on the asynchronous wrapper.
	 */
	private final TypedCommunication<Q, S> core = (TypedCommunication) new DefaultTypedCommunication();

	@Override
	public TypedCommunication<Q, S> header(String name, String value) {
		core.header(name, value);
		return this;
	}

	@Override
	public TypedCommunication<Q, S> entity(Q requestEntity) {
		core.entity(requestEntity);
		return this;
	}

	@Override
	public TypedCommunication<Q, S> succeeded(Consumer<S> succeeded) {
		core.succeeded(succeeded);
		return this;
	}

	@Override
	public TypedCommunication<Q, S> failed(Consumer<FailureCause> failed) {
		core.failed(failed);
		return this;
	}

	@Override
	public void execute(TypedWebAPI<Q, S> api, CloseableHttpClient client) {
		// The thread name carries the request URI, so a running request can be identified by its
		// thread.
		AsyncTask task = AsyncTask.builder()
			.threadName("AsyncTypedCommunication[" + api.getUri().toString() + "]")
			.build(() -> core.execute(api, client));
		// Returns once the task is submitted; the succeeded and failed callbacks then run on the
		// task's thread, not the caller's.
		SingletonBeansSoftCache.get(AsyncTaskService.class).execute(task);
	}
}
