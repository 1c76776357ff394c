/*
 * Static helpers that turn app values into display text and images: dip and pixel conversion,
 * date, time and relative-time text, typed stat values, an icon-to-drawable lookup, string lookup
 * by resource name, and auto-sizing for TextViews. The two static date formats are the only state
 * the methods share, so callers need no set order of calls. Most helpers take a Context or
 * Resources to reach display metrics, the theme or the package's resources. The time helpers
 * return an empty string for null input, and so does the string lookup for a null key, but a null
 * LocString yields null.
 */
package com.ralverio.gtsport.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.BoxValue;
import com.ralverio.gtsport.core.Duration;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.LocString;
import com.ralverio.gtsport.core.Timepoint;

import java.sql.Date;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class Formatters {
    /**
     * Format patterns are shared by every caller of this class; dates use the device's default time
     * zone, and durations UTC so that no zone offset is added to them.
     */
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    static {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static int dipToPixels(final Context context, final int dipValue) {
        // applyDimension multiplies by the display density, and the int cast drops the fraction:
        // 10 dip at density 1.5 gives 15 px, and 3 dip at 1.5 gives 4.5, truncated to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats the duration's milliseconds as hours, minutes and seconds; a null duration yields an
     * empty string rather than null.
     */
    public static String formatDateTime(final Duration time) {
        // The milliseconds are treated as an instant in UTC, so HH wraps at 24 hours: 90,061,000
        // ms (25 h 1 min 1 s) prints as 01:01:01.
        return time != null ? timeFormat.format(new Date(time.getMilliseconds())) : "";
    }

    public static String formatDateTime(final Timepoint timepoint) {
        // Multiplying by 1000L makes the product a long before it becomes milliseconds, so
        // 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow; the result is shown
        // in the device zone.
        return timepoint != null ? dateFormat.format(new Date(timepoint.getSecondsSinceEpoch() * 1000L)) : "";
    }

    public static String formatNumber(final float value) {
        // Concatenation uses Float.toString, which ignores locale and grouping: 1234.5f prints as
        // "1234.5", and values of ten million or more switch to exponent form, such as "1.0E7".
        return "" + value;
    }

    public static String formatNumber(final int value) {
        return "" + value;
    }

    public static CharSequence formatRelativeTime(final Timepoint timepoint) {
        // A fresh PrettyTime instance is built on each call, so the text, such as "3 minutes ago",
        // is measured from the moment of the call.
        return timepoint != null ? new PrettyTime().format(new java.util.Date(timepoint.getSecondsSinceEpoch() * 1000L)) : "";
    }

    /**
     * Numeric stats go through a default-locale NumberFormat, so grouping separators appear: 12345
     * prints as "12,345" in an English locale. Any type other than INT or FLOAT is returned as its
     * stored string, without formatting.
     */
    public static String formatStat(final BoxValue stat) {
        final NumberFormat numberFormatter;
        final Number number;
        switch (stat.getType()) {
            case INT: {
                numberFormatter = NumberFormat.getInstance();
                number = stat.getIntVal();
                break;
            }
            case FLOAT: {
                numberFormatter = NumberFormat.getInstance();
                // The stat's decimal-place count caps the fraction digits, and rounding is
                // half-even: 3.14159 with 2 places gives "3.14".
                numberFormatter.setMaximumFractionDigits(stat.getFloatDp().byteValue());
                number = stat.getFloatVal();
                break;
            }
            default: {
                return stat.getStringVal();
            }
        }
        return numberFormatter.format(number);
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Before Lollipop the drawable is wrapped for compat and mutated, so later changes to it
        // do not spread to other users of the same cached resource state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        // The bitmap takes the drawable's intrinsic size in pixels, and ARGB_8888 keeps the alpha
        // channel. Setting the bounds to the whole canvas makes the drawable fill it exactly.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Nullable
    public static Drawable getDrawable(Context context, Resources resources, Icon icon) {
        final int drawableId;
        switch (icon) {
            case ACTIVITY: {
                drawableId = R.drawable.activityicon;
                break;
            }
            case ADD_TO_LIBRARY_SMALL: {
                drawableId = R.drawable.addtolibrarysmallicon;
                break;
            }
            case BACK: {
                drawableId = R.drawable.backicon;
                break;
            }
            case CAMPAIGN_STAT: {
                drawableId = R.drawable.campaignstaticon;
                break;
            }
            case CHECKERBOARD: {
                drawableId = R.drawable.checkerboardicon;
                break;
            }
            case CLOSE: {
                drawableId = R.drawable.closeicon;
                break;
            }
            case COMMENT: {
                drawableId = R.drawable.commenticon;
                break;
            }
            case COMMENT_OUTLINE: {
                drawableId = R.drawable.commentoutlineicon;
                break;
            }
            case CONTENT_TYPE: {
                drawableId = R.drawable.contenttypeicon;
                break;
            }
            case DELETE: {
                drawableId = R.drawable.deleteicon;
                break;
            }
            case DOWN: {
                drawableId = R.drawable.downicon;
                break;
            }
            case DRIVING_MARATHON_STAT: {
                drawableId = R.drawable.drivingmarathonstaticon;
                break;
            }
            case EMPTY: {
                drawableId = R.drawable.emptyicon;
                break;
            }
            case FOLLOW: {
                drawableId = R.drawable.followicon;
                break;
            }
            case FOLLOWING: {
                drawableId = R.drawable.followingicon;
                break;
            }
            case FOLLOW_SMALL: {
                drawableId = R.drawable.followsmallicon;
                break;
            }
            case FOLLOWING_SMALL: {
                drawableId = R.drawable.followingsmallicon;
                break;
            }
            case GALLERY_COUNT_STAT: {
                drawableId = R.drawable.gallerycountstaticon;
                break;
            }
            case HOME_TAB: {
                drawableId = R.drawable.hometabicon;
                break;
            }
            case LIKE: {
                drawableId = R.drawable.likeicon;
                break;
            }
            case LIKE_OUTLINE: {
                drawableId = R.drawable.likeoutlineicon;
                break;
            }
            case MORE: {
                drawableId = R.drawable.more_vert_black;
                break;
            }
            case NOTIFICATIONS_TAB: {
                drawableId = R.drawable.notificationstabicon;
                break;
            }
            case POST: {
                drawableId = R.drawable.posticon;
                break;
            }
            case PROFILE_TAB: {
                drawableId = R.drawable.profiletabicon;
                break;
            }
            case REJECTED_CONTENT: {
                drawableId = R.drawable.rejectedcontenticon;
                break;
            }
            case SEND: {
                drawableId = R.drawable.sendicon;
                break;
            }
            case SETTINGS: {
                drawableId = R.drawable.settingsicon;
                break;
            }
            case SETTINGS_SMALL: {
                drawableId = R.drawable.settingssmallicon;
                break;
            }
            case SHARE: {
                drawableId = R.drawable.shareicon;
                break;
            }
            case SHARE_OUTLINE: {
                drawableId = R.drawable.shareoutlineicon;
                break;
            }
            case SHARE_SMALL: {
                drawableId = R.drawable.sharesmallicon;
                break;
            }
            case TITLE_LOGO: {
                drawableId = R.drawable.titlelogo;
                break;
            }
            case TOTAL_BOUGHT_CARS_STAT: {
                drawableId = R.drawable.totalboughtcarsstaticon;
                break;
            }
            case TOTAL_CREDIT_EARNED_STAT: {
                drawableId = R.drawable.totalcreditearnedstaticon;
                break;
            }
            case TOTAL_LIVERY_CREATED_STAT: {
                drawableId = R.drawable.totalliverycreatedstaticon;
                break;
            }
            case TOTAL_PHOTOS_TAKEN_STAT: {
                drawableId = R.drawable.totalphotostakenstaticon;
                break;
            }
            case TOTAL_RUNNING_METERS_STAT: {
                drawableId = R.drawable.totalrunningmetersstaticon;
                break;
            }
            case TOTAL_TOKEN_EARNED_STAT: {
                drawableId = R.drawable.totaltokenearnedstaticon;
                break;
            }
            case VERSUS: {
                drawableId = R.drawable.versusicon;
                break;
            }
            case VERSUS_SMALL: {
                drawableId = R.drawable.versussmallicon;
                break;
            }
            default: {
                // Constants without a case return null, which is why the method is marked
                // @Nullable; a new Icon constant needs its own case to get an image.
                return null;
            }
        }
        return ResourcesCompat.getDrawable(resources, drawableId, context.getTheme());
    }

    /**
     * When a loc key is present it wins and is looked up as a resource name; the literal value is
     * used only when there is no key. A null LocString gives null, whereas the String overload
     * gives "" for a null key.
     */
    public static String getLocalizedString(Context context, Resources resources, LocString locString) {
        if (locString == null) {
            return null;
        }
        if (locString.getLocKey() != null) {
            return getLocalizedString(context, resources, locString.getLocKey());
        }
        return locString.getValue();
    }

    public static String getLocalizedString(final Context context, final Resources resources, final String key) {
        if (key == null) {
            return "";
        }
        try {
            // Falls back to the key itself when no string resource of that name exists
            final int id = resources.getIdentifier(key, "string", context.getPackageName());
            return id != 0 ? resources.getString(id) : key;
        } catch (final Resources.NotFoundException e) {
            Log.d("Formatters", "Resource not found for string " + key);
            return key;
        }
    }

    public static float pixelsToDip(final Context context, final int pixelsValue) {
        // Division by density is the reverse of dipToPixels but without rounding: 15 px at density
        // 1.5 gives 10.0 dip. A round trip through dipToPixels can therefore lose the fraction
        // that dipToPixels truncates.
        return pixelsValue / context.getResources().getDisplayMetrics().density;
    }

    public static void setAutoSizeText(final TextView textView) {
        // The default ceiling is 20 sp.
        setAutoSizeText(textView, 20);
    }

    public static void setAutoSizeText(final TextView textView, final int maxSizeSp) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Text shrinks uniformly from maxSizeSp down to 6 sp in 1 sp steps. The Android API
        // rejects a maximum that is not above the minimum, so maxSizeSp must exceed 6.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, maxSizeSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }

}
