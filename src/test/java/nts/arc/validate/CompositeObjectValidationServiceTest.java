/*
 * Tests that CompositeObjectValidationService.validate reaches validatable values in inherited
 * fields, inside an Optional and inside list elements, throwing the first validation error it
 * meets. A null field and a field pointing back at the object itself do not stop the call from
 * returning.
 */
package nts.arc.validate;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

import nts.arc.time.GeneralDate;

public class CompositeObjectValidationServiceTest {

	static class Base implements Validatable {
		GeneralDate inherited = GeneralDate.ymd(2000, 1, 1);

		@Override
		public void validate() {
			CompositeObjectValidationService.validate(this);
		}
	}

	static class Composite extends Base {
		Optional<GeneralDate> optional = Optional.empty();
		List<GeneralDate> list = Collections.emptyList();
		/**
		 * Here validate returns normally, even with this null field and the self-referencing field
		 * below.
		 */
		GeneralDate nothing = null;
		Composite self = this;
	}

	@Test
	public void reachesEveryValidatableMember() {
		Composite composite = new Composite();
		composite.validate();

		// An invalid date in the field inherited from Base is found too.
		composite.inherited = GeneralDate.ymd(1800, 1, 1);
		assertThatThrownBy(composite::validate).hasMessage("Invalid date");

		Composite inOptional = new Composite();
		inOptional.optional = Optional.of(GeneralDate.ymd(1800, 1, 1));
		assertThatThrownBy(inOptional::validate).hasMessage("Invalid date");

		Composite inList = new Composite();
		inList.list = Arrays.asList(GeneralDate.ymd(2000, 1, 1), GeneralDate.ymd(1800, 1, 1));
		assertThatThrownBy(inList::validate).hasMessage("Invalid date");
	}
}
