package nts.arc.layer.dom.objecttype;

/**
 * DDDにおけるエンティティ
 */
public interface DomainEntity extends  DomainObject {
	
}
