/*
 * Checks NtsStatement through JdbcProxy. It covers binding each parameter type by @name, expanding
 * list parameters for IN clauses, reading typed columns and nulls, splitting long IN lists into
 * chunks, and binding a null date-time. Each database test creates table T inside a fresh
 * transaction and drops it before rolling back. The last test uses no database and captures
 * setNull calls on a proxy PreparedStatement.
 */
package nts.arc.layer.infra.data.jdbc;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nts.arc.layer.infra.data.TestBeans;
import nts.arc.task.AsyncTaskStatus;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

public class NtsStatementTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own manager.
	 */
	private final EntityManager em = TestBeans.DB1.createEntityManager();
	private JdbcProxy jdbc;

	@Before
	public void begin() {
		em.getTransaction().begin();
		jdbc = new JdbcProxy(em);
		jdbc.query("CREATE TABLE T (ID INT, NAME VARCHAR(20), AMOUNT DECIMAL(10,2), L BIGINT, D DOUBLE,"
				+ " DT DATE, TS TIMESTAMP, B BOOLEAN, STATUS INT)").execute();
	}

	@After
	public void rollback() {
		// The table is dropped before the rollback, so the next test can create it again.
		jdbc.query("DROP TABLE T").execute();
		em.getTransaction().rollback();
	}

	/**
	 * AMOUNT, L, D and B always get the same values, so rows differ only in the columns passed in.
	 */
	private void insert(int id, String name, GeneralDate date, GeneralDateTime ts, Integer status) {
		jdbc.query("INSERT INTO T VALUES (@id, @name, @amount, @l, @d, @dt, @ts, @b, @status)")
				.paramInt("id", id).paramString("name", name).paramDecimal("amount", new BigDecimal("12.50"))
				.paramLong("l", 10_000_000_000L).paramDouble("d", 0.5).paramDate("dt", date)
				.paramDateTime("ts", ts).paramBoolean("b", true).paramInt("status", status).execute();
	}

	@Test
	public void parametersResultsAndNulls() {
		// The apostrophe in the name checks that values are bound rather than pasted into the SQL
		// text; 2024-02-29 is a leap day.
		insert(1, "it's", GeneralDate.ymd(2024, 2, 29), GeneralDateTime.ymdhms(2024, 2, 29, 23, 59, 58), AsyncTaskStatus.RUNNING.value);
		// Row 2 leaves NAME, DT, TS and STATUS null, which the null-reading check below expects
		// back.
		insert(2, null, null, null, null);

		// Each IN (@x) is filled from a list. ID matches both rows, but the date, name and other
		// lists match only row 1, so getSingle sees one row. The 12.5 matches the stored 12.50
		// because the comparison is numeric.
		List<Object> one = jdbc.query("SELECT * FROM T WHERE ID IN (@ids) AND DT IN (@dates) AND NAME IN (@names)"
				+ " AND L IN (@ls) AND D IN (@ds) AND AMOUNT IN (@amounts)")
				.paramInt("ids", Arrays.asList(1, 2)).paramDate("dates", Arrays.asList(GeneralDate.ymd(2024, 2, 29)))
				.paramString("names", Arrays.asList("it's", "x")).paramLong("ls", Arrays.asList(10_000_000_000L))
				.paramDouble("ds", Arrays.asList(0.5)).paramDecimal("amounts", Arrays.asList(new BigDecimal("12.5")))
				.fetchSize(1)
				.getSingle(r -> Arrays.<Object>asList(r.getInt("ID"), r.getString("NAME"), r.getBigDecimal("AMOUNT"),
						r.getLong("L"), r.getDouble("D"), r.getBoolean("B"), r.getGeneralDate("DT"),
						r.getGeneralDateTime("TS"), r.getEnum("STATUS", AsyncTaskStatus.class)))
				.get();
		// AMOUNT reads back with the column's scale of two, so the expected BigDecimal is written
		// as 12.50 to be equal.
		assertThat(one).containsExactly(1, "it's", new BigDecimal("12.50"), 10_000_000_000L, 0.5, true,
				GeneralDate.ymd(2024, 2, 29), GeneralDateTime.ymdhms(2024, 2, 29, 23, 59, 58), AsyncTaskStatus.RUNNING);

		List<Object> nulls = jdbc.query("SELECT NAME, DT, TS, STATUS FROM T WHERE ID = 2")
				.getSingle(r -> Arrays.<Object>asList(r.getString(1), r.getGeneralDate(2), r.getGeneralDateTime(3),
						r.getEnum(4, AsyncTaskStatus.class), r.getInt(4)))
				.get();
		// SQL NULL reads as null for strings, dates, date-times, enums and even getInt, which
		// therefore gives a boxed Integer.
		assertThat(nulls).containsOnlyNulls();

		// The adHock form also accepts named scalar and list parameters.
		assertThat(jdbc.query("SELECT ID FROM T WHERE NAME = @name AND ID IN (@ids)").adHock()
				.paramString("name", "it's").paramInt("ids", Arrays.asList(1, 2))
				.getList(r -> r.getInt("ID"))).containsExactly(1);
		// No matching row gives an empty Optional from getSingle.
		assertThat(jdbc.query("SELECT ID FROM T WHERE ID = 3").getSingle(r -> r.getInt(1))).isEmpty();
	}

	@Test
	public void inSplitsByThousand() {
		// 2500 items are handled in chunks of at most 1000, that is 1000, 1000 and then the
		// remaining 500, and the chunk results are joined back in order.
		List<Integer> source = IntStream.rangeClosed(1, 2500).boxed().collect(Collectors.toList());
		List<Integer> sizes = new ArrayList<>();
		List<Integer> results = NtsStatement.In.split(source, sub -> {
			sizes.add(sub.size());
			return sub;
		});
		assertThat(sizes).containsExactly(1000, 1000, 500);
		assertThat(results).isEqualTo(source);
		// One ? per item, separated by commas with no spaces.
		assertThat(NtsStatement.In.createParamsString(Arrays.asList("a", "b", "c"))).isEqualTo("?,?,?");
	}

	@Test
	public void nullDateTimeIsBoundAsTimestamp() {
		List<Integer> sqlTypes = new ArrayList<>();
		// A dynamic proxy implements PreparedStatement and records the type argument of each
		// setNull call; every other method returns null.
		PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (p, m, args) -> {
					if (m.getName().equals("setNull")) {
						sqlTypes.add((Integer) args[1]);
					}
					return null;
				});
		NtsStatement.ParameterType.DATETIME.setParam(statement, 1, null);
		// A null DATETIME is bound through setNull with the TIMESTAMP type.
		assertThat(sqlTypes).containsExactly(Types.TIMESTAMP);
	}
}
