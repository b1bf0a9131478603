/*
 * Tests the gallery (ArchiveSelector) and the archive viewer (ArchiveViewer) against archives
 * written into the app's external "archives" directory. An archive is "<id>.<extension>.dat",
 * encrypted with AES under SHA-256 of a key followed by the id. Its thumbnail is ".<id>.jpg", and
 * its note lives in a preferences file keyed by the .dat name. Tests fill the directory first,
 * then build the selector and populate its rows. They drive taps, long presses and dialog buttons,
 * and read started intents, toasts and the files left on disk. Only the three newest archives are
 * within the free limit.
 */
package cc.minna.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.minna.start.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.dalvalix.android.widget.ScalableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSelectorTest {

    /**
     * Base archive id; ids double as times in milliseconds, because each row's date text is its id
     * formatted by date().
     */
    private static final long FIRST = 1700000000000L;

    private Application app;
    private File archives;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
        // The same directory Viewer's save writes into, so archives made here and by the viewer
        // are listed together.
        archives = new File(app.getExternalFilesDir(null), "archives");
        archives.mkdirs();
    }

    /** An archive as Viewer's save writes it: the file encrypted with SHA-256(subscriber id + id). */
    private File archive(long id, String extension, File content, String key) throws Exception {
        // The key bytes are hashed before the id's decimal digits, so key K and id 5 hash the
        // bytes of "K5". The 32-byte digest is used as an AES-256 key, and PKCS5 padding brings
        // the file up to a multiple of 16 bytes.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(key.getBytes());
        digest.update(String.valueOf(id).getBytes());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"));
        // For example, id FIRST + 3 with extension mp4 gives "1700000000003.mp4.dat".
        File file = new File(archives, id + "." + extension + ".dat");
        Files.write(file.toPath(), cipher.doFinal(Files.readAllBytes(content.toPath())));
        return file;
    }

    private File sample() {
        return new File(StubServers.DATA, "content/sample.jpg");
    }

    /**
     * Three JPEG archives at FIRST to FIRST + 2 and one video at FIRST + 3. Newest first, the
     * video is row 0 and FIRST is row 3.
     */
    private void fourArchives() throws Exception {
        for (int i = 0; i < 3; i++) {
            archive(FIRST + i, "jpg", sample(), Phone.SUBSCRIBER_ID);
        }
        archive(FIRST + 3, "mp4", new File(StubServers.DATA, "content/movie.mp4"), Phone.SUBSCRIBER_ID);
    }

    /**
     * populateItems makes the ListView create its row views, so getChildAt can return them. It is
     * skipped when there is no list, as in an empty gallery that shows a text instead.
     */
    private ArchiveSelector gallery() throws Exception {
        ArchiveSelector selector = Robolectric.buildActivity(ArchiveSelector.class).setup().get();
        if (list(selector) != null) {
            shadowOf(list(selector)).populateItems();
        }
        return selector;
    }

    private static ListView list(ArchiveSelector selector) {
        return (ListView) selector.findViewById(R.id.archive_list_view);
    }

    /**
     * Valid only after populateItems, while every row has a child view.
     */
    private static View row(ArchiveSelector selector, int position) {
        return list(selector).getChildAt(position);
    }

    /**
     * The position doubles as the item id; settleQuietly runs the work the click posts.
     */
    private void tap(ArchiveSelector selector, int position) {
        list(selector).performItemClick(row(selector, position), position, position);
        Phone.settleQuietly();
    }

    /**
     * Calls the long-click listener directly and returns the newest dialog, the item menu it
     * opens.
     */
    private AlertDialog longPress(ArchiveSelector selector, int position) {
        list(selector).getOnItemLongClickListener().onItemLongClick(list(selector), row(selector, position), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Uses the default time zone, like the row text it is compared with.
     */
    private static String date(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    @Test
    public void listShowsEveryArchiveNewestFirstAndGreysRowsPastTheFreeLimit() throws Exception {
        fourArchives();
        // An empty thumbnail for FIRST + 2 (row 1) and a real PNG for FIRST + 3 (row 0). FIRST
        // (row 3) gets none, so it shows R.drawable.unknown.
        new FileOutputStream(new File(archives, "." + (FIRST + 2) + ".jpg")).close();
        Files.write(new File(archives, "." + (FIRST + 3) + ".jpg").toPath(),
                Files.readAllBytes(new File(StubServers.DATA, "advision/images/icon.png").toPath()));
        // The note is keyed by the .dat file name; FIRST + 1 is row 2.
        app.getSharedPreferences(app.getString(R.string.archive_note_preference_key), Context.MODE_PRIVATE)
                .edit().putString((FIRST + 1) + ".jpg.dat", "memo").commit();

        ArchiveSelector selector = gallery();

        assertEquals(4, list(selector).getCount());
        for (int position = 0; position < 4; position++) {
            TextView date = (TextView) row(selector, position).findViewById(R.id.archive_selector_row_text);
            assertEquals(date(FIRST + 3 - position), date.getText().toString());
            // Rows 0 to 2 are white and row 3 grey: the three newest are within the free limit and
            // the fourth is past it.
            assertEquals(position < 3 ? Color.WHITE : Color.GRAY, ((ColorDrawable) date.getBackground()).getColor());
        }
        ImageView video = (ImageView) row(selector, 0).findViewById(R.id.archive_selector_row_image);
        // The video row, which has a PNG thumbnail, shows a LayerDrawable rather than a plain
        // image.
        assertTrue(video.getDrawable() instanceof LayerDrawable);
        ImageView noThumbnail = (ImageView) row(selector, 3).findViewById(R.id.archive_selector_row_image);
        assertEquals(R.drawable.unknown, shadowOf(noThumbnail.getDrawable()).getCreatedFromResId());
        assertEquals("memo", ((TextView) row(selector, 2).findViewById(R.id.archive_selector_row_note)).getText().toString());

        selector.findViewById(R.id.archive_billing_text_view).performClick();
        assertEquals(app.getString(R.string.billing_guide_url), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyGallerySaysSoAndTheBoughtPackHidesTheBillingText() throws Exception {
        // After pause and resume, the content view's first child is still the no-archives text.
        ActivityController<ArchiveSelector> emptyGallery = Robolectric.buildActivity(ArchiveSelector.class).setup();
        ArchiveSelector empty = emptyGallery.pause().resume().get();
        assertEquals(app.getString(R.string.archive_no_archives),
                ((TextView) ((android.view.ViewGroup) empty.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // The archive purchase flag is set before the gallery is built. It hides the billing text
        // and lets row 3, past the free limit, open ArchiveViewer.
        app.getSharedPreferences(app.getString(R.string.purchase_preference_key), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.purchase_key_archive), true).commit();
        fourArchives();
        ArchiveSelector bought = gallery();
        assertEquals(View.GONE, bought.findViewById(R.id.archive_billing_text_view).getVisibility());
        tap(bought, 3);
        assertEquals(ArchiveViewer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastTheFreeLimitTheGuideComesFirstThenTheToastUntilTheCounterStartsAgain() throws Exception {
        fourArchives();
        ArchiveSelector selector = gallery();
        int frequency = app.getResources().getInteger(R.integer.announce_frequency);

        // The first tap past the limit shows the announce guide; its negative button closes it
        // without starting anything.
        tap(selector, 3);
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(app.getString(R.string.announce_dialog_title), shadowOf(guide).getTitle());
        guide.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settleQuietly();
        assertFalse(guide.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next frequency + 1 taps show only the limit toast; the reset makes each assertion
        // see only its own tap's toast. With frequency 3, taps 2 to 5 toast and tap 6 shows the
        // guide again.
        for (int i = 1; i <= frequency + 1; i++) {
            ShadowToast.reset();
            tap(selector, 3);
            assertEquals(app.getString(R.string.archive_limit_message), ShadowToast.getTextOfLatestToast());
        }
        tap(selector, 3);
        // The same dialog object is shown again, so the selector reuses it.
        assertTrue(guide.isShowing());
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settleQuietly();
        assertEquals(app.getString(R.string.billing_guide_url), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theItemMenuSavesANoteDeletesOrCancels() throws Exception {
        fourArchives();
        File thumbnail = new File(archives, "." + (FIRST + 2) + ".jpg");
        Files.write(thumbnail.toPath(), Files.readAllBytes(new File(StubServers.DATA, "advision/images/icon.png").toPath()));
        ArchiveSelector selector = gallery();

        // The menu's title is the row's date; the note typed into its EditText is saved by the
        // positive button.
        AlertDialog menu = longPress(selector, 1);
        assertEquals(date(FIRST + 2), shadowOf(menu).getTitle());
        ((EditText) menu.findViewById(R.id.archive_menu_dialog_note)).setText("favourite");
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settleQuietly();
        // Rows are repopulated so the saved note appears on row 1.
        shadowOf(list(selector)).populateItems();
        assertEquals("favourite", ((TextView) row(selector, 1).findViewById(R.id.archive_selector_row_note)).getText().toString());

        menu = longPress(selector, 1);
        // The negative button cancels: all four .dat files remain.
        menu.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settleQuietly();
        assertEquals(4, archives.list((dir, name) -> name.endsWith(".dat")).length);

        menu = longPress(selector, 1);
        // The neutral button deletes both the archive and its thumbnail, and the list shrinks to
        // three.
        menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Phone.settleQuietly();
        assertFalse(new File(archives, (FIRST + 2) + ".jpg.dat").exists());
        assertFalse(thumbnail.exists());
        assertEquals(3, list(selector).getCount());
    }

    /**
     * Opens the archive through a file URI, waits until decryptTask is absent or finished, then
     * 200 ms more for posted UI work.
     */
    private ArchiveViewer open(File archive) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(archive));
        ArchiveViewer viewer = Robolectric.buildActivity(ArchiveViewer.class, intent).setup().get();
        Phone.settleUntil(() -> viewer.decryptTask == null || viewer.decryptTask.getStatus() == AsyncTask.Status.FINISHED);
        Phone.settle(200);
        return viewer;
    }

    @Test
    public void openDecryptsWithThisPhonesKeyAndMakesTheMissingThumbnail() throws Exception {
        // The archive comes from Viewer's own save, so it is encrypted with the key the viewer
        // uses on this phone.
        Viewer saving = ViewerTest.view("code=sample&file=sample.jpg");
        saving.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(R.id.viewer_menu_save));
        Phone.settleUntil(() -> saving.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        Phone.settle(200);
        File saved = archives.listFiles(new DatFileFilter())[0];
        // The id is the file name up to its first dot.
        String id = saved.getName().substring(0, saved.getName().indexOf('.'));
        File thumbnail = new File(archives, "." + id + ".jpg");
        // The thumbnail is deleted so that opening the archive has to make it again.
        thumbnail.delete();

        ArchiveSelector selector = gallery();
        tap(selector, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The tap passes the archive's path as the intent data.
        assertEquals(saved.getAbsolutePath(), opened.getData().getPath());
        ArchiveViewer viewer = open(saved);

        ScalableView image = (ScalableView) viewer.findViewById(R.id.image_content);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertTrue(thumbnail.isFile());
        viewer.findViewById(R.id.archive_button_close).performClick();
        assertTrue(viewer.isFinishing());
        // Closing the viewer leaves restoreSelection set on the selector.
        assertTrue(selector.restoreSelection);

        // sound has no frame for a thumbnail and plays without one
        ArchiveViewer audio = open(archive(FIRST, "mp3", sample(), Phone.SUBSCRIBER_ID));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.video_content).getVisibility());
        assertFalse(new File(archives, "." + FIRST + ".jpg").exists());
    }

    @Test
    public void aFileThatIsNoImageOrVideoOrAWrongKeyEndsInItsError() throws Exception {
        File text = archive(FIRST, "txt", new File(StubServers.DATA, "content/readme.txt"), Phone.SUBSCRIBER_ID);
        open(text);
        // A .txt archive decrypts but is neither image nor video, so the viewer toasts
        // archive_error_wrong_file.
        assertEquals(app.getString(R.string.archive_error_wrong_file), ShadowToast.getTextOfLatestToast());

        Phone.checkedClean(app, System.currentTimeMillis());
        // Encrypted under another subscriber id, this archive cannot be decrypted with this
        // phone's key. The viewer finishes with a non-empty toast that is not the wrong-file
        // message.
        File other = archive(FIRST + 1, "jpg", sample(), "440109999999999");
        ArchiveViewer viewer = open(other);
        assertTrue(viewer.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), !ShadowToast.getTextOfLatestToast().isEmpty()
                && !app.getString(R.string.archive_error_wrong_file).equals(ShadowToast.getTextOfLatestToast()));
    }
}
