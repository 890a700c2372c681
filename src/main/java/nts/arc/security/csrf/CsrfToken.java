/*
 * Issues and checks CSRF tokens. A token is made from random bytes, Base64-encoded and stored in
 * the session context. A request counts as valid only when its header carries the same string.
 * loggedIn also marks the current request context so that later code in the same request can tell
 * a token was just published.
 */
package nts.arc.security.csrf;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import nts.arc.scoped.request.RequestContextProvider;
import nts.arc.scoped.session.SessionContextProvider;

/**
 * CSRFトークンを管理します。
 * 
 */
public class CsrfToken {

	/**
	 * ヘッダ名
	 */
	public static final String HTTP_HEADER_NAME = "X-CSRF-TOKEN";

	/**
	 * Cookie名
	 */
	public static final String COOKIE_NAME = "nts.arc.CSRF_TOKEN";

	/**
	 * セッションのキー
	 */
	private static final String SESSION_KEY = "CsrfToken.TOKEN_SESSION_KEY";

	private static final String PUBLISHED_REQUEST_KEY = "CsrfProtecter.PUBLISHED_REQUEST_KEY";

	/**
	 * ログイン完了したとき
	 */
	public static void loggedIn() {

		// The token is stored in the session first, so getFromSession returns the new value for
		// the rest of this request.
		setToSession(generateNewToken());

		/** 現在のリクエストでトークンを発行済みとして記録 */
		RequestContextProvider.get().put(PUBLISHED_REQUEST_KEY, true);
	}

	/**
	 * セッションに記録されたTokenを取り出します。
	 * @return token String
	 */
	public static String getFromSession() {
		return SessionContextProvider.get().get(SESSION_KEY);
	}

	/**
	 * 現在のリクエストでトークンが発行されていますか?
	 * @return publishedOnCurrentRequest boolean
	 */
	public static boolean isPublishedOnCurrentRequest() {
		// An absent key reads as null and is treated as not published.
		Boolean value = RequestContextProvider.get().get(PUBLISHED_REQUEST_KEY);
		return value != null && value;
	}

	/**
	 * リクエストのヘッダと比較して、トークンが正当か検証します。
	 * @param request HttpServletRequest
	 * @return valid boolean
	 */
	public static boolean validate(HttpServletRequest request) {
		String tokenOnRequest = request.getHeader(HTTP_HEADER_NAME);

		// A request without the header always fails, and a session that holds no token never
		// matches a non-null header.
		return tokenOnRequest != null && tokenOnRequest.equals(getFromSession());
	}

	/**
	 * 新しいトークンを生成して返します
	 * @return newTokenString
	 */
	public static String generateNewToken() {

		SecureRandom random;
		try {
			// Each call gets its own generator, and an unavailable algorithm is rethrown
			// unchecked.
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		// With TOKEN_LENGTH 32, the 32 random bytes encode to a 44-character Base64 string that
		// ends in one padding character.
		byte[] token = new byte[TOKEN_LENGTH];
		random.nextBytes(token);

		return Base64.getEncoder().encodeToString(token);
	}

	/**
	 * セッションにトークンを登録します。
	 * @param token 生成されたToken
	 */
	public static void setToSession(String token) {
		SessionContextProvider.get().put(SESSION_KEY, token);
	}

	public static int TOKEN_LENGTH = 32;
}
