/*
 * Derives the CSV file name for a kind of object, so that exporter and loader agree on names:
 * plain classes use their simple name, MapFormat entries get a MAP_ prefix and CompositeFormat
 * rows a COMPO_ prefix.
 */
package nts.arc.testing.data.objectcsv.file;

import java.util.List;

import nts.arc.testing.data.objectcsv.file.format.CompositeFormat;
import nts.arc.testing.data.objectcsv.file.format.MapFormat;

public class CsvFileName {

    /**
     * Only the first element decides the name, so the list must not be empty, and the class test
     * is exact; for example, a MapFormat whose value is a Foo gives MAP_Foo.csv.
     */
    public static String nameOf(List<?> targetObjects) {
        Object firstObject = targetObjects.get(0);

        Class<?> firstObjectType = firstObject.getClass();
        if (firstObjectType.equals(MapFormat.class))
            return mapOf(((MapFormat<?, ?>) firstObject).getValue().getClass());

        if (firstObjectType.equals(CompositeFormat.class))
            return compositeOf((CompositeFormat<?>) firstObject);

        return listOf(targetObjects.get(0).getClass());
    }

    public static String listOf(Class<?> targetClass) {
        return targetClass.getSimpleName() + ".csv";
    }

    public static String mapOf(Class<?> targetClass) {
        return "MAP_" + targetClass.getSimpleName() + ".csv";
    }

    public static String compositeOf(Class<?> mainClass) {
        return "COMPO_" + mainClass.getSimpleName() + ".csv";
    }

    private static String compositeOf(CompositeFormat<?> composite) {
        return compositeOf(composite.main().getClass());
    }

}
