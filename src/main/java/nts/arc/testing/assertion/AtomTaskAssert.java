/*
 * Checks that an AtomTask defers its side effects. It builds the task, uses JMockit to verify that
 * no recorded call has happened yet, runs the task, and then verifies that each call happened
 * exactly once.
 */
package nts.arc.testing.assertion;

import java.util.function.Consumer;
import java.util.function.Supplier;

import mockit.Verifications;

import nts.arc.task.tran.AtomTask;

public class AtomTaskAssert {

	@SafeVarargs
	public static void atomTask(Supplier<AtomTask> testCode, Consumer<AnySupplier> ...requires) {
		
		AtomTask atomTask = testCode.get();

		for (Consumer<AnySupplier> require : requires) {
			// Each consumer records one mocked call inside the verification block, and times = 0
			// shows that building the task alone did not make that call.
			new Verifications() {{ require.accept(new AnySupplier(any)); times = 0; }};
		}
		
		atomTask.run();
		
		for (Consumer<AnySupplier> require : requires) {
			new Verifications() {{ require.accept(new AnySupplier(any)); times = 1; }};
		}
	}
	
	public static class AnySupplier {
		
		private final Object any;
		
		public AnySupplier(Object any) {
			this.any = any;
		}
		
		@SuppressWarnings("unchecked")
		public <T> T get() {
			// The unchecked cast lets the JMockit any matcher be passed as an argument of whatever
			// type the mocked method expects.
			return (T) any;
		}
	}
}
