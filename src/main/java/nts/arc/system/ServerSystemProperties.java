/*
 * Reads server settings from JVM system properties under fixed keys. The flag methods treat only
 * "on", in any letter case, as enabled, so an unset or other value means off. The tenant server
 * list is split from one pipe-separated property, and the core thread count is read over JMX
 * through BeanInfoUtil.
 */
package nts.arc.system;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * サーバーレベルのシステム・プロパティ
 *
 */
public final class ServerSystemProperties {
	
	private static final String KEY_FILE_STORAGE_PATH = "nts.arc.system.filestorage.path";
	private static final String KEY_SYSTEM_RUN_MODE = "nts.arc.system.debugmode";
	private static final String KEY_EMBED_STOPWATCH = "nts.arc.diagnose.performance.embedstopwatch";
	private static final String KEY_LOG_REQUEST = "nts.arc.diagnose.performance.responsetime";
	private static final String KEY_TENANT_SERVER_IP = "nts.tenantlocator.servers";

	public static String fileStoragePath() {
		return get(KEY_FILE_STORAGE_PATH);
	}

	public static boolean isDebugMode() {
		return "on".equalsIgnoreCase(get(KEY_SYSTEM_RUN_MODE));
	}
	
	public static boolean isEnabledEmbedStopwatches() {
		return "on".equalsIgnoreCase(get(KEY_EMBED_STOPWATCH));
	}

	/**
	 * 1番目のオプションは"on"か"off"のENABLE/DISABLEフラグ。
	 * @return
	 */
	public static boolean isResponseTimeLogMode() {
		String logOptions = responseTimeLogOptions();
		if (logOptions == null) {
			return false;
		}
		// Only the first comma-separated token is the switch: "ON,500" gives true, "off,500" gives
		// false, and an unset property returns false above.
		return "on".equalsIgnoreCase(logOptions.split(",")[0]);
	}
	
	/**
	 * ロギング・リクエストのオプション
	 * @return
	 */
	public static String responseTimeLogOptions() {
		return get(KEY_LOG_REQUEST);
	}
	
	/**
	 * テナントのアドレス接続先のサーバーIP
	 * @return サーバーIP
	 */
	public static List<String> getTenantServerIP() {
		String ips = get(KEY_TENANT_SERVER_IP);
		if (ips == null) {
			// A missing property is a hard error here rather than an empty list.
			throw new RuntimeException("standalone.xmlに接続先が設定されていません。");
		}
		
		// The pipe is escaped because split takes a regex, so "a|b" gives the two entries "a" and
		// "b", copied into a new list.
		return Arrays.asList(ips.split("\\|")).stream().collect(Collectors.toList());
	}
	
	
	public static String get(String key) {
		return System.getProperty(key);
	}

	public static int getKibanCoreThreadSize() {
		
		// Casting the Object to int unboxes it, so the attribute must be an Integer or a
		// ClassCastException follows; lookup failures arrive as RuntimeException from
		// BeanInfoUtil.
		return (int) BeanInfoUtil.getAttribute(
				"jboss.as:subsystem=ee,managed-executor-service=kiban", 
				"core-threads");
	}
}
