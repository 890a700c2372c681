/*
 * Handler for one event type; handleEvent casts an untyped event to E without checking and returns
 * handle's AtomTask.
 */
package nts.arc.layer.dom.domainevent;

import nts.arc.task.tran.AtomTask;

public interface DomainEventSubscriber<E extends DomainEvent> {
	
	public Class<E> subscribedToEventType();
	
	public AtomTask handle(E event);
	
	public default AtomTask handleEvent(Object domainEvent) {
		return handle((E) domainEvent);
	}
	
}
