/*
 * Confirm handler that deletes an archive file and its hidden .<timestamp>.jpg thumbnail in the
 * same folder, then reloads that folder's listing.
 */
package cc.minna.viewer;

import android.content.DialogInterface;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ArchiveSelector archiveActivity;
	private final File file;
	private final long timestamp;
	DeleteConfirmListener(ArchiveSelector archiveActivity, File file, long timestamp) {
		this.archiveActivity = archiveActivity;
		this.file = file;
		this.timestamp = timestamp;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	File thumbnail = new File(file.getParent(), "." + timestamp + ".jpg");
    	// The results of both deletes are ignored, and the relisting shows whatever remains on
    	// disk.
    	file.delete();
    	thumbnail.delete();
    	archiveActivity.listArchives(file.getParentFile());
	}

}
