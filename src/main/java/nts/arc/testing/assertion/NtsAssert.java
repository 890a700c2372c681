/*
 * Gives tests one entry point for assertions. The static methods delegate to
 * BusinessExceptionAssert, SystemErrorAssert, AtomTaskAssert and GetterInvoker, and the nested
 * Invoke class calls static or private methods by reflection. The Invoke overloads without
 * argTypes match a method by name and argument count and search superclasses too. The overloads
 * with argTypes need an exact signature declared on the given class.
 */
package nts.arc.testing.assertion;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import lombok.val;
import nts.arc.task.tran.AtomTask;
import nts.arc.testing.assertion.AtomTaskAssert.AnySupplier;
import nts.arc.testing.exception.BusinessExceptionAssert;
import nts.gul.testing.GetterInvoker;

public class NtsAssert {

	public static void businessException(String messageId, Runnable test) {
		BusinessExceptionAssert.id(messageId, test);
	}
	
	public static void bundledBusinessException(List<String> messageIds, Runnable test) {
		BusinessExceptionAssert.bundled(messageIds, test);
	}
	
	public static void systemError(Runnable test) {
		SystemErrorAssert.systemError(test);
	}
	
	public static void systemError(Function<Exception, Boolean> validateException, Runnable test) {
		SystemErrorAssert.systemError(validateException, test);
	}
	
	@SafeVarargs
	public static void atomTask(Supplier<AtomTask> testCode, Consumer<AnySupplier> ...requires) {
		AtomTaskAssert.atomTask(testCode, requires);
	}
	
	public static void invokeGetters(Object target) {
		GetterInvoker.invoke(target);
	}
	
	public static class Invoke {
		
		public static <T> T staticMethod(Class<?> targetClass, String methodName, Object ...args) {
			// A null instance makes Method.invoke treat the call as static, so matching a
			// non-static method throws NullPointerException.
			return invoke(targetClass, null, methodName, args);
		}
		
		public static <T> T staticMethod(Class<?> targetClass, String methodName, Class<?>[] argTypes, Object ...args) {
			return invoke(targetClass, null, methodName, argTypes, args);
		}
		
		public static <T> T privateMethod(Object targetInstance, String methodName, Object ...args) {
			// The search starts at the runtime class and recurses upward, so it also reaches
			// private methods declared in a superclass.
			return invoke(targetInstance.getClass(), targetInstance, methodName, args);
		}
		
		public static <T> T privateMethod(Object targetInstance, String methodName, Class<?>[] argTypes, Object ...args) {
			return invoke(targetInstance.getClass(), targetInstance, methodName, argTypes, args);
		}
		
		@SneakyThrows
		@SuppressWarnings("unchecked")
		private static <T> T invoke(Class<?> targetClass, Object targetInstance, String methodName, Object[] args) {
			
			for (val method : targetClass.getDeclaredMethods()) {
				
				// The match is by name and parameter count only. If overloads share an arity, the
				// first one in getDeclaredMethods order wins, and that order is unspecified, so
				// use the argTypes overload to choose one.
				if (method.getName().equals(methodName)) {
					
					if (method.getParameterCount() == args.length) {
						
						// Without this, invoking a private method throws IllegalAccessException.
						method.setAccessible(true);
						// An exception thrown by the target arrives wrapped in
						// InvocationTargetException and is rethrown unchecked by SneakyThrows.
						return (T) method.invoke(targetInstance, args);
					}
				}
			}
			
			// not declared here: look up the superclass chain
			val superClass = targetClass.getSuperclass();
			if (superClass != null) {
				return invoke(superClass, targetInstance, methodName, args);
			}
			
			// This is reached only after Object has been searched, because its superclass is null.
			throw new RuntimeException("method not found: " + methodName);
		}
		
		@SneakyThrows
		@SuppressWarnings("unchecked")
		private static <T> T invoke(Class<?> targetClass, Object targetInstance, String methodName, Class<?>[] argTypes, Object[] args) {
			
			// getDeclaredMethod ignores superclasses and throws NoSuchMethodException unless
			// argTypes match the declared parameters exactly.
			val method = targetClass.getDeclaredMethod(methodName, argTypes);

			method.setAccessible(true);
			return (T) method.invoke(targetInstance, args);
		}
	}
}
