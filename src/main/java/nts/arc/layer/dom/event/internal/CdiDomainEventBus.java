/*
 * Application-scoped bus for the deprecated event model. initialize gathers every
 * DomainEventSubscriber bean of this package from CDI and files it under its declared event class.
 * publish then calls, in turn, each subscriber registered for the event's runtime class.
 */
package nts.arc.layer.dom.event.internal;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.TypeLiteral;

import nts.arc.layer.dom.event.DomainEvent;
import nts.arc.layer.dom.event.DomainEventBus;
import nts.arc.layer.dom.event.DomainEventSubscriber;
import nts.gul.collection.ListHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class CdiDomainEventBus implements DomainEventBus {
	
	private static final Logger log = LoggerFactory.getLogger(CdiDomainEventBus.class);

	/**
	 * Stays null until initialize has run, so publish depends on the PostConstruct step.
	 */
	private ListHashMap<Class<?>, DomainEventSubscriber<?>> subscribersMap = null;

	@PostConstruct
	public void initialize() {
		log.info("[INIT START] nts.arc.layer.dom.event.internal.CdiDomainEventBus");
		
		this.subscribersMap = new ListHashMap<>();
		
		Instance<DomainEventSubscriber<?>> subscribers 
			= CDI.current().select(new TypeLiteral<DomainEventSubscriber<?>>(){});
		
		for (DomainEventSubscriber<?> subscriber : subscribers) {
			subscribersMap.addElement(subscriber.subscribedToEventType(), subscriber);
		}
		
		log.info("[INIT END] nts.arc.layer.dom.event.internal.CdiDomainEventBus");
	}
	
	@Override
	public void publish(DomainEvent domainEvent) {
		
		// Matching is on the exact runtime class, so a subscriber for a superclass is not called.
		List<DomainEventSubscriber<?>> subscribers 
			= subscribersMap.get(domainEvent.getClass());
		
		// An event with no registered subscribers is dropped without any effect.
		if (subscribers == null) return;
		
		// Handlers run directly in list order; an exception from one stops the rest and propagates
		// to the caller.
		subscribers.forEach(s -> s.handleEvent(domainEvent));
	}

}
