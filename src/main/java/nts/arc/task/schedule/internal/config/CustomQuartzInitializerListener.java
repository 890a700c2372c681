/*
 * Builds the Quartz StdSchedulerFactory from the classpath quartz.properties, with settings added
 * at startup. It takes the job-store data source name, formats it into the JNDI URL key, looks the
 * data source up, and reads the database product name from one connection to pick the driver
 * delegate. The scheduler instance name is then set to the local host's IP address. Any failure in
 * the lookup, connection or host query is rethrown as a RuntimeException.
 */
package nts.arc.task.schedule.internal.config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.quartz.SchedulerException;
import org.quartz.ee.servlet.QuartzInitializerListener;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Custom QuartzInitializerListener.
 * 
 *
 */
public class CustomQuartzInitializerListener extends QuartzInitializerListener {
 /**
  * These three names are matched with contains against the product name, in the order MSSQL,
  * Oracle, PostgreSQL; the first match wins.
  */
 private final static String MSSQL = "Microsoft SQL Server";
 private final static String ORACLE = "Oracle";
 private final static String POSTGRE = "PostgreSQL";
 private final static String DATASOURCE = "org.quartz.jobStore.dataSource";
 /**
  * MessageFormat puts the data source name at {0}, so a name "myDS" gives the key
  * "org.quartz.dataSource.myDS.jndiURL".
  */
 private final static String DATASOURCE_JNDI = "org.quartz.dataSource.{0}.jndiURL";
 private final static String QUARTZ_PROPS = "quartz.properties";
 private final static String DRIVER_DELEGATE = "org.quartz.jobStore.driverDelegateClass";
 private final static String SQLSERVER_DELEGATE = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
 private final static String ORACLE_DELEGATE = "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
 private final static String POSTGRE_DELEGATE = "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
 private final static String INSTANCE_NAME = "org.quartz.scheduler.instanceName";
 
  @Override
  protected StdSchedulerFactory getSchedulerFactory(String configFile) throws SchedulerException {
    // load base quartz.properties
    Properties properties = new Properties();
    // The context class loader is used so the file is found on the web application's classpath.
    InputStream is = Thread.currentThread().getContextClassLoader()
        .getResourceAsStream(QUARTZ_PROPS);
    try {
      if (is != null) {
        is = new BufferedInputStream(is);
      }
      properties.load(is);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    } finally {
      if (is != null) {
        try {
          // A failure while closing is ignored because the properties have already been read.
          is.close();
        } catch (IOException ignore) {
        }
      }
    }

    // get data source name
    String dataSourceName = properties.getProperty(DATASOURCE);

    // get data source JNDI
    String dataSourceJNDI = properties.getProperty(MessageFormat.format(DATASOURCE_JNDI
        , dataSourceName));

    try {
      // lookup data source
      Context context = new InitialContext();
      DataSource dataSource = (DataSource) context.lookup(dataSourceJNDI);

      // get database product name
      String databaseName;
      // The connection is opened only to read metadata and is closed right after by
      // try-with-resources.
      try (Connection connection = dataSource.getConnection()) {
        databaseName = connection.getMetaData().getDatabaseProductName();
      }

      // set driver delegate class with database name
      if (databaseName.contains(MSSQL)) {
        properties.put(DRIVER_DELEGATE, SQLSERVER_DELEGATE);
      } else if (databaseName.contains(ORACLE)) {
        properties.put(DRIVER_DELEGATE, ORACLE_DELEGATE);
      } else if (databaseName.contains(POSTGRE)) {
        // When no name matches, any delegate already set in quartz.properties is kept.
        properties.put(DRIVER_DELEGATE, POSTGRE_DELEGATE);
      }
      
      // set instance name
      properties.put(INSTANCE_NAME, InetAddress.getLocalHost().getHostAddress());

      // create stdSchedulerFactory with custom properties
      return new StdSchedulerFactory(properties);
    } catch (Exception ex) {
      // Naming, SQL and unknown-host exceptions are all wrapped here.
      throw new RuntimeException(ex);
    }
  }
}
