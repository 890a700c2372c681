/*
 * Checks that when more than one EntityManagerLoader bean exists, the repository takes its manager
 * from the loader chosen by an EntityManagerLoaderSwitch bean. The switch here always picks
 * Second, whose manager is one fixed instance, so identity can be asserted.
 */
package nts.arc.layer.infra.data;

import static org.assertj.core.api.Assertions.assertThat;

import javax.enterprise.context.ApplicationScoped;
import javax.persistence.EntityManager;

import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.layer.infra.data.TestBeans.NoDirty;
import nts.arc.layer.infra.data.TestBeans.Proceed;
import nts.arc.layer.infra.data.TestBeans.SampleRepository;

public class EntityManagerSwitchTest {

	/**
	 * Created once, so the isSameAs check can compare against this exact instance.
	 */
	static final EntityManager EM_OF_SECOND = TestBeans.DB2.createEntityManager();

	@ApplicationScoped
	public static class First implements EntityManagerLoader {
		@Override
		public EntityManager getEntityManager() {
			// Returns a new manager on every call; if this loader were used, the identity check
			// would fail.
			return TestBeans.DB1.createEntityManager();
		}
	}

	@ApplicationScoped
	public static class Second implements EntityManagerLoader {
		@Override
		public EntityManager getEntityManager() {
			return EM_OF_SECOND;
		}
	}

	@ApplicationScoped
	public static class ToSecond implements EntityManagerLoaderSwitch {
		@Override
		public EntityManagerLoader get() {
			return new Second();
		}
	}

	@Test
	public void severalLoadersGoThroughTheSwitch() {
		// The container is started inside the test because the test needs its own bean set with
		// two loaders.
		WeldForTest.start(EntityManagerProducer.class, First.class, Second.class, ToSecond.class,
				NoDirty.class, Proceed.class, SampleRepository.class);
		SampleRepository repository = WeldForTest.start().select(SampleRepository.class).get();
		assertThat(repository.getEntityManager()).isSameAs(EM_OF_SECOND);
	}
}
