/*
 * Writes one ten-minute window of request times as CSV rows in Shift_JIS, in a
 * performance/<yyyyMMdd> folder under the server log directory. The constructor makes the day
 * folder and, only when it had to create it, deletes dated folders older than daysKeep days. It
 * then opens the window's file, appending if the file exists. write adds a header to an empty
 * file, then one summary row per path with count, average, median, max and min duration. Callers
 * use it in try-with-resources so close flushes the buffered rows.
 */
package nts.arc.layer.app.log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PerformanceLogWriter implements Closeable {

    private static final String LOG_DIR = "performance";
    private static final String CHARSET = "Shift_JIS";

    private Path logDir;
    private Path path;
    private BufferedWriter bf;
    private OutputStream os;
    private String context;

    public PerformanceLogWriter(String date, String fileName, String context, int daysKeep)
            throws FileNotFoundException, IOException {
        this.context = context;
        this.logDir = Paths.get(System.getProperty("jboss.server.log.dir"), LOG_DIR);
        this.path = this.logDir.resolve(Paths.get(date));

        // Pruning runs only when the day folder is new, so at most once for each day folder
        // created.
        if (!Files.exists(this.path)) {
            Files.createDirectories(this.path);
            this.deleteIfExpired(date, daysKeep);
        }

        this.path = this.path.resolve(fileName);

        // Appending keeps rows already written for the same window; write then skips the header
        // because the file is not empty.
        if (Files.exists(this.path)) {
            this.os = new FileOutputStream(this.path.toString(), true);
        } else {
            this.os = new FileOutputStream(this.path.toString());
        }

        this.bf = new BufferedWriter(new OutputStreamWriter(this.os, Charset.forName(CHARSET)));
    }

    private void deleteIfExpired(String date, int daysKeep) throws IOException {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
                                                           .withZone(ZoneId.systemDefault()).withLocale(Locale.JAPAN);
        // Folders dated before the limit are deleted. With daysKeep 10, a folder dated ten days
        // before date is kept and one dated eleven days before is removed.
        LocalDate limitDate = LocalDate.from(formatter.parse(date))
                                       .minusDays(daysKeep);

        // Walks the whole tree. The performance root is skipped, and a folder whose name does not
        // parse as yyyyMMdd falls into the catch and is kept.
        try (Stream<Path> dirs = Files.walk(this.logDir)) {
            dirs.filter(dir -> Files.isDirectory(dir))
                 .forEach(dirPath -> {
                     String dirName = dirPath.getFileName().toString();
                     if (LOG_DIR.equals(dirName)) {
                         return;
                     }
                     try {
                         LocalDate logDate = LocalDate.from(formatter.parse(dirName));
                         if (logDate.isBefore(limitDate)) {
                             try (Stream<Path> expired = Files.walk(dirPath)) {
                                 // Deepest paths come first, so files go before the folders
                                 // holding them; File.delete fails on a non-empty folder.
                                 expired.sorted(Comparator.reverseOrder())
                                        .map(Path::toFile)
                                        .forEach(File::delete);
                             }
                         }
                     } catch (Exception e) {
                         // Parse error, it may not be the log folder so skip deleting.
                         // do nothing.
                     }
                 });
        }
    }

    public void write(ConcurrentMap<String, List<RequestTime>> log, LocalDateTime localTime, String ip) throws IOException {
        // Nothing is flushed yet at this point, so size 0 means the file is new or was empty.
        if (Files.size(this.path) == 0) {
            this.bf.write("IP,WEBAPP,DATE,START_TIME,END_TIME,PGID,PATH,COUNT,AVG,MEDIAN,MAX,MIN");
            this.bf.newLine();
        }
        String logDate = DateTimeFormatter.ofPattern("yyyy/MM/dd")
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.JAPAN).format(localTime);
        // START_TIME and END_TIME are minutes since midnight: a window from 14:30 gives 870 and
        // 880.
        int startMin = localTime.getHour() * 60 + localTime.getMinute();

        log.forEach((path, time) -> {
            StringBuilder sb = new StringBuilder(ip + "," + this.context + "," + logDate + "," + startMin + "," + (startMin + 10) + ",");
            // PGID lists each distinct non-null program id once, joined by semicolons.
            sb.append(time.stream()
                          .map(RequestTime::getPgId)
                          .filter(id -> id != null)
                          .distinct()
                    .collect(Collectors.joining(";")) + ",");
            sb.append(path + ",");
            sb.append(time.size() + ",");
            // The average is rounded to whole milliseconds. The NaN fallback applies only to an
            // empty list, which collect never leaves in the map.
            sb.append((Math.round(time.stream()
                                .mapToLong(RequestTime::getDuration)
                                .average()
                                .orElse(Double.NaN))) + ",");
            // The median is the element at index size/2 of the sorted durations, the upper middle
            // for an even count: 10,20,30,40 gives 30 and 10,20,30 gives 20.
            sb.append(time.stream()
                          .mapToLong(RequestTime::getDuration)
                          .sorted()
                          .skip(time.size() / 2)
                          .findFirst()
                          .orElse(-1L) + ",");
            sb.append(time.stream()
                          .map(RequestTime::getDuration)
                          .max(Comparator.naturalOrder())
                          .orElse(-1L) + ",");
            sb.append(time.stream()
                          .map(RequestTime::getDuration)
                          .min(Comparator.naturalOrder())
                          .orElse(-1L));
            // Wrapped because the lambda cannot throw the checked IOException of write.
            try {
                this.bf.write(sb.toString());
                this.bf.newLine();
            } catch (Exception e) {
                throw new RuntimeException("PerformanceLogWriter errors occurred.");
            }
        });
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered writer flushes it and closes the stream writer and file stream
        // beneath it.
        this.bf.close();
    }
}
