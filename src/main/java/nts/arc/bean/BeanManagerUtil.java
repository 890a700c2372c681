/*
 * Static helpers that obtain CDI bean instances through a BeanManager in one of two ways:
 * createBeanInstance calls Bean.create to build a new instance, while the getBeanInstance and
 * getAllBeanInstances methods ask getReference for a contextual reference. Each call makes its own
 * CreationalContext from the bean it is given.
 */
package nts.arc.bean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;

public final class BeanManagerUtil {

    /**
     * Bean.create makes a new instance directly rather than looking one up through the bean's
     * scope, as getReference does.
     */
    public static Object createBeanInstance(Bean<?> bean, BeanManager beanManager) {
        CreationalContext createContext = beanManager.createCreationalContext(bean);
        return bean.create(createContext);
    }

    /**
     * Creates one new instance per bean matching the type, but the stream is lazy, so nothing is
     * created until a terminal operation consumes it.
     */
    public static Stream<?> createBeanInstancesStream(Type beanType, BeanManager beanManager) {
        return beanManager.getBeans(beanType).stream()
                .map(bean -> createBeanInstance(bean, beanManager));
    }

    public static <T> T getBeanInstance(Class<T> clazz, Bean<?> bean, BeanManager beanManager) {
        return (T) beanManager.getReference(bean, clazz, beanManager.createCreationalContext(bean));
    }

    /**
     * Requires exactly one match among the beans getBeans returns: no match, or two or more,
     * throws RuntimeException, and the second message points to getAllBeanInstances.
     */
    public static <T> T getBeanInstance(Class<T> beanClass, BeanManager beanManager) {
        Set<Bean<?>> beans = beanManager.getBeans(beanClass);
        if (beans.isEmpty()) {
            throw new RuntimeException(String.format("'%s' に該当するクラスが見つかりません。", beanClass.getName()));
        }
        if (beans.size() >= 2) {
            throw new RuntimeException(String.format("'%s' に該当するクラスが2つ以上存在します。"
                                                             + "複数取得する場合は、代わりにgetAllBeanInstancesを使用してください。",
                                                     beanClass.getName()));
        }
        // The size checks above leave exactly one bean, so get() cannot fail here.
        Bean<?> bean = beans.stream().findFirst().get();
        return getBeanInstance(beanClass, bean, beanManager);
    }

    /**
     * Returns a reference for every matching bean, or an empty list when getBeans finds none.
     */
    public static <T> List<T> getAllBeanInstances(Class<T> beanClass, BeanManager beanManager) {
        return beanManager.getBeans(beanClass).stream()
                .map(bean -> beanManager.getReference(bean, beanClass, beanManager.createCreationalContext(bean)))
                .map(bean -> ((T) bean)).collect(Collectors.toList());
    }
}
