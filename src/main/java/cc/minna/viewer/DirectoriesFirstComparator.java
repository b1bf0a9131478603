/*
 * Orders File objects with directories ahead of regular files and, within the same kind, by name
 * in descending order; any argument that isn't a File makes the cast throw ClassCastException.
 */
package cc.minna.viewer;

import java.io.File;
import java.util.Comparator;

/**
 * ディレクトリを先に、名前の降順に並べるComparator
 */
public final class DirectoriesFirstComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		File file1 = (File)obj1;
		File file2 = (File)obj2;

		if (file1.isDirectory() && file2.isFile()) {
			return -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			return 1;
		} else {
			// Reached for two directories, two files, or entries that are neither; swapping the
			// operands reverses the natural order, so "b.jpg" sorts before "a.jpg".
			return file2.getName().compareTo(file1.getName());
		}
	}
}
