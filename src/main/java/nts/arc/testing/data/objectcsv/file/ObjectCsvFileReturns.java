package nts.arc.testing.data.objectcsv.file;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;

import lombok.val;

public class ObjectCsvFileReturns implements InvocationHandler {

    private final Object target;

    public static <T> T export(T target) {

        // When exporting is off the real object is returned unwrapped, so there is no proxy cost.
        if (!ObjectCsvFile.Options.isEnabled)
            return target;

        val returns = new ObjectCsvFileReturns(target);
        Class<?> targetClass = target.getClass();
        // Only the interfaces of the target's class and superclasses are proxied, so the result can
        // be cast only to an interface type, not to the concrete class.
        Object proxy = Proxy.newProxyInstance(targetClass.getClassLoader(),
                ClassUtils.getAllInterfaces(targetClass).toArray(new Class<?>[0]), returns);
        return (T) proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Exceptions from the target reach the caller as they are, not wrapped by reflection.
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }

        // toString, hashCode and equals are no repository data.
        if (result == null || method.getDeclaringClass().equals(Object.class))
            return result;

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
