/*
 * Checks domain-event delivery through a CDI container that holds two subscribers of a new-style
 * event and one subscriber of a deprecated-style event, plus validation of domain objects that
 * hold dates. The new publisher returns an AtomTask, and subscribers act only when that task runs.
 * The deprecated bus runs its subscriber at once. All subscribers record into the shared static
 * handled list, which each event test clears before publishing.
 */
package nts.arc.layer.dom;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.layer.dom.domainevent.DomainEvent;
import nts.arc.layer.dom.domainevent.DomainEventSubscriber;
import nts.arc.layer.dom.domainevent.internal.DefaultDomainEventPublisher;
import nts.arc.layer.dom.event.internal.CdiDomainEventBus;
import nts.arc.layer.dom.objecttype.DomainAggregate;
import nts.arc.task.tran.AtomTask;
import nts.arc.time.GeneralDate;

public class DomainEventTest {

	/**
	 * A plain ArrayList written by every subscriber, so its contents show which handlers have
	 * actually run.
	 */
	static final List<String> handled = new ArrayList<>();

	public static class Placed implements DomainEvent {
		final String order;
		Placed(String order) { this.order = order; }
	}

	/**
	 * Both subscribers return an AtomTask that appends to handled; the append happens only when
	 * the task is run, not when handle is called.
	 */
	@ApplicationScoped
	public static class Mailer implements DomainEventSubscriber<Placed> {
		public Class<Placed> subscribedToEventType() { return Placed.class; }
		public AtomTask handle(Placed event) { return AtomTask.of(() -> handled.add("mail " + event.order)); }
	}

	@ApplicationScoped
	public static class Stock implements DomainEventSubscriber<Placed> {
		public Class<Placed> subscribedToEventType() { return Placed.class; }
		public AtomTask handle(Placed event) { return AtomTask.of(() -> handled.add("stock " + event.order)); }
	}

	@SuppressWarnings("deprecation")
	public static class Cancelled extends nts.arc.layer.dom.event.DomainEvent {
	}

	/**
	 * The deprecated subscriber's handle returns void and records directly, so delivery and effect
	 * happen together.
	 */
	@SuppressWarnings("deprecation")
	@ApplicationScoped
	public static class OldSubscriber implements nts.arc.layer.dom.event.DomainEventSubscriber<Cancelled> {
		public Class<Cancelled> subscribedToEventType() { return Cancelled.class; }
		public void handle(Cancelled event) { handled.add("cancelled"); }
	}

	/**
	 * Order holds a date directly and Customer holds a List of dates; validate is expected to
	 * reject a year-1000 date in either shape.
	 */
	static class Order extends DomainObject {
		GeneralDate date;
		Order(GeneralDate date) { this.date = date; }
	}

	static class Customer implements DomainAggregate {
		List<GeneralDate> visits;
		Customer(GeneralDate... visits) { this.visits = Arrays.asList(visits); }
	}

	@BeforeClass
	public static void cdi() {
		// Only these classes are beans, so each publishing path finds exactly the listed
		// subscribers.
		WeldForTest.start(DefaultDomainEventPublisher.class, Mailer.class, Stock.class, CdiDomainEventBus.class, OldSubscriber.class);
	}

	@Test
	public void publishedEventRunsSubscribersWhenTheTaskRuns() {
		handled.clear();
		AtomTask task = new Placed("#1").publish();
		// Publishing alone must not have run any subscriber.
		assertThat(handled).isEmpty();
		task.run();
		// The two subscribers run in no fixed order, hence the any-order check.
		assertThat(handled).containsExactlyInAnyOrder("mail #1", "stock #1");
	}

	@Test
	@SuppressWarnings("deprecation")
	public void oldBusRunsSubscribersAtOnce() {
		handled.clear();
		new Cancelled().toBePublished();
		assertThat(handled).containsExactly("cancelled");
	}

	@Test
	public void domainObjectsValidateTheirMembers() {
		// A year-2000 date passes, while a year-1000 date fails with the message Invalid date,
		// whether it is held directly or inside a List.
		new Order(GeneralDate.ymd(2000, 1, 1)).validate();
		assertThatThrownBy(() -> new Order(GeneralDate.ymd(1000, 1, 1)).validate()).hasMessage("Invalid date");
		new Customer(GeneralDate.ymd(2000, 1, 1)).validate();
		assertThatThrownBy(() -> new Customer(GeneralDate.ymd(1000, 1, 1)).validate()).hasMessage("Invalid date");
	}
}
