/*
 * Walks the same type graph as the field-annotation check, starting from the parameters of a named
 * method, and writes a CSV with one class name per line for each walked class that has no usable
 * all-argument constructor. A class passes when one constructor has FieldName on every parameter,
 * when it carries an annotation whose text mentions AllArgsConstructor, or when a constructor's
 * parameter types equal its instance field types in order, superclass fields included. A static
 * visited list, cleared by run, limits each class to one check.
 */
package nts.arc.testing.data.detector.constructor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nts.arc.annotate.FieldName;
import nts.arc.error.BusinessException;
import nts.arc.layer.dom.AggregateRoot;
import nts.arc.layer.dom.DomainObject;
import nts.arc.primitive.PrimitiveValueBase;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;
import nts.arc.time.calendar.period.GeneralPeriod;
import nts.gul.reflection.ClassReflection;
import nts.gul.util.value.Finally;

import org.eclipse.persistence.internal.xr.ValueObject;

public class CheckConstructorForObjectCsv {

	/**
	 * All declared overloads with this name are walked; clearing the static visited list first
	 * means classes seen in a previous call are checked again.
	 */
	public static void run(Class<?> targetClass, String methodName, String exportPath, String exportFileName) {
		List<String> result = new ArrayList<>();
		processedFQNs.clear();

		for (Method method : targetClass.getDeclaredMethods()) {
			if (!method.getName().equals(methodName))
				continue;

			result.addAll(checkAnnotation(method.getParameters()));
		}

		writer(result, exportPath, exportFileName);
	}

	private static void writer(List<String> results, String csvExportPath, String exportFileName) {
		try {

			// Rows are bare class names with no header; an empty result still creates or truncates
			// the file.
			BufferedWriter csvWriter = new BufferedWriter(new FileWriter(Paths.get(csvExportPath, exportFileName + ".csv").toFile()));

			results.forEach(e -> {
				try {
					csvWriter.write(e);
					csvWriter.newLine();
				} catch (IOException e1) {
					throw new UncheckedIOException(e1);
				}
			});

			csvWriter.close();

		} catch (Exception e) {
			throw new RuntimeException("CSVを出力できませんでした。", e);
		}
	}

	/**
	 * Same dispatch as the field check: plain names are walked as classes, Optional, List, Finally
	 * and Map types are unwrapped, and any other generic type stops the run.
	 */
	private static List<String> checkAnnotation(Parameter[] parameters) {
		List<String> result = new ArrayList<>();

		for (Parameter param : parameters) {
			String typeName = param.getParameterizedType().getTypeName();

			if (!(typeName.contains("<") && typeName.contains(">"))) {
				// 単相ジェネリック以外のクラスの場合後述の深堀を行う
				result.addAll(getAnnotationClass(param.getType()));
			} else if (typeName.contains(".Optional") || typeName.contains(".List") || typeName.contains(".Finally")) {
				// Optional、List、Finallyのクラス完全名が含まれる場合サブクラスを深堀
				result.addAll(subStringSingleNestFqn(typeName));
			} else if (typeName.contains(".Map")) {
				// Mapのクラス完全名が含まれる場合サブクラスを深堀
				result.addAll(subStringMapFqn(typeName));
			} else {
				throw new RuntimeException("予期しないTypeNameです。:" + typeName);
			}

		}

		return result;
	}

	/**
	 * Visited list, cleared at the start of each run; it stops cycles and lists each class once.
	 */
	private static List<String> processedFQNs = new ArrayList<>();

	/**
	 * A class's own name goes into the result before anything found through its fields or
	 * superclass, so a referring class is listed before the classes it refers to.
	 */
	private static List<String> getAnnotationClass(Class<?> cla) {

		if (notNeedAnalyzedClass(cla) || processedFQNs.contains(cla.getName()))
			return Collections.emptyList();

		// 循環参照起こすのでその場合探索対象から除外
		processedFQNs.add(cla.getName());
		List<String> result = new ArrayList<>();

		if (notExistCanUseAllArgConst(cla)) {
			result.add(cla.getName());
		}

		for (Field field : cla.getDeclaredFields()) {

			if (Modifier.isStatic(field.getModifiers()))
				continue;

			result.addAll(getAnnotationField(field));

		}

		if (cla.getSuperclass() != null) {
			// The superclass is judged as a class of its own, so it can be listed even when its
			// subclass passes.
			result.addAll(getAnnotationClass(cla.getSuperclass()));
		}

		return result;

	}

