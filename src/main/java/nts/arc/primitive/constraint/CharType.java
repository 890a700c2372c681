package nts.arc.primitive.constraint;

/**
 * The Enum CharType.
 */
public enum CharType {

	/** Only half-width=ASCII letters (0x20..0x7E), symbols and space included */
	ANY_HALF_WIDTH,

	/** A-Z a-z */
	ALPHABET,

	/** 0-9 */
	NUMERIC,

	/** A-Z a-z 0-9 */
	ALPHA_NUMERIC,

	/** Hiragana */
	HIRAGANA,

	/** Full size katakana */
	KATAKANA,

	/** Validates hiragana or katakana. Half size kana is allowed */
	KANA;
}
