/*
 * Loads test objects from CSV resources under one base path, using the file names CsvFileName
 * gives exported data, so files written by ObjectCsvFile can serve as test input. Each call reads
 * and converts its file again. The list, map and composite methods build the resource path, load
 * records through CsvFileLoader and let a CreateObjectConstructor build the objects; the filtering
 * variants work on those results.
 */
package nts.arc.testing.data.objectcsv.file;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import nts.arc.testing.data.objectcsv.convert.toobject.CreateObjectConstructor;
import nts.arc.testing.data.objectcsv.file.format.CompositeFormat;
import nts.arc.testing.data.objectcsv.file.format.MapFormat;

/**
 * Unit test向け objectcsv loader
 *
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
@Getter
public class ObjectCsvLoader {
    private final String resoucePathToCsvFiles;

    public static ObjectCsvLoader resourcesIn(String resoucePathToCsvFiles) {
        return new ObjectCsvLoader(resoucePathToCsvFiles);
    }

    /**
     * Unlike the instance methods, these static ones take a full path and ignore the base path.
     * resource resolves against targetClass, so a path without a leading slash is relative to that
     * class's package.
     */
    public static <T> List<T> local(String filePath, Class<T> targetClass) {
        return CreateObjectConstructor.standard(targetClass).create()
                .createInstances(CsvFileLoader.loadFile(filePath));
    }

    public static <T> List<T> resource(String resourcePath, Class<T> targetClass) {
        return CreateObjectConstructor.standard(targetClass).create()
                .createInstances(CsvFileLoader.loadResource(resourcePath, targetClass));
    }

    public <T> Optional<T> single(Class<T> targetClass) {
        return single(targetClass, o -> true);
    }

    /**
     * Loads the whole list and returns the first match in file order, or empty if nothing matches
     * or the resource is missing.
     */
    public <T> Optional<T> single(Class<T> targetClass, Predicate<T> matcher) {
        return list(targetClass).stream()
                .map(o -> o)
                .filter(matcher)
                .findFirst();
    }

    public <T> List<T> list(Class<T> targetClass) {
        return resource(filePath(CsvFileName.listOf(targetClass)), targetClass);
    }

    public <T> List<T> list(Class<T> targetClass, Predicate<T> filter) {
        return list(targetClass).stream()
                .filter(filter)
                .collect(Collectors.toList());
    }

    public <K, V> Map<K, V> map(Class<K> keyClass, Class<V> valueClass) {

        MapFormat.CreateConstructor<K, V> createConstructor = new MapFormat.CreateConstructor<>(keyClass, valueClass);
        String filePath = filePath(CsvFileName.mapOf(valueClass));
        List<MapFormat<K, V>> entries = createConstructor.create().createInstances(CsvFileLoader.loadResource(filePath, valueClass));

        // toMap fails on a duplicate key or a null value, so each key must appear only once in the
        // file.
        return entries.stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }

    public <K, V> Map<K, V> map(Class<K> keyClass, Class<V> valueClass, Predicate<K> filter) {
        return map(keyClass, valueClass, (k, v) -> filter.test(k));
    }

    public <K, V> Map<K, V> map(Class<K> keyClass, Class<V> valueClass, BiPredicate<K, V> filter) {
        return map(keyClass, valueClass).entrySet().stream()
                .filter(e -> filter.test(e.getKey(), e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    public <T> List<CompositeFormat<T>> composite(Class<T> mainClass) {

        String filePath = filePath(CsvFileName.compositeOf(mainClass));
        CompositeFormat.CreateConstructor<T> createConstructor = new CompositeFormat.CreateConstructor<>(mainClass);

        return createConstructor.create().createInstances(CsvFileLoader.loadResource(filePath, mainClass));
    }

    /**
     * For example, resourcesIn("/data") and a value class Bar give /data/MAP_Bar.csv for map.
     */
    private String filePath(String fileName) {
        return resoucePathToCsvFiles + "/" + fileName;
    }

}
