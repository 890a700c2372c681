/*
 * Keeps the response times of one request target in arrival order and derives the count, the
 * distinct callers and millisecond statistics from them.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ResponseTimes {
	
	private final List<ResponseTime> list;
	
	public ResponseTimes() {
		this.list = new ArrayList<>();
	}
	
	public void add(ResponseTime item) {
		this.list.add(item);
	}
	
	/**
	 * Keeps the order of first appearance.
	 */
	public List<String> callerProgramIds() {
		return this.list.stream()
				.map(i -> i.getCallerProgramId())
				.distinct()
				.collect(Collectors.toList());
	}
	
	public int count() {
		return this.list.size();
	}
	
	/**
	 * Empty gives -1; otherwise the mean is rounded half up, e.g. 10 and 15 give 13.
	 */
	public int average() {
		double avg = millisecondsStream().average().orElse(-1d);
		return (int) Math.round(avg);
	}
	
	/**
	 * Takes the value at index size/2 of the sorted values, so for an even count the upper middle
	 * wins: 10, 20, 30, 40 gives 30.
	 */
	public int median() {
		if (this.list.isEmpty()) {
			return 0;
		}
		
		return millisecondsStream()
			.sorted()
			.skip(this.list.size() / 2)
			.findFirst().orElse(-1);
	}
	
	/**
	 * Returns -1 when empty, as min does.
	 */
	public int max() {
		return millisecondsStream().max().orElse(-1);
	}
	
	public int min() {
		return millisecondsStream().min().orElse(-1);
	}
	
	private IntStream millisecondsStream() {
		return this.list.stream()
				.mapToInt(i -> i.milliseconds());
	}
}
