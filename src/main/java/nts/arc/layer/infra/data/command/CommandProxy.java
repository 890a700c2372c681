/*
 * Wraps a JPA EntityManager for inserts, updates and removes, and adds variants that write through
 * criteria queries when a primary key maps to a fixed-width char column. Plain insert, update and
 * remove calls delegate to the manager one entity at a time. The char-key variants detach or
 * bypass the managed entity and run a bulk update or delete. The key values in their conditions
 * are right-padded with spaces through CharTypeUtil and CharPrimitiveValueMapper, so that "AB"
 * becomes "AB   " for a max length of 5.
 */
package nts.arc.layer.infra.data.command;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import nts.arc.layer.infra.data.helper.CharPrimitiveValueMapper;
import nts.arc.layer.infra.data.helper.CharTypeUtil;
import nts.arc.layer.infra.data.helper.JPAHelper;
import nts.arc.layer.infra.data.helper.JpaEntityUtil;
import nts.arc.primitive.PrimitiveValue;
import nts.gul.reflection.ReflectionUtil;

/**
 * Although this class name is CommandProxy, it is essentially same as EntityManager.
 * The main difference is that CommandProxy knows how to build update SQL for entity having char type column.
 *
 */
public class CommandProxy {
	
	private JPAHelper jpaHelper;
	private EntityManager entityManager;
	
	public CommandProxy(EntityManager entityManager, JPAHelper jpaHelper) {
		this.entityManager = entityManager;
		this.jpaHelper = jpaHelper;
	}
	
	public void insert(Object entity) {
		entityManager.persist(entity);
	}
	
	public void insertAll(Collection<?> entities) {
		for (Object e : entities) {
			insert(e);
		}
	}

	public void update(Object entity) {
		// The helper is asked to mark the entity dirty before the merge; what that changes depends
		// on the JPAHelper implementation passed in.
		jpaHelper.makeDirty(entity);
		entityManager.merge(entity);
	}
	
	// Detaches the entity and updates it with a criteria query whose PK condition uses padded char values.
	public void updateWithCharPrimaryKey(Object entity) {
		
		// The entity is detached first, so its state is no longer tracked by the persistence
		// context. This includes the embedded key that buildQueryToUpdate pads in place.
		this.entityManager.detach(entity);
		
		Class entityClass = entity.getClass();
		CriteriaBuilder criteriaBuilder = this.entityManager.getCriteriaBuilder();
		
		CriteriaUpdate queryToUpdate = criteriaBuilder.createCriteriaUpdate(entityClass);
		
		CommandProxy.buildQueryToUpdate(entity, entityClass, criteriaBuilder, queryToUpdate);
		
		// Every @Column field that is not an id is set to its current value on the entity, by
		// field name, including null values.
		JpaEntityUtil.getColumnsNotPK(entityClass).stream().forEach(f -> 
			queryToUpdate.set(f.getName(), ReflectionUtil.getFieldValue(f, entity))
		);
		
		// The update runs as a bulk statement against the database and does not pass through the
		// persistence context.
		entityManager.createQuery(queryToUpdate).executeUpdate();
	}
	
	private static void buildQueryToUpdate(Object entity, Class<?> entityClass, CriteriaBuilder criteriaBuilder,
			CriteriaUpdate queryToUpdate) {
		
		// This is the first field marked @Id or @EmbeddedId; an entity class with neither makes
		// getColumnOfPK throw.
		Field primaryKeyField = JpaEntityUtil.getColumnOfPK(entityClass);
		Object primaryKey = ReflectionUtil.getFieldValue(primaryKeyField, entity);
		Root queryRoot = queryToUpdate.from(entityClass);
		
		Path primaryKeyPath = queryRoot.get(primaryKeyField.getName()); // can have embedded id (one or more columns)
		// For an embedded id, the key object's char fields are padded in place. Then each @Column
		// field of the key yields one equality on the nested path, and the predicates are combined
		// with AND.
		if (primaryKeyField.isAnnotationPresent(EmbeddedId.class)) {
			List<Predicate> conditions = new ArrayList<>();
			CharTypeUtil.padCharFields(primaryKey);
			JpaEntityUtil.getColumnNameAndValues(primaryKey).forEach(m -> 
				conditions.add(criteriaBuilder.equal(primaryKeyPath.get(m.getName()), m.getValue())));
			if (!conditions.isEmpty()) {
				queryToUpdate.where(conditions.toArray(new Predicate[] {}));
			}
		} else {
			// For a single-column id, the value's toString is padded only when the field carries
			// @DBCharPaddingAs; otherwise it is compared as is.
			String value = CharTypeUtil.getPaddedStringIfChar(entity, primaryKeyField);
			queryToUpdate.where(criteriaBuilder.equal(primaryKeyPath, value));
		}
	}
	
