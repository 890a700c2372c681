package nts.gul.reflection;

import java.lang.reflect.Constructor;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): reflection with unchecked
 * exceptions, on members made accessible. Hands the work on to commons-lang3.
 */
public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	public static <T> T newInstance(Constructor<T> constructor, Object[] args) {
		try {
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static <T> T newInstance(Class<T> type) {
		try {
			return ConstructorUtils.invokeConstructor(type);
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Calls the no-arg method of that name that the class declares on the target. */
	public static Object invoke(Class<?> declaringClass, Object target, String methodName) {
		try {
			return MethodUtils.getMatchingAccessibleMethod(declaringClass, methodName).invoke(target);
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}
}
