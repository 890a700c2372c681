/*
 * Describes how one field or constructor parameter marked with @FieldName is read from an
 * ObjectCsvRecord. The of factories look at the @FieldName, @ContainerField and @MapField
 * annotations and the declared type. From these they choose a FieldType, an element class and,
 * where ObjectConstructor.of yields one, a nested-object constructor. value then dispatches on the
 * FieldType and wraps the converted object in a FieldValue under the same field name. Instances
 * are immutable and hold all the state that value needs.
 */
package nts.arc.testing.data.objectcsv.convert.toobject;

import java.beans.ConstructorProperties;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.Value;
import nts.arc.annotate.ContainerField;
import nts.arc.annotate.FieldName;
import nts.arc.annotate.MapField;
import nts.arc.primitive.DecimalPrimitiveValue;
import nts.arc.primitive.IntegerPrimitiveValue;
import nts.arc.primitive.PrimitiveValueBase;
import nts.arc.primitive.StringPrimitiveValue;
import nts.arc.testing.data.objectcsv.convert.CsvValueDefine;
import nts.arc.testing.data.objectcsv.convert.FieldValue;
import nts.arc.testing.data.objectcsv.convert.ObjectCsvRecord;
import nts.gul.reflection.ClassReflection;

/**
 * ConstructorProperties names the generated constructor's parameters in field declaration order,
 * so renaming or reordering fields must update this list.
 */
@Value
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"fieldName", "type", "constructor", "fieldType", "mapKeyClass"})))
public class ParamDefine {

	/** フィールド名。 created by @Value */
	private final String fieldName;

	/** 項目のタイプ。 created by @Value */
	private final Class<?> type;

	/** コンストラクタ created by @Value */
	private final Optional<ObjectConstructor<?>> constructor;

	/** フィールド情報の型種 created by @Value */
	private final FieldType fieldType;

	/** Map&lt;K,V&gt;の場合のkeyの型 created by @Value */
	private final Optional<Class<?>> mapKeyClass;
	
	// Returns empty for a field without @FieldName, so such fields are not mapped.
	public static Optional<ParamDefine> of(Field field){
		return create(
				field.getAnnotation(FieldName.class),
				field.getAnnotation(ContainerField.class),
				field.getAnnotation(MapField.class),
				field.getType()
				);
	}
	
	public static Optional<ParamDefine> of(Parameter parameter){
		
		return create(
				parameter.getAnnotation(FieldName.class),
				parameter.getAnnotation(ContainerField.class),
				parameter.getAnnotation(MapField.class),
				parameter.getType()
				);
	}

	private static Optional<ParamDefine> create(FieldName fieldNameAnno, ContainerField containerFieldAnno, MapField mapFieldAnno, Class<?> paramType) {
		
		// A missing @FieldName means "not mapped", not an error; the other annotations are then
		// ignored.
		if ( fieldNameAnno == null) {
			return Optional.empty();
		}
		String fieldName = fieldNameAnno.value();
		
		// Generic element types are erased at runtime, so Optional and List need @ContainerField
		// to name the element class.
		if ( isContainer(paramType)) {
			
			if ( containerFieldAnno == null ){
				throw new RuntimeException(fieldName + "に@ContainerFieldをつけてください");		
			}
			
			// Primitive-value elements get no constructor, so the optional and list readers fall
			// through to primitiveValue. paramType is List or Optional here, so anything that is
			// not List becomes OPTIONAL.
			if ( ClassReflection.isSubclass(containerFieldAnno.value(), PrimitiveValueBase.class )) {
				return definePrimitiveValue(containerFieldAnno.value(), fieldName,
						paramType.equals(List.class) ? FieldType.LIST : FieldType.OPTIONAL);
			}else {
				return Optional.of( defineContainer(containerFieldAnno, paramType, fieldName)); 
			}
		}
		
		// @MapField gives only the value class; mapKeyClass stays empty, and map() stores keys as
		// the raw column strings.
		if ( paramType.equals(Map.class)){
			
			if ( mapFieldAnno == null ) {
				throw new RuntimeException(fieldName + "に@MapFieldをつけてください" );
			}
			return Optional.of( define(mapFieldAnno.value(), fieldName, FieldType.MAP));
		}
		

		// Any other type, including enums and primitive values, becomes NORMAL; its conversion is
		// chosen later in normalValue.
		return Optional.of( define(paramType, fieldName, FieldType.NORMAL));
	}
	
	/**
	 * PrimitiveValuBaseの場合
	 */
	private static Optional<ParamDefine> definePrimitiveValue(Class<?> paramType, String fieldName, FieldType fieldType){
		
		return Optional.of(
				new ParamDefine(fieldName, paramType, Optional.empty(), fieldType, Optional.empty())
				);
	}

