/*
 * Times an async task in wall-clock milliseconds. start() records the current time, and
 * stopThenWarn, called later on the same instance, logs a warning when the elapsed time reaches
 * THRESHOLD_MILLISEC_TO_WARN. The threshold is a public static field, so changing it affects every
 * instance.
 */
package nts.arc.diagnose;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非同期タスクの性能状態の診断機能を提供します。
 */
public class AsyncTaskPerformanceDiagnose {

    private static final Logger log = LoggerFactory.getLogger(AsyncTaskPerformanceDiagnose.class);

    /**
     * なんミリ秒以上かかった場合に警告とするか
     */
    public static int THRESHOLD_MILLISEC_TO_WARN = 3000;

    /** 計測開始時間 */
    private final long timeStart;

    private AsyncTaskPerformanceDiagnose(long timeStart) {
        this.timeStart = timeStart;
    }

    /**
     * 診断を始めます。
     *
     * @return 診断インスタンス
     */
    public static AsyncTaskPerformanceDiagnose start() {
        return new AsyncTaskPerformanceDiagnose(System.currentTimeMillis());
    }

    /**
     * 現在の時刻を計測終了とし、もし閾値を超えていたら警告情報を出力します。
     *
     * @param requestInfoBuilder 計測対象のリクエスト情報を組み立てて文字列に変換する機能
     */
    public void stopThenWarn(Supplier<String> requestInfoBuilder) {

        long elapsedMillsec = System.currentTimeMillis() - this.timeStart;
        // The comparison uses >=, so with the default of 3000 a task that takes exactly 3000 ms is
        // already reported.
        if (elapsedMillsec >= AsyncTaskPerformanceDiagnose.THRESHOLD_MILLISEC_TO_WARN) {
            // The supplier is called only inside this branch, so fast tasks never pay the cost of
            // building the request description.
            log.warn("\n" +
                     "SLOW ASYNC TASK: " + elapsedMillsec + " [ms]\n" + requestInfoBuilder.get());
        }

    }

}
