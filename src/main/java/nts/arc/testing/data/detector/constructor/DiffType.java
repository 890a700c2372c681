/*
 * Labels for how a class can be built from its field types; the two tests group them.
 */
package nts.arc.testing.data.detector.constructor;

public enum DiffType {
	ALL_COMPLETE ,
	DIFF_SORT,
	COMPLETE_ANNOTATE,
	LACK_ANNOTATE,
	EXIST_ALLARGS,
	NOTHING,
	METHOD_EXIST,
	METHOD_DIFF_SORT;
	
	/**
	 * DIFF_SORT counts as existing but not complete; the METHOD_ labels, LACK_ANNOTATE and NOTHING
	 * pass neither test.
	 */
	public boolean isExistConstructor() {
		return this.equals(ALL_COMPLETE)||this.equals(DIFF_SORT)||this.equals(COMPLETE_ANNOTATE)||this.equals(EXIST_ALLARGS);
	}
	
	public boolean isCompleteConstructor() {
		return this.equals(ALL_COMPLETE)||this.equals(COMPLETE_ANNOTATE)||this.equals(EXIST_ALLARGS);
	}
}
