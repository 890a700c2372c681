/*
 * Declares a parallel for-each that takes a control option, and builds that option. The two
 * default overloads turn either nothing or a Custom builder into a ControlOption and hand off to
 * the abstract three-argument forEach. ControlOption adds a random delay bound to the deadlock
 * rerun settings it inherits from DeadLock.ControlOption. createDefault takes the rerun values
 * from DeadLock's default and turns the delay off, and Custom starts from those same defaults,
 * with setters that return the builder so calls can be chained.
 */
package nts.arc.task.parallel;

import java.util.Collection;
import java.util.Random;
import java.util.function.Consumer;

import nts.arc.task.tran.DeadLock;

/**
 * Context is cloned and set to new thread.
 * 
 */
public interface ManagedParallelWithContext {


	default <T> void forEach(Collection<T> source, Consumer<T> action) {
		// With no option given, the deadlock defaults apply and there is no random delay.
		this.forEach(ControlOption.createDefault(), source, action);
	}
	
	
	default <T> void forEach(ControlOption.Custom controlOptionCustom, Collection<T> source, Consumer<T> action) {
		// The adapter reads the Custom fields each time a getter is called, so it sees whatever
		// values the builder holds at that moment.
		this.forEach(new ControlOption() {
			@Override
			public int maxRerunByDeadlock() {
				return controlOptionCustom.maxRerunByDeadlock;
			}

			@Override
			public int millisToWaitByReruns() {
				return controlOptionCustom.millisToWaitByReruns;
			}

			@Override
			public int millisRandomDelay() {
				return controlOptionCustom.millisRandomDelay;
			}
		}, source, action);
	}

	<T> void forEach(ControlOption controlOption, Collection<T> sources, Consumer<T> action);


	 /**
	 *  Control option of parallel.
	 *  
	 */
	public static interface ControlOption extends DeadLock.ControlOption {


		/**
		 * @see java.lang.Thread#sleep(long)
		 */
		int millisRandomDelay();


		default void delayRandom() {
			// Random.nextInt rejects a bound of zero or less, so a value of 0 or below skips the
			// sleep. For example, 100 gives a sleep of 0 to 99 ms.
			if(this.millisRandomDelay() > 0) {
				int waitMillis = new Random().nextInt(this.millisRandomDelay());
				try {
					Thread.sleep(waitMillis);
				} catch (Throwable e) {
					// Throws an InterruptedException from sleep unchanged, even though this method
					// declares no checked exceptions.
					throw sneakyThrow(e);
				}
			}
		}


		/**
		 *  Creates default control option.
		 *  @return the control option
		 */
		public static ControlOption createDefault() {
			DeadLock.ControlOption deadlockOption = DeadLock.ControlOption.createDefault();

			return new ControlOption() {
				@Override
				public int millisToWaitByReruns() {
					return deadlockOption.millisToWaitByReruns();
				}

				@Override
				public int maxRerunByDeadlock() {
					return deadlockOption.maxRerunByDeadlock();
				}

				@Override
				public int millisRandomDelay() {
					// A delay of 0 means delayRandom never sleeps.
					return 0;
				}
			};
		}


		static class Custom {
			int millisToWaitByReruns;
			int maxRerunByDeadlock;
			int millisRandomDelay;

			Custom() {
				// Copies the defaults so that any field the caller leaves unset keeps its default
				// value.
				ControlOption def = ControlOption.createDefault();
				this.millisToWaitByReruns = def.millisToWaitByReruns();
				this.maxRerunByDeadlock = def.maxRerunByDeadlock();
				this.millisRandomDelay = def.millisRandomDelay();
			}

			public Custom millisToWaitByReruns(int value) {
				this.millisToWaitByReruns = value;
				return this;
			}

			public Custom maxRerunByDeadlock(int value) {
				this.maxRerunByDeadlock = value;
				return this;
			}

			public Custom millisRandomDelay(int value) {
				this.millisRandomDelay = value;
				return this;
			}
		}


		/**
		 * Creates custom control option.
		 * @return the custom control
		 */
		public static Custom custom() {
			return new Custom();
		}

		@SuppressWarnings("unchecked")
		public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// The cast to T is erased at runtime, so any Throwable, checked or not, is thrown as
			// it is. The declared return type only lets callers write "throw sneakyThrow(e)".
			throw (T) thrown;
		}
	}

}
