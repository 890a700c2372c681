/*
 * A runtime-retained field annotation naming the string primitive type whose maximum length sets
 * how far a CHAR column value is padded.
 */
package nts.arc.layer.infra.data.query;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.PrimitiveValue;

/**
 * CHAR 型の列：値を指定した基本型の最大長（StringMaxLength）まで空白で埋めて扱う
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBCharPaddingAs {

	/**
	 * Must be a PrimitiveValue over String.
	 */
	Class<? extends PrimitiveValue<String>> value();
}
