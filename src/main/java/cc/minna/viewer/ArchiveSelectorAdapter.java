/*
 * List adapter that renders each archive file as a row with a thumbnail, its saved note and a
 * date. Row data comes from the file name. The part before the first dot is a millisecond
 * timestamp, the name without its last extension goes to AndroidUtil.getMimeType, and a hidden
 * sibling file .<timestamp>.jpg serves as the thumbnail. Notes are read from
 * archiveNotePreferences keyed by file name, the same store NoteSaveListener writes. Purchase
 * flags loaded once in the constructor decide which rows are greyed.
 */
package cc.minna.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.dalvalix.android.util.AndroidUtil;

public final class ArchiveSelectorAdapter extends ArrayAdapter<File> {
	private LayoutInflater inflater = null;
	/**
	 * This is the same array handed to the superclass, and getView indexes it directly by
	 * position.
	 */
	private File[] files = null;
	private SimpleDateFormat dateFormat = null;
	private SharedPreferences archiveNotePreferences = null;
	private SharedPreferences purchasePreferences = null;
	private boolean isBasicPurchased = false;
	private boolean isArchivePurchased = false;

	public ArchiveSelectorAdapter(Context context, File[] objects) {
		super(context, R.layout.archive_selector_row, objects);
		files = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
		purchasePreferences = context.getSharedPreferences(context.getString(R.string.purchase_preference_key), Context.MODE_PRIVATE);
		// The flags are read once here, so purchases recorded later show only in a newly created
		// adapter.
		isBasicPurchased = purchasePreferences.getBoolean(context.getString(R.string.purchase_key_basic), false);
		isArchivePurchased = purchasePreferences.getBoolean(context.getString(R.string.purchase_key_archive), false);
		archiveNotePreferences = context.getSharedPreferences(context.getString(R.string.archive_note_preference_key), Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse their ViewHolder from the tag instead of searching the layout again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.archive_selector_row, null);
			holder = new ViewHolder();
			holder.noteText = (TextView) convertView.findViewById(R.id.archive_selector_row_note);
			holder.dateText = (TextView) convertView.findViewById(R.id.archive_selector_row_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.archive_selector_row_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = files[position];

		// リストを構成
		long timestamp = 0;
		try {
			// For a name such as 1234.jpg.dat this yields 1234. A prefix that is not a number
			// throws and leaves timestamp 0, which shows the row as unknown.
			timestamp = Long.parseLong(file.getName().substring(0, file.getName().indexOf(".")));
		} catch (Exception e) {
			timestamp = 0;
		}
		if (timestamp != 0) {
			String mimeType = "application/octet-stream";
			try {
				// Stripping only the last extension turns 1234.jpg.dat into 1234.jpg. If the
				// lookup throws, the octet-stream default falls through to the unknown icon.
				mimeType = AndroidUtil.getMimeType(file.getName().substring(0, file.getName().lastIndexOf(".")));
			} catch (Exception e) {
				// 無視
			}
			// The thumbnail name starts with a dot, so DatFileFilter never lists it as an archive.
			File thumbnail = new File(file.getParent() + "/." + timestamp + ".jpg");
			if (mimeType.startsWith("image")) {
				if (timestamp != 0 && thumbnail.exists()) {
					holder.imageView.setImageBitmap(BitmapFactory.decodeFile(file.getParent() + "/." + timestamp + ".jpg", null));
				} else {
					holder.imageView.setImageResource(R.drawable.unknown);
				}
			} else if (mimeType.startsWith("video") || mimeType.startsWith("audio")) {
			if (timestamp != 0) {
				if (thumbnail.exists()) {
					Resources r = getContext().getResources();
					// サムネイルの上に再生アイコンを重ねる
					Drawable mask = Drawable.createFromPath(thumbnail.getAbsolutePath());
					Drawable icon = r.getDrawable(R.drawable.playicon);
					Drawable[] layers = new Drawable[2];
					layers[0] = mask;
					layers[1] = icon;
					LayerDrawable playIcon = new LayerDrawable(layers);
					holder.imageView.setImageDrawable(playIcon);
				} else {
					holder.imageView.setImageResource(R.drawable.video);
				}
			} else {
				holder.imageView.setImageResource(R.drawable.unknown);
			}
			} else {
				holder.imageView.setImageResource(R.drawable.unknown);
			}
			// ファイルメタ情報をセット
			holder.noteText.setText(archiveNotePreferences.getString(file.getName(), ""));
			// The timestamp is read as milliseconds since the epoch and formatted in the device's
			// time zone.
			holder.dateText.setText(dateFormat.format(new Date(timestamp)));

			// 非購入状態の場合、閲覧不可の行を背景グレーで表示
			if(position > parent.getResources().getInteger(R.integer.max_archive_free) - 1
					&& !(isBasicPurchased && isArchivePurchased)) {
				holder.dateText.setBackgroundColor(Color.GRAY);
				holder.imageView.setBackgroundColor(Color.GRAY);
			} else {
				holder.dateText.setBackgroundColor(Color.WHITE);
				holder.imageView.setBackgroundColor(Color.WHITE);
			}
		} else {
			holder.dateText.setText("unknown");
			holder.imageView.setImageResource(R.drawable.unknown);
		}

		return convertView;
	}
}
