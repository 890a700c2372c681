/*
 * Reduces a request URL to the part from its first webapi onward, e.g. /app/webapi/a/b gives
 * webapi/a/b; URLs without it are kept whole.
 */
package nts.arc.diagnose.performance.responsetime.aggregate;

import lombok.Value;

@Value
public class RequestTarget {
	
	public static RequestTarget of(String requestUrl) {
		
		int webApiIndex = requestUrl.indexOf("webapi");
		if (webApiIndex == -1) {
			return new RequestTarget(requestUrl);
		}
		
		return new RequestTarget(requestUrl.substring(webApiIndex));
	}
	
	private final String webApi;
}
