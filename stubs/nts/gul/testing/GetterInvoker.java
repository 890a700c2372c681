package nts.gul.testing;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the maker's nts.gul library (not published): calls every public no-arg getter
 * of an object (get... and is...), as a test does to reach them.
 */
public final class GetterInvoker {

	private GetterInvoker() {
	}

	public static void invoke(Object target) {
		for (Method method : target.getClass().getMethods()) {
			boolean getter = method.getName().matches("(get|is)[A-Z].*") && method.getParameterCount() == 0
					&& !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class;
			if (getter) {
				try {
					method.invoke(target);
				} catch (ReflectiveOperationException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
	}
}
