/*
 * A JPA entity for EXAMPLE_ORDER rows keyed by name, with order date and creation time. Equality
 * comes from JpaEntity through getKey, so two Orders with the same name are equal.
 */
package example;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import nts.arc.layer.infra.data.entity.JpaEntity;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

@Entity
@Table(name = "EXAMPLE_ORDER")
public class Order extends JpaEntity {

	@Id
	@Column(name = "NAME")
	public String name;

	@Column(name = "ORDERED_ON")
	public GeneralDate orderedOn;

	@Column(name = "CREATED_AT")
	public GeneralDateTime createdAt;

	/**
	 * JPA needs a no-argument constructor to build entities it reads.
	 */
	public Order() {
	}

	public Order(String name, GeneralDate orderedOn, GeneralDateTime createdAt) {
		this.name = name;
		this.orderedOn = orderedOn;
		this.createdAt = createdAt;
	}

	@Override
	protected Object getKey() {
		return name;
	}
}
