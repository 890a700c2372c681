/*
 * Checks how JpaRepository routes calls to data sources, what its proxies and connection see, and
 * how GeneralDate and GeneralDateTime columns are stored. It uses TestBeans.Loader with its two
 * databases. Each test opens a transaction on both managers and rolls both back afterward. The
 * routing calls pass through the Proceed around-processor, which records each method name.
 */
package nts.arc.layer.infra.data;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nts.arc.WeldForTest;
import nts.arc.layer.infra.data.TestBeans.Loader;
import nts.arc.layer.infra.data.TestBeans.Proceed;
import nts.arc.layer.infra.data.TestBeans.SampleRepository;
import nts.arc.layer.infra.data.database.DatabaseProduct;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

public class JpaRepositoryTest {

	private static SampleRepository repository;

	@BeforeClass
	public static void cdi() {
		WeldForTest.start(EntityManagerProducer.class, Loader.class, TestBeans.NoDirty.class, Proceed.class, SampleRepository.class);
		repository = WeldForTest.start().select(SampleRepository.class).get();
	}

	@Before
	public void begin() {
		// insertInto flushes, and a flush needs an active transaction on whichever manager it
		// writes to.
		Loader.em1.getTransaction().begin();
		Loader.em2.getTransaction().begin();
	}

	@After
	public void rollback() {
		Loader.em1.getTransaction().rollback();
		Loader.em2.getTransaction().rollback();
		Loader.em1.clear();
	}

	/**
	 * Persists one full row and flushes it, so SQL on the same manager sees it; the fixed dates
	 * are what the converter test compares.
	 */
	private static void insertInto(EntityManager em, String code) {
		em.persist(new SampleEntity(code, "name of " + code, GeneralDate.ymd(2000, 1, 2),
				GeneralDateTime.ymdhms(2024, 5, 6, 7, 8, 9)));
		em.flush();
	}

	@Test
	public void dataSources() {
		insertInto(Loader.em1, "A");
		insertInto(Loader.em2, "B");
		Function<EntityManager, List<String>> codes = em -> em.createQuery("SELECT e.code FROM SampleEntity e", String.class)
				.getResultList();

		// CODE is CHAR(5), so codes come back padded, for example "A    ", and are trimmed before
		// comparing. Default gives db1 only, all gives db1 then db2, and tenant T2 gives db2.
		assertThat(repository.forDefaultDataSource(codes)).extracting(String::trim).containsExactly("A");
		assertThat(repository.forAllDataSources(codes)).extracting(String::trim).containsExactly("A", "B");
		assertThat(repository.forTenantDatasource("T2", codes))
				.extracting(String::trim).containsExactly("B");
		// The interceptor was reached by each of the three routing methods.
		assertThat(Proceed.calls)
				.contains("forDefaultDataSource", "forAllDataSources", "forTenantDatasource");
	}

	@Test
	public void proxiesAndConnection() throws Exception {
		insertInto(Loader.em1, "A");
		// Setting a property on the returned manager does not stick: getProperties still reports
		// "default" afterward.
		repository.getEntityManager().setProperty("nts.test.hint", "changed");
		assertThat(repository.getEntityManager().getProperties()).containsEntry("nts.test.hint", "default");

		assertThat(repository.jdbcProxy().query("SELECT NAME FROM SAMPLE WHERE CODE = @code")
				.paramString("code", "A").getSingle(r -> r.getString("NAME"))).contains("name of A");
		repository.commandProxy().insert(new SampleEntity("C", "c", null, null));
		repository.getEntityManager().flush();
		// Two rows: A from insertInto and C from the command proxy, which the preceding flush made
		// visible.
		assertThat(repository.connection().createStatement().executeQuery("SELECT COUNT(*) FROM SAMPLE"))
				.satisfies(rs -> { rs.next(); assertThat(rs.getInt(1)).isEqualTo(2); });
		// The test database is reported as an UNKNOWN product, yet with a non-empty version
		// string.
		assertThat(repository.database().product()).isEqualTo(DatabaseProduct.UNKNOWN);
		assertThat(repository.database().version()).isNotEmpty();
	}

	@Test
	public void convertersStoreDates() {
		insertInto(Loader.em1, "A");
		Loader.em1.clear();
		// The context is cleared first, so find reads from the database; the key is padded to five
		// characters to match the CHAR(5) column.
		SampleEntity found = Loader.em1.find(SampleEntity.class, "A    ");
		assertThat(found.birthday).isEqualTo(GeneralDate.ymd(2000, 1, 2));
		assertThat(found.updatedAt).isEqualTo(GeneralDateTime.ymdhms(2024, 5, 6, 7, 8, 9));
		assertThat(repository.jdbcProxy().query("SELECT BIRTHDAY, UPDATED_AT FROM SAMPLE")
				.getList(r -> Arrays.asList(r.getGeneralDate("BIRTHDAY"), r.getGeneralDateTime("UPDATED_AT"))))
				.containsExactly(Arrays.asList(GeneralDate.ymd(2000, 1, 2), GeneralDateTime.ymdhms(2024, 5, 6, 7, 8, 9)));
		// A GeneralDate is accepted as a JPQL parameter, so the conversion also covers query
		// parameters.
		Function<EntityManager, List<SampleEntity>> byBirthday = em -> em.createQuery(
				"SELECT e FROM SampleEntity e WHERE e.birthday = :d", SampleEntity.class)
				.setParameter("d", GeneralDate.ymd(2000, 1, 2)).getResultList();
		assertThat(repository.forDefaultDataSource(byBirthday)).hasSize(1);
		// contains uses equals; the expected entity has only its code set, yet it matches the
		// loaded one.
		assertThat(Collections.singleton(found)).contains(new SampleEntity("A", null, null, null));
	}
}
