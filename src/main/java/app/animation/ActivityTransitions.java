/*
 * Replaces the pending enter and exit animations of an activity with one of two fade resource
 * pairs; the given context must be an Activity or the cast throws.
 */
package app.animation;

import android.app.Activity;
import android.content.Context;

import com.sc.en.bouddhism.R;

public class ActivityTransitions {

    public void applyFadeTransition(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void applyTableContentsTransition(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.fade_in_to_tablecontents,R.anim.fade_out_to_tablecontents);
    }

}
