/*
 * Contract for turning a domain event into an AtomTask.
 */
package nts.arc.layer.dom.domainevent;

import nts.arc.task.tran.AtomTask;

public interface DomainEventPublisher {
	
	/**
	 * 指定したドメインイベントを発行する
	 */
	public AtomTask publish(DomainEvent domainEvent);
}
