package nts.arc.layer.ws.preprocess;

import java.util.regex.Pattern;

import javax.servlet.Filter;

import lombok.Getter;

/**
 * Object containing Filter and Pattern of request url.
 */
public class RequestFilterMapping {

	/** Pattern of Filter. */
	private final Pattern urlPattern;

	/** Main NtsFilter instance. */
	@Getter
	private final Filter filter;

	/**
	 * Constructor.
	 * 
	 * @param urlPattern
	 * @param filter
	 */
	private RequestFilterMapping(Pattern urlPattern, Filter filter) {
		this.urlPattern = urlPattern;
		this.filter = filter;
	}

	/**
	 * Make an instance from specified urlPattern and Filter.
	 * 
	 * @param urlPattern
	 * @param filter
	 * @return
	 */
	public static RequestFilterMapping map(String urlPattern, Filter filter) {
		// An invalid pattern throws PatternSyntaxException when the mapping is created.
		return new RequestFilterMapping(Pattern.compile(urlPattern), filter);
	}

	/**
	 * Return whether the specified url matches to this Filter.
	 * 
	 * @param url
	 * @return
	 */
	public boolean matches(String url) {
		// The whole URL must match the pattern, not just a part of it, so patterns usually need
		// leading and trailing wildcards.
		return this.urlPattern.matcher(url).matches();
	}
}