	public void updateAll(Collection<?> entities) {
		for (Object e : entities) {
			update(e);
		}
	}
	
	public void updateAllWithCharPrimaryKey(Collection<?> entities) {
		for (Object e : entities) {
			updateWithCharPrimaryKey(e);
		}		
	}
	
	public void remove(Object entity) {
		entityManager.remove(entity);
	}
	
	public void removeAll(Collection<?> entities) {
		for (Object e : entities) {
			remove(e);
		}
	}
	
	public <T> void remove(Class<T> entityClass, Object primaryKey) {
		// A PrimitiveValue key is unwrapped with v() and the call repeats with the raw value.
		if (primaryKey instanceof PrimitiveValue) {
			this.remove(entityClass, ((PrimitiveValue<?>)primaryKey).v());
			return;
		}
		
		// Only an @Embeddable key object holding a @DBCharPaddingAs field goes through a criteria
		// delete. Any other key is looked up with find, and a key with no matching row is ignored.
		if (CommandProxy.isPKObjectHasChar(primaryKey)) {
			this.removeByPKObjectHasChar(entityClass, primaryKey);
		} else {
			Object target = this.entityManager.find(entityClass, primaryKey);
			if(target != null) {
				this.remove(target);
			}
		}
	}
	
	public <T> void removeByCharKey(Class<T> entityClass, String primaryKey, Class<? extends PrimitiveValue<String>> primitiveClassCharType) {
		CriteriaBuilder criteriaBuilder = this.entityManager.getCriteriaBuilder();
		CriteriaDelete<T> queryToDelete = criteriaBuilder.createCriteriaDelete(entityClass);
		Root<T> queryRoot = queryToDelete.from(entityClass);
		
		String primaryKeyName = JpaEntityUtil.getColumnOfPK(entityClass).getName();
		// For example, key "7" with a class whose max length is 3 gives "7  ". A class without
		// StringMaxLength leaves the key unchanged.
		String paddedPrimaryKey = CharPrimitiveValueMapper.getPaddedString(primaryKey.toString(), primitiveClassCharType);
		queryToDelete.where(criteriaBuilder.equal(queryRoot.get(primaryKeyName), paddedPrimaryKey));
		
		entityManager.createQuery(queryToDelete).executeUpdate();
	}
	
	public void removeAll(Class<?> entityClass, Collection<?> primaryKeys) {
		for (Object pk : primaryKeys) {
			remove(entityClass, pk);
		}		
	}
	
	private <T> void removeByPKObjectHasChar(Class<T> entityClass, Object primaryKey) {
		CriteriaBuilder criteriaBuilder = this.entityManager.getCriteriaBuilder();
		CriteriaDelete<T> queryToDelete = criteriaBuilder.createCriteriaDelete(entityClass);
		Root<T> queryRoot = queryToDelete.from(entityClass);
		
		String primaryKeyName = JpaEntityUtil.getColumnOfPK(entityClass).getName();
		CharTypeUtil.padCharFields(primaryKey);
		List<Predicate> conditions = new ArrayList<>();
		
		// primaryKey is PK object which contains only PKs.
		JpaEntityUtil.getColumnNameAndValues(primaryKey).stream().forEach((m) -> 
			conditions.add(criteriaBuilder.equal(queryRoot.get(primaryKeyName).get(m.getName()), m.getValue()))
		);
		
		if (!conditions.isEmpty()) {
			queryToDelete.where(conditions.toArray(new Predicate[] {}));
		}
		
		entityManager.createQuery(queryToDelete).executeUpdate();
	}
	
	private static boolean isEmbeddable(Object obj) {
		Class<?> clazz = obj.getClass();
		return clazz.isAnnotationPresent(Embeddable.class);
	}
	
	private static boolean isPKObjectHasChar(Object obj) {
		return CommandProxy.isEmbeddable(obj) && CharTypeUtil.containsCharColumn(obj);
	}
}
