/*
 * Locates the per-day folders of the performance log, each named yyyyMMdd, under one base
 * directory. dailyDirectories lists the existing day folders, which the keeper uses for deletion.
 * daily resolves the folder for one date and creates it if needed, which the file writer uses.
 * DailyLog pairs a folder path with the date parsed from its name.
 */
package nts.arc.diagnose.performance.responsetime.aggregate.logfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceLogDirectory {
	/** ロガー */
	private static final Logger log = LoggerFactory.getLogger(PerformanceLogDirectory.class);
	
	private static final String LOG_DIR = "performance";
	
	private static final DateTimeFormatter DIRNAME_DATE_FORMAT = DateTimeFormatter
			.ofPattern("yyyyMMdd")
			.withZone(ZoneId.systemDefault())
			.withLocale(Locale.JAPAN);
	
	private final Path perfLogDirectory;
	
	public PerformanceLogDirectory(Path perfLogDirectory) {
		this.perfLogDirectory = perfLogDirectory;
	}
	
	public static PerformanceLogDirectory create() {
		// The base is the "performance" folder under the directory given by the
		// jboss.server.log.dir system property.
		return new PerformanceLogDirectory(Paths.get(System.getProperty("jboss.server.log.dir"), LOG_DIR));
	}
	
	/**
	 * 性能ログを保存する日毎のフォルダ群を取得する
	 * @return 日毎のフォルダ
	 */
	public Stream<DailyLog> dailyDirectories() throws IOException {
		// Depth 1 yields the base itself and its direct children; plain files and folders whose
		// names are not valid dates are dropped.
		return Files.walk(perfLogDirectory, 1)
				.filter(p -> Files.isDirectory(p))
				.map(path -> DailyLog.create(path).orElse(null))
				.filter(d -> d != null);
	}

	public DailyLog daily(LocalDate date) throws IOException {
		String dailyLogDirName = DIRNAME_DATE_FORMAT.format(date);
		Path pathToDailyLogDir = perfLogDirectory.resolve(dailyLogDirName);

		if (!Files.exists(pathToDailyLogDir)) {
			try {
				// Creates the folder and any missing parents on first use for a date; the error is
				// logged and then rethrown.
				Files.createDirectories(pathToDailyLogDir);
			} catch (IOException e) {
				log.error("性能ログ用のフォルダ" + pathToDailyLogDir + "を作成できませんでした");
				throw e;
			}
		}
		return new DailyLog(pathToDailyLogDir);
	}
	
	public static class DailyLog {
		private final Path path;
		private final LocalDate date;

		// yyyyMMdd 形式のフォルダ名（先頭は1-9、あとは0-9）
		private static final Pattern DAILY_DIR_PATTERN = Pattern.compile("^[1-9][0-9]{3}[0-1][0-9][0-3][0-9]$");

		private DailyLog(Path path) {
			this.path = path;
			String name = path.getFileName().toString();
			// Throws DateTimeParseException when the name is not a real calendar date; create
			// turns that into an empty result.
			this.date = LocalDate.from(DIRNAME_DATE_FORMAT.parse(name));
		}
		
		public static Optional<DailyLog> create(Path path) {
			if (nameMatches(path.getFileName().toString())) {
				try {
					return Optional.of(new DailyLog(path));
				} catch (DateTimeParseException ex) {
					return Optional.empty();
				}
			}else {
				return Optional.empty();
			}
		}

		public void delete() throws IOException {
			FileUtils.deleteDirectory(this.path.toFile());
		}

		private static boolean nameMatches(String name) {
			return DAILY_DIR_PATTERN.matcher(name).matches();
		}

		public Path getPath() {
			return path;
		}

		public LocalDate getDate() {
			return date;
		}
	}
}
