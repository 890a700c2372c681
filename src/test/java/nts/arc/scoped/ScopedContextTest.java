/*
 * Checks how request and session contexts move between CDI-backed storage and thread-bound
 * holders, and the CSRF token helper built on them. A bound session context is given a fresh map
 * and activated next to a CDI request context. Values are then put through the providers, switched
 * to thread storage, changed there and switched back. Thread copies of session values must be deep
 * clones, while changes made on the thread are written back on the return to CDI.
 */
package nts.arc.scoped;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import org.jboss.weld.context.bound.BoundLiteral;
import org.jboss.weld.context.bound.BoundSessionContext;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.request.cdi.CdiRequestContext;
import nts.arc.scoped.session.SessionContextProvider;
import nts.arc.scoped.session.cdi.CdiSessionContext;
import nts.arc.security.csrf.CsrfToken;
import nts.gul.misc.DeepClonable;

public class ScopedContextTest {

	/**
	 * The copy gets its own items map, so changes to one cart never show in the other.
	 */
	static class Cart implements DeepClonable<Cart>, Serializable {
		private static final long serialVersionUID = 1L;
		final Map<String, Integer> items = new HashMap<>();

		@Override
		public Cart deepClone() {
			Cart cloned = new Cart();
			cloned.items.putAll(items);
			return cloned;
		}
	}

	@BeforeClass
	public static void cdi() {
		WeldForTest.start(CdiRequestContext.class, CdiSessionContext.class);
	}

	@Test
	public void threadContextsFromCdiAndBack() {
		RequestContextController request = WeldForTest.activateRequest();
		// A bound session context backed by its own map, since the test has no real HTTP session.
		BoundSessionContext session = WeldForTest.start().select(BoundSessionContext.class, BoundLiteral.INSTANCE).get();
		session.associate(new HashMap<>());
		session.activate();

		Cart cart = new Cart();
		cart.items.put("pen", 1);
		SessionContextProvider.get().put("cart", cart);
		RequestContextProvider.get().put("programId", "PG1");

		RequestContextProvider.switchToThread();
		SessionContextProvider.switchToThread();
		// The thread copy must be a different Cart whose changes do not reach the CDI original.
		Cart onThread = SessionContextProvider.get().get("cart");
		assertThat(onThread).isNotSameAs(cart);
		onThread.items.put("ink", 2);
		assertThat(cart.items).doesNotContainKey("ink");
		RequestContextProvider.get().put("programId", "PG2");

		// Switching back carries the thread-side values into CDI, so the cart now holds ink and
		// programId reads PG2.
		SessionContextProvider.switchToCdi();
		RequestContextProvider.switchToCdi();
		assertThat(SessionContextProvider.get().<Cart>get("cart").items).containsKeys("pen", "ink");
		assertThat(RequestContextProvider.get().<String>get("programId")).isEqualTo("PG2");

		// loggedIn publishes a token on the current request and stores one in the session; the
		// stored token is expected to be 44 characters long.
		CsrfToken.loggedIn();
		assertThat(CsrfToken.isPublishedOnCurrentRequest()).isTrue();
		assertThat(CsrfToken.getFromSession()).hasSize(44);

		session.deactivate();
		request.deactivate();
	}

	@Test
	public void restoreCopiesEntries() {
		Map<String, Object> source = new HashMap<>();
		source.put("a", 1);
		ScopedContext restored = ScopedContext.restore(source);
		assertThat(restored.<Integer>get("a")).isEqualTo(1);
		// restore copies the entries into its own map rather than wrapping the source.
		assertThat(restored.getItems()).isNotSameAs(source);
		assertThat(new ScopedContext().isEmpty()).isTrue();
	}
}
