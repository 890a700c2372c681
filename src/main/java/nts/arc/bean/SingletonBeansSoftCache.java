/*
 * Caches one instance per class behind a SoftReference, so the GC may reclaim it under memory
 * pressure. The instance is looked up from the current CDI container, and get repeats the lookup
 * and stores a new reference once the old one has been cleared.
 */
package nts.arc.bean;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.inject.spi.CDI;

/**
 * Singleton Bean のインスタンスをソフト参照としてキャッシュし、取得します。
 * キャッシュしたインスタンスが GC されていたら CDI の機能を通じて再度取得します。
 */
public final class SingletonBeansSoftCache {

    private static final Map<Class<?>, SoftReference<Object>> cache = new ConcurrentHashMap<>();

    public static <T> T get(Class<T> type) {
        // computeIfAbsent does the lookup only the first time a type is requested; later calls
        // reuse the stored reference even after it has been cleared.
        SoftReference<Object> ref = cache.computeIfAbsent(type, t -> new SoftReference<>(load(t)));
        Object bean = ref.get();
        if (bean != null) {
            return (T) bean;
        } else {
            // A cleared reference leads to a new CDI lookup, and the map entry is replaced with a
            // reference to the result.
            Object newBean = load(type);
            cache.put(type, new SoftReference<>(newBean));
            return (T) newBean;
        }
    }

    private static Object load(Class<?> type) {
        return CDI.current().select(type).get();
    }
}
