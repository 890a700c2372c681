/*
 * Writes one CSV performance log per aggregation period into the day folder that
 * PerformanceLogDirectory.daily supplies for the target date. generate resolves that folder and
 * builds the file name from the web app name, date and period bounds. It then opens a Shift_JIS
 * writer that replaces any existing file, and writes a header followed by one row per request
 * target. IOExceptions from generateInternal are logged rather than thrown.
 */
package nts.arc.diagnose.performance.responsetime.aggregate.logfile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import nts.arc.diagnose.performance.responsetime.aggregate.LoggerContext;
import nts.arc.diagnose.performance.responsetime.aggregate.ResponseTimeAggregation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceLogFile {
	/** ロガー */
	private static final Logger log = LoggerFactory.getLogger(PerformanceLogFile.class);
	
	private static final String CHARSET = "Shift_JIS";
	
	/** 性能ログ内の PGIDフィールドの内容を、最大でn文字に限定する */
	private static final int MAX_PROGRAM_IDS_TEXT = 30;
	
	public static void generate(LoggerContext context, PerformanceLogDirectory logDir, ResponseTimeAggregation logs) {
		try {
			generateInternal(context, logDir, logs);
		} catch (IOException e) {
			// Only IOException is caught here; a write failure inside the row loop arrives wrapped
			// in RuntimeException and propagates to the caller.
			log.error("性能ログファイルの書き込みに失敗しました", e);
		}
	}

	private static void generateInternal(LoggerContext context, PerformanceLogDirectory logDir,
			ResponseTimeAggregation logs) throws IOException {
		// 日毎のログフォルダーを取得する
		Path pathToTodayLogDir = logDir.daily(logs.targetDate()).getPath();
		
		Path pathToLogFile = pathToTodayLogDir.resolve(fileName(context, logs));
		
		// 書き込み準備
		try (BufferedWriter bf = prepareBuffer(context, pathToLogFile)){
			writeContents(bf, context, logs);
		} 
	}
	
	private static void writeContents(BufferedWriter bf, LoggerContext context, ResponseTimeAggregation logs) throws IOException {
		// 先にヘッダを書き込む
		bf.write("IP,WEBAPP,DATE,START_TIME,END_TIME,WEBAPI,PGID,COUNT,AVERAGE,MEDIAN,MAX,MIN");
		bf.newLine();
		
		logs.forEach((requestTarget, responseTimes) -> {
			StringBuilder sb = new StringBuilder()
					.append(context.getLocalIpAddress()).append(",")
					.append(context.getWebAppName()).append(",")
					.append(Formats.LOG_DATE.format(logs.targetDate())).append(",")
					.append(toMinutes(logs.startOfPeriod())).append(",")
					.append(toMinutes(logs.endOfPeriod())).append(",")
					.append(requestTarget.getWebApi()).append(",")
					.append(Formats.programIds(responseTimes.callerProgramIds())).append(",")
					.append(responseTimes.count()).append(",")
					.append(responseTimes.average()).append(",")
					.append(responseTimes.median()).append(",")
					.append(responseTimes.max()).append(",")
					.append(responseTimes.min());

			try {
				bf.write(sb.toString());
				bf.newLine();
			} catch (IOException e) {
				// The forEach lambda cannot throw IOException, so it is wrapped; this ends the
				// loop and skips the remaining rows.
				throw new RuntimeException(e);
			}
		});
	}
	
	private static BufferedWriter prepareBuffer(LoggerContext context, Path pathToLogFile) throws IOException {
		try {
			// CREATE with TRUNCATE_EXISTING replaces a file left by an earlier run for the same
			// period instead of appending to it.
			OutputStream os = Files.newOutputStream(pathToLogFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			return new BufferedWriter(new OutputStreamWriter(os, Charset.forName(CHARSET)));
		} catch (IOException e) {
			log.error("性能ログファイル" + pathToLogFile + "を作成できませんでした");
			throw e;
		}
	}
	
	private static String fileName(LoggerContext context, ResponseTimeAggregation logs) {
		// For web app "app" and the period 09:00 to 09:15 this yields app_<target date as
		// yyyyMMdd>_0900_0915_log.csv.
		return "WEBAPP_DATE_START_END_log.csv"
				.replace("WEBAPP", context.getWebAppName())
				.replace("DATE", Formats.FILENAME_DATE.format(logs.targetDate()))
				.replace("START", Formats.FILENAME_TIME.format(logs.startOfPeriod()))
				.replace("END", Formats.FILENAME_TIME.format(logs.endOfPeriod()));
	}
	
	private static int toMinutes(LocalDateTime dateTime) {
		// Drops the date and the seconds; 13:45 gives 13*60+45 = 825.
		return (dateTime.getHour() * 60) + dateTime.getMinute();
	}
	
	private static final class Formats {
		static final DateTimeFormatter LOG_DATE = DateTimeFormatter
				.ofPattern("yyyy/MM/dd")
				.withZone(ZoneId.systemDefault())
				.withLocale(Locale.JAPAN);

		static final DateTimeFormatter FILENAME_DATE = DateTimeFormatter
				.ofPattern("yyyyMMdd")
				.withZone(ZoneId.systemDefault())
				.withLocale(Locale.JAPAN);
		
		static final DateTimeFormatter FILENAME_TIME = DateTimeFormatter
				.ofPattern("HHmm")
				.withZone(ZoneId.systemDefault())
				.withLocale(Locale.JAPAN);
		
		static String programIds(List<String> programIds) {
			String joined = String.join("|", programIds);
			if (joined.length() > MAX_PROGRAM_IDS_TEXT) {
				// Keeps the first 28 characters and adds "..", so a 35-character joined list
				// becomes exactly 30 characters.
				return joined.substring(0, MAX_PROGRAM_IDS_TEXT - 2) + "..";
			}
			return joined;
		}
	}
}
