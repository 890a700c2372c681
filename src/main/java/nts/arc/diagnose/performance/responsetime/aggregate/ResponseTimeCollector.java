/*
 * Holds one shared aggregation for the current ten-minute window and feeds each finished request
 * into it. When a request ends past that window, the filled aggregation goes to an async task that
 * writes a log file and runs the keeper's cleanup. A fresh aggregation then starts for the window
 * holding that request's end time.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import java.time.LocalDateTime;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import nts.arc.diagnose.performance.responsetime.aggregate.logfile.PerformanceLogDirectory;
import nts.arc.diagnose.performance.responsetime.aggregate.logfile.PerformanceLogFile;
import nts.arc.diagnose.performance.responsetime.aggregate.logfile.PerformanceLogKeeper;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class ResponseTimeCollector {
	
	private static final Logger log = LoggerFactory.getLogger(ResponseTimeCollector.class);
	
	private final PerformanceLogDirectory logDir;
	
	private final PerformanceLogKeeper logKeeper;

	/**
	 * Replaced rather than cleared, so an aggregation handed to a write task is not touched again
	 * here.
	 */
	private ResponseTimeAggregation currentAggregation;
	
	@Inject
	private AsyncTaskService taskService;
	
	public ResponseTimeCollector() {
		this.logDir = PerformanceLogDirectory.create();
		this.logKeeper = PerformanceLogKeeper.create(this.logDir);
		this.currentAggregation = ResponseTimeAggregation.createForNow();
	}
	
	public void collect(LoggerContext context, RequestTarget target, ResponseTime responseTime) {
		// The debug timing covers waiting for the lock as well as the work inside it.
		long startCollecting = System.currentTimeMillis();
		
		synchronized (this) {
			// The request's end time, not its start, decides which window it lands in.
			aggregateIfExceeded(context, responseTime.getEnd());
			// Added under the same lock as the rollover, so nothing is added to an aggregation
			// that has been handed to the async writer.
			this.currentAggregation.add(target, responseTime);
		}
		
		log.debug("性能ログのcollect()実行時間: " + (System.currentTimeMillis() - startCollecting) + " [ms]");
	}
	
	private synchronized void aggregateIfExceeded(LoggerContext context, LocalDateTime requestTime) {
		// A request that ended before the current period (it finished while another rolled over)
		// joins the current period, so periods never go back.
		if (this.currentAggregation.contains(requestTime)
				|| requestTime.isBefore(this.currentAggregation.startOfPeriod())) {
			return;
		}
		
		// An empty aggregation produces no file. Windows with no requests are skipped entirely,
		// because the new window is built from requestTime rather than from the next ten minutes.
		if (!this.currentAggregation.isEmpty()) {
			aggregateAsync(context);
		}
		
		this.currentAggregation = ResponseTimeAggregation.createFor(requestTime);
	}
	
	private void aggregateAsync(LoggerContext context) {
		
		// Captured in a local so the task keeps this aggregation after currentAggregation is
		// reassigned.
		ResponseTimeAggregation aggregation = this.currentAggregation;
		
		AsyncTask task = AsyncTask.builder().build(() -> {
			long startLogging = System.currentTimeMillis();
			
			PerformanceLogFile.generate(context, this.logDir, aggregation);
			this.logKeeper.cleanUp();
			
			log.debug("性能ログファイルの生成時間: " + (System.currentTimeMillis() - startLogging) + " [ms]");
		});
		this.taskService.execute(task);
	}
}
