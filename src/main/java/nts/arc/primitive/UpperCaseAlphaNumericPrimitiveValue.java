/*
 * String value that upper-cases ASCII letters before the text is stored.
 */
package nts.arc.primitive;

import nts.arc.primitive.constraint.CharType;
import nts.arc.primitive.constraint.StringCharType;

@StringCharType(CharType.ALPHA_NUMERIC)
public class UpperCaseAlphaNumericPrimitiveValue<S>
		extends StringPrimitiveValue<UpperCaseAlphaNumericPrimitiveValue<S>> {

	private static final long serialVersionUID = 1L;

	public UpperCaseAlphaNumericPrimitiveValue(String rawValue) {
		super(toUpperCase(rawValue));
	}

	private static String toUpperCase(String value) {
		
		StringBuffer sb = new StringBuffer(value);
		
		for (int i = 0; i < value.length(); i++) {
			Character c = value.charAt(i);
			// Only 'a' through 'z' change, each shifted by the fixed offset from 'a' to 'A'. So
			// "ab1" becomes "AB1", and all other characters stay as they are.
			if (c.compareTo('a') >= 0 && c.compareTo('z') <= 0) {
				sb.setCharAt(i, (char)(c - 'a' + 'A'));
			}
		}
		
		return sb.toString();
	}
}
