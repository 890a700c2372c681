/*
 * Tests reading the constraint annotations of the primitive value classes declared in
 * PrimitiveValueValidationTest, and turning those constraints into text through the replaceable
 * formatters in ConstraintTexts. The formatters are static shared state: tests install JOIN-based
 * ones, and reset replaces them after each test with formatters that return "".
 */
package nts.arc.validate;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.annotation.Annotation;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import nts.arc.primitive.constraint.IntegerRange;
import nts.arc.primitive.constraint.StringCharType;
import nts.arc.primitive.constraint.StringMaxLength;
import nts.arc.validate.PrimitiveValueConstraintService.ConstraintTexts;
import nts.arc.validate.PrimitiveValueValidationTest.Clock;
import nts.arc.validate.PrimitiveValueValidationTest.Code;
import nts.arc.validate.PrimitiveValueValidationTest.Duration;
import nts.arc.validate.PrimitiveValueValidationTest.KanaName;
import nts.arc.validate.PrimitiveValueValidationTest.Percent;

public class PrimitiveValueConstraintServiceTest {

	/**
	 * Prints the parameter array as, for example, "[0, 100]", exposing what the service passes to
	 * a formatter.
	 */
	private static final Function<Object[], String> JOIN = p -> java.util.Arrays.toString(p);

	@After
	public void reset() {
		ConstraintTexts.INTEGER = p -> "";
		ConstraintTexts.TIME_CLOCK = p -> "";
		ConstraintTexts.TIME_DURATION = p -> "";
		ConstraintTexts.STRING_BY_CHARTYPE.put(nts.arc.primitive.constraint.CharType.KANA, p -> "");
		ConstraintTexts.STRING_BY_CHARTYPE.put(nts.arc.primitive.constraint.CharType.ALPHA_NUMERIC, p -> "");
	}

	@Test
	public void annotationsAndTexts() {
		// Code carries at least these two annotations; Percent carries exactly IntegerRange.
		assertThat(PrimitiveValueConstraintService.getConstraintAnnotations(Code.class))
				.extracting(Annotation::annotationType)
				.contains(StringMaxLength.class, StringCharType.class);
		assertThat(PrimitiveValueConstraintService.getConstraintAnnotations(Percent.class))
				.extracting(Annotation::annotationType).containsExactly(IntegerRange.class);

		ConstraintTexts.INTEGER = JOIN;
		ConstraintTexts.STRING_BY_CHARTYPE.put(nts.arc.primitive.constraint.CharType.ALPHA_NUMERIC, JOIN);
		// Percent's range passes 0 and 100, and Code passes its char type and then its maximum
		// length of 4.
		assertThat(PrimitiveValueConstraintService.getConstraintText(Percent.class)).isEqualTo("[0, 100]");
		assertThat(PrimitiveValueConstraintService.getConstraintText(Code.class)).isEqualTo("[ALPHA_NUMERIC, 4]");
		// A class with no constraints gives null.
		assertThat(PrimitiveValueConstraintService.getConstraintText(String.class)).isNull();
	}

	@Test
	public void timeValuesGetTimeTexts() {
		ConstraintTexts.TIME_CLOCK = p -> "clock" + JOIN.apply(p);
		ConstraintTexts.TIME_DURATION = p -> "duration" + JOIN.apply(p);
		// Clock and duration bounds reach their formatters already written as h:mm, including a
		// negative value such as "-12:00".
		assertThat(PrimitiveValueConstraintService.getConstraintText(Clock.class)).isEqualTo("clock[0:00, 24:00]");
		assertThat(PrimitiveValueConstraintService.getConstraintText(Duration.class)).isEqualTo("duration[-12:00, 48:00]");
	}

	@Test
	public void charTypeOfBaseClassInText() {
		ConstraintTexts.STRING_BY_CHARTYPE.put(nts.arc.primitive.constraint.CharType.KANA, JOIN);
		// KanaName's char type, KANA, comes from its base class, together with its own length of
		// 6.
		assertThat(PrimitiveValueConstraintService.getConstraintText(KanaName.class)).isEqualTo("[KANA, 6]");
	}
}
