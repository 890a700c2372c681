/*
 * Times web API requests and groups them into ten-minute windows keyed by the URL path from
 * "webapi" on. collect is synchronized: it stamps a request's start, places the request in a
 * window, and adds it to the current window's map. When a request falls after the window's end, a
 * new map starts and the previous one goes to an async task that writes it through
 * PerformanceLogWriter. finish later sets end and duration on the same RequestTime, which the
 * window map still holds. The dayskeep option is read once from the server properties and passed
 * on for pruning old logs.
 */
package nts.arc.layer.app.log;

import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import nts.arc.layer.ws.preprocess.filters.RequestPerformanceCollector;
import nts.arc.system.ServerSystemProperties;
import nts.arc.task.AsyncTask;
import nts.arc.task.AsyncTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DefaultRequestPerformanceCollector implements RequestPerformanceCollector {

    private static final Logger log = LoggerFactory.getLogger(DefaultRequestPerformanceCollector.class);

    private static final String DAYS_KEEP = "dayskeep"; // property key
    /**
     * Holds at most one map between calls: a new map is added and, if another was there, the older
     * one is removed for writing. The last entry is the current window.
     */
    private List<ConcurrentMap<String, List<RequestTime>>> windows = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bounds of the current window; both stay null until the first tracked request sets them.
     */
    private LocalDateTime startDateTime;
    private LocalDateTime endDateTime;
    private String ipAddr = "";
    /**
     * Stays -1 until the log options are read; after that it is the parsed dayskeep value, or 10
     * when the options are unset or name no dayskeep.
     */
    private int daysKeep = -1;

    @Inject
    private AsyncTaskService taskService;

    /**
     * Synchronized: the window bounds and maps are shared by all request threads.
     */
    @Override
    public synchronized RequestTime collect(HttpServletRequest httpRequest, String pgId) {
        // Used only for the debug timing of collect itself; the request's start is read separately
        // below.
        long start = System.currentTimeMillis();
        // Requests whose URL has no "webapi" are not timed: null is returned and the filter then
        // skips finish.
        int webApiIndex = httpRequest.getRequestURL().indexOf("webapi");
        if (webApiIndex == -1) {
            return null;
        }
        ConcurrentMap<String, List<RequestTime>> requestMap = null;
        RequestTime time = new RequestTime(System.currentTimeMillis(), pgId);
        Instant reqTime = new Date(time.getStart()).toInstant();
        LocalDateTime localReqDate = LocalDateTime.from(reqTime.atZone(ZoneId.systemDefault()));
        LocalDateTime localStart;
        LocalDateTime localEnd;

        if (startDateTime == null) {
            // Rounds down to the ten-minute boundary: 14:37:25.5 gives 877 minutes, 877 % 10 = 7, so
            // the window is 14:30:25.5 less its seconds and their fraction, 14:30:00 to 14:40:00.
            int timeInMin = localReqDate.getHour() * 60 + localReqDate.getMinute();
            localStart = localReqDate.minusMinutes(timeInMin % 10).minusSeconds(localReqDate.getSecond()).withNano(0);
            localEnd = localStart.plusMinutes(10);
            startDateTime = localStart;
            endDateTime = startDateTime.plusMinutes(10);

            // Options are comma-separated key=value pairs, e.g. "dayskeep=30". Entries without
            // exactly one "=" are ignored and the key matches in any case. A non-numeric value
            // makes parseInt throw out of collect.
            String logOptions = ServerSystemProperties.responseTimeLogOptions();
            if (daysKeep == -1) {
                Stream.of(logOptions == null ? new String[0] : logOptions.split(",")).forEach(opt -> {
                    String[] kv = opt.split("=");
                    if (kv.length != 2) {
                        return;
                    }
                    if (DAYS_KEEP.equalsIgnoreCase(kv[0])) {
                        daysKeep = Integer.parseInt(kv[1]);
                    }
                });

                if (daysKeep == -1) {
                    daysKeep = 10;
                }
            }
        } else {
            localStart = startDateTime;
            localEnd = endDateTime;
        }

        // A request exactly at the end still joins the current window, since isAfter is strict.
        if (windows.isEmpty() || localReqDate.isAfter(localEnd)) {
            requestMap = new ConcurrentHashMap<>();
            windows.add(requestMap);

            if (windows.size() > 1) {
                // The removed map is the finished window, and localStart and localEnd still hold
                // its bounds. The task names its file after them, e.g.
                // <yyyyMMdd>_1430_1440_log.csv for 14:30 to 14:40.
                ConcurrentMap<String, List<RequestTime>> logInfo = windows.remove(0);
                // Read now: the request object is not to be used once the request has ended.
                String contextPath = httpRequest.getContextPath();
                AsyncTask task = AsyncTask.builder().build(() -> {
                    long asyncStart = System.currentTimeMillis();
                    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
                                                                       .withZone(ZoneId.systemDefault())
                                                                       .withLocale(Locale.JAPAN);
                    DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HHmm")
                                                                       .withZone(ZoneId.systemDefault())
                                                                       .withLocale(Locale.JAPAN);
                    String dateStr = dateFormatter.format(localStart);
                    String fileName = dateStr + "_" + timeFormatter.format(localStart) + "_"
                            + timeFormatter.format(localEnd) + "_log.csv";

                    try (PerformanceLogWriter writer = new PerformanceLogWriter(dateStr, fileName,
                                                                                contextPath, daysKeep)) {
                        // The host address is looked up on the first write and reused after that.
                        if (ipAddr == "") {
                            ipAddr = InetAddress.getLocalHost().getHostAddress();
                        }
                        writer.write(logInfo, localStart, ipAddr);
                    }
                    catch (Exception ex){
                        // Any failure opening or writing the file surfaces from the task as this
                        // RuntimeException.
                        throw new RuntimeException("PerformanceLogWriter errors occurred.");
                    }
                    log.debug("\nLOGGING TIME: " + (System.currentTimeMillis() - asyncStart) + " [ms]\n");
                });

                // The bounds move only if the finished window held entries. The new start comes
                // from this request's own time, so after a 25-minute quiet gap the bounds jump
                // straight to the window holding the request.
                if (!logInfo.isEmpty()) {
                    this.taskService.execute(task);
                    int timeInMin = localReqDate.getHour() * 60 + localReqDate.getMinute();
                    startDateTime = localReqDate.minusMinutes(timeInMin % 10).minusSeconds(localReqDate.getSecond()).withNano(0);
                    endDateTime = startDateTime.plusMinutes(10);
                }
            }
        } else {
            requestMap = windows.get(windows.size() - 1);
        }

        // A URL ending in /ctx/webapi/a/b gives the key "webapi/a/b".
        String path = httpRequest.getRequestURL().substring(webApiIndex);
        // One synchronized list per path per window, created on the first request for that path.
        List<RequestTime> timeList = requestMap.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));

        timeList.add(time);

        log.debug("\nCOLLECT() TIME: " + (System.currentTimeMillis() - start) + " [ms]\n");
        return time;
    }

    @Override
    public void finish(RequestTime requestTime) {
        // Duration is end minus start in milliseconds, e.g. start 1000 and end 1250 give 250; the
        // writer reads it when the window is written.
        requestTime.setEnd(System.currentTimeMillis());
        requestTime.setDuration(requestTime.getEnd() - requestTime.getStart());
    }
}
