/*
 * Holds the servlet request and response of the current request scope; setContext stores both
 * together, clear nulls both, and the Lombok getters return null before setContext or after clear.
 */
package nts.arc.layer.ws.preprocess;

import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;

/**
 * 現在のリクエスト・レスポンス（RequestPreProcessor が設定する）
 */
@RequestScoped
@Getter
public class HttpContextHolder {

	private HttpServletRequest request;

	private HttpServletResponse response;

	public void setContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public void clear() {
		this.request = null;
		this.response = null;
	}
}
