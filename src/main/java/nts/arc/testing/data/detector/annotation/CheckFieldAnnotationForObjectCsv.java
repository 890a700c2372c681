/*
 * Walks the types reachable from the parameters of a named method and writes a CSV of fields that
 * lack required annotations. Each parameter type is unwrapped from Optional, List, Finally or Map.
 * Each non-static field of the class and its superclasses is then checked for FieldName, plus
 * ContainerField on Optional, List and Finally fields or MapField on Map fields, and the field's
 * own type is walked the same way. A static visited list, cleared by run, keeps each class from
 * being walked twice. Types in a fixed skip list, enums and PrimitiveValueBase subclasses are not
 * walked.
 */
package nts.arc.testing.data.detector.annotation;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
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

import nts.arc.annotate.ContainerField;
import nts.arc.annotate.FieldName;
import nts.arc.annotate.MapField;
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

public class CheckFieldAnnotationForObjectCsv {

	/**
	 * Every declared method with this exact name is checked, so all overloads add rows; inherited
	 * methods are not seen because getDeclaredMethods lists only this class's own. The visited
	 * list is static and shared by every call, so it is cleared before any walk.
	 */
	public static void run(Class<?> targetClass, String methodName, String exportPath, String exportFileName) {
		List<TargetLackAnnotation> result = new ArrayList<>();
		processedFQNs.clear();

		for (Method method : targetClass.getDeclaredMethods()) {
			if (!method.getName().equals(methodName))
				continue;

			result.addAll(checkAnnotation(method.getParameters()));
		}

		// The file is written even when no method matched, so a wrong method name leaves an empty
		// CSV.
		writer(result, exportPath, exportFileName);
	}

