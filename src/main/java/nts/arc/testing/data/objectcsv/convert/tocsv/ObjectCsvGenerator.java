/*
 * Turns a non-empty list of objects into CSV text. Each object is read into field values, and the
 * field names of every row are fed to Sorter to fix one header order. Each row is then written out
 * in that order. The first line is the comma-joined header, and each following line holds one
 * object's values.
 */
package nts.arc.testing.data.objectcsv.convert.tocsv;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.val;
import nts.arc.testing.data.objectcsv.convert.FieldValue;

/**
 * オブジェクトリストからCSVを生成する
 *
 */
public class ObjectCsvGenerator {

	/**
	 * オブジェクトのリストから、その内容を表現するCSVを生成する
	 * @param targets システムオブジェクトのリスト
	 * @return その内容のCSV文字列
	 */
	public static String toCsv(List<?> targets) {

		// The header comes only from the objects' fields, so an empty list gives no column names
		// and is rejected.
		if(targets.isEmpty())
			throw new RuntimeException("空リストだとヘッダが分からないので出力できません");

		// 各行のフィールド値リスト
		List<List<FieldValue>> records = readRecords(targets);

		// ヘッダにおけるフィールドの並び順を取得
		// 親フィールドが子フィールドより優先される、所属フィールドごとにまとまって、そうでないフィールドの行間も同じ
		List<String> sortedFieldNames = determineOrderOfFields(records);

		// 順番を維持してCSVレコードにしつつ、リストに　→　改行文字で結合
		// ヘッダも追加
		List<String> lines = new ArrayList<String>();
		lines.add(sortedFieldNames.stream().collect(Collectors.joining(",")));
		records.forEach(r -> {
			String line = toCsvRecord(r, sortedFieldNames).stream().collect(Collectors.joining(","));
			lines.add(line);
		});

		// Every object keeps its line, even when two objects are equal.
		return lines.stream().collect(Collectors.joining(System.lineSeparator()));
	}

	/**
	 * For each header name this takes the first field value with that name, or an empty cell when
	 * the row lacks it, so every line has as many cells as the header.
	 */
	private static List<String> toCsvRecord(List<FieldValue> fieldValues, List<String> sortedFieldNames) {
		List<String> result = new ArrayList<>();
		for(val fieldName : sortedFieldNames) {
			String csvValue = fieldValues.stream()
				.filter(f -> f.getFieldName().equals(fieldName))
				.findFirst()
				.map(fv -> fv.toCsvValue())
				.orElse(""); // フィールドなし。空文字でよし
			result.add(csvValue);
		}
		return result;
	}

	private static List<List<FieldValue>> readRecords(List<?> targets) {
		List<List<FieldValue>> records = new ArrayList<>();
		for(val target : targets) {
			records.add(FieldValue.readFields(target));
		}
		return records;
	}

	/**
	 * フィールドの順序を決める。<br>
	 * 親フィールドが子より優先される
	 */
	private static List<String> determineOrderOfFields(List<List<FieldValue>> records) {

		Sorter sorter = new Sorter();

		// ※全ての行が同じフィールドをもつ前提なので、先頭行だけ見ればいいのだが、とりあえず頑張る


		// 行ごとのフィールド名リストを追加
		records.stream()
			.map(r -> r.stream()
					.map(f -> f.getFieldName())
					.collect(Collectors.toList()))
			.forEach(list -> {
				// Each row's field names go in as a chain, so a name listed before another in any
				// row is placed before it in the header.
				sorter.add(list);
			});

		return sorter.sort();
	}
}
