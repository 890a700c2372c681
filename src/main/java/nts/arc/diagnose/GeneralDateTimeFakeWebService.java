/*
 * HTTP GET endpoints that set or clear the static field GeneralDateTime.FAKED_NOW and then report
 * GeneralDateTime.now(). Because the field is static, a value set here stays in place for the
 * whole JVM until reset is called or another value replaces it.
 */
package nts.arc.diagnose;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import nts.arc.time.GeneralDateTime;

/**
 * GeneralDateTime.now() が返す現在日時を偽装するためのWebAPIです。
 */

@Path("/ntscommons/arc/diagnose/fake")
public class GeneralDateTimeFakeWebService {

	@GET
	@Path("check")
	public String check() {
		// The FAKED label shows only when FAKED_NOW is non-null.
		return (GeneralDateTime.FAKED_NOW == null ? "NOT FAKED..." : "FAKED...") +  " NOW: " + GeneralDateTime.now().toString();
	}

	@GET
	@Path("reset")
	public String reset() {
		// Setting FAKED_NOW to null removes the fake.
		GeneralDateTime.FAKED_NOW = null;
		return "RESET... NOW: " + GeneralDateTime.now().toString();
	}

	@GET
	@Path("date/{year}/{month}/{day}")
	public String date(
			@PathParam("year") int year,
			@PathParam("month") int month,
			@PathParam("day") int day) {

		// The date-only form fixes the time at 0:0:0, so year/month/day means midnight at the
		// start of that day.
		GeneralDateTime.FAKED_NOW = GeneralDateTime.ymdhms(year, month, day, 0, 0, 0);

		return "FAKED: " + GeneralDateTime.now().toString();
	}

	@GET
	@Path("datetime/{year}/{month}/{day}/{hour}/{minute}/{second}")
	public String date(
			@PathParam("year") int year,
			@PathParam("month") int month,
			@PathParam("day") int day,
			@PathParam("hour") int hour,
			@PathParam("minute") int minute,
			@PathParam("second") int second) {

		// All six path parts are passed unchanged, so checking that they form a valid date-time is
		// left to ymdhms.
		GeneralDateTime.FAKED_NOW = GeneralDateTime.ymdhms(year, month, day, hour, minute, second);

		return "FAKED: " + GeneralDateTime.now().toString();
	}
}
