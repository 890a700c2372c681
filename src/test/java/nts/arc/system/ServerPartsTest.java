/*
 * Exercises server-side helpers. A servlet context wrapper and bundled listeners run against a
 * real Undertow deployment, and the request producer is fed servlet request events. CDI bean
 * lookup utilities and readers for system properties and JMX attributes are covered too. Weld
 * starts once with a Listeners bean that supplies two recording listeners, and their calls land in
 * the shared events list.
 */
package nts.arc.system;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.spi.BeanManager;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentManager;
import nts.arc.FakeHttp;
import nts.arc.WeldForTest;
import nts.arc.bean.BeanManagerUtil;
import nts.arc.bean.CDIBeans;
import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.i18n.I18NResources;
import nts.arc.layer.infra.servlet.context.NtsServletContext;
import nts.arc.layer.infra.servlet.context.listener.BundledServletContextListeners;
import nts.arc.layer.infra.servlet.context.listener.ServletContextListenerCollector;
import nts.arc.layer.ws.HttpServletRequestProducer;

public class ServerPartsTest {

	/**
	 * Filled by the two listeners in call order and checked with containsExactly.
	 */
	static final List<String> events = new ArrayList<>();

	@ApplicationScoped
	public static class Listeners implements ServletContextListenerCollector {
		@Override
		public List<ServletContextListener> collect() {
			// Returned in the order first, second; the bundle must keep that order on both
			// start-up and shut-down.
			return Arrays.asList(listener("first"), listener("second"));
		}

		private static ServletContextListener listener(String name) {
			return new ServletContextListener() {
				public void contextInitialized(ServletContextEvent sce) { events.add(name + " up"); }
				public void contextDestroyed(ServletContextEvent sce) { events.add(name + " down"); }
			};
		}
	}

	@BeforeClass
	public static void cdi() {
		WeldForTest.start(Listeners.class);
	}

	@Test
	public void servletContextAndListeners() throws Exception {
		// A minimal Undertow deployment with context path /app; deploy alone is enough to obtain a
		// real ServletContext.
		DeploymentManager manager = Servlets.defaultContainer().addDeployment(Servlets.deployment()
				.setClassLoader(getClass().getClassLoader()).setContextPath("/app").setDeploymentName("app.war"));
		manager.deploy();
		ServletContext servletContext = manager.getDeployment().getServletContext();
		servletContext.setAttribute("key", "value");
		NtsServletContext context = new NtsServletContext(servletContext);
		// contextName is the context path without its leading slash: /app gives app.
		assertThat(context.contextName()).isEqualTo("app");
		assertThat(context.<String>getAttribute("key")).isEqualTo("value");

		BundledServletContextListeners bundled = new BundledServletContextListeners();
		// Destroy calls reach the listeners in the same order as init, first before second.
		bundled.contextInitialized(new ServletContextEvent(servletContext));
		bundled.contextDestroyed(new ServletContextEvent(servletContext));
		assertThat(events).containsExactly("first up", "second up", "first down", "second down");

		HttpServletRequestProducer producer = new HttpServletRequestProducer();
		HttpServletRequest request = FakeHttp.request("http://localhost/app/x");
		// The producer keeps the request between requestInitialized and requestDestroyed and
		// returns null afterwards.
		producer.requestInitialized(new ServletRequestEvent(servletContext, request));
		assertThat(producer.getRequest()).isSameAs(request);
		producer.requestDestroyed(new ServletRequestEvent(servletContext, request));
		assertThat(producer.getRequest()).isNull();
	}

	@Test
	public void beanLookups() {
		// The soft cache must return the same instance for repeated lookups of one type.
		assertThat(SingletonBeansSoftCache.get(I18NResources.class)).isSameAs(SingletonBeansSoftCache.get(I18NResources.class));
		assertThat(CDIBeans.getInstance(I18NResources.class).localize("FND_E_CLOCK")).isPresent();
		BeanManager beanManager = WeldForTest.start().getBeanManager();
		// getBeanInstance returns the Listeners bean, whose collect yields two listeners, while
		// getAllBeanInstances finds one bean of that type.
		assertThat(BeanManagerUtil.getBeanInstance(ServletContextListenerCollector.class, beanManager).collect()).hasSize(2);
		assertThat(BeanManagerUtil.getAllBeanInstances(ServletContextListenerCollector.class, beanManager)).hasSize(1);
		// With no bean for Runnable the lookup throws, and the message names the requested type.
		assertThatThrownBy(() -> BeanManagerUtil.getBeanInstance(Runnable.class, beanManager)).hasMessageContaining("Runnable");
	}

	@Test
	public void systemProperties() {
		System.setProperty("nts.arc.system.debugmode", "ON");
		System.setProperty("nts.arc.diagnose.performance.responsetime", "on,dayskeep=3");
		System.setProperty("nts.tenantlocator.servers", "a|b");
		// The stopwatch property is never set here, so isEnabledEmbedStopwatches is expected to be
		// false.
		assertThat(ServerSystemProperties.isDebugMode()).isTrue();
		assertThat(ServerSystemProperties.isEnabledEmbedStopwatches()).isFalse();
		// The response-time option string turns the mode on and is also returned exactly as given.
		assertThat(ServerSystemProperties.isResponseTimeLogMode()).isTrue();
		assertThat(ServerSystemProperties.responseTimeLogOptions()).isEqualTo("on,dayskeep=3");
		// Tenant servers are split on the pipe character. Once the property is cleared, the getter
		// throws rather than returning an empty result.
		assertThat(ServerSystemProperties.getTenantServerIP()).containsExactly("a", "b");
		System.clearProperty("nts.tenantlocator.servers");
		assertThatThrownBy(ServerSystemProperties::getTenantServerIP).isInstanceOf(RuntimeException.class);

		// BeanInfoUtil reads MBean attributes by object name. The Runtime MBean's VmName must
		// match the java.vm.name property, and asking for two names returns two values.
		assertThat(BeanInfoUtil.getAttribute("java.lang:type=Runtime", "VmName")).isEqualTo(System.getProperty("java.vm.name"));
		assertThat(BeanInfoUtil.getAttributes("java.lang:type=Runtime", new String[] { "VmName", "VmVendor" })).hasSize(2);
	}
}