	/**
	 * Returns false when a constructor has every parameter annotated or when an annotation whose
	 * text mentions AllArgsConstructor is present; otherwise true when no constructor's parameter
	 * types equal the field types in order.
	 */
	private static boolean notExistCanUseAllArgConst(Class<?> target) {

		// 全引数に@FieldNameが付いたコンストラクタが存在するか確認
		for (Constructor<?> ctor : target.getDeclaredConstructors()) {
			if (existAnnotateConstructor(ctor))
				return false;
		}

		// AllArgsConstructorが付いているか確認
		if (Arrays.asList(target.getDeclaredAnnotations()).stream()
				.anyMatch(annotation -> annotation.toString().contains("AllArgsConstructor")))
			return false;

		// すべて引数のコンストラクタが存在するか確認
		return !findConstructorByFields(target);

	}

	/**
	 * True only for a constructor with at least one parameter where every parameter has FieldName;
	 * a no-argument constructor never counts, and one unannotated parameter rejects the whole
	 * constructor.
	 */
	private static boolean existAnnotateConstructor(Constructor<?> ctor) {

		if(ctor.getParameters().length == 0) return false;
		
		for (Parameter typ : ctor.getParameters()) {
			if (!typ.isAnnotationPresent(FieldName.class))
				return false;
		}

		return true;
	}

