/*
 * Abstract base for domain objects; validate() passes the whole object to
 * CompositeObjectValidationService.
 */
package nts.arc.layer.dom;

import nts.arc.validate.CompositeObjectValidationService;
import nts.arc.validate.Validatable;

/**
 * DDDにおけるオブジェクトのベースとなる型
 */
public abstract class DomainObject implements Validatable {
	
	@Override
	public void validate() {
		CompositeObjectValidationService.validate(this);
	}
}
