/*
 * Converts between enums and the code held in a public int field named value, using reflection. It
 * also lists each constant with a display name taken from an optional public nameId field.
 */
package nts.arc.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * コード値（public int value）を持つEnumとコード値の変換
 */
public final class EnumAdaptor {

	private EnumAdaptor() {
	}

	/**
	 * コード値からEnumの定数を得る（序数ではない）
	 * @param value コード値
	 * @param enumClass Enumの型
	 * @return value が一致する定数
	 */
	public static <E> E valueOf(int value, Class<E> enumClass) {
		// A linear scan where the first matching constant wins, so duplicate codes resolve in
		// declaration order. e.g. A(1), B(2) and value 2 give B; no match throws
		// IllegalArgumentException.
		return Arrays.stream(enumClass.getEnumConstants())
				.filter(e -> valueOf(e) == value)
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						String.format("%s has no constant of value %d", enumClass.getName(), value)));
	}

	/**
	 * Enumの定数ごとに EnumConstant を作る
	 * 表示名は public String nameId があればその値、なければ定数名
	 */
	public static List<EnumConstant> convertToValueNameList(Class<Enum<?>> enumClass) {
		return Arrays.stream(enumClass.getEnumConstants())
				.map(e -> new EnumConstant(valueOf(e), e.name(), nameIdOf(e)))
				.collect(Collectors.toList());
	}

	private static int valueOf(Object constant) {
		try {
			// getField sees only public fields, including inherited ones; a missing field ends in
			// IllegalArgumentException.
			return constant.getClass().getField("value").getInt(constant);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("value field is not defined: " + constant.getClass().getName(), ex);
		}
	}

	private static String nameIdOf(Enum<?> constant) {
		try {
			// getDeclaringClass reaches the enum type itself even for constants with bodies. A
			// missing field or a null value falls back to the constant name.
			Object nameId = constant.getDeclaringClass().getField("nameId").get(constant);
			return nameId != null ? nameId.toString() : constant.name();
		} catch (ReflectiveOperationException ex) {
			return constant.name();
		}
	}
}
