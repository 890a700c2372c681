/*
 * Stands in for server resources in tests. Executor is a fixed-size pool that records what
 * submitted tasks threw and, for a task carrying a ManagedTaskListener, calls the listener's
 * submitted, starting and done callbacks around the run. Jndi serves each name from the shared
 * JNDI map once useJndi has made it the initial-context factory, and registerKiban puts a
 * core-threads attribute on the platform MBean server.
 */
package nts.arc;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.concurrent.ManagedTask;
import javax.enterprise.concurrent.ManagedTaskListener;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/**
 * What the server gives the library, in plain form for tests: a managed executor that calls the
 * task listener as a container does, a JNDI name space, the "kiban" executor's core-threads.
 */
public final class ServerForTest {

	/** bound JNDI names */
	public static final Map<String, Object> JNDI = new ConcurrentHashMap<>();

	public static class Executor extends ThreadPoolExecutor implements ManagedExecutorService {

		/** what submitted tasks threw (a container logs them) */
		public final List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());

		public Executor(int threads) {
			// Core and maximum are both threads and the queue is unbounded, so the pool stays at
			// that many workers and extra tasks wait.
			super(threads, threads, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			// Tasks from submit arrive as FutureTasks that catch their own exceptions, so t is
			// null here and the error is read back through get.
			if (t == null && r instanceof Future && ((Future<?>) r).isDone()) {
				try {
					((Future<?>) r).get();
				} catch (ExecutionException ex) {
					failures.add(ex.getCause());
				} catch (InterruptedException | CancellationException ex) {
					failures.add(ex);
				}
			}
		}

		@Override
		public void execute(Runnable command) {
			// Only a ManagedTask handed straight to execute takes the listener path; submit wraps
			// tasks in a FutureTask, which is not a ManagedTask.
			ManagedTaskListener listener = command instanceof ManagedTask
					? ((ManagedTask) command).getManagedTaskListener() : null;
			if (listener == null) {
				super.execute(command);
				return;
			}
			// This FutureTask serves only as the Future passed to the listener callbacks; the
			// command itself runs directly below.
			FutureTask<Void> future = new FutureTask<>(command, null);
			listener.taskSubmitted(future, this, command);
			super.execute(() -> {
				listener.taskStarting(future, this, command);
				Throwable error = null;
				try {
					command.run();
				} catch (Throwable ex) {
					// Caught so that taskDone receives the error and the worker thread keeps
					// going; errors on this path reach the listener, not the failures list.
					error = ex;
				}
				listener.taskDone(future, this, command, error);
			});
		}
	}

	/** java.naming.factory.initial for tests */
	public static class Jndi implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
					(p, m, args) -> {
						if (m.getName().equals("close")) {
							return null;
						}
						// Every method except close is treated as a lookup of its first argument's
						// string form.
						Object found = JNDI.get(String.valueOf(args[0]));
						if (found == null) {
							// An unbound name fails with NameNotFoundException, as a real naming
							// context reports it.
							throw new NameNotFoundException(String.valueOf(args[0]));
						}
						return found;
					});
		}
	}

	public static void useJndi() {
		// Must run before an InitialContext is created, since the factory is read from this
		// property at creation.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
	}

	/** the "kiban" managed executor's core-threads, as WildFly shows it over JMX */
	public static void registerKiban(int coreThreads) throws Exception {
		ObjectName name = new ObjectName("jboss.as:subsystem=ee,managed-executor-service=kiban");
		// A second call keeps the first registration and its coreThreads value instead of failing
		// on a duplicate name.
		if (ManagementFactory.getPlatformMBeanServer().isRegistered(name)) {
			return;
		}
		ManagementFactory.getPlatformMBeanServer().registerMBean(new DynamicMBean() {
			public Object getAttribute(String attribute) {
				try {
					Thread.sleep(20); // a remote management call takes its time
				} catch (InterruptedException ex) {
					// Restores the interrupt flag so callers can still see it.
					Thread.currentThread().interrupt();
				}
				return coreThreads;
			}
			public void setAttribute(Attribute attribute) { }
			public AttributeList getAttributes(String[] attributes) { return new AttributeList(); }
			public AttributeList setAttributes(AttributeList attributes) { return attributes; }
			public Object invoke(String actionName, Object[] params, String[] signature) { return null; }
			public MBeanInfo getMBeanInfo() { return new MBeanInfo(getClass().getName(), "kiban", null, null, null, null); }
		}, name);
	}
}
