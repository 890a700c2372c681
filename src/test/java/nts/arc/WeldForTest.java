package nts.arc;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import nts.arc.i18n.I18NResources;

/**
 * One Weld SE container for the whole test run (beans are cached statically by the library).
 */
public final class WeldForTest {

	private static WeldContainer container;

	public static synchronized WeldContainer start() {
		if (container == null) {
			container = new Weld().disableDiscovery()
					.addBeanClasses(I18NResources.class)
					.initialize();
		}
		return container;
	}
}
