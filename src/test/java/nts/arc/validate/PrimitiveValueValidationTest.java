/*
 * Checks that constraint annotations on value classes are enforced by validate(). Each nested
 * class extends a primitive base type and carries one or more annotations, and the tests hit each
 * bound from both sides. A passing value is validated directly, so any exception fails the test. A
 * failing value goes through messageOf, and the test compares the end of its message. Other tests
 * cover the non-throwing helpers, label-based error messages, unknown message ids and constraints
 * inherited from a base class.
 */
package nts.arc.validate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.primitive.DecimalPrimitiveValue;
import nts.arc.primitive.HalfIntegerPrimitiveValue;
import nts.arc.primitive.IntegerPrimitiveValue;
import nts.arc.primitive.KanaPrimitiveValue;
import nts.arc.primitive.LongPrimitiveValue;
import nts.arc.primitive.PrimitiveValue;
import nts.arc.primitive.PrimitiveValueConstraintException;
import nts.arc.primitive.PrimitiveValueUtil;
import nts.arc.primitive.StringPrimitiveValue;
import nts.arc.primitive.TimeClockPrimitiveValue;
import nts.arc.primitive.TimeDurationPrimitiveValue;
import nts.arc.primitive.constraint.CharType;
import nts.arc.primitive.constraint.DecimalMantissaMaxLength;
import nts.arc.primitive.constraint.DecimalRange;
import nts.arc.primitive.constraint.HalfIntegerMaxValue;
import nts.arc.primitive.constraint.HalfIntegerMinValue;
import nts.arc.primitive.constraint.IntegerMaxValue;
import nts.arc.primitive.constraint.IntegerMinValue;
import nts.arc.primitive.constraint.IntegerRange;
import nts.arc.primitive.constraint.LongRange;
import nts.arc.primitive.constraint.StringCharType;
import nts.arc.primitive.constraint.StringMaxLength;
import nts.arc.primitive.constraint.StringRegEx;
import nts.arc.primitive.constraint.TimeMaxValue;
import nts.arc.primitive.constraint.TimeMinValue;
import nts.arc.primitive.constraint.TimeRange;

public class PrimitiveValueValidationTest {

	/**
	 * Each failing Code case below breaks one rule only: "A12345" is six characters, "A-1"
	 * contains a hyphen, and "B1" does not start with A.
	 */
	@StringMaxLength(4) @StringCharType(CharType.ALPHA_NUMERIC) @StringRegEx("A.*")
	public static class Code extends StringPrimitiveValue<Code> {
		public Code(String v) { super(v); }
	}
	@StringMaxLength(6)
	public static class KanaName extends KanaPrimitiveValue<KanaName> {
		public KanaName(String v) { super(v); }
	}
	/**
	 * The bounds are inclusive, 1 to 10: 10 passes, 0 gives the min message and 11 gives the max
	 * message.
	 */
	@IntegerMaxValue(10) @IntegerMinValue(1)
	public static class Count extends IntegerPrimitiveValue<Count> {
		public Count(Integer v) { super(v); }
	}
	@IntegerRange(min = 0, max = 100)
	public static class Percent extends IntegerPrimitiveValue<Percent> {
		public Percent(Integer v) { super(v); }
	}
	@LongRange(min = -5, max = 5)
	public static class Amount extends LongPrimitiveValue<Amount> {
		public Amount(Long v) { super(v); }
	}
	/**
	 * Here 99.99 is the inclusive upper bound and 100 fails the range. 1.234 is within range but
	 * has three digits after the point, one more than the limit of 2.
	 */
	@DecimalRange(min = "0", max = "99.99") @DecimalMantissaMaxLength(2)
	public static class Rate extends DecimalPrimitiveValue<Rate> {
		public Rate(BigDecimal v) { super(v); }
	}
	/**
	 * Values run in halves from 0 to 10: 9.5 passes, 10.5 fails the max, -0.5 fails the min and
	 * 1.25 is in range but not a multiple of 0.5.
	 */
	@HalfIntegerMaxValue(10) @HalfIntegerMinValue(0)
	public static class Days extends HalfIntegerPrimitiveValue<Days> {
		public Days(Double v) { super(v); }
	}
	/**
	 * The values are minutes, so 24 * 60 = 1440 is "24:00" and passes as an inclusive bound, while
	 * 1441 fails.
	 */
	@TimeRange(min = "0:00", max = "24:00")
	public static class Clock extends TimeClockPrimitiveValue<Clock> {
		public Clock(int v) { super(v); }
	}
	/**
	 * The bounds in minutes are 48 * 60 = 2880 and -12 * 60 = -720. The values 2881 and -721 each
	 * break one side, with different messages.
	 */
	@TimeMaxValue("48:00") @TimeMinValue("-12:00")
	public static class Duration extends TimeDurationPrimitiveValue<Duration> {
		public Duration(int v) { super(v); }
	}

	@BeforeClass
	public static void cdi() {
		WeldForTest.start();
	}

	/**
	 * Returns the message of the expected failure. If validate() returns normally, an
	 * AssertionError fails the test instead of giving a null message. Exceptions of other types
	 * propagate unchanged.
	 */
	private static String messageOf(PrimitiveValue<?> pv) {
		try {
			pv.validate();
		} catch (PrimitiveValueConstraintException ex) {
			return ex.getMessage();
		}
		throw new AssertionError("valid: " + pv);
	}

