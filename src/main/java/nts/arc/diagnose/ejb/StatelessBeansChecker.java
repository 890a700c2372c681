/*
 * Finds @Stateless bean classes whose declared fields could hold state. It gathers the classes
 * behind the CDI beans, keeps those annotated @Stateless, and for each one lists its own fields
 * that do not pass the static/final test and are not annotated @Inject. The result holds one
 * Detected per class that has at least one such field.
 */
package nts.arc.diagnose.ejb;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;

import lombok.Value;

/**
 * @StatelessのBeanはマルチスレッド環境でインスタンスが共有されるためフィールド変数が適切でない。
 * 定数的でないフィールド変数のチェックを行う。
 */
public class StatelessBeansChecker {

	/**
	 * 定数的でないフィールド変数を持つ@StatelessのBeanを検出する。
	 * 
	 * @param requiresStaticFinal
	 *            : trueの場合はstaticかつfinalでないフィールドを検出し、
	 *            falseの場合はstaticでもfinalでもないフィールドを検出する
	 * @return 検出されたクラスとフィールドの一覧
	 */
	public static List<Detected> checkInvalidStateless(boolean requiresStaticFinal) {
        ArrayList<Detected> detecteds = new ArrayList<>();
        // The classes are collected in a set, so a class that backs several beans is checked only
        // once.
        Set<Class<?>> allClasses = getAllBeans();
        for (Class<?> clazz : allClasses) {
            // @Statelessがついているクラスだけを対象にする
            if (clazz.getAnnotation(Stateless.class) == null) {
                continue;
            }
            ArrayList<String> detectedFields = new ArrayList<>();
            // getDeclaredFields covers only the class itself; inherited fields are not checked.
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Strict mode (true) accepts a field only if it is both static and final; lenient
                // mode accepts it if it is either. For example, a private final instance field is
                // reported in strict mode but skipped in lenient mode.
                if (requiresStaticFinal
                    ? (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))
                    : (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))) {
                    // 定数（static）・初期設定（final）のフィールド変数は問題なし
                    continue;
                }
                // Fields annotated @Inject are skipped in both modes.
                if (field.getAnnotation(Inject.class) != null) {
                    // @Injectはフィールド変数でのDI用設定。通常はこれを使うので除外する。
                    continue;
                }
                detectedFields.add(field.getName());
            }
            // Classes with no reported field are left out of the result entirely.
            if (!detectedFields.isEmpty()) {
                detecteds.add(new Detected(clazz.getName(), detectedFields));
            }
        }
        return detecteds;
	}

	@Value
	public static class Detected {
		private String className;
		private List<String> fieldNames;
	}

    private static Set<Class<?>> getAllBeans() {
        // When no qualifier is passed, CDI assumes @Default, so the result holds the beans that
        // have that qualifier.
        Set<Bean<?>> set = CDI.current().getBeanManager().getBeans(Object.class, new Annotation[0]);
        HashSet<Class<?>> results = new HashSet<>();
        for (Bean<?> bean : set) {
            results.add(bean.getBeanClass());
        }

        return results;
    }
}
