/*
 * Handles a tap on an archive row in ArchiveSelector. When archivePurchased is set, or the row
 * falls within the first max_archive_free positions, it records the list's scroll state, saves
 * preferences and opens ArchiveViewer on that file's Uri. Otherwise it shows a purchase prompt and
 * advances a counter in announcePreferences that controls how often the full dialog appears.
 */
package cc.minna.viewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

final class ArchiveItemClickListener implements AdapterView.OnItemClickListener {
	final ArchiveSelector archiveActivity;

	ArchiveItemClickListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (archiveActivity.archivePurchased) {
	        ListView listView = (ListView) parent;
	        File file = (File) listView.getItemAtPosition(position);
	        // The first visible row and its top offset are saved before leaving, so the selector
	        // can restore the scroll position.
	        archiveActivity.selectionPosition = listView.getFirstVisiblePosition();
	        archiveActivity.selectionOffset = listView.getChildAt(0).getTop();
	        archiveActivity.savePreference();
	        Intent intent = new Intent(archiveActivity, ArchiveViewer.class);
	        intent.setData(Uri.fromFile(file));
	        archiveActivity.startActivity(intent);
		} else if(position < archiveActivity.getResources().getInteger(R.integer.max_archive_free)) {
	        ListView listView = (ListView) parent;
	        File file = (File) listView.getItemAtPosition(position);
	        archiveActivity.selectionPosition = listView.getFirstVisiblePosition();
	        archiveActivity.selectionOffset = listView.getChildAt(0).getTop();
	        archiveActivity.savePreference();
	        Intent intent = new Intent(archiveActivity, ArchiveViewer.class);
	        intent.setData(Uri.fromFile(file));
	        archiveActivity.startActivity(intent);
		} else {
            // 購入案内頻度調整
            int frequency = archiveActivity.announcePreferences.getInt(archiveActivity.getString(R.string.announce_key_frequency), 0);
            // Dialog 1000 appears when the counter is 0 and a toast appears otherwise. With
            // announce_frequency 3 the stored value runs 0,1,2,3,4 and then back to 0, giving one
            // dialog per five blocked taps.
            if (frequency == 0) {
            	// 案内表示 (購入案内ダイアログ)
            	archiveActivity.showDialog(1000);
            } else {
            	// アラート表示
    			Toast.makeText(archiveActivity, R.string.archive_limit_message, Toast.LENGTH_SHORT).show();
            }
			// カウンタ更新
			SharedPreferences.Editor editor = archiveActivity.announcePreferences.edit();
			if (frequency > archiveActivity.getResources().getInteger(R.integer.announce_frequency)) {
            	// 案内頻度を越えたらカウンタリセット
				editor.putInt(archiveActivity.getString(R.string.announce_key_frequency), 0);
			} else {
            	// それ以外はカウンタ加算
				editor.putInt(archiveActivity.getString(R.string.announce_key_frequency), frequency + 1);
			}
			// commit writes synchronously, so the next tap reads the updated count.
			editor.commit();
		}
	}

}
