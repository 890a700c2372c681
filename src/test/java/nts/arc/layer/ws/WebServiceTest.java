/*
 * Checks how WebService turns thrown errors into HTTP responses, and how the framework's
 * ObjectMapper reads and writes enums and dates. Each error is passed to toResponse and the status
 * is checked. The entity is then round-tripped through JSON, so its fields can be read by name.
 * Business and optimistic-lock errors answer 200 with flags in the body; dead locks, missing
 * resources and other errors answer 500.
 */
package nts.arc.layer.ws;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.SQLException;
import java.util.Arrays;

import javax.ejb.EJBException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import nts.arc.WeldForTest;
import nts.arc.error.BundledBusinessException;
import nts.arc.error.BusinessException;
import nts.arc.error.OptimisticLockException;
import nts.arc.layer.ws.json.ObjectMapperResolver;
import nts.arc.layer.ws.json.serializer.EnumObject;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

public class WebServiceTest {

	/**
	 * The mapper resolved for Object serves both the error bodies and the Paint round-trips.
	 */
	private static final ObjectMapper mapper = new ObjectMapperResolver().getContext(Object.class);

	public enum Color {
		RED(1), BLUE(2);
		public final int value;
		Color(int value) { this.value = value; }
	}

	public static class Paint {
		public Color plain;
		@EnumObject
		public Color detailed;
		public GeneralDate date;
		public GeneralDateTime dateTime;
	}

	@BeforeClass
	public static void cdi() {
		WeldForTest.start();
	}

	private static JsonNode answer(Throwable error, Response.Status status) throws Exception {
		// The entity is serialized and parsed back, so its fields are checked as JSON rather than
		// through the entity's own class.
		Response response = new WebService().toResponse(error);
		assertThat(response.getStatus()).isEqualTo(status.getStatusCode());
		return mapper.readTree(mapper.writeValueAsString(response.getEntity()));
	}

	@Test
	public void mapsEachKindOfError() throws Exception {
		// A business error wrapped in an EJBException still yields 200, with its message id, the
		// message text built from its parameter, and that parameter.
		JsonNode business = answer(new EJBException(new BusinessException("APP_E_STOCK", "Pencil")), Response.Status.OK);
		assertThat(business.get("businessException").asBoolean()).isTrue();
		assertThat(business.get("messageId").asText()).isEqualTo("APP_E_STOCK");
		assertThat(business.get("message").asText()).isEqualTo("Pencil is out of stock.");
		assertThat(business.get("parameterIds").get(0).asText()).isEqualTo("Pencil");

		// A bundle gives an errors array with one message per member, in order.
		JsonNode bundled = answer(new BundledBusinessException(Arrays.asList(
				new BusinessException("APP_E_STOCK", "A"), new BusinessException("APP_E_STOCK", "B"))), Response.Status.OK);
		assertThat(bundled.get("errors")).extracting(e -> e.get("message").asText())
				.containsExactly("A is out of stock.", "B is out of stock.");

		// Both the plain JPA lock exception and the framework's own, even when wrapped, set
		// optimisticLock.
		assertThat(answer(new javax.persistence.OptimisticLockException("jpa"), Response.Status.OK).get("optimisticLock").asBoolean()).isTrue();
		JsonNode lock = answer(new EJBException(new OptimisticLockException()), Response.Status.OK);
		assertThat(lock.get("optimisticLock").asBoolean()).isTrue();
		assertThat(lock.get("message").asText()).startsWith("The data has been updated");

		// A database exception with SQL state 40001, wrapped in a RuntimeException, is reported as
		// a dead lock with status 500.
		JsonNode deadLock = answer(new RuntimeException(DatabaseException.sqlException(new SQLException("dead", "40001"))),
				Response.Status.INTERNAL_SERVER_ERROR);
		assertThat(deadLock.get("deadLock").asBoolean()).isTrue();

		JsonNode notFound = answer(new NotFoundException("no resource"), Response.Status.INTERNAL_SERVER_ERROR);
		assertThat(notFound.get("notFound").asBoolean()).isTrue();
		assertThat(notFound.get("detailMessage").asText()).isEqualTo("no resource");

		// Any other error sets businessException to false, gives the generic errorMessage "error",
		// and gives atTime as yyyy/MM/dd HH:mm:ss.
		JsonNode other = answer(new IllegalStateException("boom"), Response.Status.INTERNAL_SERVER_ERROR);
		assertThat(other.get("businessException").asBoolean()).isFalse();
		assertThat(other.get("errorMessage").asText()).isEqualTo("error");
		assertThat(other.get("atTime").asText()).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d");
	}

	@Test
	public void enumAndDateJson() throws Exception {
		Paint paint = new Paint();
		paint.plain = Color.BLUE;
		paint.detailed = Color.RED;
		paint.date = GeneralDate.ymd(2024, 3, 1);
		JsonNode json = mapper.readTree(mapper.writeValueAsString(paint));
		// A plain enum is written by its constant name.
		assertThat(json.get("plain").asText()).isEqualTo("BLUE");
		assertThat(json.get("detailed").get("value").asInt()).isEqualTo(1);
		assertThat(json.get("detailed").get("fieldName").asText()).isEqualTo("RED");
		assertThat(json.get("detailed").get("localizedName").asText()).isEqualTo("Red");
		// GeneralDate is written as yyyy/MM/dd.
		assertThat(json.get("date").asText()).isEqualTo("2024/03/01");

		// Reading accepts a plain enum by its value code, 2 for BLUE, and an @EnumObject field by
		// its name. An ISO instant given for a GeneralDate keeps only its date. The offset
		// date-time keeps its local time of 09:30.
		Paint read = mapper.readValue("{\"plain\":2,\"detailed\":\"RED\",\"date\":\"2024-03-01T12:00:00Z\","
				+ "\"dateTime\":\"2024-03-01T09:30:00+09:00\"}", Paint.class);
		assertThat(read.plain).isEqualTo(Color.BLUE);
		assertThat(read.detailed).isEqualTo(Color.RED);
		assertThat(read.date).isEqualTo(GeneralDate.ymd(2024, 3, 1));
		assertThat(read.dateTime).isEqualTo(GeneralDateTime.ymdhms(2024, 3, 1, 9, 30, 0));
		// enums that are no named property: array items
		assertThat(mapper.readValue("[2,\"RED\"]", Color[].class)).containsExactly(Color.BLUE, Color.RED);
	}
}