	/**
	 * Field order is the class's own declared fields first, then its superclass's; for fields int
	 * a, String b and an inherited long c, only a constructor taking (int, String, long) matches.
	 */
	private static boolean findConstructorByFields(Class<?> target) {
		// フィールドと紐づくクラスを対応させる
		List<Field> instanceFields = getFields(target).stream()
				.filter(f -> !Modifier.isStatic(f.getModifiers()))
				.collect(Collectors.toList());

		List<Class<?>> fieldTypes = instanceFields.stream()
				.map(f -> f.getType())
				.collect(Collectors.toList());

		// A class with no instance fields returns false here, so unless an annotated constructor
		// or AllArgsConstructor annotation passed it earlier, it is listed.
		if (fieldTypes.isEmpty()) {
			return false;
		}

		for (Constructor<?> ctor : target.getDeclaredConstructors()) {
			if (matchesParamTypes(ctor, fieldTypes)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Types must be equal, not just assignable: an Integer field does not match an int parameter,
	 * and a List field does not match an ArrayList parameter.
	 */
	private static boolean matchesParamTypes(Constructor<?> ctor, List<Class<?>> fieldTypes) {
		List<Class<?>> paramTypes = Arrays.asList(ctor.getParameterTypes());

		if (paramTypes.size() != fieldTypes.size()) {
			return false;
		}

		for (int i = 0; i < paramTypes.size(); i++) {
			if (!paramTypes.get(i).equals(fieldTypes.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Static fields are kept here and removed by the caller; climbing stops before any superclass
	 * in the skip list or whose name contains WorkTimeDomainObject, so their fields are never
	 * required.
	 */
	private static List<Field> getFields(Class<?> target) {
		List<Field> result = new ArrayList<>();
		result.addAll(Arrays.asList(target.getDeclaredFields()));

		Class<?> superClass = target.getSuperclass();
		if (superClass != null && !standardJavaTypes.contains(superClass)
				&& !superClass.getName().contains("WorkTimeDomainObject")) {
			result.addAll(getFields(superClass));
		}

		return result;
	}

	/**
	 * Besides exact matches in the skip list, enums and PrimitiveValueBase subclasses, any class
	 * whose name contains WorkTimeDomainObject is neither checked nor listed.
	 */
	private static boolean notNeedAnalyzedClass(Class<?> cur) {

		return standardJavaTypes.contains(cur) || ClassReflection.isSubclass(cur, PrimitiveValueBase.class)
				|| cur.isEnum() || cur.getName().contains("WorkTimeDomainObject");

	}

	// for each field
	private static List<String> getAnnotationField(Field field) {

		// Fields here are only followed to reach more classes; no field annotation is checked.
		Class<?> fieldType = field.getType();

		if (fieldType.equals(Optional.class) || fieldType.equals(List.class) || fieldType.equals(Finally.class)) {
			return subStringSingleNestFqn(field.getGenericType().toString());
		} else if (fieldType.equals(Map.class)) {
			return subStringMapFqn(field.getGenericType().toString());
		} else {
			return getAnnotationClass(fieldType);
		}
	}

	private static List<String> subStringMapFqn(String fqn) {

		// <>の間をキーと値の型に分ける
		String typeString = fqn.substring(fqn.indexOf("<") + 1, fqn.lastIndexOf(">"));

		// For java.util.Map<x.Key, x.Val> this walks x.Key and then x.Val, so key classes are
		// listed first.
		List<String> keyAno = getFqnClass(typeString.split(",")[0].trim());
		List<String> valueAno = getFqnClass(typeString.split(",")[1].trim());

		return Stream.concat(keyAno.stream(), valueAno.stream()).collect(Collectors.toList());
	}

	private static List<String> subStringSingleNestFqn(String fqn) {
		// </>の間のクラスがアノテーションを満たすか分析
		return getFqnClass(fqn.substring(fqn.indexOf("<") + 1, fqn.lastIndexOf(">")));
	}

	/**
	 * Nested generics are peeled one layer per call, Map layers by key and value; a name that
	 * cannot be loaded, such as a type variable, fails the run.
	 */
	private static List<String> getFqnClass(String fqn) {
		// 入れ子のジェネリック（Optional<List<X>> の List<X> など）は更に中を分析
		if (fqn.contains("<")) {
			return fqn.startsWith(Map.class.getName()) ? subStringMapFqn(fqn) : subStringSingleNestFqn(fqn);
		}
		try {
			return getAnnotationClass(Class.forName(fqn));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e.toString() + ":" + fqn);
		}
	}

	/**
	 * Also used by getFields to stop the superclass climb; membership is exact, so subclasses of
	 * listed types are still walked.
	 */
	private static List<Class<?>> standardJavaTypes = new ArrayList<>();

	static {// フィールドを探索しなくて良い代表的なクラス
		standardJavaTypes.add(ValueObject.class);

		standardJavaTypes.add(Object.class);
		standardJavaTypes.add(String.class);

		standardJavaTypes.add(int.class);
		standardJavaTypes.add(Integer.class);
		standardJavaTypes.add(BigInteger.class);
		standardJavaTypes.add(BigDecimal.class);
		standardJavaTypes.add(Number.class);

		standardJavaTypes.add(boolean.class);
		standardJavaTypes.add(Boolean.class);

		standardJavaTypes.add(short.class);
		standardJavaTypes.add(Short.class);

		standardJavaTypes.add(double.class);
		standardJavaTypes.add(Double.class);

		standardJavaTypes.add(float.class);
		standardJavaTypes.add(Float.class);

		standardJavaTypes.add(char.class);
		standardJavaTypes.add(Character.class);

		standardJavaTypes.add(long.class);
		standardJavaTypes.add(Long.class);

		standardJavaTypes.add(ThreadLocal.class);

		standardJavaTypes.add(GeneralDate.class);
		standardJavaTypes.add(GeneralDateTime.class);

		standardJavaTypes.add(GeneralPeriod.class);

		standardJavaTypes.add(DomainObject.class);

		standardJavaTypes.add(AggregateRoot.class);

		standardJavaTypes.add(RuntimeException.class);
		standardJavaTypes.add(BusinessException.class);

	}
}
