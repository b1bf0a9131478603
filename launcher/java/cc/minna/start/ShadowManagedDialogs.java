package cc.minna.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's ShadowActivity creates managed dialogs through onCreateDialog(int)
 * only, where Android calls onCreateDialog(int, Bundle). This shadow lets Activity's own
 * showDialog, dismissDialog and removeDialog run, as they do on a phone.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    /**
     * The activity this shadow belongs to, which the reflector calls are made on.
     */
    @RealObject
    private Activity realActivity;

    @Implementation
    protected void showDialog(int id) {
        reflector(ActivityDialogs.class, realActivity).showDialog(id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ActivityDialogs.class, realActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ActivityDialogs.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
