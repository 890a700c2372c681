/*
 * Gives tests a JSON endpoint that calls a public method on a CDI-managed bean named in the
 * request. InvokeParams resolves the bean class and looks up the method from the parameter type
 * names. It builds the argument array from the ParameterValue entries, and the result is wrapped
 * in JavaTypeResult.
 */
package nts.arc.testing.cdi;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.spi.CDI;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import lombok.Data;
import lombok.SneakyThrows;
import nts.arc.layer.app.command.JavaTypeResult;

@Produces(MediaType.APPLICATION_JSON)
@Path("/test/cdi")
public class CdiTestWebService {
	
	@POST
	@Path("invoke")
	@SneakyThrows
	public JavaTypeResult<Object> invoke(InvokeParams params) {

		Class<?> pubClass = params.createPubClass();
		Object pubInstance = CDI.current().select(pubClass).get();

		// The method is looked up on the instance's runtime class, not on pubClass.
		Method method = params.createMethod(pubInstance.getClass());

		// An exception from the target method arrives wrapped in InvocationTargetException and is
		// rethrown unchecked via SneakyThrows.
		Object result = method.invoke(pubInstance, params.createParams());

		return new JavaTypeResult<>(result);
	}

	@Data
	public static class InvokeParams {
		
		String pubClass;
		String method;
		// empty when the JSON has no params
		List<ParameterValue> params = Collections.emptyList();
		
		public Class<?> createPubClass() {
			
			return classOf(this.pubClass);
		}
		
		@SneakyThrows
		public Method createMethod(Class<?> targetClass) {
			
			if (this.params.isEmpty()) {
				// getMethod finds public methods only, including inherited ones.
				return targetClass.getMethod(this.method);
			}
			
			// The types must match the declared parameters exactly, so "int" gives int.class and
			// does not match a parameter declared as Integer.
			return targetClass.getMethod(this.method, createParamClasses());
		}
	
		public Object[] createParams() {
			
			return this.params.stream()
					.map(p -> p.createValue())
					.toArray();
		}

		private Class<?>[] createParamClasses() {
			
			List<Class<?>> paramClasses = this.params.stream()
					.map(p -> p.createClass())
					.collect(Collectors.toList());
			
			Class<?>[] paramClassesArray = new Class<?>[paramClasses.size()];

			for (int i = 0; i < paramClasses.size(); i++) {
				paramClassesArray[i] = paramClasses.get(i);
			}
			
			return paramClassesArray;
		}

		// qualified names are loaded directly, short names come from TypeDefine
		@SneakyThrows
		static Class<?> classOf(String name) {
			
			// A dot marks a fully qualified name such as java.math.BigDecimal. Any other name must
			// be a TypeDefine alias, or TypeDefine throws.
			if (name.contains(".")) {
				return Class.forName(name);
			}

			return TypeDefine.classOf(name);
		}
	}
}
