package nts.arc.layer.ws.preprocess;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Mapping of url pattern and Filter.<br>
 * Each applicable Filter for an url will be selected from this.
 */
public class RequestFilterMap {

	/** Original data. */
	private final List<RequestFilterMapping> mappings = new ArrayList<>();

	/**
	 * Add Mapping of url pattern and Filter.
	 * 
	 * @param mappings
	 */
	public void addAll(List<RequestFilterMapping> mappings) {
		// Mappings accumulate; calling this twice with the same list registers each filter twice.
		this.mappings.addAll(mappings);
	}

	/**
	 * Initialize contained Filters for framework.
	 * 
	 * @param filterConfig
	 * @throws ServletException
	 */
	public void initializeFilters(FilterConfig filterConfig) throws ServletException {
		for (RequestFilterMapping m : this.mappings) {
			// A filter listed in several mappings is initialized once for each mapping.
			m.getFilter().init(filterConfig);
		}
	}

	/**
	 * Destroy contained Filters for framework.
	 */
	public void destroyFilters() {
		for (RequestFilterMapping m : this.mappings) {
			m.getFilter().destroy();
		}
	}

	/**
	 * Select the applicable Filters for specified url.<br>
	 * A Mapping contains a pattern that should be matched to url.
	 * 
	 * @param url
	 * @return Collection of the Filters, in the order they were added.
	 */
	public List<Filter> getApplicableFilters(String url) {
		// Every matching mapping contributes its filter, so overlapping patterns can apply the
		// same filter more than once.
		return  this.mappings.stream()
				.filter(m -> m.matches(url))
				.map(m -> m.getFilter())
				.collect(Collectors.toList());
	}
}
