/*
 * Carries the server IP address and a web app name taken from the servlet context path with every
 * slash removed, e.g. /app becomes app.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

public class LoggerContext {

	private final String localIpAddress;
	
	private final String webAppName;
	
	public LoggerContext(String localIpAddress, String servletContextPath) {
		this.localIpAddress = localIpAddress;
		this.webAppName = servletContextPath.replaceAll("/", "");

	}
	
	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public String getWebAppName() {
		return webAppName;
	}

}
