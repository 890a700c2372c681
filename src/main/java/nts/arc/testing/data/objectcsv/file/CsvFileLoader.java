/*
 * Reads UTF-8 CSV data with a byte order mark from a classpath resource, a file path or an open
 * stream, and turns each parsed record into an ObjectCsvRecord. The two path-based methods open a
 * stream, pass it to load and close it.
 */
package nts.arc.testing.data.objectcsv.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.val;
import nts.arc.testing.data.objectcsv.convert.ObjectCsvRecord;
import nts.gul.csv.NtsCsvReader;
import nts.gul.text.charset.NtsCharset;

public class CsvFileLoader {

    @SneakyThrows
    public static List<ObjectCsvRecord> loadResource(String resourcePath, Class<?> targetClass) {
        // getResourceAsStream yields null for a missing resource. Try-with-resources does not
        // close a null resource, and load then returns an empty list.
        try (val is = targetClass.getResourceAsStream(resourcePath)) {
            return load(is);
        }
    }

    @SneakyThrows
    public static List<ObjectCsvRecord> loadFile(String filePath) {
        try (val is = new FileInputStream(filePath)) {
            return load(is);
        }
    }

    public static List<ObjectCsvRecord> load(InputStream is) throws IOException {
        if (is == null)
            return Collections.emptyList();

        val csvReader = NtsCsvReader.newReader().withChartSet(NtsCharset.UTF8_WITH_BOM);
        val csvData = csvReader.parse(is);

        return csvData.getRecords().stream()
                .map(ObjectCsvRecord::of)
                .collect(Collectors.toList());
    }

}
