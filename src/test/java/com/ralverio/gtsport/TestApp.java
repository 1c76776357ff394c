package com.ralverio.gtsport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.ralverio.companionutil.CompanionUtilSessionService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's application (robolectric.properties: application=...). MainActivity initialises
 * Fresco, whose SoLoader.init needs a native library directory that Robolectric leaves null;
 * test mode makes SoLoader load nothing. Robolectric's MediaPlayer plays only media it is told
 * of: every source (the welcome video) is a ten-second clip.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        // This runs before super.onCreate, and so before any activity starts. Without it,
        // MainActivity's SoLoader.init fails on the null native library directory.
        SoLoader.setInTestMode();
        // Every source reports a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        super.onCreate();
    }

    /**
     * Robolectric does not start a bound service: hand it the binder of the companion's session
     * service, which sign-on (PsnProviderImpl.configure) binds, as Android would.
     */
    static void provideSessionService(Application app) {
        // setupService creates the service and runs its onCreate.
        CompanionUtilSessionService service = Robolectric.setupService(CompanionUtilSessionService.class);
        // From here on, a bindService to this component is answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CompanionUtilSessionService.class), service.onBind(new Intent()));
    }
}
