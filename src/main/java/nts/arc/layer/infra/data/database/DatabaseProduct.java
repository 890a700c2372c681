/*
 * Classifies a JDBC database product name into a fixed set of known products.
 */
package nts.arc.layer.infra.data.database;

public enum DatabaseProduct {
	
	UNKNOWN,
	MSSQLSERVER,
	ORACLE,
	POSTGRESQL;
	
	public static DatabaseProduct fromName(String productName) {
		// Names must match exactly; every name other than the two listed yields UNKNOWN.
		switch (productName) {
		case "Microsoft SQL Server":
			return MSSQLSERVER;
			
		case "PostgreSQL":
			return POSTGRESQL;
		
		default:
			return UNKNOWN;
		}
	}
}
