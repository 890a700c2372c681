/*
 * Interface form of the domain object base; entities and aggregates inherit a default validate()
 * that delegates to CompositeObjectValidationService.
 */
package nts.arc.layer.dom.objecttype;

import nts.arc.validate.CompositeObjectValidationService;
import nts.arc.validate.Validatable;

/**
 * DDDのエンティティ/集約の基底となる振る舞いをサポートします.
 */
public interface DomainObject extends Validatable {
	
	/**
	 * {@link CompositeObjectValidationService} を利用して
	 * 自身の不変条件のチェックを行います.
	 */
	@Override
	public default void validate() {
		CompositeObjectValidationService.validate(this);
	}
}
