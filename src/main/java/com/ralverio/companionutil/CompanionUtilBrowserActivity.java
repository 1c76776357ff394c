/*
 * Customizes the SSO library's browser sign-in activity: it uses a translucent theme, the default
 * status-bar colour and its own sign-in layout instead of the library's default, and shows a
 * rotating loading image while the page works. The image is advanced by a weak-reference handler
 * every 40 ms from onStart until onStop, and every finish skips the closing transition animation.
 */
package com.ralverio.companionutil;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.draratro.snei.np.android.sso.client.BrowserActivity;

import java.lang.ref.WeakReference;

public class CompanionUtilBrowserActivity extends BrowserActivity {
    /**
     * Ticks of what 1 drive the loading animation; the handler holds the activity only weakly.
     */
    private final MyHandler handler = new MyHandler(this);
    private Bitmap loadingBitmap;
    /**
     * Grows by 12 degrees per tick, one full turn every 30 ticks.
     */
    private float rotationAngle = 0f;

    private int getDrawableId(String name) {
        return CompanionUtilResource.getResourceId(this, "drawable", name);
    }

    private int getIdResId(String name) {
        return CompanionUtilResource.getResourceId(this, "id", name);
    }

    private int getLayoutId(String name) {
        return CompanionUtilResource.getResourceId(this, "layout", name);
    }

    private void showSigninLayout() {
        int layoutID;

        layoutID = getLayoutId("companionutil_layout_activity_signin_browser");
        setContentView(layoutID);
    }

    /**
     * Ignores ticks after the activity is collected or finishing, which ends the loop during
     * teardown.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilBrowserActivity> activityRef;

        private MyHandler(CompanionUtilBrowserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilBrowserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.animateLoadingImage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rotates the bitmap about its centre and scales it to the view size, e.g. 2x for a 100x100
     * bitmap in a 200x200 view.
     */
    private void animateLoadingImage() {
        ImageView imageView = (ImageView) findViewById(getIdResId("com_ralverio_companionutil_id_phone_loading_image_view"));
        if (imageView != null) {
            if (loadingBitmap == null) {
                loadingBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("companionutil_drawable_podracer_loading_blue"));
            }
            int w = loadingBitmap.getWidth();
            int h = loadingBitmap.getHeight();

            float targetW = imageView.getWidth();
            float targetH = imageView.getHeight();

            Matrix mat = new Matrix();
            mat.postRotate(rotationAngle, (float) w / 2, (float) h / 2);
            mat.postScale(targetW / w, targetH / h);

            rotationAngle += 12f;

            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(mat);
        }

        // Clearing pending ticks first keeps at most one tick queued, even if other code has also
        // scheduled one.
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the activity close without a visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean usesDefaultLayout() {
        // Returning false stops the library from installing its own layout, leaving
        // showSigninLayout's layout in place.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling so the no-animation close always applies.
        finish();
    }

    public void onButtonCancelClick(View v) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.CompanionUtil_Legacy_Theme_NoActionBar_Translucent);
        CompanionUtilBaseActivity.applyDefaultStatusBar(this, getWindow());
        showSigninLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(1);
    }
}
