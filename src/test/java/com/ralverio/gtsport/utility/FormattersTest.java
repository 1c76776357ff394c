package com.ralverio.gtsport.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;

import com.ralverio.gtsport.core.BoxValue;
import com.ralverio.gtsport.core.BoxValueType;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.LocString;
import com.ralverio.gtsport.core.Timepoint;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void statsUseTheLocaleAndTheirPrecision() {
        Locale.setDefault(Locale.US);
        assertEquals("12,345", Formatters.formatStat(new BoxValue(BoxValueType.INT, null, null, 12345, null)));
        assertEquals("3.14", Formatters.formatStat(new BoxValue(BoxValueType.FLOAT, 3.14159f, (byte) 2, null, null)));
        assertEquals("5 km", Formatters.formatStat(new BoxValue(BoxValueType.STRING, null, null, null, "5 km")));
    }

    @Test
    public void relativeTimeReadsSecondsSinceEpoch() {
        Locale.setDefault(Locale.US);
        int twoHoursAgo = (int) (System.currentTimeMillis() / 1000L) - 2 * 3600;
        assertEquals("2 hours ago", Formatters.formatRelativeTime(new Timepoint(twoHoursAgo)).toString());
        assertEquals("", Formatters.formatRelativeTime(null));
    }

    @Test
    public void localizedStringsFallBackToTheKey() {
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
