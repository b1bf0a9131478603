/*
 * Runs one app start on Robolectric, driven by system properties. It restores the kept phone
 * storage, sets up the phone, and then sends a broadcast, starts the notice service, or launches
 * an activity by class name. It then settles for three rounds, finishing WebView page loads and
 * running any services the app started, and applies the user steps from start.actions in order.
 * Finally it writes a text and PNG report of the final screen, dialogs, toasts, started activities
 * and notifications, and persists the storage so the next start sees this run's changes.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * The start: like `am start` / `am startservice` / `am broadcast`, run on Robolectric as the
 * host. Properties: start.component (an activity of the app, default Viewer; "service" for
 * NoticeReceiveService; "broadcast"), start.action, start.data, start.actions (user steps, see
 * act). Prints what the screen then shows to target/start/screen.txt and draws it to
 * target/start/screen.png. The phone's storage and preferences are kept in target/phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Every line passed to line() is appended here, and report writes the whole buffer to
     * screen.txt once at the end of the run.
     */
    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() throws Exception {
        StubServers.start();
        // Restoring before setUp puts the kept preference files on disk before the app first reads
        // them, so setUp's fresh device-check record then overwrites the kept one instead of being
        // replaced by it.
        Phone.restore(RuntimeEnvironment.getApplication());
        Application app = Phone.setUp();
        // Missing properties give component Viewer and an empty action and data; an empty action
        // selects each branch's default action below.
        String component = System.getProperty("start.component", "Viewer");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        Activity activity = null;
        // A broadcast with no action becomes ACTION_BOOT_COMPLETED. No activity is created here,
        // so activity stays null and the later steps and the screen dump are skipped.
        if (component.equals("broadcast")) {
            Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_BOOT_COMPLETED : action);
            line("broadcast " + intent.getAction());
            app.sendBroadcast(intent);
        } else if (component.equals("service")) {
            // The service start is only recorded at this point; runStartedServices, called in the
            // rounds below, builds the service and runs its onStartCommand.
            Intent intent = new Intent().setClassName(app, "cc.getter.notice.android.NoticeReceiveService");
            app.startService(intent);
        } else {
            Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
            // A component containing a dot is taken as a full class name; any other is placed
            // under cc.minna.viewer, so "Post" becomes cc.minna.viewer.Post.
            intent.setClassName(app, component.contains(".") ? component : "cc.minna.viewer." + component);
            if (!data.isEmpty()) {
                intent.setData(Uri.parse(data));
            }
            line("start " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = launch(type, intent);
        }
        // Each of the three 1.5 s rounds idles the looper, reports new WebView loads as finished
        // and runs newly started services, because each of these can queue further work that the
        // next round then picks up.
        for (int round = 0; round < 3; round++) {
            Phone.settle(1500);
            if (activity != null) {
                // pagesFinished fires only for a WebView whose latest load differs from the one it
                // last reported, so repeating it every round does not finish the same page twice.
                Phone.pagesFinished(activity.getWindow().getDecorView());
            }
            runStartedServices(app);
        }
        // Steps are separated by commas, for example "menu:search,item:2,follow". Empty pieces are
        // skipped, and so is every step when no activity exists. Each step may replace the current
        // activity through follow, and the next step then acts on the new one.
        for (String step : System.getProperty("start.actions", "").split(",")) {
            if (!step.isEmpty() && activity != null) {
                line("action " + step);
                activity = act(activity, step);
                Phone.settle(1500);
                runStartedServices(app);
            }
        }
        // A last short settle lets work posted by the final step finish before the screen is read.
        Phone.settle(500);
        report(app, activity);
        // Persisting after the report keeps every storage change from this run, including those
        // made by the steps.
        Phone.persist(app);
    }

    /**
     * create runs on its own first so that an activity finishing in onCreate stops there, as on a
     * phone. Otherwise the activity is started, resumed and made visible, and windowShown sends
     * the visibility change Robolectric leaves out. The returned activity may be finishing, and
     * report checks for that.
     */
    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // Android skips the rest of the start when onCreate finishes the activity
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            Phone.windowShown(controller.get());
        }
        return controller.get();
    }

    /**
     * One user step: menu:ID, click:ID, item:N / longitem:N (a row of the list), type:ID=TEXT,
     * button:positive|negative|neutral (of the last shown dialog that still shows), key:KEYCODE, or
     * follow (the activity the app started last comes to the front).
     */
    @SuppressWarnings("unchecked")
    private Activity act(Activity activity, String step) throws Exception {
        // The verb is the text before the first colon and the argument is the rest, so
        // "type:name=abc" gives verb "type" and argument "name=abc". A step without a colon, such
        // as "follow", gets an empty argument.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        Dialog dialog = null;
        // Looping over every shown dialog leaves the last one that is still showing, or null when
        // none is; type and button act on this dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.isShowing() ? shown : dialog;
        }
        // Every file in the private files directory is registered as a decodable video frame
        // before each step, so files written by earlier steps also decode.
        Phone.videoFrames(activity);
        switch (verb) {
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, arg));
                break;
            case "click":
                activity.findViewById(id(activity, arg)).performClick();
                break;
            case "item":
            case "longitem":
                // item and longitem always use the list with id archive_list_view. The argument is
                // an adapter position, and the row is found by subtracting the first visible
                // position: position 5 with first visible position 3 gives child 2.
                android.widget.ListView list = (android.widget.ListView) activity.findViewById(id(activity, "archive_list_view"));
                int position = Integer.parseInt(arg);
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                if (verb.equals("item")) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    // The long-click listener is called directly with the row and its item id
                    // rather than through a touch event.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                }
                break;
            case "type":
                // The argument is split at the first '=', so the typed text may itself contain
                // '='. The field is looked up in the showing dialog first and then in the
                // activity.
                int field = id(activity, arg.substring(0, arg.indexOf('=')));
                View view = dialog != null ? dialog.findViewById(field) : null;
                ((TextView) (view != null ? view : activity.findViewById(field))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "button":
                // Any word other than positive or negative presses the neutral button.
                int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ((AlertDialog) dialog).getButton(which).performClick();
                break;
            case "key":
                // keyCodeFromString takes names such as KEYCODE_BACK; only the key-down event is
                // dispatched.
                int code = android.view.KeyEvent.keyCodeFromString(arg);
                activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
                break;
            case "follow":
                // The intent is taken off Robolectric's list of started activities, so report does
                // not list it again. A null intent, or one without a component, leaves the current
                // activity in front.
                Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
                line("follow " + intent);
                if (intent != null && intent.getComponent() != null) {
                    activity = launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                }
                break;
            default:
                // An unknown verb fails the run with the whole step as the message.
                throw new IllegalArgumentException(step);
        }
        return activity;
    }

    /**
     * getIdentifier returns 0 when the app has no id resource of that name, and findViewById(0)
     * then finds no view.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void runStartedServices(Application app) throws Exception {
        Intent intent;
        // The loop drains the recorded starts until none remain, so a service started by another
        // service's onStartCommand is run in the same call; each service gets flags 0 and start id
        // 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            line("started service " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private void report(Application app, Activity activity) throws Exception {
        if (activity != null) {
            // A finishing activity is named with "(finished)" and its views are not listed.
            line("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                line("screen:");
                views(activity.getWindow().getDecorView(), "  ");
            }
        }
        // Every dialog shown since the start is checked, but only those still showing are printed
        // together with their views.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                line("dialog " + dialog.getClass().getSimpleName() + ": "
                        + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage() : ""));
                views(dialog.getWindow().getDecorView(), "  ");
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // The toast text is read by reflection from the shadow's "text" field. All toasts
            // shown during the run are listed, not only the last one.
            line("toast: " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text"));
        }
        Intent intent;
        // Started-activity intents that follow did not take are drained and listed here, each with
        // its data URI when it has one.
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
            // Each size is raised to at least 1 because createBitmap rejects zero, which a decor
            // view that was never laid out can report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    private void views(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids without a resource entry make idName return "", so such a view counts as unnamed.
        String id = view.getId() > 0 ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                + ((ImageView) view).getDrawable().getIntrinsicHeight() : "";
        boolean appView = !view.getClass().getName().startsWith("android.");
        // A view is printed when it has a named id, is a TextView, shows an image, or is a class
        // outside the android. packages; for example, an unnamed framework FrameLayout is not
        // printed.
        if (!id.isEmpty() || !text.isEmpty() || !image.isEmpty() || appView) {
            line(indent + view.getClass().getSimpleName() + " " + id + text + image);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented two more spaces only below a view with a named id, so
                // unnamed containers add no depth.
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

    /**
     * Each line goes both to the report buffer and to standard output.
     */
    private void line(String text) {
        out.append(text).append('\n');
        System.out.println(text);
    }
}