	private static ParamDefine defineContainer(ContainerField containerFieldAnno, Class<?> paramType, String fieldName) {
		
		
		if ( paramType.equals( Optional.class) ) {
			return define(containerFieldAnno.value(), fieldName, FieldType.OPTIONAL );
		}
		
		if ( paramType.equals(List.class)) {
			return define(containerFieldAnno.value(), fieldName, FieldType.LIST);
		}
		
		throw new RuntimeException(fieldName + "には@ContainerFieldが付いていますが不要です");
	}

	private static boolean isContainer(Class<?> type) {
		return type.equals(Optional.class) || type.equals(List.class); 
	}


	// Builds definitions directly from a class and name, without reading annotations.
	public static ParamDefine defineList(Class<?> type, String fieldName) {
		return define(type, fieldName, FieldType.LIST);
	}

	public static ParamDefine defineNormal(Class<?> type, String fieldName) {
		return define(type, fieldName, FieldType.NORMAL);
	}
	
	private static ParamDefine define(Class<?>type, String fieldName, FieldType fieldType) {
		
		// The raw cast widens the constructor's Optional to a wildcard. When it is present, the
		// constructor takes precedence over enum, primitive and basic reading in every reader
		// below.
		Optional<ObjectConstructor<?>> ctor =  (Optional) ObjectConstructor.of(type);
		
		return new ParamDefine(fieldName, type, ctor, fieldType, Optional.empty());
		
	}

	/**
	 *  このオブジェクトの情報からレコードより実際の値を取得する。
	 */
	public FieldValue value( ObjectCsvRecord record) {
		
		Object value;
		
		switch(fieldType) {
		case NORMAL : 
			value = normalValue(  record, fieldName);
			break;
		case OPTIONAL :
			value = optional(  record);
			break;
		case LIST :
			value = list( record);
			break;
		case MAP : 
			value = map( record);
			break;
		default: 
			throw new RuntimeException("unknown fieldType:" + fieldType);
		}
		
		return new FieldValue(fieldName, value);
	}
	

	// The checks run in a fixed order: constructor, enum, primitive value, basic read. A
	// constructor that yields empty gives null rather than an Optional.
	private Object normalValue(ObjectCsvRecord record, String fieldName) {
		
		if( constructor.isPresent() ) {
			return constructor.get().createInstance(record.columnWith(fieldName)).orElse(null);
		}
		
		if ( type.isEnum() ) {
			return enumValue(record);
		}
		
		if (ClassReflection.isSubclass(type, PrimitiveValueBase.class)) {
			return primitiveValue(record, fieldName);
		}
		
		return basicValue(record,fieldName);
		
	}
	
	// Wraps any read failure with the record's column context and the field name, so the failing
	// cell can be found.
	private Object basicValue(ObjectCsvRecord record,String fieldName) {
		try {
			return CsvValueDefine.read(type, record, fieldName);
		}catch ( Exception ex ) {
			throw new RuntimeException("読み取り失敗：" + record.getColumnContext() + "/" + fieldName, ex);
		}
	}
	
	// With a constructor, the child record is passed on even if the column is absent, and
	// createInstance alone decides emptiness. Otherwise a missing column or an empty primitive
	// cell gives Optional.empty.
	private Optional<?> optional( ObjectCsvRecord record){
		
		if ( constructor.isPresent() ) {
			ObjectCsvRecord childRecord = record.columnWith(fieldName);
			return constructor.get().createInstance(childRecord);
		}
		
		if ( !record.existsColumn(fieldName)) {
			return Optional.empty();
		}
		if ( ClassReflection.isSubclass(type, PrimitiveValueBase.class)) {
			Object pv = primitiveValue(record, fieldName);
			if ( pv == null ) {
				//nullを許容するためこの形で記述。
				return Optional.empty();
			}
			return Optional.of(pv);
		}
		
		return Optional.of(basicValue(record,fieldName));
	}
	
