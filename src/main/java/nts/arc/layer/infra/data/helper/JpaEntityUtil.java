/*
 * Reflection helpers over JPA entity classes. They locate the id field, collect @Column fields and
 * their values, and merge one entity collection into another in place. CommandProxy uses the first
 * three to build criteria conditions and set clauses.
 */
package nts.arc.layer.infra.data.helper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;

import nts.arc.layer.infra.data.entity.JpaEntity;
import nts.gul.reflection.FieldNameAndValue;
import nts.gul.reflection.ReflectionUtil;

public class JpaEntityUtil {
	
	public static Field getColumnOfPK(Class<?> jpaEntityClass) {
		return ReflectionUtil.getStreamOfFieldsAnnotated(jpaEntityClass, ReflectionUtil.Condition.ANY, Id.class, EmbeddedId.class).findFirst().get();
	}
	
	public static Set<FieldNameAndValue> getColumnNameAndValues(Object jpaEntity) {
		return ReflectionUtil.getStreamOfFieldsAnnotated(jpaEntity.getClass(), ReflectionUtil.Condition.ALL, Column.class).toNameAndValues(jpaEntity); 
	}
	
	public static Set<Field> getColumnsNotPK(Class<?> jpaEntityClass) {
		return ReflectionUtil.getStreamOfFieldsAnnotated(jpaEntityClass, ReflectionUtil.Condition.ALL, Column.class)
				.filter(f -> !f.isAnnotationPresent(EmbeddedId.class))
				.filter(f -> !f.isAnnotationPresent(Id.class)).collect(Collectors.toSet());
	}
	
	/**
	 * Reconciles oList with nList using equals. Old entries absent from nList are removed.
	 * Matching old entries are passed to update, and unmatched new entries are appended. For
	 * example, old {A,B} and new {B,C} yield A removed, update called on the old B, and C added.
	 */
	public static <T extends JpaEntity> void updateList(
			Collection<T> oList, Collection<T> nList, Consumer<T> update) {
		// drop old values that are no longer present in the new list
		oList.removeIf(oVal -> !nList.contains(oVal));
		nList.forEach(nVal -> {
			Optional<T> oValOpt = oList.stream().filter(oVal -> oVal.equals(nVal)).findFirst();
			if (oValOpt.isPresent()) {
				update.accept(oValOpt.get());
			}
			else {
				oList.add(nVal);
			}
		});
	}
}
