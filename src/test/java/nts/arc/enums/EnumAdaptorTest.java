/*
 * Checks two helpers against a CDI container started once for the class. The first is EnumAdaptor,
 * which maps an int code to the enum constant whose value field holds it and lists constants as
 * value, fieldName and localizedName triples. The second is the set of error types whose takeFrom
 * methods find a business, bundled or optimistic-lock exception inside wrapping exceptions.
 */
package nts.arc.enums;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;

import javax.ejb.EJBException;

import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;
import nts.arc.error.OptimisticLockException;

public class EnumAdaptorTest {

	/**
	 * The codes 1 and 5 leave a gap, so 2 matches no constant. CLOSED has a null nameId, and the
	 * expected list shows its localized name as its field name.
	 */
	public enum Status {
		OPEN(1, "Enum_Status_OPEN"), CLOSED(5, null);

		public final int value;
		public final String nameId;

		Status(int value, String nameId) {
			this.value = value;
			this.nameId = nameId;
		}
	}

	@BeforeClass
	public static void cdi() {
		WeldForTest.start();
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void codesAndConstants() {
		assertThat(EnumAdaptor.valueOf(5, Status.class)).isEqualTo(Status.CLOSED);
		// 2 lies between the codes 1 and 5 but equals neither, so valueOf throws
		// IllegalArgumentException instead of returning null.
		assertThatThrownBy(() -> EnumAdaptor.valueOf(2, Status.class)).isInstanceOf(IllegalArgumentException.class);
		// The raw Class cast is what the unchecked and rawtypes suppressions cover; the list keeps
		// declaration order, OPEN then CLOSED.
		assertThat(EnumAdaptor.convertToValueNameList((Class) Status.class))
				.extracting("value", "fieldName", "localizedName")
				.containsExactly(
						org.assertj.core.groups.Tuple.tuple(1, "OPEN", "Enum_Status_OPEN"),
						org.assertj.core.groups.Tuple.tuple(5, "CLOSED", "CLOSED"));
	}

	@Test
	public void errorsTakenFromWrappedCause() {
		BusinessException be = new BusinessException("FND_E_INTEGER_MAX", "件数", "10");
		// The exception is found two wrappers deep, inside a RuntimeException inside an
		// EJBException, and the very same instance comes back.
		assertThat(BusinessException.takeFrom(new EJBException(new RuntimeException(be)))).containsSame(be);
		assertThat(be.getMessage()).isEqualTo("件数: must be 10 or less.");
		// An id with no known message text yields the id itself as the message.
		assertThat(new BusinessException("APP_UNKNOWN").getMessage()).isEqualTo("APP_UNKNOWN");

		BundledBusinessException bundled = new BundledBusinessException(Arrays.asList(be, new BusinessException("APP_UNKNOWN")));
		assertThat(BundledBusinessException.takeFrom(new EJBException(bundled))).containsSame(bundled);
		assertThat(bundled.getMessageId()).containsExactly("FND_E_INTEGER_MAX", "APP_UNKNOWN");
		// A bundle joins its members' messages with the platform line separator, in list order.
		assertThat(bundled.getMessage()).isEqualTo("件数: must be 10 or less." + System.lineSeparator() + "APP_UNKNOWN");

		OptimisticLockException ole = new OptimisticLockException();
		assertThat(OptimisticLockException.takeFrom(new EJBException(ole))).containsSame(ole);
		// The framework's lock exception is also a JPA OptimisticLockException, so code catching
		// the JPA type catches it too.
		assertThat(ole).isInstanceOf(javax.persistence.OptimisticLockException.class);
		assertThat(ole.getMessage()).startsWith("The data has been updated");
		// With no matching exception anywhere in the chain, takeFrom gives an empty Optional.
		assertThat(BusinessException.takeFrom(new RuntimeException("other"))).isEmpty();
	}
}
