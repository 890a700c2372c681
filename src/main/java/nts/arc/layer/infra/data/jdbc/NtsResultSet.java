package nts.arc.layer.infra.data.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.NonUniqueResultException;

import lombok.SneakyThrows;
import lombok.val;
import nts.arc.enums.EnumAdaptor;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

/**
 * {@link ResultSet} のラッパ
 * 
 * SQL文の実行結果を扱うクラスである。
 * 独自の型に変換して値を取得できると共に、結果セットへのカーソル移動は本クラスが制御する。
 */
public class NtsResultSet {
	
	/** 結果セット */
	private final ResultSet rs;
	
	/*
	 * 本クラスのインスタンスはユーザが自作するものではなく、 {@link NtsStatement} から渡されるものである
	 */
	public NtsResultSet(ResultSet rs) {
		this.rs = rs;
	}
	
	/**
	 * 結果セットを繰り返し扱う
	 * 
	 * 例えば、DB上のあるテーブルの全レコードに対して何かをするユースケースには本メソッドが有益。
	 *
	 * @param action レコード毎の処理
	 */
	public void forEach(Consumer<NtsResultRecord> action) {
		// Reuses getList with a mapper that returns null, so one null entry per row is still
		// collected and then discarded.
		getList(record -> {
			action.accept(record);
			return null;
		});
	}

	/** 
	 * 結果セットを繰り返しマッピングする
	 * 
	 * 例えば、SQL で抽出された結果をEntityのリストにできる。
	 * 
	 * @param mapper レコード毎のマップ処理
	 * @return 結果セットのリスト
	 */
	@SneakyThrows
	public <E> List<E> getList(Function<NtsResultRecord, E> mapper) {
		// One record object serves every row. It always reads the row the cursor is on now, so
		// mappers must copy values out rather than keep the record.
		val record = new NtsResultRecord();
		List<E> mappedList = new ArrayList<>();
		// The cursor moves only here. Rows already read are not revisited, so each instance yields
		// its rows once.
		while (rs.next()) {
			E mapped = mapper.apply(record);
			mappedList.add(mapped);
		}

		return mappedList;
	}
	
	/**
	 * 結果セットが実質1件であることを表明し、マッピングする
	 * 
	 * {@link #getList(Function)} と異なり、繰り返しは発生しない。
	 * しかし最初の1件は処理するものの、2件目が存在している場合は {@link NonUniqueResultException}となる。
	 * 
	 * @param mapper マップ処理
	 * @return 結果セット
	 */
	@SneakyThrows
	public <E> Optional<E> getSingle(Function<NtsResultRecord, E> mapper) {
		val record = new NtsResultRecord();

		// No rows gives an empty Optional. A mapper returning null for the first row makes
		// Optional.of throw.
		if(rs.next()) {
			E mapped = mapper.apply(record);
			
			// The second next() only detects a duplicate. The first row has already been mapped,
			// so the mapper's side effects happen even when this throws.
			if(rs.next()) {
				throw new NonUniqueResultException();
			}
			
			return Optional.<E>of(mapped);
		}
		
		return Optional.empty();
	}
	
	/**
	 * 結果セット内のレコードにアクセスするためのクラス
	 * 
	 */
	public class NtsResultRecord {
		
		/**
		 * 指定されたカラムを {@link Object} として取得する。
		 * 
		 * @param names カラム名
		 * @return カラムの値リスト
		 */
		public List<Object> getObjects(List<String> names) {
			// Values come back in the same order as names; a repeated name is read twice.
			return names.stream()
					.map(n -> getObject(n))
					.collect(Collectors.toList());
		}
		
		/**
		 * 指定されたカラムを {@link Object} として取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public Object getObject(String name) {
			// Column lookup by name follows the driver's rules for label matching.
			return rs.getObject(name);
		}
		
		/**
		 * 指定されたカラムの値をStringとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public String getString(String name) {
			return rs.getString(name);
		}
		
		/**
		 * 指定されたカラムの値をintとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		public Integer getInt(String name) {
			return getValue(rs::getInt, name);
		}
		
		/**
		 * 指定されたカラムの値をlongとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		public Long getLong(String name) {
			return getValue(rs::getLong, name);
		}

		/**
		 * 指定されたカラムの値をbooleanとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		public Boolean getBoolean(String name) {
			return getValue(rs::getBoolean, name);
		}
		
		/**
		 * 指定されたカラムの値をdoubleとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		public Double getDouble(String name) {
			return getValue(rs::getDouble, name);
		}
		
		/**
		 * The primitive getters return 0 or false for SQL NULL, so wasNull must be checked right
		 * after the read. For example, a NULL int column gives 0 from getInt but null here. Any
		 * other read in between would change what wasNull reports.
		 */
		@SneakyThrows
		private <T> T getValue(GetByName<T> getFunc, String name) {
			T value = getFunc.get(name);
			return rs.wasNull() ? null : value;
		}

