/*
 * Accepts only existing files whose name does not start with a dot and ends in .dat in any letter
 * case, which keeps the dot-prefixed thumbnails out of the archive list.
 */
package cc.minna.viewer;

import java.io.File;
import java.io.FileFilter;

public final class DatFileFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
	    if ((f == null) || !f.exists() || f.getName().startsWith(".") || (!f.getName().toLowerCase().endsWith(".dat"))){
	      return false;
	    }
		return true;
	}
}
