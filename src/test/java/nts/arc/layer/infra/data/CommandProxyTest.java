/*
 * Checks CommandProxy insert, update and remove against the SAMPLE table through a repository
 * whose entity manager is Loader.em1. Each test runs inside a transaction on that manager, which
 * is rolled back and cleared afterward, so no row outlives a test. Changes are flushed before each
 * read-back, and the read-back uses a SQL query through jdbcProxy.
 */
package nts.arc.layer.infra.data;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.layer.infra.data.SampleEntity.Code5;
import nts.arc.layer.infra.data.TestBeans.Loader;
import nts.arc.layer.infra.data.TestBeans.SampleRepository;
import nts.arc.layer.infra.data.command.CommandProxy;
import nts.arc.primitive.StringPrimitiveValue;

public class CommandProxyTest {

	/**
	 * A string value type without StringMaxLength, used to show that removeByCharKey adds no
	 * padding when no length is declared.
	 */
	public static class NoMaxLength extends StringPrimitiveValue<NoMaxLength> {
		public NoMaxLength(String v) { super(v); }
	}

	private static SampleRepository repository;
	/**
	 * This is the same manager that Loader gives the repository, so the transaction opened here
	 * covers the proxy's writes.
	 */
	private static final EntityManager em = Loader.em1;

	@BeforeClass
	public static void cdi() {
		WeldForTest.start(EntityManagerProducer.class, Loader.class, TestBeans.NoDirty.class, TestBeans.Proceed.class, SampleRepository.class);
		repository = WeldForTest.start().select(SampleRepository.class).get();
	}

	@Before
	public void begin() {
		em.getTransaction().begin();
	}

	@After
	public void rollback() {
		em.getTransaction().rollback();
		// Clearing detaches managed entities, so a later test does not find rows that the rollback
		// removed.
		em.clear();
	}

	private String nameOf(String code) {
		return repository.jdbcProxy().query("SELECT NAME FROM SAMPLE WHERE CODE = @code")
				.paramString("code", code).getSingle(r -> r.getString("NAME")).orElse(null);
	}

	@Test
	public void insertUpdateRemove() {
		CommandProxy command = repository.commandProxy();
		command.insertAll(Arrays.asList(new SampleEntity("A", "a", null, null), new SampleEntity("B", "b", null, null)));
		em.flush();
		command.update(new SampleEntity("A", "a2", null, null));
		em.flush();
		assertThat(nameOf("A")).isEqualTo("a2");

		// The row is removed by its key wrapped in the Code5 value type.
		command.remove(SampleEntity.class, new Code5("B"));
		em.flush();
		assertThat(nameOf("B")).isNull();
	}

	@Test
	public void charPrimaryKeyIsPadded() {
		repository.commandProxy().insert(new SampleEntity("AB", "ab", null, null));
		em.flush();

		// CODE is CHAR(5), so the row is found as AB followed by three spaces; this update and
		// removeByCharKey with Code5 pad "AB" to Code5's length of 5 to reach it.
		repository.commandProxy().updateWithCharPrimaryKey(new SampleEntity("AB", "ab2", null, null));
		assertThat(nameOf("AB   ")).isEqualTo("ab2");

		repository.commandProxy().removeByCharKey(SampleEntity.class, "AB", Code5.class);
		assertThat(nameOf("AB   ")).isNull();
	}

	@Test
	public void charKeyWithoutMaxLengthIsNotPadded() {
		repository.commandProxy().insert(new SampleEntity("XY", "xy", null, null));
		em.flush();
		// The key is passed unpadded as "XY", and the row must be gone afterward.
		repository.commandProxy().removeByCharKey(SampleEntity.class, "XY", NoMaxLength.class);
		assertThat(nameOf("XY")).isNull();
	}
}
