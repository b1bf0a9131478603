package cc.minna.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * The start: like `am start` / `am startservice` / `am broadcast`, run on Robolectric as the
 * host. Properties: start.component (an activity of the app, default Viewer; "service" for
 * NoticeReceiveService; "broadcast"), start.action, start.data. Prints what the screen then
 * shows to target/start/screen.txt and draws it to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = Phone.setUp();
        String component = System.getProperty("start.component", "Viewer");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        Activity activity = null;
        if (component.equals("broadcast")) {
            Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_BOOT_COMPLETED : action);
            line("broadcast " + intent.getAction());
            app.sendBroadcast(intent);
        } else if (component.equals("service")) {
            Intent intent = new Intent().setClassName(app, "cc.getter.notice.android.NoticeReceiveService");
            app.startService(intent);
        } else {
            Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
            intent.setClassName(app, component.contains(".") ? component : "cc.minna.viewer." + component);
            if (!data.isEmpty()) {
                intent.setData(Uri.parse(data));
            }
            line("start " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            activity = controller.get();
            // Android skips the rest of the start when onCreate finishes the activity
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
        }
        for (int round = 0; round < 3; round++) {
            Phone.settle(1500);
            runStartedServices(app);
        }
        Phone.settle(500);
        report(app, activity);
    }

    private void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            line("started service " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private void report(Application app, Activity activity) throws Exception {
        if (activity != null) {
            line("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                line("screen:");
                views(activity.getWindow().getDecorView(), "  ");
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                line("dialog " + dialog.getClass().getSimpleName() + ": "
                        + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage() : ""));
                views(dialog.getWindow().getDecorView(), "  ");
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            line("toast: " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text"));
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            line("started activity " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            line("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
                    + shadowOf(notification.contentIntent).getSavedIntent().getData());
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Files.write(new File(dir, "screen.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        if (activity != null && !activity.isFinishing()) {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    private void views(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                + ((ImageView) view).getDrawable().getIntrinsicHeight() : "";
        if (!id.isEmpty() || !text.isEmpty() || !image.isEmpty()) {
            line(indent + view.getClass().getSimpleName() + " " + id + text + image);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void line(String text) {
        out.append(text).append('\n');
        System.out.println(text);
    }
}
