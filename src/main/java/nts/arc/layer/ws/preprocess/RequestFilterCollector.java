package nts.arc.layer.ws.preprocess;

import java.util.List;

/**
 * Interface of object to collect the framework Filters.
 * Those framework Filters should implement this interface and the add to servlet environment. 
 */
public interface RequestFilterCollector {

	/**
	 * Collect the Mappings between request url patterns and framework Filters.
	 * @return list of Mapping of URL pattern and Filter
	 */
	List<RequestFilterMapping> collect();
}
