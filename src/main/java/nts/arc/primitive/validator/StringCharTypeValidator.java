/*
 * Checks that a string is made only of one character class: validate casts the constraint to a
 * map, takes its "value" entry as the char type, and tests every UTF-16 unit against the predicate
 * that charsOf builds, while getValidateParams reports that char type's name.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import nts.arc.primitive.constraint.CharType;

/**
 * The Class StringCharTypeValidator.
 */
public class StringCharTypeValidator implements PrimitiveValueValidator<String> {

	/** The value. */
	private Map<String, CharType> values;

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, String targetValue) {
		// Kept in a field because getValidateParams reads it, so that method gives a result only
		// after validate has run.
		values = (Map<String, CharType>) constraintValue;
		// Every character must be of the char type.
		return targetValue.chars().allMatch(charsOf(values.get("value")));
	}

	private static IntPredicate charsOf(CharType charType) {
		IntPredicate alphabet = c -> ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
		IntPredicate numeric = c -> '0' <= c && c <= '9';
		IntPredicate hiragana = c -> ('\u3041' <= c && c <= '\u309E') || c == 'ー';
		IntPredicate katakana = c -> '\u30A1' <= c && c <= '\u30FE';
		// The default branch takes every constant not named above; for example "ab1" passes
		// ALPHA_NUMERIC, "ab-1" fails on '-', and an empty string passes any type, since allMatch
		// over no characters is true.
		switch (charType) {
		case ANY_HALF_WIDTH:
			return c -> 0x20 <= c && c <= 0x7E;
		case ALPHABET:
			return alphabet;
		case NUMERIC:
			return numeric;
		case ALPHA_NUMERIC:
			return alphabet.or(numeric);
		case HIRAGANA:
			return hiragana;
		case KATAKANA:
			return katakana;
		default: // KANA: half-width katakana allowed too
			return hiragana.or(katakana).or(c -> '\uFF66' <= c && c <= '\uFF9F');
		}
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_STRING_CHARTYPE";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value").name());
	}
}
