package nts.gul.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): reflection with unchecked
 * exceptions, on members made accessible, fields of superclasses included. Hands the work on to
 * commons-lang3.
 */
public final class ReflectionUtil {

	/** ALL: a field has every listed annotation; ANY: at least one */
	public enum Condition {
		ALL,
		ANY
	}

	/** the fields found, with their names and values for an object */
	public interface FieldStream extends Stream<Field> {
		Set<FieldNameAndValue> toNameAndValues(Object target);
	}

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

	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Field field, Object target) {
		try {
			return (T) FieldUtils.readField(field, target, true);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void setFieldValue(Field field, Object target, Object value) {
		try {
			FieldUtils.writeField(field, target, value, true);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Collection<Field> getAllFieldFromClass(Class<?> type) {
		return FieldUtils.getAllFieldsList(type);
	}

	@SafeVarargs
	public static FieldStream getStreamOfFieldsAnnotated(
			Class<?> type, Condition condition, Class<? extends Annotation>... annotations) {
		Stream<Field> fields = getAllFieldFromClass(type).stream().filter(f -> condition == Condition.ALL
				? Arrays.stream(annotations).allMatch(f::isAnnotationPresent)
				: Arrays.stream(annotations).anyMatch(f::isAnnotationPresent));

		return (FieldStream) Proxy.newProxyInstance(FieldStream.class.getClassLoader(), new Class<?>[] { FieldStream.class },
				(proxy, method, args) -> {
					if (method.getName().equals("toNameAndValues")) {
						return fields.map(f -> new FieldNameAndValue(f.getName(), getFieldValue(f, args[0])))
								.collect(Collectors.toSet());
					}
					try {
						return method.invoke(fields, args);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				});
	}
}