	// Reads indexed columns fieldName[0], fieldName[1], and so on until a stop condition. For
	// example, with items[0] and items[1] filled and items[2] empty or missing, the result has two
	// elements. With a constructor, an empty result makes get() throw, and the catch ends the
	// list. Any other exception also ends it, so a bad value cuts the list at the element before
	// it.
	private List<?> list(ObjectCsvRecord record){
		
		List<Object> results = new ArrayList<>();
		
		int i = 0;
		
		while ( true ) {
			ObjectCsvRecord childRecord = record.columnWith(fieldName + "[" + i + "]");
			
			Object childValue;
			
			
			try {
				if ( constructor.isPresent() ) {
					childValue = constructor.get().createInstance(childRecord).get();
					
				}else {
					if ( ClassReflection.isSubclass(type, PrimitiveValueBase.class )) {
						// Read from the indexed column; an empty cell ends the list.
						childValue = primitiveValue(childRecord, "");
						if ( childValue == null ) {
							return results;
						}
					}else {
						childValue = basicValue(childRecord, "");
						// A blank String cell is the list terminator, so an empty string can never
						// be stored as an element.
						if ( type.equals(String.class)
								&& "".equals(childValue)) {
							return results;
						}
					}
					
				}
				
			}catch (Exception ex) {
				return results;
			}
			
			results.add(childValue);
			i ++;
		}
	}
	
	// Iterates the entries that record.map yields under fieldName and keys each value by its
	// string. Entries whose constructor returns empty are skipped. A key that appears twice keeps
	// the value put last.
	private Map<?,?> map( ObjectCsvRecord record){
		
		Map<Object, Object> results = new HashMap<>();
		record.map(this.fieldName, (String keyString ,ObjectCsvRecord valueRecord) -> {

			Object childValue;
			
			if ( this.constructor.isPresent()) {
				Optional<?> optValue = this.constructor.get().createInstance(valueRecord);
				if ( !optValue.isPresent() ) {
					return;
				}
				childValue = optValue.get();
			}else {
				childValue = basicValue(valueRecord, "");
			}

			// Keys are put into a HashMap, so the order of the source columns is not kept.
			results.put(keyString, childValue);
			
		});
		
		return results;
		
	}
	
	private Object enumValue(ObjectCsvRecord record) {

		// The cell must match the constant name exactly, because Enum.valueOf compares names
		// exactly.
		String enumConstantName = record.read(fieldName).asStr();

		try {
			return Enum.valueOf((Class<? extends Enum> ) type, enumConstantName);
		}catch(Exception ex) {
			// The original exception is not attached; the message carries the enum class and the
			// requested name instead.
			throw new RuntimeException("Enum [" + type.getName() + "] には定数 [" + enumConstantName + "] は無い");
		}
	}

	// SneakyThrows lets the checked exceptions from reflective construction pass up unchecked.
	@SneakyThrows
	private Object primitiveValue ( ObjectCsvRecord record, String fieldName) {
		
		// Each branch returns null for an empty cell, which callers treat as "no value"
		// (Optional.empty or end of list).
		if ( ClassReflection.isSubclass(type, StringPrimitiveValue.class)) {
			String v = record.read(fieldName).asStrOrNull();
			if ( v == null ) {
				return null;
			}
			return type.getConstructor(String.class).newInstance(v);
		}

		if ( ClassReflection.isSubclass(type, IntegerPrimitiveValue.class)) {

			@SuppressWarnings("unchecked")
			Integer v = (Integer) record.read(fieldName).asIntOpt().orElse(null);
			if ( v == null ) {
				return null;
			}
			
			// Only the first parameter of the first public constructor listed is checked. An int
			// parameter turns cell "5" into new T(5), and Integer does the same with a boxed
			// value. Any other parameter type throws.
			for ( Constructor<?> co : type.getConstructors()) {
				for ( Class<?> coClass : co.getParameterTypes()) {
					if ( coClass.equals(int.class)) {
						return type.getConstructor(int.class).newInstance(v);
					}
					if ( coClass.equals(Integer.class)){
						return type.getConstructor(Integer.class).newInstance(v);
					}
					throw new RuntimeException("intとinteger以外のclassが来ました。:" + coClass );
				}
			}
		} else if ( ClassReflection.isSubclass(type, DecimalPrimitiveValue.class)) {
			
			String v = record.read(fieldName).asStrOrNull();
			if ( v == null ) {
				return null;
			}
			
			// The cell text is parsed with new BigDecimal, so it must be plain decimal notation; a
			// non-numeric text throws NumberFormatException.
			return type.getConstructor(BigDecimal.class).newInstance(new BigDecimal(v));
		}
		
		// Reached for unsupported PrimitiveValueBase subclasses, and for integer types whose
		// public constructors all take no parameters.
		throw new RuntimeException("未対応のPrimitiveValue：" + type.getName() );
		
	}
	
	
	
	/** フィールドや変数の型種 */
	public static enum FieldType{
		/** 通常の型 */
		NORMAL, 
		/** Optional<T> の型 */
		OPTIONAL,
		/** List<T> の型 */
		LIST,
		
		/** Map<K,V>の型 */
		MAP
	}
	
	
}
