/*
 * Checks the Formatters helpers under Robolectric: stat text by locale and precision, relative and
 * absolute times, duration text, pixel-to-dip conversion, string lookup with its fallbacks, and
 * icon drawables. Class-level hooks move the JVM default zone to GMT+9 before any test and put the
 * saved zone back afterwards.
 */
package com.ralverio.gtsport.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;

import com.ralverio.gtsport.core.BoxValue;
import com.ralverio.gtsport.core.BoxValueType;
import com.ralverio.gtsport.core.Duration;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.LocString;
import com.ralverio.gtsport.core.Timepoint;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();
    private static TimeZone zone;

    // A device zone away from UTC, set before the formats are first used.
    @BeforeClass
    public static void awayFromUtc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void statsUseTheLocaleAndTheirPrecision() {
        Locale.setDefault(Locale.US);
        // With the US locale the grouping separator is a comma, so 12345 gives 12,345; a FLOAT
        // rounds to its precision byte, so 3.14159 at 2 gives 3.14.
        assertEquals("12,345", Formatters.formatStat(new BoxValue(BoxValueType.INT, null, null, 12345, null)));
        assertEquals("3.14", Formatters.formatStat(new BoxValue(BoxValueType.FLOAT, 3.14159f, (byte) 2, null, null)));
        assertEquals("5 km", Formatters.formatStat(new BoxValue(BoxValueType.STRING, null, null, null, "5 km")));
    }

    @Test
    public void relativeTimeReadsSecondsSinceEpoch() {
        Locale.setDefault(Locale.US);
        // Now in whole seconds minus 7200, the epoch-second form Timepoint takes.
        int twoHoursAgo = (int) (System.currentTimeMillis() / 1000L) - 2 * 3600;
        assertEquals("2 hours ago", Formatters.formatRelativeTime(new Timepoint(twoHoursAgo)).toString());
        assertEquals("", Formatters.formatRelativeTime(null));
    }

    @Test
    public void durationsAndTimepointsKeepTheirValue() {
        // 3661000 ms is 3600 + 60 + 1 seconds, hence 01:01:01; below, noon UTC is 21:00 at GMT+9,
        // and only the first ten characters, the date part, are compared.
        assertEquals("01:01:01", Formatters.formatDateTime(new Duration(3661000)));
        // 2017-07-14 12:00 UTC, the same day in the test's zone.
        assertEquals("14/07/2017", Formatters.formatDateTime(new Timepoint(1500033600)).substring(0, 10));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsToDipDividesByTheDensity() {
        // xhdpi sets the density to 2, so 100 px gives exactly 50 dip, compared with no tolerance.
        assertEquals(50f, Formatters.pixelsToDip(context, 100), 0f);
    }

    @Test
    public void localizedStringsFallBackToTheKey() {
        // A known key gives its string and an unknown one comes back as itself; a LocString uses
        // its key first and falls back to its default text when the key is null.
        assertEquals("Racing Community", Formatters.getLocalizedString(context, resources, "app_name"));
        assertEquals("no_such_key", Formatters.getLocalizedString(context, resources, "no_such_key"));
        assertEquals("Racing Community", Formatters.getLocalizedString(context, resources, new LocString("app_name", "default")));
        assertEquals("default", Formatters.getLocalizedString(context, resources, new LocString(null, "default")));
    }

    @Test
    public void iconsMapToDrawables() {
        assertNotNull(Formatters.getDrawable(context, resources, Icon.LIKE));
        assertNotNull(Formatters.getDrawable(context, resources, Icon.CHECKERBOARD));
        assertNotNull(Formatters.getBitmapFromVectorDrawable(context, com.ralverio.gtsport.R.drawable.avatarplaceholder));
    }
}
