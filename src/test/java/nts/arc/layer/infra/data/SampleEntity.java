/*
 * JPA entity for the SAMPLE table used by the data-layer tests, with a CHAR(5) key padded by the
 * framework and date columns held as GeneralDate and GeneralDateTime.
 */
package nts.arc.layer.infra.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import nts.arc.layer.infra.data.entity.JpaEntity;
import nts.arc.layer.infra.data.query.DBCharPaddingAs;
import nts.arc.primitive.StringPrimitiveValue;
import nts.arc.primitive.constraint.StringMaxLength;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

@Entity
@Table(name = "SAMPLE")
@NoArgsConstructor
@AllArgsConstructor
public class SampleEntity extends JpaEntity {

	/**
	 * Its StringMaxLength of 5 is the length that DBCharPaddingAs uses for code, matching CHAR(5).
	 */
	@StringMaxLength(5)
	public static class Code5 extends StringPrimitiveValue<Code5> {
		public Code5(String v) { super(v); }
	}

	@Id
	@Column(name = "CODE", columnDefinition = "CHAR(5)")
	@DBCharPaddingAs(Code5.class)
	public String code;

	@Column(name = "NAME")
	public String name;

	@Column(name = "BIRTHDAY")
	public GeneralDate birthday;

	@Column(name = "UPDATED_AT")
	public GeneralDateTime updatedAt;

	/**
	 * Returned as the entity's key; the equality check in JpaRepositoryTest passes when only code
	 * matches.
	 */
	@Override
	protected Object getKey() {
		return code;
	}
}
