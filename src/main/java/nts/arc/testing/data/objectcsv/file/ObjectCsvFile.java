/*
 * Exports test data objects to CSV files in a configured directory when the static Options allow
 * it. Every export overload returns its argument and reduces its input to a list, wrapping map
 * entries in MapFormat and composite rows in CompositeFormat. The list overload then checks the
 * options and calls writeFile. writeFile picks the file name from the first element, reads back
 * any rows already in that file, appends the new ones and rewrites the whole file.
 */
package nts.arc.testing.data.objectcsv.file;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.val;
import nts.arc.testing.data.objectcsv.convert.tocsv.ObjectCsvGenerator;
import nts.arc.testing.data.objectcsv.convert.toobject.CreateObjectConstructor;
import nts.arc.testing.data.objectcsv.file.format.CompositeFormat;
import nts.arc.testing.data.objectcsv.file.format.MapFormat;

public class ObjectCsvFile {

    /**
     * These are static switches shared by all exports: exporting is off and no directory is set
     * until they change. The fields are package-private, so only code in this package can set
     * them.
     */
    public static class Options {
        static boolean isEnabled = false;
        static String pathToSave = null;
    }

    public static void ifEnabled(Runnable runnable) {
        if (Options.isEnabled)
            runnable.run();
    }

    public static <T> T export(T targetObject) {
        if (targetObject == null)
            return null;

        // Arrays.asList gives a List<T>, so the list overload is chosen rather than this one
        // again.
        export(Arrays.asList(targetObject));
        return targetObject;
    }

    public static <T> Optional<T> export(Optional<T> targetObject) {
        if (targetObject == null)
            return null;

        targetObject.ifPresent(o -> export(o));
        return targetObject;
    }

    public static <K, V> Map<K, V> export(Map<K, V> map) {
        if (map == null)
            return null;

        // Each entry becomes one MapFormat row, so the file is named after the value class.
        export(map.entrySet().stream().map(MapFormat::of).collect(Collectors.toList()));
        return map;
    }

    public static <T> Collection<T> export(Collection<T> targetObjects) {
        if (targetObjects == null)
            return null;

        // Copying into an ArrayList routes the call to the list overload.
        export(new ArrayList<>(targetObjects));
        return targetObjects;
    }

    public static <T, M> List<T> export(List<T> targetObjects, Function<T, M> mainMapper,
            List<Function<T, String>> attachmentMappers) {
        if (targetObjects == null)
            return null;

        List<CompositeFormat<M>> composites = targetObjects.stream()
                .map(t -> CompositeFormat.of(t, mainMapper, attachmentMappers))
                .collect(Collectors.toList());

        export(composites);

        return targetObjects;
    }

    public static <T> List<T> export(List<T> targetObjects) {
        if (targetObjects == null)
            return null;

        if (!Options.isEnabled)
            return targetObjects;

        if (Options.pathToSave == null)
            throw new NullPointerException("pathToSaveがnull");

        // An empty list writes nothing, since the file name comes from the first element.
        if (!targetObjects.isEmpty())
            writeFile(targetObjects);

        return targetObjects;
    }

    @SneakyThrows
    private static void writeFile(List<?> targetObjects) {

        String fileName = CsvFileName.nameOf(targetObjects);
        Path filePath = Paths.get(Options.pathToSave, fileName);

        List<Object> mergedTargetObjects = new ArrayList<>();

        // Rows already saved are converted back with the type of the first new element and placed
        // before the new ones, so repeated exports accumulate. For example, a file with 3 rows
        // plus 2 new objects is rewritten with 5 rows, and no duplicates are removed.
        if (Files.exists(filePath)) {

            Class<?> targetClass = targetObjects.get(0).getClass();
            CreateObjectConstructor<?> createConstructor;
            if (targetClass.equals(MapFormat.class)) {
                MapFormat<?, ?> first = (MapFormat<?, ?>) targetObjects.get(0);
                createConstructor = new MapFormat.CreateConstructor(first.getKey().getClass(), first.getValue().getClass());
            } else if (targetClass.equals(CompositeFormat.class)) {
                CompositeFormat<?> first = (CompositeFormat<?>) targetObjects.get(0);
                createConstructor = new CompositeFormat.CreateConstructor(first.getMain().getClass());
            } else {
                createConstructor = CreateObjectConstructor.standard(targetClass);
            }

            List<?> list = createConstructor.create().createInstances(CsvFileLoader.loadFile(filePath.toString()));
            mergedTargetObjects.addAll(list);
        }

        mergedTargetObjects.addAll(targetObjects);

        Files.deleteIfExists(filePath);
        val csv = ObjectCsvGenerator.toCsv(mergedTargetObjects);
        // UTF-8 with a byte order mark, as CsvFileLoader reads it back.
        try (val fw = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
            fw.write('\uFEFF');
            fw.write(csv);
        }
    }

}
