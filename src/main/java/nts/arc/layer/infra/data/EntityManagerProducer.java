/*
 * Chooses, once at startup, the EntityManagerLoader that injection points qualified with
 * ProducedEntityManager receive. init asks CDI for loader beans: when more than one matches, it
 * defers to the EntityManagerLoaderSwitch bean; otherwise it takes the single bean. get then
 * returns that same loader on every call.
 */
package nts.arc.layer.infra.data;

import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;

/**
 * インジェクションされる {@link EntityManagerLoader} を提供するクラスです。
 */
@ApplicationScoped
public class EntityManagerProducer {

	private Supplier<EntityManagerLoader> entityManagerLoader;

	@PostConstruct
	public void init() {
		Instance<EntityManagerLoader> entityManagerLoaderBeans
				= CDI.current().select(EntityManagerLoader.class);
		// isAmbiguous is true when several loader beans match; the switch picks one here, once,
		// not per injection.
		if(entityManagerLoaderBeans.isAmbiguous()) {
			EntityManagerLoader loader = fromSwitch();
			entityManagerLoader = () -> loader;
		} else {
			// If no loader bean matches, Instance.get throws during init, so startup fails.
			EntityManagerLoader defaultLoader = entityManagerLoaderBeans.get();
			entityManagerLoader = () -> defaultLoader;
		}
	}

	private EntityManagerLoader fromSwitch() {
		EntityManagerLoaderSwitch loaderSwitch = CDI.current()
		.select(EntityManagerLoaderSwitch.class).get();

		return loaderSwitch.get();
	}

	@Produces @ProducedEntityManager
	public EntityManagerLoader get() {
		return entityManagerLoader.get();
	}
}
