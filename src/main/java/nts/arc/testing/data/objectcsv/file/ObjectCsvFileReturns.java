package nts.arc.testing.data.objectcsv.file;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.val;

public class ObjectCsvFileReturns implements InvocationHandler {

    private final Object target;

    public static <T> T export(T target) {

        // When exporting is off the real object is returned unwrapped, so there is no proxy cost.
        if (!ObjectCsvFile.Options.isEnabled)
            return target;

        val returns = new ObjectCsvFileReturns(target);
        Class<?> targetClass = target.getClass();
        // Only the target's interfaces are proxied, so the result can be cast only to an interface
        // type, not to the concrete class.
        Object proxy = Proxy.newProxyInstance(targetClass.getClassLoader(), targetClass.getInterfaces(), returns);
        return (T) proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Exceptions from the target arrive wrapped in InvocationTargetException.
        Object result = method.invoke(target, args);

        if (result == null)
            return null;

        // runtime classes are concrete implementations, so match by assignability
        Class<?> resultClass = result.getClass();
        if (List.class.isAssignableFrom(resultClass)) {
            ObjectCsvFile.export((List<?>) result);
        } else if (Map.class.isAssignableFrom(resultClass)) {
            // Only map values are exported; keys are dropped here, unlike
            // ObjectCsvFile.export(Map).
            ObjectCsvFile.export(((Map<?, ?>) result).values());
        } else if (Collection.class.isAssignableFrom(resultClass)) {
            ObjectCsvFile.export((Collection<?>) result);
        } else if (resultClass.equals(Optional.class)) {
            ObjectCsvFile.export((Optional<?>) result);
        } else {
            // Anything else, including void results that are already null, is exported as a single
            // object.
            ObjectCsvFile.export(result);
        }

        return result;
    }

    private ObjectCsvFileReturns(Object target) {
        this.target = target;
    }

}
