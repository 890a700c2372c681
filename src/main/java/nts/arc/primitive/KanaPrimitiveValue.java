/*
 * String value whose raw text is normalized at construction by halfToFull and then
 * hiraganaToKatakana. It offers hiragana, full katakana and half katakana views of that text.
 */
package nts.arc.primitive;

import nts.arc.primitive.constraint.CharType;
import nts.arc.primitive.constraint.StringCharType;
import nts.gul.text.KatakanaConverter;

/**
 * The Class KanaPrimitiveValue.
 *
 * @param <S> the generic type
 */
@StringCharType(CharType.KANA)
public class KanaPrimitiveValue<S> extends StringPrimitiveValue<KanaPrimitiveValue<S>> {

	private static final long serialVersionUID = 1L;

	public KanaPrimitiveValue(String rawValue) {
		super(regularize(rawValue));
	}
	
	public String toHiragana() {
		return KatakanaConverter.fullKatakanaToHiragana(v());
	}
	
	public String toFullKatakana() {
		// No conversion is done, because the constructor already stored the result of regularize.
		return v();
	}
	
	public String toHalfKatakana() {
		return KatakanaConverter.fullKatakanaToHalf(v());
	}
	
	private static String regularize(String value) {
		return KatakanaConverter.hiraganaToKatakana(KatakanaConverter.halfToFull(value));
	}
}
