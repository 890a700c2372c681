package nts.arc.layer.dom.objecttype;

/**
 * DDDにおける値オブジェクト
 */

public interface DomainValue {
}
