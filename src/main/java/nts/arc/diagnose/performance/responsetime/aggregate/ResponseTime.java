/*
 * Measures one request: startNow records the start time and caller program id in a Started value,
 * and endNow on it builds the ResponseTime with the end time. The private constructor means a
 * ResponseTime is only made through that pair of calls.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import lombok.Value;

public class ResponseTime {
	
	private final LocalDateTime start;
	
	private final LocalDateTime end;
	
	private final String callerProgramId;
	
	private ResponseTime(LocalDateTime start, LocalDateTime end, String callerProgramId) {
		this.start = start;
		this.end = end;
		this.callerProgramId = callerProgramId;
	}
	
	public static Started startNow(String callerProgramId) {
		return new Started(LocalDateTime.now(), callerProgramId);
	}
	
	public int milliseconds() {
		// Whole milliseconds, truncated, then cast to int, e.g. 1.9999 seconds gives 1999.
		return (int) ChronoUnit.MILLIS.between(this.start, this.end);
	}
	
	public LocalDateTime getStart() {
		return start;
	}
	
	public LocalDateTime getEnd() {
		return end;
	}
	
	public String getCallerProgramId() {
		return callerProgramId;
	}
	
	@Value
	public static class Started {
		
		private final LocalDateTime start;
		
		private final String callerProgramId;
		
		public ResponseTime endNow() {
			return new ResponseTime(this.start, LocalDateTime.now(), this.callerProgramId);
		}
	}
}
