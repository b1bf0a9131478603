/*
 * A long press on an archive row opens ArchiveSelector's dialog 2000 and passes the file's
 * absolute path in a Bundle under the key file.
 */
package cc.minna.viewer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

final class ArchiveItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ArchiveSelector archiveActivity;

	ArchiveItemLongClickListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
        ListView listView = (ListView) parent;
        File file = (File) listView.getItemAtPosition(position);
    	Bundle bundle = new Bundle();
    	bundle.putString("file", file.getAbsolutePath());
    	// 選択ダイアログ表示
    	archiveActivity.showDialog(2000, bundle);
		// Returning true consumes the long press, so the item click handler does not also run.
		return true;
	}

}
