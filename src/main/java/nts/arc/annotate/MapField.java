package nts.arc.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mapに対するアノテーション
 * 
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface MapField {
	
	/**
	 * キーの型を指定
	 */
	Class<?> key();
	
	/**
	 * 値の型を指定
	 */
	Class<?> value();
}
