/*
 * Shows the archive list. On each resume it rebuilds the layout, hides the billing prompt once the
 * archive purchase flag is set, and lists matching files in the archives folder under external app
 * storage, or shows a message when there are none. Dialog 1000 offers the billing guide. Dialog
 * 2000 is a per-file menu that is built once and then refilled for each file from a bundle holding
 * its path, with a note editor, a timestamp title and an icon chosen by type.
 */
package cc.minna.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import jp.dalvalix.android.util.AndroidUtil;

public class ArchiveSelector extends Activity {

	protected SharedPreferences purchasePreferences;

	protected boolean basicPurchased;

	protected boolean archivePurchased;

	protected boolean pastPurchased;

	protected SharedPreferences announcePreferences;

	protected SharedPreferences archiveNotePreferences;

	private SimpleDateFormat dateFormat;

	EditText noteEdit;

	/**
	 * When true, each relisting scrolls back to selectionPosition and selectionOffset, which both
	 * start at 0.
	 */
	boolean restoreSelection = false;

	int selectionPosition = 0;

	int selectionOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_selector);
		// 設定取得
		purchasePreferences = getSharedPreferences(getString(R.string.purchase_preference_key), MODE_PRIVATE);
		basicPurchased = purchasePreferences.getBoolean(getString(R.string.purchase_key_basic), false);
		archivePurchased = purchasePreferences.getBoolean(getString(R.string.purchase_key_archive), false);
		pastPurchased = purchasePreferences.getBoolean(getString(R.string.purchase_key_past), false);
		announcePreferences = getSharedPreferences(getString(R.string.announce_preference_key), MODE_PRIVATE);
		archiveNotePreferences = getSharedPreferences(getString(R.string.archive_note_preference_key), MODE_PRIVATE);
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		// メインスレッドでの通信を許可する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// For ids other than 1000 and 2000, the result of the one-argument base call is returned.
		Dialog d = super.onCreateDialog(id);
		switch (id) {
		case 1000:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.announce_dialog_title);
			builder.setMessage(R.string.announce_dialog_message);
			builder.setPositiveButton(android.R.string.yes, new BillingGuideDialogListener(this));
			builder.setNegativeButton(android.R.string.no, new ArchiveCancelListener(this));
			builder.setCancelable(true);
			d = builder.create();
			break;
		case 2000:
			LayoutInflater inflater = this.getLayoutInflater();
			// The dialog is created once and reused, so noteEdit is kept here for onPrepareDialog
			// to refill. The real button listeners are set there because they need the chosen
			// file.
			View layout = inflater.inflate(R.layout.archive_menu_dialog,
					(ViewGroup) findViewById(R.id.archive_menu_dialog_layout));
			noteEdit = (EditText) layout.findViewById(R.id.archive_menu_dialog_note);
			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
			menuBuilder.setTitle("unknown");
			menuBuilder.setIcon(R.drawable.unknown);
			menuBuilder.setView(layout);
			menuBuilder.setPositiveButton(android.R.string.ok, null);
			menuBuilder.setNeutralButton(R.string.archive_menu_dialog_delete_label, null);
			menuBuilder.setNegativeButton(android.R.string.cancel, null);
			menuBuilder.setCancelable(true);
			d = menuBuilder.create();
			break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 2000:
			// The dialog must be shown with a bundle holding 'file'; otherwise this line fails.
			File archive = new File(args.getString("file"));
			noteEdit.setText(archiveNotePreferences.getString(archive.getName(), ""));
			long time = 0;
			try {
				// The name must start with a millisecond timestamp before the first dot. For
				// example, '1700000000000.jpg.dat' gives 1700000000000. Anything unparsable leaves
				// 0, and the title becomes 'unknown'.
				time = Long.parseLong(archive.getName().substring(0, archive.getName().indexOf(".")));
			} catch (Exception e) {
			}
			final AlertDialog alert = (AlertDialog) dialog;
			String mimeType;
			if (time != 0) {
				alert.setTitle(dateFormat.format(new Date(time)));
			} else {
				alert.setTitle("unknown");
			}
			try {
				// The type comes from the name minus its last extension. A name with no dot throws
				// and falls back to a generic binary type, which gets the unknown icon.
				mimeType = AndroidUtil.getMimeType(archive.getName().substring(0, archive.getName().lastIndexOf(".")));
			} catch (Exception e) {
				mimeType = "application/octet-stream";
			}
			if (mimeType.startsWith("image")) {
				if (time != 0) {
					StringBuilder buffer = new StringBuilder(String.valueOf(archive.getParent()));
					// This reads the hidden '.<timestamp>.jpg' thumbnail that ArchiveViewer
					// writes. If it is absent, decodeFile returns null and the icon is empty.
					buffer.append("/.").append(time).append(".jpg");
					alert.setIcon(new BitmapDrawable(BitmapFactory.decodeFile(buffer.toString(), null)));
				} else {
					alert.setIcon(R.drawable.unknown);
				}
			} else if (mimeType.startsWith("video") || mimeType.startsWith("audio")) {
				alert.setIcon(R.drawable.video);
			} else {
				alert.setIcon(R.drawable.unknown);
			}
			// The buttons are replaced on every preparation so that each listener holds the file
			// now shown.
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new NoteSaveListener(this, archive));
			alert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.archive_menu_dialog_delete_label), new DeleteConfirmListener(this, archive, time));
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new SelectorCancelListener(this));
			alert.setCancelable(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list replaced the layout with its message, so the layout is set again.
		setContentView(R.layout.archive_selector);
		TextView billingText = (TextView) findViewById(R.id.archive_billing_text_view);
		billingText.setOnClickListener(new BillingGuideClickListener(this));
		if (archivePurchased) {
			billingText.setVisibility(View.GONE);
		}
		File archivesDir = new File(this.getExternalFilesDir(null), "archives");
		// Creating the folder lets listFiles return an array; if it returns null, the screen is
		// left unchanged.
		archivesDir.mkdirs();
		listArchives(archivesDir);
	}

	/**
	 * 一覧に戻ったときにスクロール位置を復元させる
	 */
	final void savePreference() {
		restoreSelection = true;
	}

	/**
	 * An empty result swaps in a message view. Otherwise the sorted files feed the adapter and the
	 * tap and long-tap listeners.
	 */
	final void listArchives(File directory) {
		File[] manifest = directory.listFiles(new DatFileFilter());
		if (manifest != null) {
			if (manifest.length == 0) {
				TextView message = new TextView(this);
				message.setSingleLine(false);
				message.setText(R.string.archive_no_archives);
				setContentView(message);
				return;
			} else {
				Arrays.sort(manifest, new DirectoriesFirstComparator());
				ArchiveSelectorAdapter archives = new ArchiveSelectorAdapter(this, manifest);
				ListView archiveList = (ListView) findViewById(R.id.archive_list_view);
				archiveList.setAdapter(archives);
				archiveList.setOnItemClickListener(new ArchiveItemClickListener(this));
				archiveList.setOnItemLongClickListener(new ArchiveItemLongClickListener(this));
				// Restore happens only after savePreference; this method never clears the flag.
				if (restoreSelection) {
					archiveList.setSelectionFromTop(selectionPosition, selectionOffset);
				}
			}
		}
	}
}
