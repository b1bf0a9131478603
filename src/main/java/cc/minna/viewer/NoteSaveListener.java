/*
 * Confirm handler that stores the text of ArchiveSelector's noteEdit as the note for one archive,
 * then relists its folder so the row shows the new note.
 */
package cc.minna.viewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;

final class NoteSaveListener implements DialogInterface.OnClickListener {
	private final File file;
	final ArchiveSelector archiveActivity;
	NoteSaveListener(ArchiveSelector archiveActivity, File file) {
		this.archiveActivity = archiveActivity;
		this.file = file;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	SharedPreferences.Editor editor = archiveActivity.archiveNotePreferences.edit();
    	// The note is keyed by the bare file name, the same key ArchiveSelectorAdapter reads, and
    	// saving again overwrites the earlier note.
    	editor.putString(file.getName(), archiveActivity.noteEdit.getText().toString());
    	editor.commit();
    	archiveActivity.listArchives(file.getParentFile());
	}

}
