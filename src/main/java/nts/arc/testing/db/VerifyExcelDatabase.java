/*
 * Checks that a database table holds every row written on the workbook sheet of the same name,
 * connecting with settings from the workbook's "connection" sheet. verify builds Columns from the
 * headers and cell types of the sheet's first data row. It then loads all database rows and all
 * sheet rows into two TableData maps, keyed by the primary-key columns. Each sheet key must exist
 * in the database with equal non-key values, and database rows absent from the sheet are not
 * reported. Column converts both sides so that numbers and dates compare as equal Java values.
 */
package nts.arc.testing.db;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.val;
import nts.arc.layer.infra.data.jdbc.NtsResultSet;
import nts.arc.layer.infra.data.jdbc.NtsResultSet.NtsResultRecord;
import nts.gul.excel.NtsExcelCell;
import nts.gul.excel.NtsExcelImport;
import nts.gul.excel.NtsExcelReader;
import nts.gul.excel.NtsExcelRow;

public class VerifyExcelDatabase {

	private static final String CONNECTION_SHEET = "connection";

	/**
	 * Sheets by name, so each table to verify needs a sheet named exactly as the table.
	 */
	private final Map<String, NtsExcelImport> sheets;
	private final NtsExcelImport connectionSheet;

	@SneakyThrows
	public VerifyExcelDatabase(InputStream xlsxInputStream) {
		this.sheets = NtsExcelReader.readAllSheets(xlsxInputStream);
		this.connectionSheet = sheets.get(CONNECTION_SHEET);
	}

	@SneakyThrows
	public void verify(String tableName) {
		// A missing sheet gives null here, and the next line then fails.
		val sheet = this.sheets.get(tableName);
		// The first data row fixes both the column list and each column's type, through its header
		// cells and cell values.
		val firstDataRow = sheet.rows().get(0);
		val allColumns = firstDataRow.cells().stream()
				.map(cell -> new Column(cell))
				.collect(Collectors.toList());
		// Both sides use the same column list, so their value lists line up index by index.
		val dbData = new TableData(tableName, allColumns);

		try (Connection conn = getConnection()) {
			try (PreparedStatement stmt = conn.prepareStatement("select * from " + tableName)) {
				val rs = new NtsResultSet(stmt.executeQuery());
				// A later row with an existing key replaces the earlier one in the map.
				rs.forEach(r -> dbData.addData(r));
			}
		}

		val excelData = new TableData(tableName, allColumns);
		sheet.rows().stream().forEach(r -> excelData.addData(r));

		// Only the sheet side is checked against the database, so extra database rows pass.
		dbData.assertThatContains(excelData);
	}

	private Connection getConnection() {
		// Cells 1 to 4 of this row hold address with port, database name, user name and password.
		val row = this.connectionSheet.getRowAt(2);
		String addressWithPort = row.getCellAt(1).getValue().toString();
		String databaseName = row.getCellAt(2).getValue().toString();
		String userName = row.getCellAt(3).getValue().toString();
		String password = row.getCellAt(4).getValue().toString();
		return ConnectionForTest.forMssql(addressWithPort, databaseName, userName, password);
	}

	private static class TableData {
		private final String name;
		private final PrimaryKey primaryKey;
		private final Map<String, Integer> dataColumnToIndex;
		private final List<Column> dataColumns;
		/**
		 * Maps each key string to the non-key values in dataColumns order.
		 */
		private final Map<String, List<Object>> dataByKey;

		public TableData(String name, List<Column> allColumns) {
			this.name = name;
			this.primaryKey = new PrimaryKey(allColumns.stream()
					.filter(c -> c.isPrimaryKey)
					.collect(Collectors.toList()));
			this.dataColumns = allColumns.stream()
					.filter(c -> !c.isPrimaryKey)
					.collect(Collectors.toList());

			this.dataColumnToIndex = new HashMap<>();
			for (int i = 0; i < this.dataColumns.size(); i++) {
				this.dataColumnToIndex.put(this.dataColumns.get(i).name(), i);
			}
			this.dataByKey = new HashMap<>();
		}

		public void addData(NtsResultRecord record) {
			val keyString = this.primaryKey.keyStringOf(record);
			val dataList = createDataList(record);
			this.dataByKey.put(keyString, dataList);
		}

