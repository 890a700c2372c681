/*
 * Reads every sheet of an .xlsx stream and converts to text the cell at index 1 of row index 2 on
 * the "connection" sheet, which VerifyExcelDatabase reads as address and port.
 */
package nts.arc.testing.db;

import java.io.InputStream;

import lombok.SneakyThrows;
import lombok.val;
import nts.gul.excel.NtsExcelReader;

public class TableAssert {
	
	@SneakyThrows
	public static void useXlsx(InputStream xlsxStream) {
		val sheets = NtsExcelReader.readAllSheets(xlsxStream);
		val connectionSheet = sheets.get("connection");
		val row = connectionSheet.getRowAt(2);
		val obj = row.getCellAt(1).getValue();
		obj.toString();
	}
}
