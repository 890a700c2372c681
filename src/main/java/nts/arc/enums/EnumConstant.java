package nts.arc.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Enumの定数（コード値・定数名・表示名）
 */
@Getter
@AllArgsConstructor
public class EnumConstant {

	/** コード値（Enumの value） */
	private final int value;

	/** 定数名 */
	private final String fieldName;

	/** 表示名 */
	private final String localizedName;
}
