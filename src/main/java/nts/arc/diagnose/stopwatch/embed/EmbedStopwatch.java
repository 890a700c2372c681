/*
 * Wraps an object in a JDK dynamic proxy that times every interface method call with
 * ConcurrentStopwatches and records the timed name in the current request's scope filter context.
 * Whether wrapping happens is read once when the class loads and again on each init call; embed
 * consults it only at wrap time.
 */
package nts.arc.diagnose.stopwatch.embed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import nts.arc.diagnose.stopwatch.concurrent.ConcurrentStopwatches;
import nts.arc.system.ServerSystemProperties;

import org.apache.commons.lang3.ClassUtils;

public class EmbedStopwatch implements InvocationHandler {

	private static boolean isEnabled;

	private final Object target;

	private final Class<?> targetClass;

	static {
		init();
	}

	private EmbedStopwatch(Object target) {
		this.target = target;
		this.targetClass = target.getClass();
	}

	static void init() {
		// Objects already returned by embed keep their proxy or lack of one after this changes.
		isEnabled = ServerSystemProperties.isEnabledEmbedStopwatches();
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	@SuppressWarnings("unchecked")
	public static <T> T embed(T target) {

		// Disabled mode hands back the object itself, so no timing or name recording happens for
		// it.
		if (!isEnabled) {
			return target;
		}

		EmbedStopwatch embedStopwatch = new EmbedStopwatch(target);

		// Every interface of the class and its superclasses is proxied; callers must use the
		// result through one of those interfaces.
		Object proxy = Proxy.newProxyInstance(embedStopwatch.targetClass.getClassLoader(),
				ClassUtils.getAllInterfaces(embedStopwatch.targetClass).toArray(new Class<?>[0]), embedStopwatch);

		return (T) proxy;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		String className = targetClass.getName();
		String methodName = MethodName.fullNameOf(method);
		// Names look like "a.b.Service#find(java.lang.String, int)", so overloads get separate
		// stopwatches.
		String fullName = className + "#" + methodName;

		// Started before the call and stopped in finally, so a thrown exception still ends the
		// lap.
		ConcurrentStopwatches.start(fullName);
		EmbedStopwatchScopeFilter.addStopwatch(fullName);
		try {
			// The target's own exception reaches the caller, not reflection's wrapper.
			return method.invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		} finally {
			ConcurrentStopwatches.stop(fullName);
		}
	}

	private static class MethodName {
		/**
		 * Building a name walks the parameter types, so each Method's result is stored and reused.
		 */
		private static final Map<Method, String> cache = new ConcurrentHashMap<>();

		static String fullNameOf(Method method) {
			return cache.computeIfAbsent(method, m -> createFullName(m));
		}

		private static String createFullName(Method method) {
			String params = Arrays.asList(method.getParameterTypes()).stream().map(c -> c.getName())
					.collect(Collectors.joining(", "));

			return method.getName() + "(" + params + ")";
		}
	}
}
