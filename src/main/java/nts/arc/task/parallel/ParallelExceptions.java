/*
 * Gathers the exceptions from a parallel run, each paired with the parameter that caused it.
 * FutureExceptionCollector records one Future per submitted parameter, and each Future yields that
 * task's exception or null. collect waits on the futures in the order they were added and keeps
 * only the non-null results, so an empty list means every task completed normally.
 */
package nts.arc.task.parallel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import lombok.Value;

@Value
public class ParallelExceptions<P> {
	
	private final List<Item<P>> items;
	
	public boolean noException() {
		return items.isEmpty();
	}
	
	public boolean exceptionExists() {
		return !items.isEmpty();
	}
	
	@Value
	public static class Item<P> {
		private final P parameter;
		private final Exception exception;
	}
	
	@Value
	public static class FutureExceptionCollector<P> {
		
		private final List<FutureItem<P>> futureItems = new ArrayList<>();
		
		public void add(P parameter, Future<Exception> exceptionFuture) {
			this.futureItems.add(new FutureItem<>(parameter, exceptionFuture));
		}
		
		public ParallelExceptions<P> collect() {
			try {
				List<Item<P>> results = new ArrayList<>();
				for(FutureItem<P> futureItem : this.futureItems) {
					// get blocks until that task is done, so collect returns only after every
					// recorded task has finished.
					Exception exception = futureItem.getException().get();
					
					if ( exception == null ) {
						continue;
					}
					
					results.add(new Item<>(futureItem.getParameter(), exception));
				}
				return new ParallelExceptions<>(results);
			} catch (Throwable e) {
				// An InterruptedException or ExecutionException from get is rethrown unwrapped.
				throw sneakyThrow(e);
			}
		}
		
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
		
		@Value
		public static class FutureItem<P> {
			private final P parameter;
			private final Future<Exception> exception;
		}
	}

}
