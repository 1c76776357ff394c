package com.ralverio.companionutil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Base for the screens that extend the framework Activity rather than AppCompat.
 */
public abstract class CompanionUtilBaseLegacyActivity extends Activity {
    /**
     * The status bar is made transparent here instead of taking the default color.
     */
    protected void setupStatusBar() {
        CompanionUtilBaseActivity.applyStatusBarColor(this, this.getWindow(), ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Gets the resource id of Drawable specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getDrawableId(String name) {
        return CompanionUtilResource.getResourceId(this, "drawable", name);
    }

    /**
     * Gets the resource id of Id specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getIdResId(String name) {
        return CompanionUtilResource.getResourceId(this, "id", name);
    }

    /**
     * Gets the resource id of Layout specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getLayoutId(String name) {
        return CompanionUtilResource.getResourceId(this, "layout", name);
    }

    /**
     * Gets the resource id of String specified by string name.
     * @param name resource name
     * @return the resource id
     */
    public int getStringId(String name) {
        return CompanionUtilResource.getResourceId(this, "string", name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class clazz = this.getClass();
        // Only the three translucent activities change theme; others keep the manifest theme.
        if (clazz.equals(CompanionUtilDummyActivity.class)
            || clazz.equals(CompanionUtilAuthorizeTransparentActivity.class)
            || clazz.equals(CompanionUtilSigninTransparentActivity.class)) {
            setTheme(R.style.CompanionUtil_Legacy_Theme_NoActionBar_Translucent);
        }
    }
}
