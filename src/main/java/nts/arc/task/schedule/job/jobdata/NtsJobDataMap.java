/*
 * Wraps a Quartz JobDataMap that holds job parameters of a few boxed types and strings, prefixed
 * user data, and clones of the session and request scoped contexts. Every method and the inner
 * ScopedContexts view work on that one backing map, and toMap and restore carry it through a plain
 * HashMap and back.
 */
package nts.arc.task.schedule.job.jobdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import nts.arc.scoped.ScopedContext;
import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.session.SessionContextProvider;

import org.quartz.JobDataMap;

public class NtsJobDataMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String SESSION = "NtsJobDataMap.SESSION";
	private static final String REQUEST = "NtsJobDataMap.REQUEST";
	private static final String USER_DATA_PREFIX = "NtsJobDataMap.USER_DATA@";

	private final JobDataMap source = new JobDataMap();

	/**
	 * Puts each entry as it stands, so the prefixed user data and context entries saved by toMap
	 * come back intact.
	 */
	public static NtsJobDataMap restore(Map<String, Object> map) {
		NtsJobDataMap ntsJobDataMap = new NtsJobDataMap();
		ntsJobDataMap.putAll(map);
		return ntsJobDataMap;
	}

	public void put(String key, Integer value) {
		putObj(key, value);
	}

	public void put(String key, Long value) {
		putObj(key, value);
	}

	public void put(String key, Boolean value) {
		putObj(key, value);
	}

	public void put(String key, Double value) {
		putObj(key, value);
	}

	public void put(String key, Float value) {
		putObj(key, value);
	}

	public void put(String key, String value) {
		putObj(key, value);
	}

	private void putAll(Map<String, Object> map) {
		map.forEach((k, v) -> putObj(k, v));
	}

	private void putObj(String key, Object value) {
		source.put(key, value);
	}

	public Object get(String key) {
		return source.get(key);
	}

	public Optional<String> getString(String key) {
		return Optional.ofNullable(source.getString(key));
	}

	public void putUserData(ScheduledJobUserData userData) {
		// Stores each entry under USER_DATA_PREFIX plus its key, and getUserData strips the prefix
		// again.
		userData.forEach((key, value) -> putObj(USER_DATA_PREFIX + key, value));
	}

	public ScheduledJobUserData getUserData() {
		ScheduledJobUserData map = new ScheduledJobUserData();
		// Keeps only keys that begin with the prefix: NtsJobDataMap.USER_DATA@count comes back as
		// count, while the SESSION, REQUEST and plain keys are skipped.
		source.entrySet().stream()
				.filter(es -> (es.getKey().indexOf(USER_DATA_PREFIX) == 0))
				.forEach(es -> {
					String key = es.getKey().substring(USER_DATA_PREFIX.length());
					map.put(key, es.getValue());
				});
		return map;
	}

	public void copyTo(JobDataMap target) {
		source.forEach((k, v) -> target.put(k, v));
	}

	public Map<String, Object> toMap() {
		return new HashMap<>(source);
	}

	/**
	 * Returns the backing map itself, so changes made through it show up in this object.
	 */
	public JobDataMap toQuartz() {
		return source;
	}

	public void putCurrentScopedContexts() {
		scopedContexts().setSession(SessionContextProvider.get());
		scopedContexts().setRequest(RequestContextProvider.get());
	}

	public ScopedContexts scopedContexts() {
		return new ScopedContexts();
	}

	/**
	 * Holds no state of its own and reads and writes the SESSION and REQUEST keys of the enclosing
	 * map. It stores the result of clone() rather than the passed context, and a getter returns
	 * null when nothing was set.
	 */
	public class ScopedContexts {

		public void setSession(ScopedContext context) {
			source.put(SESSION, context.clone());
		}

		public ScopedContext getSession() {
			return (ScopedContext) source.get(SESSION);
		}

		public void setRequest(ScopedContext context) {
			source.put(REQUEST, context.clone());
		}

		public ScopedContext getRequest() {
			return (ScopedContext) source.get(REQUEST);
		}

	}

	@Override
	public String toString() {
		return "Entries are ...\n" + source.entrySet().stream()
				.map(es -> es.getKey() + " : " + String.valueOf(es.getValue()))
				.collect(Collectors.joining("\n"));
	}

}
