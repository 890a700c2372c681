/*
 * Wraps another NtsHttpClient, passing the raw client and cookie store straight through to it,
 * while each typed communication it creates runs its request on a background task instead of the
 * calling thread.
 */
package nts.arc.web.communicate.async;

import nts.gul.web.communicate.NtsCookieStore;
import nts.gul.web.communicate.NtsHttpClient;
import nts.gul.web.communicate.typedapi.TypedCommunication;
import nts.gul.web.communicate.typedapi.TypedWebAPI;

import org.apache.http.impl.client.CloseableHttpClient;

public class AsyncNtsHttpClient implements NtsHttpClient {

	private final NtsHttpClient core;

	public AsyncNtsHttpClient(NtsHttpClient core) {
		this.core = core;
	}

	@Override
	public CloseableHttpClient getRawClient() {
		return core.getRawClient();
	}

	@Override
	public NtsCookieStore getCookieStore() {
		return core.getCookieStore();
	}

	public <Q, S> TypedCommunication<Q, S> createCommunicationFor(TypedWebAPI<Q, S> api) {
		// A new instance is returned per call, so communications never share headers, entities or
		// callbacks; the api is given again when execute is called.
		return new AsyncTypedCommunication<>();
	}
}
