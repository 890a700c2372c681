package nts.arc.bean;

import javax.enterprise.inject.spi.CDI;

/** CDIコンテナからBeanのインスタンスを取得するユーティリティ。 */
public class CDIBeans {

	/**
	 * CDIコンテナからBeanのインスタンスを取得する。
	 * 
	 * @param beanClass : 取得したいBeanの型
	 * @return Beanのインスタンス
	 */
	public static <T> T getInstance(Class<T> beanClass) {
	    // Fails when zero or more than one bean matches beanClass.
	    return CDI.current().select(beanClass).get();
	}
}
