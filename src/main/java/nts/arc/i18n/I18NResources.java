/*
 * Loads every copy of the resource file on the classpath into one Properties when the bean is
 * constructed. localize then looks ids up and fills parameters through MessageFormat.
 */
package nts.arc.i18n;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

/**
 * メッセージ等のリソース
 * クラスパス上のすべての {@value #RESOURCE} （UTF-8）を読む。
 * 同じIDは先に見つかったもの（アプリケーションのもの）が優先される。
 */
@ApplicationScoped
public class I18NResources {

	public static final String RESOURCE = "nts/arc/i18n/resources.properties";

	private final Properties resources = new Properties();

	@PostConstruct
	public void load() {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Prefers the thread's context class loader and falls back to this class's loader when
			// that is null.
			List<URL> urls = Collections.list((loader != null ? loader : I18NResources.class.getClassLoader()).getResources(RESOURCE));
			// Each load overwrites keys that already exist, so loading in reverse lets the
			// first-found file win. e.g. application then library becomes library then
			// application, and the application's text stays.
			Collections.reverse(urls);
			for (URL url : urls) {
				// The explicit UTF-8 reader avoids Properties.load(InputStream), which reads
				// ISO-8859-1.
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					this.resources.load(reader);
				}
			}
		} catch (IOException ex) {
			// A read failure aborts bean construction.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * メッセージIDのテキストに {0}, {1}… としてパラメータを埋め込む
	 * @param messageId メッセージID
	 * @param params パラメータ
	 * @return テキスト（IDが無ければempty）
	 */
	public Optional<String> localize(String messageId, List<String> params) {
		return this.localize(messageId)
				.map(text -> new MessageFormat(text).format(params.toArray()));
	}

	/**
	 * @param resourceId リソースID
	 * @return テキスト（IDが無ければempty）
	 */
	public Optional<String> localize(String resourceId) {
		return Optional.ofNullable(this.resources.getProperty(resourceId));
	}
}
