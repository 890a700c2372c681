/*
 * A ticket pairs an arbitrary data object with a random id, its issue time and a lifetime in
 * milliseconds, so whoever holds it can get the data back. serialize encrypts the whole ticket
 * with CommonKeyCrypt.Buf and Base64-encodes it, and restore decrypts such text back into a
 * ticket. isValidAt compares a given time with the issue time plus the lifetime.
 */
package nts.arc.security.ticket;

import java.io.Serializable;

import nts.arc.time.GeneralDateTime;
import nts.gul.security.crypt.commonkey.CommonKeyCrypt;
import nts.gul.text.IdentifierUtil;

/**
 * データ・チケット
 * 	チケットを所有している人は対応するデータを取得できる権利を持つ
 */
public class DataTicket implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final String id;
	private final Object data;
	private final GeneralDateTime dateTimeOfIssue;
	private final long millisecondsToExpire;

	private DataTicket(String id, Object data, GeneralDateTime datetimeOfIssue, long millisecondsToExpire) {
		this.id = id;
		this.data = data;
		this.dateTimeOfIssue = datetimeOfIssue;
		this.millisecondsToExpire = millisecondsToExpire;
	}
	
	/**
	 * 新しいチケットの発行
	 * @param data
	 * @param millisecondsToExpire
	 * @return
	 */
	public static DataTicket issueNewTicket(Object data, long millisecondsToExpire) {
		// The issue time is taken at this call, so the lifetime counts from issuance.
		return new DataTicket(IdentifierUtil.randomUniqueId(), data, GeneralDateTime.now(), millisecondsToExpire);
	}
	
	/**
	 * データをもったチケットを表現する文字列からオブジェクトを復元する。
	 * @param serialziedText
	 * @return
	 */
	public static DataTicket restore(String serialziedText) {
		// Expects text produced by serialize; the decrypted object is cast to DataTicket, so an
		// object of any other type raises ClassCastException.
		return (DataTicket) CommonKeyCrypt.Buf.decrypt(serialziedText).toObject();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		// Unchecked cast: a wrong T shows up as ClassCastException where the caller assigns the
		// result, not here.
		return (T)data;
	}
	
	public boolean isValidAt(GeneralDateTime baseDateTime) {
		// The bound is inclusive: a ticket issued at 10:00:00.000 with 60000 ms is valid at
		// 10:01:00.000 and invalid from 10:01:00.001.
		return baseDateTime.beforeOrEquals(expirationDateTime());
	}

	/**
	 * データをシリアライズした結果を返す。このデータは暗号化されており、対称鍵暗号方式の鍵を知っていないと復号できない。
	 * @return
	 */
	public String serialize() {
		return CommonKeyCrypt.Buf.encrypt(this).toBase64Encoded();
	}

	private GeneralDateTime expirationDateTime() {
		return dateTimeOfIssue.addMilliseconds(this.millisecondsToExpire);
	}
	
	
	public static class InvalidTicketException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public InvalidTicketException(String message) {
			super(message);
		}
	}
	
	@Override
	public String toString() {
		return "DataTicket(id=" + this.getId() + ", data=" + this.getData() + ", dateTimeOfIssue=" + this.dateTimeOfIssue
				+ ", millisecondsToExpire=" + this.millisecondsToExpire + ")";
	}
	
	public String getId() {
		return this.id;
	}
}
