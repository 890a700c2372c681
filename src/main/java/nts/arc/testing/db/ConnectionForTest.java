/*
 * Opens a JDBC connection to a SQL Server database from a host-and-port string, a database name
 * and credentials, loading the driver class first.
 */
package nts.arc.testing.db;

import java.sql.Connection;
import java.sql.DriverManager;

import lombok.SneakyThrows;
import lombok.val;

public class ConnectionForTest {

	@SneakyThrows
	public static Connection forMssql(String addressWithPort, String databaseName, String userName, String password) {

		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		val url = "jdbc:sqlserver://" + addressWithPort + ";DatabaseName=" + databaseName;
		return DriverManager.getConnection(url, userName, password);
	}
}
