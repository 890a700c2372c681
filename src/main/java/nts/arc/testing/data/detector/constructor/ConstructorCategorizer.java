/*
 * Reads a text file of fully qualified class names, one per line, loads each class and labels it
 * with a DiffType saying how it can be built from the types of its instance fields, then writes
 * one CSV per label. A class passes from categorize to check and ownCheck, then to
 * checkConstructor, which uses existAnnotateConstructor or findConstructorByFields.
 * matchesParamTypes then compares each parameter list with the field types that getClassFields
 * collects. Two static lists are shared: standardJavaTypes, filled once in the static initializer,
 * and processedFQNs, reset by each categorize call.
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
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nts.arc.annotate.FieldName;
import nts.arc.error.BusinessException;
import nts.arc.layer.dom.AggregateRoot;
import nts.arc.layer.dom.DomainObject;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;
import nts.arc.time.calendar.period.GeneralPeriod;

import org.eclipse.persistence.internal.xr.ValueObject;

public class ConstructorCategorizer {
	public static void categorize(String csvImportPath, String exportPath, String exportFileName) {
		// reader() joins the lines with the platform separator; any line break splits them again.
		List<String> fqns = Arrays.asList(reader(csvImportPath).split("\\R"));
		List<ConstructorState> result = new ArrayList<>();
		// Resetting here means a class listed twice in one file is reported once, and names from
		// an earlier run are not skipped.
		processedFQNs.clear();
		fqns.forEach(fqn -> {
			Class<?> targetClass = null;
			try {
				// The one-argument forName also initializes the class, running its static
				// initializers; a blank line or unknown name throws and ends the run.
				targetClass = Class.forName(fqn);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("クラスを特定できません。：" + fqn);
			}

			// Classes that check skips add nothing, so the output can have fewer lines than the
			// input.
			check(targetClass).ifPresent(r -> result.add(r));
		});

		// Reached only after every name loaded, so one bad name leaves no output files.
		writer(result, exportPath, exportFileName);
	}

	private static String reader(String csvImportPath) {
		// The file is read as UTF-8; a read failure becomes a RuntimeException.
		try (Stream<String> lines = Files.lines(Paths.get(csvImportPath), Charset.forName("UTF-8"))) {
			return lines.collect(Collectors.joining(System.getProperty("line.separator")));
		} catch (IOException e) {
			throw new RuntimeException("ファイルの読み込みに失敗しました。");
		}
	}

	/**
	 * Writes one file per DiffType present, named exportFileName_TYPE.csv in exportPath, with a
	 * "className:TYPE" line per class; for exportFileName "out", a class labelled NOTHING goes to
	 * out_NOTHING.csv. Types with no classes get no file, and an empty result writes nothing.
	 */
	private static void writer(List<ConstructorState> results, String exportPath, String exportFileName) {
		List<DiffType> typeDistinct = results.stream().map(result -> result.getType()).distinct()
				.collect(Collectors.toList());
		// The keys are already distinct, so toMap cannot meet a duplicate key; the resulting map
		// gives no fixed file order.
		Map<DiffType, List<ConstructorState>> map = typeDistinct.stream()
				.collect(Collectors.toMap(r -> r, r -> getInfoByType(r, results)));

		map.entrySet().forEach(entry -> {

			BufferedWriter csvWriter;
			try {
				// FileWriter uses the platform default charset and replaces an existing file of
				// the same name.
				csvWriter = new BufferedWriter(
						new FileWriter(Paths.get(exportPath, exportFileName + "_" + entry.getKey() + ".csv").toFile()));
				entry.getValue().forEach(result -> {
					try {
						csvWriter.write(result.getClassName() + ":" + result.getType().toString());
						csvWriter.newLine();
					} catch (IOException e1) {
						throw new UncheckedIOException(e1);
					}
				});
				// If a write throws before this line, the writer is never closed; the outer catch
				// fails the run on any open, write or close failure.
				csvWriter.close();
			} catch (Exception e) {
				throw new RuntimeException("CSVを出力できませんでした。", e);
			}

		});
	}

	/**
	 * A linear filter per type that keeps input order within each group.
	 */
	private static List<ConstructorState> getInfoByType(DiffType type, List<ConstructorState> infos) {
		return infos.stream().filter(info -> info.getType().equals(type)).collect(Collectors.toList());
	}

	/**
	 * Classes that check skips, and the superclasses at which getFields stops collecting inherited
	 * fields.
	 */
	private static List<Class<?>> standardJavaTypes = new ArrayList<>();

	/**
	 * Classes seen, cleared at the start of each categorize() call.
	 */
	private static List<String> processedFQNs = new ArrayList<>();

	/**
	 * Returns empty for a standard type, any name containing "WorkTimeDomainObject", or a name
	 * already seen in this run.
	 */
	private static Optional<ConstructorState> check(Class<?> targetClass) {
		if (standardJavaTypes.contains(targetClass) || targetClass.getName().contains("WorkTimeDomainObject")
				|| processedFQNs.contains(targetClass.getName())) {
			return Optional.empty();
		}

		// Marked before classifying, so a later duplicate in the input is skipped.
		processedFQNs.add(targetClass.getName());
		return Optional.of(new ConstructorState(targetClass.getName(), ownCheck(targetClass)));
	}

	/**
	 * A complete constructor result (ALL_COMPLETE, COMPLETE_ANNOTATE or EXIST_ALLARGS) wins
	 * outright; otherwise public static methods, inherited ones included, are tried as factories
	 * against the same field type list.
	 */
	private static DiffType ownCheck(Class<?> targetClass) {
		DiffType checkResult = checkConstructor(targetClass);
		if (checkResult.isCompleteConstructor()) {
			return checkResult;
		}

		// look for static factory methods whose parameters match the fields
		List<Class<?>> classField = getClassFields(targetClass);
		// The first method that decides returns, so when several static methods match, the result
		// follows the order getMethods yields them.
		for (Method method : targetClass.getMethods()) {
			if (Modifier.isStatic(method.getModifiers())) {
				DiffType matchResult = matchesParamTypes(method.getParameterTypes(), classField);

				// matchesParamTypes returns only ALL_COMPLETE, DIFF_SORT or NOTHING, so this is an
				// in-order match: fields (String, int) and a static of(String, int) give
				// METHOD_EXIST even when the constructor result was DIFF_SORT.
				if (matchResult.isCompleteConstructor()) {
					return DiffType.METHOD_EXIST;
				}
				// checkConstructor never returns LACK_ANNOTATE, so this holds only when
				// checkResult is NOTHING; a static method taking the field types in another order
				// then gives METHOD_DIFF_SORT.
				if (!checkResult.isExistConstructor() && matchResult.equals(DiffType.DIFF_SORT)) {
					return DiffType.METHOD_DIFF_SORT;
				}
			}
		}

		// No static method decided, so the constructor result stands, DIFF_SORT or NOTHING.
		return checkResult;
	}

	/**
	 * Checks in priority order: a fully annotated constructor, then a class annotation whose text
	 * contains "AllArgsConstructor", then constructors compared by parameter types.
	 */
	private static DiffType checkConstructor(Class<?> targetClass) {
		for (Constructor<?> ctor : targetClass.getDeclaredConstructors()) {
			if (existAnnotateConstructor(ctor).equals(DiffType.COMPLETE_ANNOTATE)) {
				return DiffType.COMPLETE_ANNOTATE;
			}
		}

		// getDeclaredAnnotations sees only annotations kept at runtime, and the match is on each
		// annotation's string form, not its type.
		if (Arrays.asList(targetClass.getDeclaredAnnotations()).stream()
				.anyMatch(annotation -> annotation.toString().contains("AllArgsConstructor"))) {
			return DiffType.EXIST_ALLARGS;
		}

		return findConstructorByFields(targetClass);
	}

	private static DiffType existAnnotateConstructor(Constructor<?> ctor) {

		if (ctor.getParameters().length == 0) {
			return DiffType.LACK_ANNOTATE;
		}

		for (Parameter typ : ctor.getParameters()) {
			if (!typ.isAnnotationPresent(FieldName.class)) {
				return DiffType.LACK_ANNOTATE;
			}
		}

		return DiffType.COMPLETE_ANNOTATE;
	}

	private static DiffType findConstructorByFields(Class<?> targetClass) {
		List<Class<?>> fieldTypes = getClassFields(targetClass);

		// A class with no instance fields is complete without looking at its constructors, which
		// also keeps an empty field list away from the static-method scan in ownCheck.
		if (fieldTypes.isEmpty()) {
			return DiffType.ALL_COMPLETE;
		}

		// The first constructor giving ALL_COMPLETE or DIFF_SORT returns, so a reordered
		// constructor listed before an in-order one yields DIFF_SORT.
		for (Constructor<?> ctor : targetClass.getDeclaredConstructors()) {
			DiffType constructorType = matchesParamTypes(ctor.getParameterTypes(), fieldTypes);
			if (constructorType.isExistConstructor()) {
				return constructorType;
			}
		}

		return DiffType.NOTHING;
	}

	/**
	 * Types of non-static fields, the class's own first, then each superclass's, in
	 * getDeclaredFields order; that order decides whether a match counts as in order.
	 */
	private static List<Class<?>> getClassFields(Class<?> targetClass) {
		List<Field> instanceFields = getFields(targetClass).stream().filter(f -> !Modifier.isStatic(f.getModifiers()))
				.collect(Collectors.toList());

		return instanceFields.stream().map(f -> f.getType()).collect(Collectors.toList());

	}

	/**
	 * Returns ALL_COMPLETE for the same types in the same order, DIFF_SORT for the same types with
	 * the same counts in another order, and NOTHING otherwise. Fields (String, int) with
	 * parameters (int, String) fail at index 0; both count maps are then {String=1, int=1}, giving
	 * DIFF_SORT.
	 */
	private static DiffType matchesParamTypes(Class<?>[] parameters, List<Class<?>> fieldTypes) {
		List<Class<?>> paramTypes = Arrays.asList(parameters);
		// Lists of different length cannot match, not even as a reordering.
		if (paramTypes.size() != fieldTypes.size()) {
			return DiffType.NOTHING;
		}

		for (int index = 0; index < paramTypes.size(); index++) {
			if (!paramTypes.get(index).equals(fieldTypes.get(index))) {
				break;
			}
			// Reaching the last index means every earlier pair matched; two empty lists skip this
			// loop and, with empty maps, end as DIFF_SORT.
			if (index == paramTypes.size() - 1) {
				return DiffType.ALL_COMPLETE;
			}
		}

		// Maps each distinct type to how often it occurs; fieldTypesMap does the same for the
		// fields.
		Map<Class<?>, Integer> paramTypeMap = paramTypes.stream().distinct().collect(Collectors.toMap(classType -> classType,
				classType -> paramTypes.stream().filter(param -> param.equals(classType)).collect(Collectors.toList()).size()));

		Map<Class<?>, Integer> fieldTypesMap = fieldTypes.stream().distinct().collect(Collectors.toMap(classType -> classType,
				classType -> fieldTypes.stream().filter(param -> param.equals(classType)).collect(Collectors.toList()).size()));

		
		// Parameters (String, String) against fields (String, int) give 1 key against 2, so
		// NOTHING.
		if(paramTypeMap.keySet().size() != fieldTypesMap.keySet().size()) {
			return DiffType.NOTHING;
		}
		
		// Every parameter type must occur among the fields exactly as often.
		for(Class<?> targetClass : paramTypeMap.keySet()) {
			if(!fieldTypesMap.containsKey(targetClass)) {
				return DiffType.NOTHING;
			}
			else if(!paramTypeMap.get(targetClass).equals(fieldTypesMap.get(targetClass))) {
				return DiffType.NOTHING;
			}
		}
		
		for(Class<?> targetClass : fieldTypesMap.keySet()) {
			if(!paramTypeMap.containsKey(targetClass)) {
				return DiffType.NOTHING;
			}
			else if(!fieldTypesMap.get(targetClass).equals(paramTypeMap.get(targetClass))) {
				return DiffType.NOTHING;
			}
		}

		return DiffType.DIFF_SORT;
	}

	/**
	 * Collects declared fields of the class and its superclasses, stopping before any standard
	 * type or a class whose name contains "WorkTimeDomainObject", so fields declared there and
	 * above are left out.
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

	static {
		// Filled once when the class loads; check and getFields test membership with equals, so
		// subclasses of these types do not match.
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
