/*
 * Runs constraint checks for primitive values: the value's class is looked up in a shared cache
 * that, on first use, turns each constraint annotation found by PrimitiveValueConstraintService
 * into a validator instance paired with the annotation's element values. validate throws
 * PrimitiveValueConstraintException at the first failing check, while validateNoThrow only reports
 * whether all checks pass. Both check the unwrapped value pv.v(), not the wrapper.
 */
package nts.arc.validate;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import nts.arc.primitive.PrimitiveValue;
import nts.arc.primitive.PrimitiveValueConstraintException;
import nts.arc.primitive.constraint.ConstraintValidator;
import nts.arc.primitive.validator.PrimitiveValueValidator;
import nts.gul.reflection.ReflectionUtil;

/**
 * 基本型のバリデーションを実行する
 * （基本型の実装の一部を提供する）
 */
public final class PrimitiveValueValidationService {

	/**
	 * Shared by all callers; entries are never removed, so each class's annotations are read once.
	 */
	private static final ContextualizedValidatorCache cache = new ContextualizedValidatorCache();

	private PrimitiveValueValidationService() {
	}

	/**
	 * 基本型のバリデーションを行う
	 * @param pv バリデーション対象
	 * @throws PrimitiveValueConstraintException バリデーションエラーの時
	 */
	public static <V> void validate(PrimitiveValue<V> pv) {
		cache.get(pv.getClass()).validate(pv.v());
	}

	/**
	 * バリデーションのエラーの有無だけを返す
	 * @param pv バリデーション対象
	 * @return バリデーションが成功する（エラーが無い）ならtrue
	 */
	public static <V> boolean validateNoThrow(PrimitiveValue<V> pv) {
		return cache.get(pv.getClass()).validateNoThrow(pv.v());
	}
	
	/**
	 * クラスごとのValidatorList
	 */
	private static class ContextualizedValidatorCache {

		private final Map<Class<?>, ContextualizedValidatorList<?>> cache = new ConcurrentHashMap<>();

		public ContextualizedValidatorList<Object> get(Class<?> pvClass) {
			// computeIfAbsent builds the list once per class even under concurrent calls; the cast
			// to Object lets any raw value type be passed in.
			return (ContextualizedValidatorList<Object>) this.cache.computeIfAbsent(pvClass, ContextualizedValidatorList::create);
		}
	}

	/**
	 * Validatorのリスト
	 */
	private static class ContextualizedValidatorList<V> {

		/** Validatorのリスト */
		private final List<ContextualizedValidator<V>> validators;

		private ContextualizedValidatorList(List<ContextualizedValidator<V>> validators) {
			this.validators = validators;
		}

		/**
		 * 基本型のクラスからインスタンスを作る
		 */
		public static ContextualizedValidatorList<Object> create(Class<?> pvClass) {

			// One validator per constraint annotation, in the order the annotations were returned;
			// a class with none gets an empty list, which passes every value.
			List<ContextualizedValidator<Object>> list = PrimitiveValueConstraintService.getConstraintAnnotations(pvClass).stream()
					.map(a -> ContextualizedValidator.create(pvClass, a))
					.collect(Collectors.toList());

			return new ContextualizedValidatorList<>(list);
		}

		/**
		 * バリデーションを実行する
		 * @param rawValueToBeValidated バリデーション対象の値
		 */
		public void validate(V rawValueToBeValidated) {
			// Stops at the first validator that throws, so later constraints are not checked.
			this.validators.stream().forEach(v -> v.validate(rawValueToBeValidated));
		}

		/**
		 * バリデーションエラーが無いならtrue
		 * @param rawValueToBeValidated バリデーション対象の値
		 */
		public boolean validateNoThrow(V rawValueToBeValidated) {
			// allMatch stops at the first failure and is true for an empty list.
			return this.validators.stream().allMatch(v -> v.validateNoThrow(rawValueToBeValidated));
		}
	}

	/**
	 * Validator
	 */
	private static class ContextualizedValidator<V> {

		/** バリデーション判定を行うValidator */
		private final PrimitiveValueValidator<V> pvValidator;

		/** Validatorに渡す定義値 */
		private final Object constraintValue;

		/** バリデーション対象の基本型クラス */
		private final Class<?> pvClass;

		private ContextualizedValidator(Class<?> pvClass, PrimitiveValueValidator<V> pvValidator, Object constraintValue) {
			this.pvClass = pvClass;
			this.pvValidator = pvValidator;
			this.constraintValue = constraintValue;
		}

		/**
		 * バリデーションを行う
		 * @param rawValueToBeValidated バリデーション対象の値
		 * @throws PrimitiveValueConstraintException バリデーションエラーの時
		 */
		public void validate(V rawValueToBeValidated) {

			boolean isValid = this.validateNoThrow(rawValueToBeValidated);
			if (!isValid) {
				// The error carries the primitive class plus the validator's message id and
				// parameters.
				throw new PrimitiveValueConstraintException(
						this.pvClass,
						this.pvValidator.getErrorMessageId(),
						this.pvValidator.getValidateParams());
			}
		}

		/**
		 * バリデーションを成功するならtrueを返す
		 * @param rawValueToBeValidated バリデーション対象の値
		 * @return バリデーションを成功するならtrue
		 */
		public boolean validateNoThrow(V rawValueToBeValidated) {
			return pvValidator.validate(constraintValue, rawValueToBeValidated);
		}

		/**
		 * 基本型のクラスから生成メソッド
		 * @param pvClass バリデーション対象の基本型のクラス
		 * @param constraintAnnotation バリデーション定義
		 */
		public static <V> ContextualizedValidator<V> create(Class<?> pvClass, Annotation constraintAnnotation) {

			// アノテーションからバリデーションに必要な情報を抜き出す。
			Map<String, Object> constraintValue = Arrays.asList(constraintAnnotation.annotationType().getDeclaredMethods())
					.stream()
					.collect(Collectors.toMap(
							c -> c.getName(),
							c -> ReflectionUtil.invoke(
									constraintAnnotation.annotationType(),
									constraintAnnotation,
									c.getName())));

			// The constraint annotation type must carry @ConstraintValidator. Otherwise the annotation is null
			// and the next statement fails.
			ConstraintValidator validatorAnnotation = constraintAnnotation.annotationType().getDeclaredAnnotation(ConstraintValidator.class);

			// The constraint value handed to the validator is a map from each annotation element
			// name to its value, such as entries for min and max with IntegerRange; the validator
			// class named by @ConstraintValidator is instantiated anew for each class and
			// annotation.
			@SuppressWarnings("rawtypes")
			PrimitiveValueValidator<V> validator = (PrimitiveValueValidator) ReflectionUtil.newInstance(validatorAnnotation.value());

			return new ContextualizedValidator<V>(pvClass, validator, constraintValue);
		}
	}
}
