package nts.arc.testing.data.objectcsv.convert;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.val;
import nts.arc.enums.EnumAdaptor;
import nts.gul.csv.NtsCsvRecord;
import nts.gul.text.StringUtil;

/**
 * オブジェクトのCSVレコード。<br>
 * 以下のようなCSVに対する参照。<br>
 * <pre>
 * No,Name,Address.StreetAddress,Address.City,Address.Postcode,
 * 1,Yamada-taro,Tokyo-Higashiyama,Nagoya,963852,
 * 2,Suzuki-hanako,Fukuoka,Kokura-minami,856321,
 * </pre>
 * オブジェクトの種類別に型付けしたデータにしている。
 *
 */
@AllArgsConstructor
@Getter
public class ObjectCsvRecord {

	/** CSVレコード */
	private final NtsCsvRecord record;

	/** コレクション内部の列名が持つプレフィックス */
	private final String columnContext;

	/**
	 * 指定されたCSVレコードから生成する。
	 * @param record CSVレコード
	 */
	public static ObjectCsvRecord of(NtsCsvRecord record) {
		// An empty context means column names are used exactly as given.
		return new ObjectCsvRecord(record, "");
	}

	/**
	 * このコレクションルートに対し、指定された列をコレクションとして参照する。
	 * @param newColumnContext コレクションのルートにする列名
	 */
	public ObjectCsvRecord columnWith(String newColumnContext) {
		// Contexts nest: with context "address", columnWith("city") gives "address.city". A null
		// or empty name keeps the current context.
		return new ObjectCsvRecord(record, column(newColumnContext));
	}

	/**
	 * 子コレクションを読む。
	 * @param <T> クラス
	 * @param childName コレクション名
	 * @param childBuilder 子要素の読み込み定義
	 */
	public <T> Optional<T> child(String childName, Function<ObjectCsvRecord, T> childBuilder) {

		// null指定なら処理しないのでtransformさせない
		if(existsColumn(childName) && read(childName).asStr().equals("null")) {
			// Only a cell whose trimmed text is literally "null" suppresses the child. A missing
			// column still builds the child.
			return Optional.empty();
		}

		// The builder reads through a record whose columns are resolved under the child's prefix.
		return Optional.of(childBuilder.apply(columnWith(childName)));
	}

	/**
	 * マップの内容を読む。
	 * @param mapName マップ名
	 * @param mapReader マップ読み込み定義
	 */
	public void map(String mapName, BiConsumer<String, ObjectCsvRecord> mapReader) {

		// mapName
		String mapColumnName = column(mapName);

		// 対象のカラムを取得
		Pattern pattern = Pattern.compile(mapColumnName + "\\[(.+?)\\].*");
		// The lazy group takes the text inside the first brackets. distinct() keeps first-seen
		// order, so columns "m[a].x", "m[a].y" and "m[b].x" give the keys a and b, each visited
		// once.
		List<String> keys = record.getColumns().stream()
				.filter(c -> c.indexOf(mapColumnName) == 0)
				.map(c -> pattern.matcher(c))
				.filter(m -> m.matches())
				.map(m -> m.group(1))
				.distinct()
				.collect(Collectors.toList());

		// The callback runs once per key, in column order, with a record scoped to "<map>[<key>]".
		for(val key : keys) {
			// キーを含んだコンテキスト列名 (columnWith adds this record's context)
			ObjectCsvRecord entryRecord = this.columnWith(mapName + "[" + key + "]");

			// コールバック
			mapReader.accept(key, entryRecord);
		}
	}

	/**
	 * 指定された列名が存在するか
	 * @param columnName 列名
	 * @return 列が存在するか否か
	 */
	public boolean existsColumn(String columnName) {
		// A column is absent when getColumn returns null for its prefixed name.
		return record.getColumn(column(columnName)) != null;
	}

	/**
	 * column context以下にある列が１つでも存在するか
	 * @return 存在するか
	 */
	public boolean existsAnyChildColumn() {
		// This is a prefix match on the raw column name. With an empty context, every column
		// counts.
		return this.getRecord().getColumns().stream().anyMatch(column -> column.indexOf(this.columnContext) == 0);
	}