		/**
		 * 指定されたカラムの値をSQL Dateとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public Date getDate(String name) {
			return rs.getDate(name);
		}

		/**
		 * 指定されたカラムの値をBigDecimalとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public BigDecimal getBigDecimal(String name) {
			return rs.getBigDecimal(name);
		}
		
		/**
		 * 指定されたカラムの値をGeneralDateとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public GeneralDate getGeneralDate(String name) {
			Date value = rs.getDate(name);
			// getDate already returns null for SQL NULL, so no wasNull check is needed.
			// toLocalDate keeps the calendar date of the value.
			return value == null ? null : GeneralDate.localDate(value.toLocalDate());
		}
		
		/**
		 * 指定されたカラムの値をGeneralDateTimeとして取得する。
		 * 
		 * @param name カラム名
		 * @return カラムの値
		 */
		@SneakyThrows
		public GeneralDateTime getGeneralDateTime(String name) {
			Timestamp value = rs.getTimestamp(name);
			return value == null ? null : GeneralDateTime.localDateTime(value.toLocalDateTime());
		}

		/**
		 * 指定されたカラムの値をEnumとして取得する。
		 * 
		 * @param name カラム名
		 * @param enumClass EnumClass<br>
		 *            変換対象となるEnumのClass
		 * @return カラムの値
		 */
		public <E extends Enum<?>> E getEnum(String name, Class<E> enumClass) {
			Integer value = getInt(name);
			// A NULL column gives null instead of mapping code 0 to a constant.
			return value == null ? null : EnumAdaptor.valueOf(value, enumClass);
		}
		
		/**
		 * 指定されたインデックスのカラムを {@link Object} として取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public Object getObject(int idx) {
			// Indexes follow JDBC and start at 1.
			return rs.getObject(idx);
		}
		
		/**
		 * 指定されたインデックスのカラムの値をStringとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public String getString(int idx) {
			return rs.getString(idx);
		}
		
		/**
		 * 指定されたインデックスのカラムの値をintとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		public Integer getInt(int idx) {
			return getValue(rs::getInt, idx);
		}
		
		/**
		 * 指定されたインデックスのカラムの値をlongとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		public Long getLong(int idx) {
			return getValue(rs::getLong, idx);
		}

		/**
		 * 指定されたインデックスのカラムの値をbooleanとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		public Boolean getBoolean(int idx) {
			return getValue(rs::getBoolean, idx);
		}
		
		/**
		 * 指定されたインデックスのカラムの値をdoubleとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		public Double getDouble(int idx) {
			return getValue(rs::getDouble, idx);
		}
		
		@SneakyThrows
		private <T> T getValue(GetByIndex<T> getFunc, int idx) {
			T value = getFunc.get(idx);
			return rs.wasNull() ? null : value;
		}

		/**
		 * 指定されたインデックスのカラムの値をSQL Dateとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public Date getDate(int idx) {
			return rs.getDate(idx);
		}

		/**
		 * 指定されたインデックスのカラムの値をBigDecimalとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public BigDecimal getBigDecimal(int idx) {
			return rs.getBigDecimal(idx);
		}
		
		/**
		 * 指定されたインデックスのカラムの値をGeneralDateとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public GeneralDate getGeneralDate(int idx) {
			Date value = rs.getDate(idx);
			return value == null ? null : GeneralDate.localDate(value.toLocalDate());
		}
		
		/**
		 * 指定されたインデックスのカラムの値をGeneralDateTimeとして取得する。
		 * 
		 * @param idx インデックス
		 * @return カラムの値
		 */
		@SneakyThrows
		public GeneralDateTime getGeneralDateTime(int idx) {
			Timestamp value = rs.getTimestamp(idx);
			return value == null ? null : GeneralDateTime.localDateTime(value.toLocalDateTime());
		}

		/**
		 * 指定されたインデックスのカラムの値をEnumとして取得する。
		 * 
		 * @param idx インデックス
		 * @param enumClass EnumClass<br>
		 *            変換対象となるEnumのClass
		 * @return カラムの値
		 */
		public <E extends Enum<?>> E getEnum(int idx, Class<E> enumClass) {
			Integer value = getInt(idx);
			return value == null ? null : EnumAdaptor.valueOf(value, enumClass);
		}
	}
	
	/** {@link ResultSet} から値を取得するための関数型インターフェイス */
	interface GetByIndex<T> {
		/**
		 * ResultSet getters throw the checked SQLException, which the standard functional
		 * interfaces do not allow. These interfaces let rs::getInt and similar method references
		 * be passed.
		 */
		T get(int idx) throws SQLException;
	}
	
	/** {@link ResultSet} から値を取得するための関数型インターフェイス */
	interface GetByName<T> {
		T get(String name) throws SQLException;
	}
}
