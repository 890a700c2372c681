/*
 * Reads attributes of a named MBean from the platform MBean server, and rethrows any checked JMX
 * failure, such as a malformed name, wrapped in a RuntimeException.
 */
package nts.arc.system;

import java.lang.management.ManagementFactory;

import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class BeanInfoUtil {

	public static AttributeList getAttributes(String beanName, String[] properties) {
		MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
		try {
			// Attributes that cannot be read are left out of the returned list instead of raising
			// an error, unlike getAttribute.
			return mbsc.getAttributes(ObjectName.getInstance(beanName), properties);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object getAttribute(String beanName, String property) {
		MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
		try {
			return mbsc.getAttribute(ObjectName.getInstance(beanName), property);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
