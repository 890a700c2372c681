package nts.gul.error;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): looks through a cause chain.
 */
public class ThrowableAnalyzer {

	private final Throwable throwable;

	public ThrowableAnalyzer(Throwable throwable) {
		this.throwable = throwable;
	}

	/**
	 * The first throwable of the chain (itself included) that is an instance of any of the classes.
	 */
	@SafeVarargs
	public final Optional<Throwable> findByClass(Class<? extends Throwable>... classes) {
		return ExceptionUtils.getThrowableList(this.throwable).stream()
				.filter(t -> Arrays.stream(classes).anyMatch(c -> c.isInstance(t)))
				.findFirst();
	}

	/** the last cause of the chain (itself when it has no cause) */
	public Throwable root() {
		Throwable root = ExceptionUtils.getRootCause(this.throwable);
		return root != null ? root : this.throwable;
	}
}
