package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the phone's web browser under Robolectric. It takes the intents activities start
 * (ShadowApplication.getNextStartedActivity), loads an ACTION_VIEW intent's URL without following
 * the redirect, and delivers the redirect to the activity as Android does for a standard
 * activity whose intent-filter matches it: a new instance started with the redirect as its data.
 */
public final class Browser {
    private Browser() {
    }

    /** The next intent an activity started, waiting up to 10 s while other threads start it. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws ClassNotFoundException {
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Loads the URL and answers where the page redirects. */
    public static Uri load(Uri url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            // A browser shows a page that does not redirect; this throws for any status but 3xx.
            if (connection.getResponseCode() / 100 != 3) {
                throw new IOException("no redirect: " + connection.getResponseCode());
            }
            // Only this one hop is taken; a browser would follow further redirects.
            return Uri.parse(connection.getHeaderField("Location"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the view intent the browser activity started (covering that activity), follows the
     * page to its redirect, delivers the redirect to the browser activity's class and, once that
     * instance is done, brings the covered activity back.
     */
    public static ActivityController<Activity> browse(Application app, ActivityController<Activity> browserActivity)
            throws Exception {
        Intent view = nextStarted(app);
        if (!Intent.ACTION_VIEW.equals(view.getAction())) {
            throw new AssertionError("not a browser intent: " + view);
        }
        browserActivity.pause().stop();
        Uri redirect = load(view.getData());
        ActivityController<Activity> delivered =
                start(new Intent(Intent.ACTION_VIEW, redirect).setClass(app, browserActivity.get().getClass()));
        if (!browserActivity.get().isFinishing()) {
            browserActivity.restart().resume();
        }
        return delivered;
    }
}
