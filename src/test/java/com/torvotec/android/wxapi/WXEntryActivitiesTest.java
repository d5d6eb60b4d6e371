/*
 * Checks that WXEntryActivity and WXPayEntryActivity resolve by explicit class name in the app
 * package, are exported, and finish as soon as they start, the pay one with RESULT_CANCELED.
 */
package com.torvotec.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {
    private Activity startByName(Class<? extends Activity> activity) {
        Intent intent = new Intent().setClassName("com.torvotec.android", activity.getName());
        // resolveActivity gives null for an undeclared activity, so the next line then fails with
        // a NullPointerException; setup runs create, start and resume.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue(found.activityInfo.exported);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void weChatFindsBothByNameAndEachCloses() {
        assertTrue(startByName(WXEntryActivity.class).isFinishing());
        Activity pay = startByName(WXPayEntryActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
