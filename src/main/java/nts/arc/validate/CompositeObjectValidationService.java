/*
 * Walks every field of an object, inherited ones included, and calls validate on each member that
 * is Validatable, looking one level into Optional and Collection values.
 */
package nts.arc.validate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Optional;

import nts.gul.reflection.ReflectionUtil;

/**
 * 複合オブジェクトのバリデーションを実行する
 * （メンバのValidatableをすべて検証する）
 */
public final class CompositeObjectValidationService {

	private CompositeObjectValidationService() {
	}

	/**
	 * target のフィールド（継承分を含む）の Validatable を検証する
	 * Optional、Collection の中身も対象。target 自身の validate は呼ばない
	 * @param target 検証対象
	 */
	public static void validate(Validatable target) {
		for (Field field : ReflectionUtil.getAllFieldFromClass(target.getClass())) {
			// Static fields are skipped, since they are not part of this object's state.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value = ReflectionUtil.getFieldValue(field, target);
			if (value instanceof Optional) {
				((Optional<?>) value).ifPresent(v -> validateMember(target, v));
			} else if (value instanceof Collection) {
				((Collection<?>) value).forEach(v -> validateMember(target, v));
			} else {
				validateMember(target, value);
			}
		}
	}

	private static void validateMember(Validatable target, Object member) {
		// Null fields and non-Validatable values fall through; a field pointing back at target is
		// skipped so target is not validated through itself.
		if (member instanceof Validatable && member != target) {
			((Validatable) member).validate();
		}
	}
}