	private static void writer(List<TargetLackAnnotation> results, String csvExportPath, String exportFileName) {
		try {
			// Any exception while opening, writing or closing fails the run.
			BufferedWriter csvWriter = new BufferedWriter(new FileWriter(Paths.get(csvExportPath, exportFileName + ".csv").toFile()));

			results.forEach(result -> {

				// Row layout is class name, field name, then one flag each for FieldName,
				// ContainerField and MapField, where 1 means missing; for example a List field
				// items in class x.Order with FieldName but no ContainerField gives
				// x.Order,items,0,1,0.
				String outputStr = result.getTargetClassName()+ "," + result.getVariableName() + ","
						+ (result.getAnnotations().contains(AnnotationTypes.FIELD_NAME) ? "1" : "0") + ","
						+ (result.getAnnotations().contains(AnnotationTypes.CONTAINER_FIELD) ? "1" : "0") + ","
						+ (result.getAnnotations().contains(AnnotationTypes.MAP_FILED) ? "1" : "0");
				try {
					csvWriter.write(outputStr);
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
	 * Dispatches on the parameter's generic type text by substring tests: a name without angle
	 * brackets is walked as a class, java.util.Optional<x.Item> is reduced to x.Item, and a Map
	 * type is split into key and value. Parameters themselves get no annotation check, only the
	 * classes they lead to.
	 */
	private static List<TargetLackAnnotation> checkAnnotation(Parameter[] parameters) {
		List<TargetLackAnnotation> result = new ArrayList<>();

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
				// Any other generic parameter type, such as java.util.Set<x.Item>, stops the whole
				// run.
				throw new RuntimeException("予期しないTypeNameです。:" + typeName);
			}
		}

		return result;
	}

	/**
	 * Visited classes, cleared at the start of each run.
	 */
	private static List<String> processedFQNs = new ArrayList<>();

	/**
	 * Returns rows for this class's own fields first and its superclass's after, each row naming
	 * the class that declares the field. The class is marked visited before its fields are walked,
	 * so a field that points back to it ends the loop instead of recursing forever.
	 */
	private static List<TargetLackAnnotation> getAnnotationClass(Class<?> cla) {

		if ((notNeedAnalyzedClass(cla) || processedFQNs.contains(cla.getName()))
				|| cla.getName().contains("WorkTimeDomainObject"))
			return Collections.emptyList();

		// 循環参照起こすのでその場合探索対象から除外
		processedFQNs.add(cla.getName());
		List<TargetLackAnnotation> result = new ArrayList<>();

		for (Field field : cla.getDeclaredFields()) {

			if (Modifier.isStatic(field.getModifiers()))
				continue;

			result.addAll(getAnnotationField(cla.getName(), field));

		}

		// Climbing ends at Object, DomainObject or AggregateRoot because those are in the skip
		// list; a superclass already visited through another path adds nothing.
		if (cla.getSuperclass() != null) {
			result.addAll(getAnnotationClass(cla.getSuperclass()));
		}

		return result;

	}

	/**
	 * The list test is exact class equality, so a class extending DomainObject is not skipped by
	 * the list.
	 */
	private static boolean notNeedAnalyzedClass(Class<?> cur) {

		return standardJavaTypes.contains(cur) || ClassReflection.isSubclass(cur, PrimitiveValueBase.class)
				|| cur.isEnum();

	}

	// 各フィールドを元にしたアノテーションの検査
	private static List<TargetLackAnnotation> getAnnotationField(String className, Field field) {

		List<AnnotationTypes> lackAnnotations = new ArrayList<>();

		Class<?> fieldType = field.getType();
		List<Annotation> annotations = Arrays.asList(field.getAnnotations());

		// FieldNameが正しく実装されているか確認
		if (annotations.stream().noneMatch(FieldName.class::isInstance))
			lackAnnotations.add(AnnotationTypes.FIELD_NAME);

		// Only fields declared exactly as Optional, List or Finally count as containers; a field
		// declared as ArrayList or Set goes to the last branch and is walked as a plain class.
		if (fieldType.equals(Optional.class) || fieldType.equals(List.class) || fieldType.equals(Finally.class)) {

			List<TargetLackAnnotation> result = new ArrayList<>();
			// そのOptionalの型、またはListのジェネリック型で再度探索する
			result.addAll(subStringSingleNestFqn(field.getGenericType().toString()));

			// ContainerFieldが正しく実装されているか確認
			if (annotations.stream().noneMatch(ContainerField.class::isInstance))
				lackAnnotations.add(AnnotationTypes.CONTAINER_FIELD);

			// Container and Map fields always get a row, even with nothing missing, so they can
			// appear as all zeros; plain fields get one only when FieldName is missing. Rows from
			// the inner type come first.
			result.add(TargetLackAnnotation.of(className, field.getName(), lackAnnotations));

			return result;

			// Mapの深堀
		} else if (fieldType.equals(Map.class)) {

			// MapFieldが正しく実装されているか確認
			if (annotations.stream().noneMatch(MapField.class::isInstance))
				lackAnnotations.add(AnnotationTypes.MAP_FILED);

			List<TargetLackAnnotation> result = new ArrayList<>();
			result.addAll(subStringMapFqn(field.getGenericType().toString()));
			result.add(TargetLackAnnotation.of(className, field.getName(), lackAnnotations));

			return result;

			// それ以外は単純な単相クラスとして扱う
		} else {

			List<TargetLackAnnotation> result = new ArrayList<>();
			result.addAll(getAnnotationClass(fieldType));
			if (!lackAnnotations.isEmpty()) {
				result.add(TargetLackAnnotation.of(className, field.getName(), lackAnnotations));
			}

			return result;

		}
	}

	/**
	 * Takes the text between the first "<" and the last ">" and splits on ",". A nested generic
	 * such as Map<K, List<V>> is walked further; one with a "," inside, such as
	 * Map<K, Map<A, B>>, gives a broken name and fails in Class.forName.
	 */
	private static List<TargetLackAnnotation> subStringMapFqn(String fqn) {

		// <>の間をキーと値の型に分ける
		String typeString = fqn.substring(fqn.indexOf("<") + 1, fqn.lastIndexOf(">"));

		// For java.util.Map<x.Key, x.Val> the inner text x.Key, x.Val splits into x.Key and x.Val
		// after trimming; key rows come before value rows.
		List<TargetLackAnnotation> keyAno = getFqnClass(typeString.split(",")[0].trim());
		List<TargetLackAnnotation> valueAno = getFqnClass(typeString.split(",")[1].trim());

		return Stream.concat(keyAno.stream(), valueAno.stream()).collect(Collectors.toList());
	}

	private static List<TargetLackAnnotation> subStringSingleNestFqn(String fqn) {
		// </>の間のクラスがアノテーションを満たすか分析
		return getFqnClass(fqn.substring(fqn.indexOf("<") + 1, fqn.lastIndexOf(">")));
	}

	/**
	 * Peels one generic layer per call: java.util.Optional<java.util.List<x.Item>> becomes
	 * java.util.List<x.Item>, which is not a Map name, so it becomes x.Item and is loaded by name.
	 * A name that cannot be loaded, such as a type variable, fails the run.
	 */
	private static List<TargetLackAnnotation> getFqnClass(String fqn) {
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
