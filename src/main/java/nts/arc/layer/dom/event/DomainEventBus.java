/*
 * Contract for delivering an event of this package to its handlers.
 */
package nts.arc.layer.dom.event;

public interface DomainEventBus {
	
	public void publish(DomainEvent domainEvent);
}
