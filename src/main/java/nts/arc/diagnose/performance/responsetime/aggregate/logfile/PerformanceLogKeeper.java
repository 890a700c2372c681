/*
 * Deletes day folders of the performance log that are older than a retention period. The period is
 * read from the dayskeep entry of the response-time log options and defaults to 10 days. cleanUp
 * computes a cutoff from today, then walks the folders listed by PerformanceLogDirectory and
 * deletes each one that is not newer than the cutoff.
 */
package nts.arc.diagnose.performance.responsetime.aggregate.logfile;

import java.io.IOException;
import java.time.LocalDate;

import nts.arc.system.ServerSystemProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceLogKeeper {
	/** ロガー */
	private static final Logger log = LoggerFactory.getLogger(PerformanceLogKeeper.class);
	
	/** オプションで指定された、ログファイルを保存する日数を判定する項目のキー代表物 */
	private static final String DAYS_KEEP = "dayskeep";
	
	/** デフォルトのログを保存日数 */
	private static final int DEFAULT_DAYS_TO_KEEP_LOGS = 10;

	private final PerformanceLogDirectory logDir;

	private final int daysToKeepLogs;

	public PerformanceLogKeeper(PerformanceLogDirectory logDir, int daysToKeepLogs) {
		this.logDir = logDir;
		this.daysToKeepLogs = daysToKeepLogs;
	}

	public static PerformanceLogKeeper create(PerformanceLogDirectory logDir) {
		return new PerformanceLogKeeper(logDir, loadDaysToKeepLogs());
	}

	/**
	 * ログの掃除をする
	 */
	public void cleanUp() {
		// With 10 days the cutoff is 11 days ago; folders dated on or before it are deleted, so
		// today and the 10 previous days remain.
		LocalDate expire = LocalDate.now().minusDays(daysToKeepLogs + 1);
		try {
			deleteExpiredLogs(expire, logDir);
		} catch (IOException e) {
			log.error("古い性能ログファイルの削除に失敗しました", e);
		}
	}
	
	/**
	 * ログのオプション指定による、削除する古いログファイルの判断条件を読み込む
	 */
	private static int loadDaysToKeepLogs() {
		String logOptions = ServerSystemProperties.responseTimeLogOptions();
		if (logOptions == null) return DEFAULT_DAYS_TO_KEEP_LOGS;
		return parseDaysToKeepLogs(logOptions);
	}

	/**
	 * 性能ログのオプション指定の文字列から、ログを保存する日数の設定を読み込む
	 */
	private static int parseDaysToKeepLogs(String logOptions) {
		for (String opt : logOptions.split(",")) {
			String[] kv = opt.split("=");
			// Entries without exactly one "=" are skipped; the first key equal to dayskeep
			// ignoring case wins, and a non-numeric value throws NumberFormatException.
			if (kv.length != 2) continue;
			
			if (DAYS_KEEP.equalsIgnoreCase(kv[0])) {
				return Integer.parseInt(kv[1]);
			}
		}
		return DEFAULT_DAYS_TO_KEEP_LOGS;
	}

	/**
	 * 指定した指定日より以前の性能ログフォルダを削除する
	 * @param expire　指定日
	 */
	private static void deleteExpiredLogs(LocalDate expire, PerformanceLogDirectory logDir) throws IOException {
		logDir.dailyDirectories().forEach(directory -> {
			if (directory.getDate().isAfter(expire)) return;
			try {
				directory.delete();
			} catch (Exception e) {
				log.error("delete directory error", e);
			}
		});
	}
}
