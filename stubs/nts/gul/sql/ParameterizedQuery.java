package nts.gul.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Stand-in for the maker's nts.gul library (not published): SQL with named parameters
 * written "@name". build() turns each into "?" ("?,?,..." for a list) and lists the values in
 * placeholder order; after adHock() the values are written into the SQL instead.
 * A name that has no parameter set stays as written.
 */
public class ParameterizedQuery<P extends ParameterizedQuery.ParameterType> {

	private static final Pattern NAME = Pattern.compile("@([A-Za-z_][A-Za-z0-9_]*)");

	/** the SQL as given */
	private final String sql;

	/** key: name without "@" */
	private final Map<String, Parameter<P>> parameters = new LinkedHashMap<>();

	private boolean adHock = false;

	public ParameterizedQuery(String sql) {
		this.sql = sql;
	}

	/**
	 * @param value a value, or a List of values (one placeholder each)
	 */
	public void setParameter(String name, Object value, P parameterType) {
		this.parameters.put(name, new Parameter<>(value, parameterType));
	}

	/** Values are written into the SQL by their type's toAdHockValue. */
	public void adHock() {
		this.adHock = true;
	}

	public Built<P> build() {
		List<Parameter<P>> ordered = new ArrayList<>();
		StringBuffer built = new StringBuffer();
		Matcher matcher = NAME.matcher(this.sql);
		while (matcher.find()) {
			Parameter<P> parameter = this.parameters.get(matcher.group(1));
			if (parameter == null) {
				continue;
			}
			List<Parameter<P>> values = parameter.values();
			String replacement = values.stream()
					.map(v -> this.adHock ? v.adHockValue() : "?")
					.collect(Collectors.joining(","));
			matcher.appendReplacement(built, Matcher.quoteReplacement(replacement));
			if (!this.adHock) {
				ordered.addAll(values);
			}
		}
		matcher.appendTail(built);
		return new Built<>(built.toString(), ordered);
	}

	/** how a type's value is written into SQL */
	public interface ParameterType {
		String toAdHockValue(Object value);
	}

	@Getter
	public static class Parameter<P extends ParameterType> {

		private final Object value;

		private final P parameterType;

		Parameter(Object value, P parameterType) {
			this.value = value;
			this.parameterType = parameterType;
		}

		private List<Parameter<P>> values() {
			if (!(this.value instanceof List)) {
				return Collections.singletonList(this);
			}
			return ((List<?>) this.value).stream()
					.map(v -> new Parameter<>(v, this.parameterType))
					.collect(Collectors.toList());
		}

		private String adHockValue() {
			return this.value == null ? "NULL" : this.parameterType.toAdHockValue(this.value);
		}
	}

	@Getter
	public static class Built<P extends ParameterType> {

		private final String sql;

		private final List<Parameter<P>> parameters;

		Built(String sql, List<Parameter<P>> parameters) {
			this.sql = sql;
			this.parameters = parameters;
		}
	}
}