	/**
	 * 指定のカラム名をこのオブジェクトのプレフィックスを基準とした列名に変換して取得する。<br>
	 * 例えば、現在のプレフィックスが "address"、指定引数が "streetAdress" なら "address.streetAdress" になる。
	 * @param name 列名
	 */
	private String column(String name) {
		// A null or empty name refers to the context column itself.
		if(StringUtil.isNullOrEmpty(name, true)) {
			return this.columnContext;
		}
		return StringUtil.isNullOrEmpty(this.columnContext, true)
				? name
				: this.columnContext + "." + name;
	}

	/**
	 * 指定されたカラム名の値を読み取る
	 * @param columnName 列名
	 * @return CSV値
	 */
	public Reader read(String columnName) {

		// 存在確認
		if(!this.existsColumn(columnName)) {
			// An unknown column fails here instead of being read as an empty value.
			throw new RuntimeException("カラム名が無効: " + columnName);
		}

		// coumnContextを先頭につける
		String csvColumnName = this.column(columnName);

		// 読み取り
		return Reader.create(this.record, csvColumnName);
	}

	/**
	 * なにがしかのデータを読み取る
	 */
	@AllArgsConstructor(access = AccessLevel.PRIVATE)
	@Getter
	public static class Reader{

		/** 列値 */
		private final String csvValue;

		/**
		 * ファクトリ
		 */
		public static Reader create(NtsCsvRecord record, String columnName) {
			String csvValue = record.getColumnAsString(columnName);
			return new Reader(csvValue);
		}

		/**
		 * String型として読み取る
		 * @return 列値
		 */
		public String asStr() {
			// Surrounding whitespace is always trimmed.
			return this.csvValue.trim();
		}

		/**
		 * null-ableで読み取る
		 * @return 列値
		 */
		public String asStrOrNull() {
			// A cell that is empty after trimming becomes null.
			return StringUtil.isNullOrEmpty(asStr(), false) ? null : asStr();
		}

		/**
		 * Optional(String)型で読み取る。<br>
		 * 値が未入力の場合は、空のOptionalとなる。
		 * @return 列値
		 */
		public Optional<String> asStrOpt() {
			return Optional.ofNullable(asStrOrNull());
		}

		/**
		 * int型として読み取る
		 * @return 列値
		 */
		public int asInt() {
			// An empty cell throws NumberFormatException. Use asIntOpt for optional columns.
			return Integer.parseInt(asStr());
		}

		/**
		 * Optional&lt;Integer&gt;型として読み取る
		 * @return 列値
		 */
		public Optional<Integer> asIntOpt() {
			// An empty cell gives an empty Optional, but non-numeric text still throws.
			return this.asStrOpt().map(s -> Integer.parseInt(s));
		}

		/**
		 * double型として読み取る
		 * @return 列値
		 */
		public Double asDouble() {
			return Double.parseDouble(asStr());
		}

		/**
		 * Optional&lt;Double&gt;型として読み取る
		 * @return 列値
		 */
		public Optional<Double> asDoubleOpt() {
			return asStrOpt().map(s -> Double.parseDouble(s));
		}

		/**
		 * Enum型として読み取る(intをEnum型に変換)
		 * @param <E> Enum型
		 * @param enumClass Enumクラス
		 * @return 列値
		 */
		public <E> E asEnum(Class<E> enumClass) {
			// The cell must hold the enum's int value, not its name.
			return EnumAdaptor.valueOf(asInt(), enumClass);
		}

		/**
		 * Optional&lt;Enum&gt;型として読み取る
		 * @param <E> Enum型
		 * @param enumClass Enumクラス
		 * @return 列値
		 */
		public <E> Optional<E> asEnumOpt(Class<E> enumClass){
			return this.asIntOpt().map(i -> EnumAdaptor.valueOf(i, enumClass));
		}
	}
}
