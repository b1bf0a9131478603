/*
 * Names five archive modes, from None up to the combined BasicArchivePast.
 */
package cc.minna.viewer;

public enum ArchiveMode {
	None,
	Basic,
	BasicArchive,
	BasicPast,
	BasicArchivePast
}
