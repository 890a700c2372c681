package nts.gul.file.archive;

/**
 * Stand-in for the maker's nts.gul library (not published): archive formats.
 */
public enum ArchiveFormat {
	ZIP
}
