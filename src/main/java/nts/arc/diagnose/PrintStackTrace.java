/*
 * Writes a throwable at error level, with its toString as the message and its stack trace
 * attached.
 */
package nts.arc.diagnose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * スタックトレースをログに出力する
 */
public final class PrintStackTrace {

	private static final Logger log = LoggerFactory.getLogger(PrintStackTrace.class);

	private PrintStackTrace() {
	}

	public static void toLog(Throwable error) {
		log.error(error.toString(), error);
	}
}
