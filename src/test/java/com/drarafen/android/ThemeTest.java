/*
 * Checks that the app theme is picked from the local hour and that a resumed screen is recreated
 * when the hour has moved into another theme band. The hour is set by changing the JVM's default
 * time zone rather than the clock. The zone is saved when the test instance is created and
 * restored after each test, because clock changes it for the whole JVM.
 */
package com.drarafen.android;

import android.app.Activity;
import android.util.TypedValue;

import com.drarafen.android.activity.MyAccountActivity;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.util.ControlsViewUtils;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.*;

public class ThemeTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void resumedScreenIsRecreatedInTheThemeOfTheNewHour() throws Exception {
        logIn("ann");
        clock(12);
        host = Host.launch(MyChannelActivity.class);
        Activity channel = host.await(MyChannelActivity.class);
        // 12:30 falls in the Day band, so the highlight colour comes from that theme.
        assertEquals(0xFFE8590C, highlight(channel));
        host.click(R.id.my_channel_menu_edit);
        host.await(MyAccountActivity.class);
        host.click(R.id.my_account_close);
        // Returning within the same hour must reuse the same activity instance.
        assertSame(channel, host.await(MyChannelActivity.class));
        host.click(R.id.my_channel_menu_edit);
        host.await(MyAccountActivity.class);
        // The hour changes to the Evening band while MyChannel sits behind MyAccount, and the 300
        // ms run gives the recreation time to happen.
        clock(19);
        host.click(R.id.my_account_close);
        host.run(300);
        Activity recreated = host.await(MyChannelActivity.class);
        assertNotSame(channel, recreated);
        assertEquals(0xFFF59F00, highlight(recreated));
    }

    @Test
    public void themeFollowsTheLocalHour() {
        int[] themes = {R.style.App_Theme_Night, R.style.App_Theme_Morning, R.style.App_Theme_Day, R.style.App_Theme_Evening};
        // One digit per hour indexes themes: hours 6 to 9 give Morning, 10 to 17 Day, 18 to 21
        // Evening, and the rest Night.
        String hours = "000000111122222222333300";
        for (int hour = 0; hour < 24; hour++) {
            clock(hour);
            assertEquals("hour " + hour, themes[hours.charAt(hour) - '0'], ControlsViewUtils.getAppThemeId());
        }
    }

    /** Moves the device's time zone so that the local time is half past the given hour. */
    private static void clock(int hour) {
        // This is the minute of the current UTC day, from 0 to 1439.
        long now = System.currentTimeMillis() / 60000 % 1440;
        // The gap to the target minute is wrapped into 0..1439 and then folded into -719..720; for
        // example, UTC 10:00 (600) with hour 0 gives (30-600) → 870 → -570, which is GMT-09:30.
        int offset = (int) (((hour * 60 + 30 - now) % 1440 + 1440) % 1440);
        if (offset > 720) offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static int highlight(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference is followed to the final value, so data holds the
        // colour int itself.
        activity.getTheme().resolveAttribute(R.attr.appHighlightColor, value, true);
        return value.data;
    }
}
