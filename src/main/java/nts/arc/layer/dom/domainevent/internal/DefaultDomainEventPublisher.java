/*
 * Application-scoped publisher that collects every DomainEventSubscriber bean from CDI at startup
 * and indexes each under the event class it declares. publish looks up subscribers by the event's
 * exact runtime class and merges the AtomTasks they return into one with AtomTask.bundle.
 */
package nts.arc.layer.dom.domainevent.internal;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.TypeLiteral;

import nts.arc.layer.dom.domainevent.DomainEvent;
import nts.arc.layer.dom.domainevent.DomainEventPublisher;
import nts.arc.layer.dom.domainevent.DomainEventSubscriber;
import nts.arc.task.tran.AtomTask;
import nts.gul.collection.ListHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DefaultDomainEventPublisher implements DomainEventPublisher {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultDomainEventPublisher.class);

	/**
	 * Stays null until initialize runs, so publish depends on the PostConstruct step having
	 * completed.
	 */
	private ListHashMap<Class<?>, DomainEventSubscriber<? extends DomainEvent>> subscribersMap = null;

	@PostConstruct
	public void initialize() {
		log.info("[INIT START] DefaultDomainEventPublisher");
		
		this.subscribersMap = new ListHashMap<>();
		
		Instance<DomainEventSubscriber<?>> subscribers 
			= CDI.current().select(new TypeLiteral<DomainEventSubscriber<?>>(){});
		
		// Each subscriber is filed under the class returned by its subscribedToEventType.
		for (DomainEventSubscriber<?> subscriber : subscribers) {
			subscribersMap.addElement(subscriber.subscribedToEventType(), subscriber);
		}
		
		log.info("[INIT END] DefaultDomainEventPublisher");
	}
	
	@Override
	public AtomTask publish(DomainEvent domainEvent) {
		
		// Lookup uses the exact runtime class, so a subscriber registered for a supertype or
		// interface is not found for a subclass event.
		List<DomainEventSubscriber<? extends DomainEvent>> subscribers 
			= subscribersMap.get(domainEvent.getClass());
		
		// An event with no subscribers yields AtomTask.none() rather than null.
		if (subscribers == null) return AtomTask.none();
		
		// Subscriber tasks are gathered into a list in subscriber order, then AtomTask::bundle
		// merges that list into the single result.
		return subscribers.stream()
							.map(s -> s.handleEvent(domainEvent))
							.collect(Collectors.collectingAndThen(Collectors.toList(), AtomTask::bundle));
	}

}
