/*
 * Finds, by reflection, a constructor of a class and the field names of its parameters, then
 * builds instances from CSV records through it. A constructor whose parameters all carry
 * @FieldName is preferred. Failing that, it uses one whose parameter types match, in order, the
 * types of the @FieldName instance fields of the class and its superclasses. createInstance reads
 * one value per parameter and passes the values in parameter order.
 */
package nts.arc.testing.data.objectcsv.convert.toobject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.val;
import nts.arc.annotate.FieldName;
import nts.arc.testing.data.objectcsv.convert.FieldValue;
import nts.arc.testing.data.objectcsv.convert.ObjectCsvRecord;
import nts.gul.util.OptionalUtil;

/**
 * システムオブジェクトを生成するクラス
 *
 */
@Value
@AllArgsConstructor
public class ObjectConstructor<T> {

	/**
	 * コンストラクタ。<br>
	 * オブジェクト生成では引数定義の順番で値を設定する。
	 */
	private final Constructor<T> constructor;

	/** 引数定義 */
	private final List<ParamDefine> params;

	/**
	 * 指定クラスのコンストラクタ定義を取得するファクトリ。
	 * @param <R> 対象クラス
	 * @param targetClass 対象クラス
	 * @return コンストラクタ定義
	 */
	@SuppressWarnings("unchecked")
	public static <R> Optional<ObjectConstructor<R>> of(Class<R> targetClass){

		// The first declared constructor whose parameters are all annotated is chosen.
		// setAccessible lets a private one be invoked later. A constructor mixing annotated and
		// plain parameters makes of(ctor) throw, and that exception is wrapped here.
		for(Constructor<R> ctor : (Constructor<R>[]) targetClass.getDeclaredConstructors()) {
			try {
				ctor.setAccessible(true);
				Optional<ObjectConstructor<R>> opt = of(ctor);
				if(opt.isPresent()) return opt;
			}
			catch(Exception ex) {
				throw new RuntimeException(targetClass.getSimpleName() + "のコンストラクタ特定(@FieldName引数)に失敗しました。", ex);
			}
		}

		// Reached only when no constructor has annotated parameters.
		try {
			return findConstructorByFields(targetClass);
		}
		catch(Exception ex) {
			throw new RuntimeException(targetClass.getSimpleName() + "のコンストラクタ特定に失敗しました。", ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <R> Optional<ObjectConstructor<R>> findConstructorByFields(Class<R> targetClass){

		// インスタンスフィールド
		List<Field> instanceFields = getFields(targetClass).stream()
								.filter(f -> !Modifier.isStatic(f.getModifiers()))
								.collect(Collectors.toList());

		// フィールド型リスト
		List<Class<?>> fieldTypes = instanceFields.stream()
			.filter(f -> f.getAnnotation(FieldName.class) != null) // メンバクラスの外部クラス参照フィールドとかを除外したい
			.map(f -> f.getType())
			.collect(Collectors.toList());

		// Without annotated fields the type list is empty and would match a no-argument
		// constructor, so empty is returned instead.
		if (fieldTypes.isEmpty()) return Optional.empty();

		for(Constructor<R> ctor : (Constructor<R>[]) targetClass.getDeclaredConstructors()) {

			// コンストラクタ引数型が、フィールド型のリスト(順番を含めて)に一致しているか
			if(matchesParamTypes(ctor, fieldTypes)) {
				// 一致したら、インスタンスフィールドから引数定義を作る
				List<ParamDefine> params = instanceFields.stream()
						.filter(f -> f.getAnnotation(FieldName.class) != null)
						.map(f -> ParamDefine.of(f).orElseThrow(() -> new RuntimeException(f.getName() + "のParamDefineに失敗：" + targetClass.getSimpleName())))
						.collect(Collectors.toList());

				ctor.setAccessible(true);
				return Optional.of(new ObjectConstructor<R>(ctor, params));
			}
		}

		return Optional.empty();
	}

	/**
	 * 指定クラスのフィールドを再帰的に取得
	 * @param target
	 */
	private static List<Field> getFields(Class<?> target){
		List<Field> result = new ArrayList<>();
		// Fields of the class come before those of its superclasses, recursing until getSuperclass
		// returns null.
		result.addAll(Arrays.asList(target.getDeclaredFields()));
		Class<?> superClass = target.getSuperclass();
		if(superClass != null) {
			result.addAll(getFields(superClass));
		}
		return result;
	}

	/**
	 * コンストラクタの引数型が、指定されたクラスリストと一致するかの判定
	 * @param ctor
	 * @param fieldTypes
	 */
	private static boolean matchesParamTypes(Constructor<?> ctor, List<Class<?>> fieldTypes) {

		// 引数と照合
		List<Class<?>> paramTypes = Arrays.asList(ctor.getParameterTypes());

		// Types must be equal and in the same position, so an int field does not match an Integer
		// or supertype parameter.
		if (paramTypes.size() != fieldTypes.size()) return false;
		for(int i = 0; i < paramTypes.size(); i ++) {
			// フィールドの型と、引数の型が異なるなら不一致
			if (!paramTypes.get(i).equals(fieldTypes.get(i))) return false;
		}

		// 一致していたら
		return true;
	}

	/**
	 * コンストラクタに引数定義の情報をつける(@FieldName引数がなければ空)
	 * @param <R> 対象クラス
	 * @param ctor コンストラクタ
	 * @return コンストラクタ定義
	 */
	private static <R> Optional<ObjectConstructor<R>> of(Constructor<R> ctor){
		// 引数の@FieldNameアノテーションを解析
		List<Optional<ParamDefine>> paramsOpt = Arrays.asList(ctor.getParameters()).stream()
												.map(p -> ParamDefine.of(p))
												.collect(Collectors.toList());
		// A constructor with no annotated parameter is not a candidate; a partly annotated one
		// cannot be mapped, so it fails.
		if(paramsOpt.stream().noneMatch(o -> o.isPresent())) return Optional.empty();
		if(paramsOpt.stream().anyMatch(o -> !o.isPresent())) throw new RuntimeException("@FieldNameアノテーションが付いていない引数がある");

		// Optionalを外す
		List<ParamDefine> paramsFlat = paramsOpt.stream()
										.map(o -> o.get())
										.collect(Collectors.toList());

		return Optional.of(new ObjectConstructor<R>(ctor, paramsFlat));
	}

	/**
	 * インスタンスを生成する(なければ空)
	 * @param record
	 */
	public Optional<T> createInstance(ObjectCsvRecord record) {
		// With an empty context every column matches, so only a nested record can be skipped here
		// for having no column under its prefix.
		if(!record.existsAnyChildColumn()) return Optional.empty();

		// 引数の値が全て空ならインスタンスを生成しない
		val paramValues = this.params.stream()
						.map(p -> p.value(record))
						.collect(Collectors.toList());
		// If every parameter value is null, the record is treated as absent and no constructor is
		// called.
		if(paramValues.stream().allMatch(fv -> fv.getValue() == null))
			return Optional.empty();

		return Optional.of(createInstance(paramValues));
	}

	public List<T> createInstances(List<ObjectCsvRecord> records){
		// Records that yield empty are dropped, so the result can be shorter than the input.
		return records.stream().map(r -> createInstance(r)).flatMap(OptionalUtil::stream).collect(Collectors.toList());
	}

	private T createInstance(List<FieldValue> paramValues) {
		try {
			if(this.params.size() != paramValues.size()) throw new RuntimeException("引数の数が一致しない：" + this.params.toString() + " != " + paramValues);

			// コンストラクタの順番にあわせて、引数の値をならべる
			Object[] sorted = new Object[this.params.size()];
			// Slot i takes the value whose field name equals that of the i-th parameter
			// definition, so values arrive in constructor order; with duplicate names the first
			// match is used.
			for(int i = 0; i < this.params.size(); i ++) {
				// コンストラクタの何番目引数に対象か
				String targetFieldName = this.params.get(i).getFieldName();

				// 対象の引数値
				FieldValue param = paramValues.stream()
						.filter(p -> p.getFieldName().equals(targetFieldName))
						.findFirst()
						.orElseThrow(() -> new RuntimeException("コンストラクタ引数に対象フィールドが見つからない："  + targetFieldName));
				sorted[i] = param.getValue();
			}

			// インスタンス生成
			try {
				return this.constructor.newInstance(sorted);
			}
			catch(Exception ex) {
				// Wraps the reflective failure with the parameter types, definitions and actual
				// values to show which argument did not fit.
				throw new RuntimeException(
						"インスタンス生成に失敗\r\n"
						+ "コンストラクタの引数："  + Arrays.asList(this.constructor.getParameterTypes()) + "\r\n"
						+ "パラメータ定義："  + this.params + "\r\n"
						+ "実際のパラメータ："  + Arrays.asList(sorted), ex);
			}

		}
		catch(Throwable t) {
			throw t;
		}
	}

}
