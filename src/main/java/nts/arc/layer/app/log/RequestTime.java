/*
 * Holds one request's start time and program id. End and duration are set later through the
 * setters and are not computed here.
 */
package nts.arc.layer.app.log;

import lombok.Getter;
import lombok.Setter;

/**
 * リクエストの処理時間
 */
@Getter
public class RequestTime {

	/** 開始（ミリ秒） */
	private final long start;

	/** プログラムID */
	private final String pgId;

	/** 終了（ミリ秒） */
	@Setter
	private long end;

	/** 処理時間（ミリ秒） */
	@Setter
	private long duration;

	public RequestTime(long start, String pgId) {
		this.start = start;
		this.pgId = pgId;
	}
}
