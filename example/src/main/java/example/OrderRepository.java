/*
 * A stateless repository that inserts Orders dated today. It reads names back through JPA and
 * through the library's JDBC query proxy.
 */
package example;

import java.util.List;

import javax.ejb.Stateless;

import nts.arc.layer.infra.data.JpaRepository;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

@Stateless
public class OrderRepository extends JpaRepository {

	public void add(String name) {
		// Name is the primary key, and the date and timestamp are taken at insert time.
		commandProxy().insert(new Order(name, GeneralDate.today(), GeneralDateTime.now()));
	}

	public List<String> namesByJpa() {
		return getEntityManager().createQuery("SELECT o.name FROM Order o ORDER BY o.name", String.class).getResultList();
	}

	/** name and date read back through JDBC */
	public List<String> namesByJdbc() {
		// Only today's rows, each formatted as name@date@flag, where the flag is true when
		// CREATED_AT is set. @today is bound by paramDate.
		return jdbcProxy().query("SELECT NAME, ORDERED_ON, CREATED_AT FROM EXAMPLE_ORDER WHERE ORDERED_ON = @today ORDER BY NAME")
				.paramDate("today", GeneralDate.today())
				.getList(r -> r.getString("NAME") + "@" + r.getGeneralDate("ORDERED_ON") + "@" + (r.getGeneralDateTime("CREATED_AT") != null));
	}

	public Order find(String name) {
		return getEntityManager().find(Order.class, name);
	}
}
