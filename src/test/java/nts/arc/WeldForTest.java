package nts.arc;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.enterprise.context.control.RequestContextController;
import javax.enterprise.inject.spi.InjectionPoint;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.injection.spi.ResourceInjectionServices;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;
import org.jboss.weld.injection.spi.helpers.SimpleResourceReference;

import nts.arc.i18n.I18NResources;

/**
 * One Weld SE container for a test class (each test class runs in its own JVM): the library's
 * I18NResources, the given beans, and the RESOURCES for @Resource.
 */
public final class WeldForTest {

	public static final String APP_NAME = "nts-arc-test";

	/** @Resource values: by lookup name, else by the injected type's name */
	public static final Map<String, Object> RESOURCES = new HashMap<>();
	static {
		RESOURCES.put("java:app/AppName", APP_NAME);
	}

	private static WeldContainer container;

	/**
	 * One container per JVM: later calls ignore their beans and return the first container.
	 */
	public static synchronized WeldContainer start(Class<?>... beans) {
		if (container == null) {
			container = new Weld().disableDiscovery()
					.addServices(new AppNameResource())
					.addBeanClasses(I18NResources.class)
					.addBeanClasses(beans)
					.initialize();
		}
		return container;
	}

	/** Activates the request scope on this thread; returns the controller to deactivate it. */
	public static RequestContextController activateRequest() {
		// Needs start to have run first, since container is null before that.
		RequestContextController controller = container.select(RequestContextController.class).get();
		controller.activate();
		return controller;
	}

	private static class AppNameResource implements ResourceInjectionServices {

		@Override
		public ResourceReferenceFactory<Object> registerResourceInjectionPoint(InjectionPoint injectionPoint) {
			Resource resource = injectionPoint.getAnnotated().getAnnotation(Resource.class);
			// An empty lookup means none was given, so the type name becomes the key, e.g.
			// "javax.enterprise.concurrent.ManagedExecutorService". The cast expects a plain
			// class, not a parameterized type.
			String key = resource != null && !resource.lookup().isEmpty()
					? resource.lookup() : ((Class<?>) injectionPoint.getType()).getName();
			// RESOURCES is read when the reference is created, not at registration, so entries
			// added later are still found; a missing key injects null.
			return () -> new SimpleResourceReference<>(RESOURCES.get(key));
		}

		@Override
		public ResourceReferenceFactory<Object> registerResourceInjectionPoint(String jndiName, String mappedName) {
			return () -> new SimpleResourceReference<>(RESOURCES.get(jndiName));
		}

		@Override
		public void cleanup() {
		}
	}
}
