package nts.arc.layer.dom.objecttype;

/**
 * DDDにおける集約
 */
public interface DomainAggregate extends DomainObject {
	
}
