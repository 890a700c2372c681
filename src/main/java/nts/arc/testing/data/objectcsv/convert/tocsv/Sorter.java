/*
 * Orders names from pairwise precedence facts. Each added list contributes pairs of neighbouring
 * names. Sort then repeatedly takes every unplaced name that no remaining pair puts after another
 * name. Names ready at the same step are placed alphabetically. When no pair is left to decide,
 * all remaining names are placed alphabetically at once.
 */
package nts.arc.testing.data.objectcsv.convert.tocsv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.val;

/**
 * 優先関係をもつ要素間の並び順を決めるクラス。
 *
 */
public class Sorter {

	/** 要素間の大小関係(この後の処理においては「binom」という単語が使われる) */
	private final List<Binom> binoms = new ArrayList<>();

	/**
	 * 複数要素の連続関係を追加する。
	 * @param sources 要素名のリスト
	 */
	public void add(List<String> sources) {
		// A one-name list has no neighbour, so it is paired with the empty string to still be
		// counted; sort removes the empty string at the end.
		if(sources.size() == 1) {
			add(new Binom(sources.get(0), ""));
		}
		// For [A, B, C] this adds (A before B) and (B before C); an empty list adds nothing.
		for(int i = 0; i < sources.size() - 1; i++) {
			add(new Binom(sources.get(i), sources.get(i + 1)));
		}
	}

	/**
	 * 1要素の優先関係を追加する
	 * @param binom
	 */
	public void add(Binom binom) {
		binoms.add(binom);
	}

	/**
	 * 優先関係をたどって、要素を並べる。<br>
	 * greaterとして現れない要素を最小要素として、選定済の要素を除きながら順に取り出す。
	 */
	public List<String> sort() {

		// 構成する要素
		List<String> sourceElements = binoms.stream()
								.flatMap(b -> Arrays.asList(b.greater, b.lesser).stream())
								.distinct()
								.collect(Collectors.toList());

		// Binom(1要素の優先関係)の重複をなくしたもの
		val distinctBinoms = binoms.stream().distinct().collect(Collectors.toList());

		// 選定済要素
		val sorted = new ArrayList<String>();

		// 要素が全て発見されるまで繰り返し
		while(sorted.size() < sourceElements.size()) {

			// 最小要素
			List<String> minimums = findMinimums(distinctBinoms, sorted);

			// 最小要素がない（循環構造が始まっちゃった）なら、投げやりな発見をしてしまう
			if(minimums.isEmpty()) {
				// まだ選定していない要素すべて
				minimums = sourceElements.stream().filter(e -> !sorted.contains(e)).collect(Collectors.toList());
			}

			// 最小要素をソート
			List<String> foundSorted = minimums.stream().sorted().collect(Collectors.toList());

			// ソート済に追加
			sorted.addAll(foundSorted);
		}

		// 空文字要素は取り除き
		List<String> result = sorted.stream().filter(v -> !v.isEmpty()).collect(Collectors.toList());

		return result;
	}

	/**
	 * Ignores pairs whose lesser is already placed, then returns the names from the remaining
	 * pairs that are never a greater. With (A,B) and (B,C) and A placed, only (B,C) remains, so B
	 * is returned.
	 */
	private static List<String> findMinimums(List<Binom> source, List<String> excepteds) {

		// 指定された要素を除外したlesserを選定
		val validBinoms = source.stream()
				.filter(b -> !excepteds.contains(b.lesser)).collect(Collectors.toList());
		List<String> sourceElements = validBinoms.stream()
										.flatMap(b -> Stream.of(b.greater, b.lesser))
										.distinct()
										.collect(Collectors.toList());
		return sourceElements.stream()
				.filter(e -> isMinimum(e, validBinoms))
				.collect(Collectors.toList());
	}

	/**
	 * 指定された要素が、greaterとして存在していないか（自分より小さい値を持っていないか）の判定
	 * @param target
	 */
	private static boolean isMinimum(String target, List<Binom> binoms) {
		// A name is minimal when no pair says something must come before it.
		return binoms.stream().noneMatch(b -> b.greater.equals(target));
	}

	/**
	 * 優先要素のペア
	 *
	 */
	@Value // finalフィールドおよびSetterなし
	@AllArgsConstructor
	public static class Binom {
		/**
		 * Declared before greater, so the generated constructor takes lesser first and new
		 * Binom(a, b) means a is output before b.
		 */
		private final String lesser;
		private final String greater;
	}
}
