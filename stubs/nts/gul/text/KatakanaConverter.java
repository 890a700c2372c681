package nts.gul.text;

import java.text.Normalizer;

/**
 * Stand-in for the maker's nts.gul library (not published): conversions between hiragana,
 * full-width katakana and half-width katakana. Characters outside these sets are kept.
 */
public final class KatakanaConverter {

	private static final String HALF = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
	private static final String FULL = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

	/** combining voiced / semi-voiced sound marks */
	private static final char VOICED = '\u3099';
	private static final char SEMI_VOICED = '\u309A';

	private KatakanaConverter() {
	}

	public static String hiraganaToKatakana(String value) {
		return shift(value, 'ぁ', 'ゖ', 'ァ' - 'ぁ');
	}

	public static String fullKatakanaToHiragana(String value) {
		return shift(value, 'ァ', 'ヶ', 'ぁ' - 'ァ');
	}

	/** Half-width katakana to full-width; a following ﾞ or ﾟ is joined to its letter (ｶﾞ to ガ). */
	public static String halfToFull(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int index = HALF.indexOf(c);
			if (index < 0) {
				sb.append(c);
				continue;
			}
			char full = FULL.charAt(index);
			char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
			if (next == 'ﾞ' || next == 'ﾟ') {
				String joined = Normalizer.normalize("" + full + (next == 'ﾞ' ? VOICED : SEMI_VOICED), Normalizer.Form.NFC);
				if (joined.length() == 1) {
					sb.append(joined);
					i++;
					continue;
				}
			}
			sb.append(full);
		}
		return sb.toString();
	}

	/** Full-width katakana to half-width; a voiced letter becomes two (ガ to ｶﾞ). */
	public static String fullKatakanaToHalf(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			String letters = 'ァ' <= c && c <= 'ヺ' ? Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD) : String.valueOf(c);
			for (char letter : letters.toCharArray()) {
				int index = FULL.indexOf(letter);
				if (letter == VOICED) {
					sb.append('ﾞ');
				} else if (letter == SEMI_VOICED) {
					sb.append('ﾟ');
				} else {
					sb.append(index < 0 ? letter : HALF.charAt(index));
				}
			}
		}
		return sb.toString();
	}

	private static String shift(String value, char from, char to, int offset) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			sb.append(from <= c && c <= to ? (char) (c + offset) : c);
		}
		return sb.toString();
	}
}
