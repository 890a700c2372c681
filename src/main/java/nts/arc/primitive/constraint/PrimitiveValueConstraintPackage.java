package nts.arc.primitive.constraint;

/**
 * !Don't change name of this class!
 */
public class PrimitiveValueConstraintPackage {

	/**
	 * Fully qualified package name, derived from this class so it follows a rename.
	 */
	public static final String NAME = PrimitiveValueConstraintPackage.class.getPackage().getName();
}
