/*
 * Captures the database product name and version from JDBC metadata once, at construction, and
 * maps the name to a DatabaseProduct on each call.
 */
package nts.arc.layer.infra.data.database;

import java.sql.DatabaseMetaData;

import lombok.SneakyThrows;

public class DatabaseInfo {

	private final String productName;
	private final String productVersion;
	
	@SneakyThrows
	public DatabaseInfo(DatabaseMetaData metaData) {
		this.productName = metaData.getDatabaseProductName();
		this.productVersion = metaData.getDatabaseProductVersion();
	}
	
	public DatabaseProduct product() {
		return DatabaseProduct.fromName(this.productName);
	}
	
	public String version() {
		return this.productVersion;
	}
	
	public boolean is(DatabaseProduct product) {
		return this.product().equals(product);
	}
}
