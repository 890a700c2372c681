/*
 * Checks the primitive value base classes through one tiny subclass per base type. It covers
 * comparisons, equality across types, normalisation of kana and upper-case codes, the sign and
 * formatting rules of time durations, and type-sensitive equality of seconds-based time values.
 */
package nts.arc.primitive;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;

import org.junit.Test;

import nts.arc.time.YearMonth;
import nts.arc.time.clock.ClockHourMinuteSecond;

public class PrimitiveValueTest {

	static class Name extends StringPrimitiveValue<Name> {
		public Name(String v) { super(v); }
	}
	static class Count extends IntegerPrimitiveValue<Count> {
		public Count(Integer v) { super(v); }
	}
	static class Amount extends LongPrimitiveValue<Amount> {
		public Amount(Long v) { super(v); }
	}
	static class Rate extends DecimalPrimitiveValue<Rate> {
		public Rate(BigDecimal v) { super(v); }
	}
	static class Days extends HalfIntegerPrimitiveValue<Days> {
		public Days(Double v) { super(v); }
	}
	static class KanaName extends KanaPrimitiveValue<KanaName> {
		public KanaName(String v) { super(v); }
	}
	static class Code extends UpperCaseAlphaNumericPrimitiveValue<Code> {
		public Code(String v) { super(v); }
	}
	public static class Duration extends TimeDurationPrimitiveValue<Duration> {
		public Duration(int v) { super(v); }
	}

	@Test
	public void ownOperations() {
		// A null string is held as an empty string.
		assertThat(new Name(null).v()).isEqualTo("");
		assertThat(new Name("b").greaterThan(new Name("a"))).isTrue();
		// Equal numbers wrapped in different value types must not be equal.
		assertThat(new Count(3)).isEqualTo(new Count(3)).isNotEqualTo(new Amount(3L));
		assertThat(new Amount(5L).lessThanOrEqualTo(5L)).isTrue();
		// compareTo ignores BigDecimal scale: 1.0 and 1.00 compare as zero.
		assertThat(new Rate(new BigDecimal("1.0")).compareTo(new Rate(new BigDecimal("1.00")))).isZero();
		assertThat(new Days(1.5).greaterThan(new Days(1.0))).isTrue();

		// Input mixing hiragana and half-width katakana is normalised to full-width katakana on
		// construction, and can be turned back into either form.
		KanaName kana = new KanaName("やまﾀﾞ");
		assertThat(kana.v()).isEqualTo("ヤマダ");
		assertThat(kana.toHiragana()).isEqualTo("やまだ");
		assertThat(kana.toHalfKatakana()).isEqualTo("ﾔﾏﾀﾞ");

		// Letters are upper-cased and the hyphen is kept.
		assertThat(new Code("ab1-z").v()).isEqualTo("AB1-Z");

		// Worked case for -90 minutes: hour() gives 1 from the magnitude. Adding 3 hours (180)
		// gives 90, formatted 1:30, while the original formats as -1:30.
		Duration duration = new Duration(-90);
		assertThat(duration.v()).isEqualTo(-90);
		assertThat(duration.hour()).isEqualTo(1);
		assertThat(duration.addHours(3).format()).isEqualTo("1:30");
		assertThat(duration.format()).isEqualTo("-1:30");
	}

	@Test
	public void durationFormatKeepsSignUnderOneHour() {
		// At -30 the hour part is zero, so the minus sign must come from the total, not from the
		// hour.
		assertThat(new Duration(-30).format()).isEqualTo("-0:30");
	}

	@Test
	public void secondsBasedValueEqualsOnlyItsOwnType() {
		// Both hold 60 (hms(0, 1, 0) is 60 seconds), yet equality also needs the same class.
		assertThat(ClockHourMinuteSecond.hms(0, 1, 0).equals(new YearMonth(60))).isFalse();
		assertThat(ClockHourMinuteSecond.hms(0, 1, 0).equals(new ClockHourMinuteSecond(60))).isTrue();
	}
}
