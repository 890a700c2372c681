package nts.gul.misc;

/**
 * Stand-in for the maker's nts.gul library (not published): an object that copies itself deeply.
 */
public interface DeepClonable<T> {

	T deepClone();
}
