package nts.arc.layer.infra.data.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nts.arc.primitive.PrimitiveValue;
import nts.arc.primitive.PrimitiveValueUtil;
import nts.arc.primitive.constraint.StringMaxLength;
import nts.gul.text.StringUtil;

public class CharPrimitiveValueMapper {
	
	/**
	 * Shared by request threads, so it is synchronized; a null max length is cached as well.
	 */
	private static final Map<Class<?>, Integer> maxLengths = Collections.synchronizedMap(new HashMap<>());

	public static String getPaddedString(String value, Class<? extends PrimitiveValue<String>> primitiveClass) {
		Integer maxLength = CharPrimitiveValueMapper.getMaxLength(primitiveClass);
		if (maxLength == null) {
			return value;
		}
		
		// Values are only ever lengthened: "AB" with max length 5 becomes "AB   ", while longer
		// values are returned uncut.
		if (value.length() < maxLength) {
			return StringUtil.padRight(value, maxLength, ' ');
		}
		
		return value;
	}
	
	private static Integer getMaxLength(Class<? extends PrimitiveValue<String>> primitiveClass) {
		Integer maxLength = maxLengths.get(primitiveClass);
		if (maxLength == null) {
			// A class without StringMaxLength has no max length: its values pass unpadded.
			maxLength = primitiveClass.isAnnotationPresent(StringMaxLength.class)
					? PrimitiveValueUtil.getStringMaxLength(primitiveClass) : null;
			maxLengths.put(primitiveClass, maxLength);
		}
		
		return maxLength;
	}
}