		public void addData(NtsExcelRow excelRow) {
			val keyString = this.primaryKey.keyStringOf(excelRow);
			val dataList = createDataList(excelRow);
			this.dataByKey.put(keyString, dataList);
		}

		/**
		 * List.equals compares element by element, so a BigDecimal 1.5 and 1.50 would differ; this
		 * is why Column strips trailing zeros on both sides.
		 */
		public void assertThatContains(TableData other) {
			other.dataByKey.entrySet().stream()
					.forEach(e -> {
						val keyString = e.getKey();
						val thisData = this.dataByKey.get(keyString);
						if (thisData == null)
							throw new AssertionError("データがありません。\nTABLE: " + this.name + "\nKEY:" + keyString);

						val otherData = e.getValue();
						// Compared column by column, so values in other columns do not match.
						if (!thisData.equals(otherData))
							throw new AssertionError("データが一致しません。\nTABLE: " + this.name + "\nKEY: " + keyString + "\nDATA 1: " + thisData + "\nDATA 2: " + otherData);
					});
		}

		private List<Object> createDataList(NtsResultRecord record) {
			return this.dataColumns.stream()
					.map(c -> c.value(record))
					.collect(Collectors.toList());
		}

		private List<Object> createDataList(NtsExcelRow excelRow) {
			return this.dataColumns.stream()
					.map(c -> c.value(excelRow))
					.collect(Collectors.toList());
		}
	}

	@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
	private static class PrimaryKey {

		/**
		 * Key values 10 and "A" join to "10, A". A null key value fails at toString.
		 */
		private static final String DELIMITER = ", ";

		/**
		 * If no header carries "*", every row gets the same key and only the last row of each side
		 * remains.
		 */
		private final List<Column> columns;

		public String keyStringOf(NtsExcelRow excelRow) {
			return this.columns.stream()
					.map(c -> c.value(excelRow).toString())
					.collect(Collectors.joining(DELIMITER));
		}

		public String keyStringOf(NtsResultRecord record) {
			return this.columns.stream()
					.map(c -> c.value(record).toString())
					.collect(Collectors.joining(DELIMITER));
		}
	}

	private static class Column {
		private final boolean isPrimaryKey;
		private final String name;
		private final Function<NtsResultRecord, Object> getter;
		private final int excelColumnIndex;

		Column(NtsExcelCell cell) {
			val headerText = cell.getHeader().getMain().getValue().toString();
			// A header such as "ID*" marks key column ID, and the name is the text before the
			// first "*".
			this.isPrimaryKey = headerText.contains("*");
			this.name = this.isPrimaryKey ? headerText.split("\\*")[0] : headerText;

			// The Excel cell type in the first data row fixes the JDBC getter, so NUMBER and DATE
			// values compare as BigDecimal (without trailing zeros, so 1.50 equals 1.5) and
			// LocalDate on both sides. A null column value stays null.
			switch (cell.getValue().getType()) {
			case NUMBER:
				this.getter = r -> Optional.ofNullable(r.getBigDecimal(this.name)).map(BigDecimal::stripTrailingZeros).orElse(null);
				break;
			case DATE:
				this.getter = r -> Optional.ofNullable(r.getDate(this.name)).map(d -> d.toLocalDate()).orElse(null);
				break;
			case TEXT:
				this.getter = r -> r.getString(this.name);
				break;
			default:
				throw new RuntimeException(this.name + "の列のデータ型 " + cell.getValue().getType() + " には対応できません。");
			}
			// Position of this column in each sheet row, read by value(NtsExcelRow).
			this.excelColumnIndex = cell.getColumn();
		}

		public String name() {
			return name;
		}

		public Object value(NtsResultRecord record) {
			return this.getter.apply(record);
		}

		public Object value(NtsExcelRow excelRow) {
			val cell = excelRow.getCellAt(this.excelColumnIndex);
			// The type is read from each cell here, while the database getter was fixed from the
			// first data row's cell.
			switch (cell.getValue().getType()) {
			case NUMBER:
				// For example, 2.500 becomes 2.5, matching the stripped value from the database.
				return cell.getValue().getDecimal().stripTrailingZeros();
			case DATE:
				// The time of day is dropped, as getDate().toLocalDate() drops it on the database
				// side.
				return cell.getValue().getDateTime().toLocalDate();
			// Text and any other type give the cell's text, as the database gives a String.
			case TEXT:
			default:
				return cell.getValue().toString();
			}

		}
	}
}
