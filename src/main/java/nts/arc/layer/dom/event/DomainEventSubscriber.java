/*
 * Deprecated handler for one event type; handleEvent casts its argument to E without checking.
 */
package nts.arc.layer.dom.event;

@Deprecated
public interface DomainEventSubscriber<E extends DomainEvent> {
	
	public Class<E> subscribedToEventType();
	
	public void handle(E event);
	
	public default void handleEvent(Object domainEvent) {
		handle((E) domainEvent);
	}
}
