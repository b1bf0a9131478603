package cc.minna.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cc.minna.start.Phone;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * URL-encoded form fields; %20 arrives as a space, as the echoed "first post" shows.
     */
    private static final String FIELDS = "subject=hello&name=taro&mail=taro@localhost&password=pw"
            + "&message=first%20post&mypre=1&minblo=0&subad=2&cnects=3";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
        StubServers.log.clear();
    }

    @After
    public void realPostServer() {
        StubServers.serve(StubServers.http, "/post", StubServers::post);
    }

    private Post post(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnapost://localhost?" + query));
        return Robolectric.buildActivity(Post.class, intent).setup().get();
    }

    @Test
    public void aPostWithAllFieldsAndAnImageReachesTheServerWhole() throws Exception {
        File image = new File(StubServers.DATA, "advision/images/icon.png").getAbsoluteFile();
        // A paused executor holds the upload task, so the progress dialog can be checked while it
        // waits; runAll then runs the task.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        Post post = post(FIELDS + "&file=" + image.getPath());
        assertTrue(post.progressDialog.isShowing());
        executor.runAll();
        Phone.settleQuietly();

        // The stub echoes each field as "name=value; ", then the file part's name, its byte length
        // and the image/png type.
        assertEquals("subject=hello; name=taro; mail=taro@localhost; password=pw; message=first post; "
                + "mypre=1; minblo=0; subad=2; cnects=3; file=icon.png (" + image.length() + " bytes, image/png); ",
                ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aMissingOrTooLargeFileOrAFailedAnswerEndsInItsMessage() throws Exception {
        post(FIELDS + "&file=/nowhere/missing.png");
        Phone.settleQuietly();
        assertEquals(app.getString(R.string.post_error_file_not_found), ShadowToast.getTextOfLatestToast());

        File large = new File(app.getFilesDir(), "large.png");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // One byte over max_uploadble_size, so the size check rejects the file; with the
            // missing file before it, no POST is sent.
            file.setLength(app.getResources().getInteger(R.integer.max_uploadble_size) + 1L);
        }
        post(FIELDS + "&file=" + large.getAbsolutePath());
        Phone.settleQuietly();
        assertEquals(app.getString(R.string.post_error_file_size), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServers.served("POST /post"));

        // A 500 answer with an empty body makes the toast read "error code : 500".
        StubServers.answer(StubServers.http, "/post", 500, "text/plain", "");
        post(FIELDS);
        Phone.settleQuietly();
        assertEquals("error code : 500", ShadowToast.getTextOfLatestToast());
    }
}
