/*
 * Groups response times by request target for a single ten-minute AggregatePeriod. The collector
 * adds to it while its window is current, then passes it to PerformanceLogFile.generate.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class ResponseTimeAggregation {
	
	private final AggregatePeriod period;
	
	/**
	 * Keyed on RequestTarget's value equality, so equal webApi strings share one ResponseTimes.
	 */
	private final Map<RequestTarget, ResponseTimes> logs; 
	
	private ResponseTimeAggregation(AggregatePeriod period) {
		this.period = period;
		this.logs = new HashMap<>();
	}
	
	/**
	 * Aligns time down to its window, e.g. 09:07 gives 09:00 to 09:10.
	 */
	public static ResponseTimeAggregation createFor(LocalDateTime time) {
		AggregatePeriod period = AggregatePeriod.createFor(time);
		return new ResponseTimeAggregation(period);
	}
	
	public static ResponseTimeAggregation createForNow() {
		return createFor(LocalDateTime.now());
	}
	
	public boolean contains(LocalDateTime time) {
		return this.period.contains(time);
	}
	
	public LocalDate targetDate() {
		return this.period.getStart().toLocalDate();
	}
	
	public LocalDateTime startOfPeriod() {
		return this.period.getStart();
	}
	
	public LocalDateTime endOfPeriod() {
		return this.period.getEnd();
	}
	
	/**
	 * Synchronized so two requests creating the same key at once do not each get their own list.
	 */
	public synchronized void add(RequestTarget target, ResponseTime time) {
		logs.computeIfAbsent(target, k -> new ResponseTimes()).add(time);
	}
	
	public boolean isEmpty() {
		return this.logs.isEmpty();
	}
	
	/**
	 * Visits targets in HashMap order, which is not sorted.
	 */
	public void forEach(BiConsumer<RequestTarget, ResponseTimes> consumer) {
		logs.forEach(consumer);
	}
}
