package nts.arc.time.calendar.seek;

/**
 * 日付等を検索する向き
 */
public enum SeekDirection {
	
	/**
	 * 過去方向に遡る（昨日、先月など）
	 */
	PREVIOUS,
	
	/**
	 * 未来方向 to the next（明日、来月など）
	 */
	NEXT
}
