/*
 * Domain events publish themselves through a DomainEventPublisher looked up from CDI, returning
 * the resulting AtomTask.
 */
package nts.arc.layer.dom.domainevent;

import javax.enterprise.inject.spi.CDI;

import nts.arc.task.tran.AtomTask;

public interface DomainEvent {
	
	DomainEventPublisher publisher = CDI.current().select(DomainEventPublisher.class).get();
	
	public default AtomTask publish() {
		return publisher.publish(this);
	}
}
