/*
 * Measures wall-clock time between start and stopThenWarn, and logs a warning with caller-supplied
 * request details once the time reaches THRESHOLD_MILLISEC_TO_WARN.
 */
package nts.arc.layer.ws.preprocess.filters;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RequestPerformanceDiagnose.
 */
public class RequestPerformanceDiagnose {

	private static final Logger log = LoggerFactory.getLogger(RequestPerformanceDiagnose.class);

	/**
	 * Compared with >=, so with 1000 an elapsed time of exactly 1000 ms already warns.
	 */
	public static int THRESHOLD_MILLISEC_TO_WARN = 1000;

	private final long timeStart;

	private RequestPerformanceDiagnose(long timeStart) {
		this.timeStart = timeStart;
	}

	public static RequestPerformanceDiagnose start() {
		return new RequestPerformanceDiagnose(System.currentTimeMillis());
	}

	/**
	 * The supplier is called only when the warning fires, so fast requests never pay for building
	 * the text.
	 */
	public void stopThenWarn(Supplier<String> requestInfoBuilder) {

		long elapsedMillsec = System.currentTimeMillis() - timeStart;
		if (elapsedMillsec >= THRESHOLD_MILLISEC_TO_WARN) {
			log.warn("\nSLOW REQUEST: " + elapsedMillsec + " [ms]\n" + requestInfoBuilder.get());
		}
	}
	
}
