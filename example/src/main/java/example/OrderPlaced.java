/*
 * A domain event holding an order name, with an application-scoped subscriber that adds each
 * handled order to a static list returned by ExampleResource.
 */
package example;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.context.ApplicationScoped;

import nts.arc.layer.dom.domainevent.DomainEvent;
import nts.arc.layer.dom.domainevent.DomainEventSubscriber;
import nts.arc.task.tran.AtomTask;

/**
 * A domain event of the example, and its subscriber.
 */
public class OrderPlaced implements DomainEvent {

	final String order;

	public OrderPlaced(String order) {
		this.order = order;
	}

	@ApplicationScoped
	public static class Notifier implements DomainEventSubscriber<OrderPlaced> {
		/**
		 * CopyOnWriteArrayList lets readers iterate while handlers add. Entries are never removed,
		 * so the list grows for the life of the class.
		 */
		static final List<String> NOTIFIED = new CopyOnWriteArrayList<>();

		@Override
		public Class<OrderPlaced> subscribedToEventType() {
			return OrderPlaced.class;
		}

		@Override
		public AtomTask handle(OrderPlaced event) {
			// The order is added only when the returned task is run, not when handle is called.
			return AtomTask.of(() -> NOTIFIED.add(event.order));
		}
	}
}
