/*
 * Deprecated event base that publishes itself through a cached DomainEventBus singleton.
 */
package nts.arc.layer.dom.event;

import nts.arc.bean.SingletonBeansSoftCache;

@Deprecated
public abstract class DomainEvent {

	public void toBePublished() {
		SingletonBeansSoftCache.get(DomainEventBus.class).publish(this);
	}
}