	@Test
	public void eachConstraintFamily() {
		new Code("A1B2").validate();
		// endsWith is used because the message starts with the class's binary name, and for a
		// nested class that is Outer$Code, hence the "$".
		assertThat(messageOf(new Code("A12345"))).endsWith("$Code: at most 4 half-width characters.");
		assertThat(messageOf(new Code("A-1"))).endsWith("$Code: only ALPHA_NUMERIC characters are allowed.");
		assertThat(messageOf(new Code("B1"))).endsWith("$Code: must match the pattern A.*.");

		new Count(10).validate();
		assertThat(messageOf(new Count(0))).endsWith("$Count: must be 1 or more.");
		new Percent(100).validate();
		assertThat(messageOf(new Percent(101))).endsWith("$Percent: must be between 0 and 100.");
		new Amount(-5L).validate();
		assertThat(messageOf(new Amount(6L))).endsWith("$Amount: must be between -5 and 5.");

		new Rate(new BigDecimal("99.99")).validate();
		assertThat(messageOf(new Rate(new BigDecimal("100")))).endsWith("$Rate: must be between 0 and 99.99.");
		assertThat(messageOf(new Rate(new BigDecimal("1.234")))).endsWith("$Rate: at most 2 digits after the decimal point.");

		new Days(9.5).validate();
		assertThat(messageOf(new Days(10.5))).endsWith("$Days: must be 10.0 or less.");
		assertThat(messageOf(new Days(1.25))).endsWith("$Days: must be a multiple of 0.5.");

		new Clock(24 * 60).validate();
		assertThat(messageOf(new Clock(24 * 60 + 1))).endsWith("$Clock: must be between 0:00 and 24:00.");
		new Duration(-12 * 60).validate();
		assertThat(messageOf(new Duration(48 * 60 + 1))).endsWith("$Duration: must be 48:00 or earlier.");
		assertThat(messageOf(new Duration(-12 * 60 - 1))).endsWith("$Duration: must be -12:00 or later.");
	}

	@Test
	public void noThrowAndCreateWithValidate() {
		// validateNoThrow reports the outcome as a boolean: 5 lies within 1..10 and 11 is over.
		assertThat(PrimitiveValueValidationService.validateNoThrow(new Count(5))).isTrue();
		assertThat(PrimitiveValueValidationService.validateNoThrow(new Count(11))).isFalse();

		List<String> errors = new ArrayList<>();
		Supplier<Count> valid = () -> new Count(3);
		// For the valid supplier the built value is returned. For 11, null is returned and the
		// exception goes to the handler. The handler renders the message with the label "件数" in
		// front, so errors ends up with just that one entry.
		assertThat(PrimitiveValueUtil.createWithValidate(valid, ex -> errors.add(ex.getErrorMessage("件数")))).isEqualTo(new Count(3));
		assertThat(PrimitiveValueUtil.createWithValidate(() -> new Count(11), ex -> errors.add(ex.getErrorMessage("件数")))).isNull();
		assertThat(errors).containsExactly("件数: must be 10 or less.");
		// Reads the value given to StringMaxLength on Code.
		assertThat(PrimitiveValueUtil.getStringMaxLength(Code.class)).isEqualTo(4);
	}

	@Test
	public void halfIntegerMinHasItsOwnMessage() {
		assertThat(messageOf(new Days(-0.5))).endsWith("$Days: must be 0.0 or more.");
	}

	@Test
	public void mantissaCountsLeadingZerosAndNoneForIntegers() {
		// 12.005 is below 99.99 but has three digits after the point, with the two zeros counted.
		// "12" has no fraction digits, so it passes.
		assertThat(PrimitiveValueValidationService.validateNoThrow(new Rate(new BigDecimal("12.005")))).isFalse();
		assertThat(PrimitiveValueValidationService.validateNoThrow(new Rate(new BigDecimal("12")))).isTrue();
	}

	@Test
	public void constraintExceptionMessages() {
		assertThat(new PrimitiveValueConstraintException("plain").getMessage()).isEqualTo("plain");
		// The exception keeps the message id and its arguments. Each getErrorMessage call puts the
		// given label in front, so one exception can be rendered under several labels. An unknown
		// id gives a fixed text instead.
		PrimitiveValueConstraintException ex = new PrimitiveValueConstraintException(Count.class, "FND_E_INTEGER_MAX", java.util.Arrays.asList("10"));
		assertThat(ex.getErrorMessage("a")).isEqualTo("a: must be 10 or less.");
		assertThat(ex.getErrorMessage("b")).isEqualTo("b: must be 10 or less.");
		assertThat(new PrimitiveValueConstraintException(Count.class, "NO_SUCH_ID", new ArrayList<>()).getErrorMessage("a"))
				.isEqualTo("can not found message id");
	}

	@Test
	public void charTypeOfBaseClassIsChecked() {
		new KanaName("ヤマダ").validate();
		assertThat(messageOf(new KanaName("ヤマA"))).endsWith("$KanaName: only KANA characters are allowed.");
		// KanaName itself declares only StringMaxLength. The KANA character check and the second
		// annotation counted here come from the KanaPrimitiveValue superclass.
		assertThat(PrimitiveValueConstraintService.getConstraintAnnotations(KanaName.class)).hasSize(2);
	}
}
