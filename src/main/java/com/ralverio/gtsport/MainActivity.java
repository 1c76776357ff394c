/*
 * Hosts the app's whole user interface: it builds a Core from device, locale and package details
 * plus a set of providers, runs that Core on its own thread, and renders the models Core exposes
 * as views inside one content frame. Start-up runs from onCreate through startFlow and
 * createHttpProvider. It continues once postHttpClientSetup is handed an OkHttp client, which
 * initialises Fresco, the PSN provider, Core and an observer on the application model. Tabs come
 * from the application's screens, and each tab keeps a stack of models in backStack. setScreen is
 * where the visible view, toolbar, floating primary action, tab bar and their observers are
 * swapped, and performAction sends actions to Core and routes the result back through setScreen.
 * Lifecycle callbacks forward execution state to Core, and per-model view state in storedStateMap
 * survives recreation through the saved-instance Bundle.
 */
package com.ralverio.gtsport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.ralverio.gtsport.collections.CardView;
import com.ralverio.gtsport.collections.CollectionView;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ActionResult;
import com.ralverio.gtsport.core.ActionState;
import com.ralverio.gtsport.core.Application;
import com.ralverio.gtsport.core.BackgroundType;
import com.ralverio.gtsport.core.ButtonAppearance;
import com.ralverio.gtsport.core.Card;
import com.ralverio.gtsport.core.ChromeColorType;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Core;
import com.ralverio.gtsport.core.CoreConfig;
import com.ralverio.gtsport.core.CoreProviders;
import com.ralverio.gtsport.core.DistanceUnitType;
import com.ralverio.gtsport.core.EnvironmentType;
import com.ralverio.gtsport.core.ExecutionState;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ModelId;
import com.ralverio.gtsport.core.ModelInstanceId;
import com.ralverio.gtsport.core.ModelObserver;
import com.ralverio.gtsport.core.ModelType;
import com.ralverio.gtsport.core.PlatformType;
import com.ralverio.gtsport.core.Screen;
import com.ralverio.gtsport.core.Serializer;
import com.ralverio.gtsport.core.UiSupport;
import com.ralverio.gtsport.core_spi.CryptoProviderImpl;
import com.ralverio.gtsport.core_spi.HttpProviderImpl;
import com.ralverio.gtsport.core_spi.PreferencesProviderImpl;
import com.ralverio.gtsport.core_spi.PsnProviderImpl;
import com.ralverio.gtsport.core_spi.ResourceProviderImpl;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.views.GTSCustomView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import okhttp3.OkHttpClient;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Model observer callbacks in this class post their view work through runOnUiThread, so they may
 * be invoked from any thread, including the one running core.run.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Keys of the saved-instance Bundle: onSaveInstanceState writes them, and startFlow,
     * createHttpProvider and setupCore read them back after recreation.
     */
    private static final String ENVIRONMENT = "ENVIRONMENT";
    private static final String CORE_STATE = "CORE_STATE";
    private static final String KEY_ALIAS = "KEY_ALIAS";
    private static final String SAVED_MODEL_STATES = "SAVED_MODEL_STATES";

    /**
     * Replaced with PRODUCTION in startFlow and with the radio choice in relBtnListener. It is
     * read when the HTTP provider, the PSN provider and CoreConfig are created, so a change
     * affects only objects created afterwards.
     */
    private EnvironmentType environmentType = EnvironmentType.PREVIEW;
    /**
     * Mirrors the requested orientation: true after enableScreenRotation (sensor) and false after
     * disableScreenRotation (portrait). drawActionBar also hides the toolbar while it is true.
     */
    private boolean screenRotationEnabled = false;
    /**
     * True while setScreen shows a card in a dialog and false after any non-modal screen, so
     * onConfigurationChanged keeps portrait while a modal is open.
     */
    private boolean modalView = false;

    static {
        // Both native libraries are loaded once, when the class is initialised and before any
        // instance exists. If either cannot be loaded, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("gtsc");
        System.loadLibrary("scecompanionutil");
    }

    /**
     * These views are bound by ButterKnife in startFlow from the activity_main root, so they are
     * null until then.
     */
    @BindView(R.id.content_frame)
    FrameLayout contentFrame;
    @BindView(R.id.top_coordinator)
    CoordinatorLayout topCoordinator;
    @BindView(R.id.activity_main)
    LinearLayout topLayout;


    /**
     * Null until setupCore runs from postHttpClientSetup. The lifecycle methods check for null,
     * but subscribeObserver, unsubscribeObserver, setScreen and performAction call it directly, so
     * they must wait until setup is done.
     */
    private Core core;
    private HttpProviderImpl httpProvider;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    /**
     * Kept because createHttpProvider and setupCore read the key alias and the core session from
     * it later than onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Set by showKeyboard so that hideKeyboard acts only after a forced show.
     */
    private boolean keyboardForced;
    /**
     * Created once by drawActionBar and added to the toolbar. It is reused afterwards as the
     * container of the screen's action buttons.
     */
    private LinearLayout toolbarButtonBox;

    /**
     * The action now shown in the floating button, and the observer that keeps the button's icon
     * and selection in step with it.
     */
    private Action currentPrimaryAction;
    private Action leaveTabAction;
    /**
     * leaveTabAction is the current screen's tab-deselected action. leaveActionObserver replaces
     * it with each newer version, and setScreen performs it when the next screen is shown.
     */
    private ModelObserver currentPrimaryActionObserver;
    private ModelObserver leaveActionObserver;
    /**
     * Maps the serialized model id of a toolbar action to its button in toolbarButtonBox.
     * drawActionBar uses it to redraw existing buttons in place and to drop buttons whose action
     * is gone.
     */
    protected HashMap<String, CustomButton> toolbarIdButtonMap = new HashMap<>();
    /**
     * Negative sentinels so they cannot collide with tab indexes 0 to n-1. They are passed to
     * setScreen as selectedVal, and INITIAL_TAB_STATE makes setTabScreen return early.
     */
    private static final int INITIAL_TAB_STATE = -999;
    private static final int SUB_SCREEN_SELECTED = -998;
    private static final int MODAL_SELECTED = -997;
    private static final int RESET_SCROLL_POSITION = -996;

    /**
     * Index of the tab whose stack setScreen pushes onto and onBackPressed pops from.
     * postHttpClientSetup and the application observer set it to 0.
     */
    private int currentSelectedTab = INITIAL_TAB_STATE;
    /**
     * Card dialog most recently shown by setScreen for a DISPLAY_CARD_MODAL result. DISMISS_MODAL
     * closes it through dismissDialog.
     */
    private CardView dialog;
    /**
     * The view now attached to contentFrame. setScreen removes it before attaching the next one
     * and checks its class to decide whether a reset scroll is possible.
     */
    private View currentMainFrameView;
    private PsnProviderImpl psnProvider;
    /**
     * Tab index to stack of models. The bottom of each stack is the tab's root screen and the top
     * is what the tab last showed. onBackPressed pops, and setTabScreen either truncates to the
     * root or resumes the top.
     */
    private HashMap<Integer, Stack<Model>> backStack = new HashMap<>();
    private BottomNavigationViewEx bottomNavigationView;
    private Model currentScreen;
    /**
     * Wall-clock time in milliseconds of the last back press that showed the exit message. 0 means
     * none yet, so the first press always shows the message.
     */
    private long lastBackPressTime = 0;
    private Toast toast;
    /**
     * Serialized model id to that model's saved view state. It is filled by storeState, handed to
     * new CollectionViews in setScreen, archived in onSaveInstanceState and rebuilt in startFlow.
     */
    private HashMap<String, Bundle> storedStateMap = new HashMap<String, Bundle>();
    /**
     * One badge slot per tab, indexed by menu item id (which equals tab position). It is created
     * in drawBottomNavBar, so it is null before the tab bar is drawn.
     */
    private Badge[] badges;

    /**
     * Latest snapshot of the application model. The application observer replaces it on each
     * change after comparing the old and new screen counts.
     */
    private Application application;
    /**
     * Observer that re-colours the status bar and toolbar for the screen now shown. Its instance
     * id is kept so setScreen can unsubscribe it before subscribing the next screen's observer.
     */
    private ModelObserver screenObserver;
    private ModelInstanceId screenObserverModelInstanceId;

    /**
     * Observer that updates the toolbar title for the current screen. drawActionBar removes it
     * through the stored instance id at the start of each call.
     */
    private ModelObserver toolbarObserver;
    private ModelInstanceId toolbarObserverModelInstanceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //to begin with lock the screen, we'll handle this in the UI later
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Log.d("STATE", "onCreate");
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        fab = (FloatingActionButton) findViewById(R.id.floating_button);
        // hidePrimaryAction hides the button and then sets the fab field to null, so
        // displayPrimaryAction finds it again with findViewById when a screen has a primary
        // action.
        hidePrimaryAction();

        // The toolbar is installed as the support action bar so that getSupportActionBar in
        // drawActionBar can control its up arrow. It stays hidden until drawActionBar shows it for
        // a screen with a navigation bar.
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
        Log.d("MainActivity", "Hiding action bar");
        // Start-up continues here: startFlow restores saved model states and creates the HTTP
        // provider. Core is built later, in postHttpClientSetup.
        startFlow(savedInstanceState);
    }


    /**
     * Binds views, stores the Bundle for later readers, restores per-model view state and creates
     * the HTTP provider. bottomNavigationView is cleared so that showTabBar draws the bar afresh.
     */
    private void startFlow(Bundle savedInstanceState) {
        // Binding happens here rather than earlier in onCreate, so contentFrame, topCoordinator
        // and topLayout are usable only from this point on.
        ButterKnife.bind(this, findViewById(R.id.activity_main));
        bottomNavigationView = null;
        this.savedInstanceState = savedInstanceState;

        if (savedInstanceState != null) {
            //recreation for the app after termination.
            Log.d("STATE", "env = " + savedInstanceState.getString(ENVIRONMENT));
            // Each entry is a bundle keyed by a serialized model id, exactly as
            // onSaveInstanceState archived it. Null entries are skipped, and an absent archive
            // leaves the map empty.
            Bundle archivedMap = savedInstanceState.getBundle(SAVED_MODEL_STATES);
            if (archivedMap != null) {
                for (String key : archivedMap.keySet()) {
                    Bundle modelBundle = archivedMap.getBundle(key);
                    if (modelBundle != null) {
                        storedStateMap.put(key, modelBundle);
                    }
                }
            }
        } else {
            Log.d("STATE", "savedInstanceState null");
        }
        // The saved ENVIRONMENT string is only logged above; the environment used from here on is
        // set by this line.
        environmentType = EnvironmentType.PRODUCTION;
        createHttpProvider();
    }

    /**
     * Creates a new HTTP provider for the current environmentType on every call. The key alias
     * saved by onSaveInstanceState is passed on after recreation, and null is passed on a fresh
     * start.
     */
    private void createHttpProvider() {
        httpProvider = new HttpProviderImpl(this, environmentType);
        String alias = null;
        if (savedInstanceState != null) {
            alias = savedInstanceState.getString(KEY_ALIAS);
        }
        httpProvider.setupCredentials(alias);
    }

    /**
     * Builds a full-screen chooser: a centre-cropped splash image, a radio group pinned to the
     * bottom centre, and a heading placed above it. There is one radio button per EnvironmentType,
     * labelled with toString, which relBtnListener parses back with valueOf, so each label must
     * equal the constant's name.
     */
    private void askForEnvironment() {
        // Clears whatever the content frame held, so the chooser becomes its only child.
        contentFrame.removeAllViewsInLayout();
        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(p1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.gts_app_splash);
        layout.addView(imageView);

        int sidePadding = (int) getResources().getDimension(R.dimen.cell_margin);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams1.setMargins(sidePadding, sidePadding, sidePadding, 0);
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        // The id is needed because the heading's RelativeLayout.ABOVE rule refers to this box by
        // id.
        linearLayout.setId(R.id.env_chooser_radio_box);
        RadioGroup radioGroup = new RadioGroup(getApplicationContext());
        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.addView(radioGroup);
        layout.addView(linearLayout);

        relBtnListener(radioGroup);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.setMargins(sidePadding, sidePadding, sidePadding, sidePadding);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.env_chooser_radio_box);
        TextView textView = new TextView(getApplicationContext());
        textView.setLayoutParams(layoutParams2);
        textView.setText("Please choose a server environment");
        textView.setTextAppearance(getApplicationContext(), R.style.GTS_Heading2);
        textView.setTextColor(getResources().getColor(R.color.white));

        layout.addView(textView);

        RadioButton rb;
        // Buttons are added in enum declaration order.
        for (EnvironmentType et : EnvironmentType.values()) {
            rb = new RadioButton(getApplicationContext());
            rb.setText(et.toString());
            rb.setTextAppearance(getApplicationContext(), R.style.GTS_Heading2);
            rb.setTextColor(getResources().getColor(R.color.white));
            radioGroup.addView(rb);
        }
        // Recorded as the current view so that the next setScreen removes the chooser from
        // contentFrame.
        currentMainFrameView = layout;
        contentFrame.addView(layout);
    }

    /**
     * When the checked button changes, scans the group's children for the one whose id matches
     * checkedId. It then sets environmentType from its label, clears the frame background and
     * recreates the HTTP provider. The cast assumes every child is a RadioButton, which holds for
     * the group built in askForEnvironment.
     */
    private void relBtnListener(RadioGroup radioGroup) {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int radioCount = group.getChildCount();

                for (int i = 0; i < radioCount; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId) {
                        Log.d("selected RadioButton->", radioButton.getText().toString());
                        // valueOf throws IllegalArgumentException if the label does not match a
                        // constant name exactly.
                        environmentType = EnvironmentType.valueOf(radioButton.getText().toString());
                        contentFrame.setBackground(null);
                        createHttpProvider();
                    }
                }
            }
        });
    }

    /**
     * Results are forwarded only once postHttpClientSetup has created the PSN provider; before
     * that, they are dropped after the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (psnProvider != null) {
            psnProvider.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onStart and onResume both promote Core to ACTIVE, and the later demotions step it down
     * through INACTIVE, BACKGROUND and TERMINATING. Before Core exists, each callback only logs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (core != null) {
            core.promoteToExecutionState(ExecutionState.ACTIVE);
        } else {
            Log.v("TELEMETRY", "failed to call promoteToExecutionState ACTIVE in onStart");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Promotes again on resume because onPause demotes to INACTIVE without a matching onStart when
     * the activity was only partly hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //move to ACTIVE state because our activity visible again.
        if (core != null) {
            core.promoteToExecutionState(ExecutionState.ACTIVE);
        } else {
            Log.v("TELEMETRY", "failed to call promoteToExecutionState ACTIVE in onResume");
        }
    }

    /**
     * Runs whenever the activity loses the foreground, including before onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //move to INACIVE state because our activity is not visible anymore.
        if (core != null) {
            core.demoteToExecutionState(ExecutionState.INACTIVE);
        } else {
            Log.v("TELEMETRY", "failed to call demoteToExecutionState INACTIVE in onPause");
        }
    }

    /**
     * Demotes further than onPause, to BACKGROUND.
     */
    @Override
    protected void onStop() {

        super.onStop();
        //move to BACKGROUND state because our activity is not needed anymore.
        if (core != null) {
            core.demoteToExecutionState(ExecutionState.BACKGROUND);
        } else {
            Log.v("TELEMETRY", "failed to call demoteToExecutionState BACKGROUND in onStop");
        }

    }

    /**
     * Core is demoted to TERMINATING before the PSN provider's service is unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //move to TERMINATING state when our app is being destroyed.
        if (core != null) {
            core.demoteToExecutionState(ExecutionState.TERMINATING);
        } else {
            Log.v("TELEMETRY", "failed to call demoteToExecutionState TERMINATING in onDestroy");
        }

        // Guarded because the PSN provider exists only after postHttpClientSetup.
        if (psnProvider != null) {
            psnProvider.unbindService();
        }


    }

    /**
     * All restoring is done in startFlow from the Bundle passed to onCreate, so this only logs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("STATE", "onRestoreInstanceState");

    }

    /**
     * Writes the key alias, the Core session string, the environment name and an archive of
     * storedStateMap under the fixed keys, before the superclass saves the view hierarchy. Null
     * values are skipped, except that the archive is always written, even when empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (httpProvider != null) {
            String keyAlias = httpProvider.getKeyAlias();
            if (keyAlias != null) {
                outState.putString(KEY_ALIAS, keyAlias);
            }
        }

        if (core != null && core.state() != null) {
            outState.putString(CORE_STATE, core.state());
        }

        if (environmentType != null) {
            outState.putString(ENVIRONMENT, environmentType.toString());
        }
        // The map is copied into a nested Bundle, one child bundle per serialized model id, so
        // startFlow can rebuild it key by key.
        Bundle archiveMap = new Bundle();
        for (String s : storedStateMap.keySet()) {
            archiveMap.putBundle(s, storedStateMap.get(s));
        }
        outState.putBundle(SAVED_MODEL_STATES, archiveMap);

        super.onSaveInstanceState(outState);
    }

    /**
     * Gathers locale, time zone, package, device and distance-unit details into CoreConfig and
     * wires the providers. It creates Core as INACTIVE with any saved session, then starts
     * core.run on a new thread. psnProvider must already be set, as postHttpClientSetup does,
     * because CoreProviders captures it here.
     */
    private void setupCore() {
        String language = getLanguageCode();

        int timeZone = getTimezoneOffsetMinutes();

        // appVersion is the versionName followed by the versionCode in parentheses. It stays null
        // if the package lookup throws NameNotFoundException.
        String appVersion = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        String appPackageName = getApplication().getPackageName();

        // A fresh random UUID is made on every call, so each Core built by this activity gets a
        // different one.
        String uuid = UUID.randomUUID().toString();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceOs = System.getProperty("os.name");
        String deviceOsVersion = android.os.Build.VERSION.RELEASE;
        String deviceArchitecture = System.getProperty("os.arch");
        DistanceUnitType distanceUnit;
        // Miles only for the four listed country codes. Any other code, including an empty one
        // from a locale without a country, gives kilometres. For example, a GB locale gives MILES
        // and a DE locale gives KILOMETERS.
        String countryCode = getCountryCode();
        //countries that use miles
        if ("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode) || "GB".equals(countryCode)) {
            distanceUnit = DistanceUnitType.MILES;
        } else {
            distanceUnit = DistanceUnitType.KILOMETERS;
        }

        CoreConfig config = new CoreConfig(environmentType, PlatformType.ANDROID_PLATFORM, language, distanceUnit, appPackageName, "GT Sport", appVersion, uuid, deviceId, deviceOs, deviceOsVersion, deviceArchitecture, timeZone);

        // Preferences come from getPreferences(MODE_PRIVATE), the activity's own private
        // preferences file. The resource provider receives both the activity and the application
        // context.
        CoreProviders providers = new CoreProviders(new CryptoProviderImpl(), httpProvider, new PreferencesProviderImpl(getPreferences(MODE_PRIVATE)), psnProvider, new ResourceProviderImpl(this, getApplicationContext()));

        // Core starts INACTIVE; onStart and onResume move it to ACTIVE once it exists.
        ExecutionState state = ExecutionState.INACTIVE;

        String session = null;
        // A session saved under CORE_STATE lets the new Core resume the previous one. On a fresh
        // start null is passed.
        if (savedInstanceState != null && savedInstanceState.getString(CORE_STATE) != null) {
            session = savedInstanceState.getString(CORE_STATE);
        }
        core = Core.newCore(config, providers, state, session);

        //run the application on a background thread before making it interact with other threads

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                core.run();
            }
        });
        // core.run executes on this separate thread, off the UI thread. setupCore returns as soon
        // as the thread has started.
        thread.start();

    }

    @NonNull
    private String getCountryCode() {
        return getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Locale.toString gives language and country joined by an underscore, for example en_US, or
     * just the language when there is no country.
     */
    @NonNull
    private String getLanguageCode() {
        return getResources().getConfiguration().locale.toString();
    }

    @NonNull
    private int getTimezoneOffsetMinutes() {
        return (new GregorianCalendar().getTimeZone().getRawOffset()) / 60000;
    }


    /**
     * Logs the model locator, version and type, then registers the observer with Core for that
     * instance. Core must already exist.
     */
    public void subscribeObserver(ModelInstanceId modelInstanceId, ModelObserver modelObserver) {
        Log.v("OBSERVER_SUB", "New subscription. Id: " + modelInstanceId.getModelId().getLocator() + " Version: " + modelInstanceId.getVersion() + " Type: " + modelInstanceId.getModelId().getType().name());
        Log.v("OBSERVER_SUB", "Observer subscribe: " + modelObserver.hashCode());
        core.addObserver(modelInstanceId, modelObserver);
    }

    /**
     * Only the observer is passed to Core for removal; the instance id is used for the log lines
     * alone.
     */
    public void unsubscribeObserver(ModelInstanceId modelInstanceId, ModelObserver modelObserver) {
        Log.v("OBSERVER_SUB", "Unsubscription. Id: " + modelInstanceId.getModelId().getLocator() + " Version: " + modelInstanceId.getVersion() + " Type: " + modelInstanceId.getModelId().getType().name());
        Log.v("OBSERVER_SUB", "Observer unsubscribe: " + modelObserver.hashCode());
        core.removeObserver(modelObserver);
    }


    /**
     * The order matters. Fresco is set up with the given client, and the PSN provider is created
     * before setupCore because CoreProviders captures it. The application model is read only after
     * Core exists. Finally the back stack is reset to a single empty stack for tab 0.
     */
    public void postHttpClientSetup(OkHttpClient client) {
        // Downsampling is enabled in the Fresco pipeline, which uses this same OkHttp client for
        // its requests.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, client).setDownsampleEnabled(true).build());
        psnProvider = new PsnProviderImpl(this, environmentType);

        setupCore();

        // Initial snapshot; the observer below compares later snapshots against it.
        application = core.applicationModel().asApplication();

        // Reacts to application model changes. If the screen count changed, the tabs are rebuilt
        // and tab 0 is shown. If the count is unchanged and non-zero, the current tab's root is
        // replaced only when the model now gives a different screen for that tab.
        subscribeObserver(core.applicationModel().instanceId(), new ModelObserver() {
            @Override
            public void modelDidChange(final Model appModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old count is read before application is replaced so the two
                        // snapshots can be compared.
                        int oldScreenSize = application.screens().size();
                        application = appModel.asApplication();

                        if (oldScreenSize != application.screens().size()) {
                            // Single-screen case: for example, going from three screens to one
                            // hides the bar, drops the nav view and leaves one empty stack.
                            // setTabScreen(0) then finds that stack empty and shows screens()[0].
                            if (application.screens().size() == 1) {
                                hideTabBar();
                                bottomNavigationView = null;
                                backStack = new HashMap<>();
                                backStack.put(0, new Stack<Model>());
                            } else {
                                // showTabBar posts through runOnUiThread, which runs at once on
                                // the UI thread, so bottomNavigationView has been drawn before the
                                // next line checks item 0.
                                showTabBar();
                                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                            }
                            currentSelectedTab = 0;
                            setTabScreen(currentSelectedTab);

                        } else if (oldScreenSize > 0) {
                            // The tab root is the bottom of the current tab's stack when it holds
                            // more than one model; otherwise it is currentScreen.
                            Model tabRootScreen = currentScreen;

                            if (backStack != null && backStack.get(currentSelectedTab) != null && backStack.get(currentSelectedTab).size() > 1) {
                                tabRootScreen = backStack.get(currentSelectedTab).get(0);
                            }
                            // Passing the tab index as selectedVal makes setScreen treat the new
                            // root as a tab selection rather than a sub-screen.
                            if (false == GTSCustomView.areModelsTheSame(application.screens().get(currentSelectedTab), tabRootScreen)) {
                                setScreen(application.screens().get(currentSelectedTab), currentSelectedTab);
                            }
                        }
                    }
                });
            }
        });
        // Initial navigation state: tab 0 with an empty stack. drawBottomNavBar later adds a stack
        // for every tab.
        backStack = new HashMap<>();
        backStack.put(0, new Stack<Model>());
        currentSelectedTab = 0;
    }


    /**
     * Chooses the model for a tab tap. An empty stack gives that tab's application screen, or
     * screen 0 if the index is out of range. Tapping the current tab with only its root asks for a
     * scroll reset, and with more than a root it truncates the stack to the root. Tapping another
     * tab resumes the top of its stack. For example, a tap on tab 2 while on tab 2 with [root,
     * detail] shows root and leaves [root].
     */
    private void setTabScreen(int selectedTab) {
        if (selectedTab == INITIAL_TAB_STATE) {
            //in case we've not pressed any tab yet, this will avoid bugs because of res id.
            return;
        }
        Model selectedTabModel;
        int displayScreenVal = selectedTab;
        Stack<Model> selectedTabStack = backStack.get(selectedTab);
        // An out-of-range index also resets displayScreenVal to 0, so the fallback screen is
        // recorded under tab 0.
        if (selectedTabStack == null || selectedTabStack.size() <= 0) {
            if (selectedTab < application.screens().size()) {
                selectedTabModel = application.screens().get(selectedTab);
            } else {
                selectedTabModel = application.screens().get(0);
                displayScreenVal = 0;
            }
        } else if (selectedTab == currentSelectedTab && selectedTabStack.size() == 1) {
            // RESET_SCROLL_POSITION lets setScreen scroll a CollectionView back to the top instead
            // of rebuilding it.
            selectedTabModel = selectedTabStack.peek();
            displayScreenVal = RESET_SCROLL_POSITION;
        } else if (selectedTab == currentSelectedTab && selectedTabStack.size() > 1) {
            // The stack is cut to its root before the root is shown.
            selectedTabModel = resetBackStack(selectedTab);
        } else {
            // Another tab with a history shows its last model, restoring where it was left.
            selectedTabModel = selectedTabStack.peek();
        }
        setScreen(selectedTabModel, displayScreenVal);
    }

    /**
     * Replaces the tab's stack with a new one holding only its bottom model, and returns that
     * model. The caller guarantees the stack is not empty.
     */
    private Model resetBackStack(int selectedTab) {
        Stack<Model> stack = backStack.get(selectedTab);
        Model selectedTabModel = stack.get(0);
        Stack<Model> temp = new Stack<>();
        temp.add(selectedTabModel);
        backStack.put(selectedTab, temp);
        return selectedTabModel;
    }

    /**
     * selectedVal is a tab index or a sentinel. SUB_SCREEN_SELECTED pushes onto the current tab,
     * MODAL_SELECTED shows a card in a dialog without touching stack or toolbar, and
     * RESET_SCROLL_POSITION scrolls the current collection. A CARD contributes only its content; a
     * SCREEN also sets the primary action, tab bar, colours and a colour observer. Models of any
     * other type, or cards and screens without content, produce no view.
     */
    private void setScreen(Model targetModel, Integer selectedVal) {
        // The previous screen's tab-deselected action fires, no longer followed, before anything
        // about the new screen is applied.
        if (null != leaveTabAction) {
            unsubscribeObserver(leaveTabAction.asModel().instanceId(), leaveActionObserver);
            performAction(leaveTabAction);
        }

        // Telemetry is reported for every call, including reset-scroll and modal cases.
        core.telemetry().screenDisplayed(targetModel.id());

        Model actualModel = null;
        LinearLayout linearLayout = null;

        // A card changes no chrome; only its content is rendered.
        if (targetModel.type().equals(ModelType.CARD)) {
            actualModel = targetModel.asCard().content();
        } else if (targetModel.type().equals(ModelType.SCREEN)) {
            Screen screen = targetModel.asScreen();
            actualModel = screen.content();

            Action primaryAction = screen.primaryAction();
            if (primaryAction != null) {
                displayPrimaryAction(primaryAction);
            } else {
                hidePrimaryAction();
            }
            // The SCREEN_HIDE_TAB_BAR option hides the bar only when it is present and equals 1. A
            // missing option or any other value shows the bar.
            if (targetModel.layoutOption(LayoutOption.SCREEN_HIDE_TAB_BAR) != null && targetModel.layoutOption(LayoutOption.SCREEN_HIDE_TAB_BAR).intValue() == 1) {
                hideTabBar();
            } else {
                showTabBar();
            }

            setStatusToolbarAndNavBarColours(screen);

            // The previous screen's colour observer is removed before the new one is added, so
            // only one is subscribed at a time.
            if (screenObserverModelInstanceId != null) {
                unsubscribeObserver(screenObserverModelInstanceId, screenObserver);
                screenObserverModelInstanceId = null;
                screenObserver = null;
            }

            screenObserverModelInstanceId = targetModel.instanceId();

            screenObserver = new ModelObserver() {
                @Override
                public void modelDidChange(final Model model) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusToolbarAndNavBarColours(model.asScreen());
                        }
                    });
                }
            };
            subscribeObserver(screenObserverModelInstanceId, screenObserver);
        }

        if (actualModel != null) {
            if (actualModel.type().equals(ModelType.COLLECTION)) {
                // The match is on the exact class, so a subclass of CollectionView does not count.
                // The early return skips all stack, toolbar and view changes.
                if (selectedVal == RESET_SCROLL_POSITION && currentMainFrameView != null && currentMainFrameView.getClass().equals(CollectionView.class)) {
                    ((CollectionView) currentMainFrameView).resetScrollPosition();
                    return;
                } else {
                    // The new collection gets the state bundle stored under its serialized model
                    // id, or null if none was saved.
                    CollectionView view = CollectionView.makeCustomView(getLayoutInflater(), contentFrame);
                    view.init(this, actualModel, storedStateMap.get(Serializer.serializeModelId(actualModel.id())));
                    linearLayout = view;
                    // Collection screens lock the orientation to portrait unless they are shown
                    // modally.
                    if (screenRotationEnabled && selectedVal != MODAL_SELECTED) {
                        disableScreenRotation();
                    }
                }
            } else {
                linearLayout = GTSCustomView.getCustomViewFromModel(this, actualModel, contentFrame, actualModel.layoutOptions());
                //make an exception for the item detail screen
                if (!screenRotationEnabled && actualModel.type().equals(ModelType.UGC_ITEM_DETAIL)) {
                    // Once enabled here, rotation stays on until a non-modal collection is shown.
                    enableScreenRotation();
                }
            }
        }
        // Non-modal path: the back stack, the content frame and the toolbar are updated here.
        if (MODAL_SELECTED != selectedVal) {
            modalView = false;
            // Showing the same model again keeps the current view. It is only pushed when the
            // stack is empty or the current screen is not yet in the stack.
            if (currentScreen != null && GTSCustomView.areModelsTheSame(targetModel, currentScreen)) {
                if (GTSCustomView.areModelsTheSame(targetModel, currentScreen)) {
                    Stack<Model> currentStack = backStack.get(currentSelectedTab);
                    if (currentStack.size() == 0 || !currentStack.contains(currentScreen)) {
                        currentStack.add(targetModel);
                    }
                }
            } else if (linearLayout != null) {
                // A new view becomes current. Its screen's tab-deselected action is captured and
                // followed by an observer so the latest version runs when the screen is left.
                currentScreen = targetModel;

                if (targetModel.type().equals(ModelType.SCREEN)) {
                    // A screen without such an action sets the field to null, so the next
                    // setScreen performs nothing. The old observer was already removed at the top
                    // of this method.
                    leaveTabAction = targetModel.asScreen().tabDeselectedAction();

                    if (null != leaveTabAction) {
                        leaveActionObserver = new ModelObserver() {
                            @Override
                            public void modelDidChange(final Model leaveActionModel) {
                                leaveTabAction = leaveActionModel.asAction();
                            }
                        };

                        subscribeObserver(leaveTabAction.asModel().instanceId(), leaveActionObserver);
                    }
                }

                // Only tab selections change the tab. A sub-screen stays on the current tab, so a
                // DISPLAY_SCREEN result on tab 1 lands on backStack[1].
                if (selectedVal != SUB_SCREEN_SELECTED) {
                    currentSelectedTab = selectedVal;
                }
                // Tabs with no stack yet, such as after the application observer reset, get one
                // here.
                Stack<Model> currentStack = backStack.get(currentSelectedTab);
                if (currentStack == null) {
                    currentStack = new Stack<>();
                    backStack.put(currentSelectedTab, currentStack);
                }
                // This prevents duplicate entries when a tab's root is shown again.
                if (currentStack.size() == 0 || selectedVal == SUB_SCREEN_SELECTED || !currentStack.contains(currentScreen)) {
                    // For example, showing tab 0's root again with stack [root] adds nothing,
                    // while every sub-screen is pushed.
                    currentStack.add(targetModel);
                }
                // The old view leaves the frame before the new one is added, so the frame holds a
                // single screen view.
                contentFrame.removeView(currentMainFrameView);
                currentMainFrameView = linearLayout;
                contentFrame.addView(linearLayout);
            }
            // Runs for every non-modal call, even when no view was built, so the toolbar always
            // follows targetModel.
            drawActionBar(targetModel);
        } else {
            // performAction uses MODAL_SELECTED only for DISPLAY_CARD_MODAL results, so the target
            // is expected to be a card. The new dialog replaces the reference kept in dialog.
            Card card = targetModel.asCard();
            dialog = new CardView();
            dialog.setData(this, linearLayout, card);
            dialog.show(getSupportFragmentManager(), "dialog1");
            modalView = true;
        }
    }

    /**
     * The first matching state spec wins: not selected uses the NORMAL background and selected
     * uses the SELECTED one, so the tint follows fab.setSelected without redrawing.
     */
    private void setPrimaryActionAppearance(Action primaryAction) {
        ButtonAppearance normal = UiSupport.buttonAppearance(BackgroundType.LIGHT_BACKGROUND, primaryAction.category(), ActionState.NORMAL, null);
        ButtonAppearance selected = UiSupport.buttonAppearance(BackgroundType.LIGHT_BACKGROUND, primaryAction.category(), ActionState.SELECTED, null);
        // The minus sign marks the attribute as required to be absent, which makes the first spec
        // match an unselected button.
        int[][] states = {{-android.R.attr.state_selected}, {android.R.attr.state_selected}};
        int[] colors = {normal.getBackgroundColor(), selected.getBackgroundColor()};
        ColorStateList list = new ColorStateList(states, colors);
        fab.setBackgroundTintList(list);

        setPrimaryActionButtonIcon(primaryAction);
    }

    /**
     * The icon is tinted with one fixed colour for the action's current state, unlike the
     * background, so the action observer calls this again whenever the selection changes.
     */
    private void setPrimaryActionButtonIcon(Action primaryAction) {
        ButtonAppearance appearance = UiSupport.buttonAppearance(BackgroundType.LIGHT_BACKGROUND, primaryAction.category(), primaryAction.selected() ? ActionState.SELECTED : ActionState.NORMAL, null);
        Drawable drawable = Formatters.getDrawable(this.getApplicationContext(), getResources(), primaryAction.icon());
        DrawableCompat.setTint(drawable, appearance.getContentColor());
        fab.setImageDrawable(drawable);
    }

    /**
     * Shows the button for a screen's primary action, swaps the action observer from the previous
     * action to this one, and wires clicks. The click listener performs the action object given
     * here; later versions from the observer update only the look.
     */
    private void displayPrimaryAction(final Action primaryAction) {
        // The field can be null after hidePrimaryAction, so the view is looked up again.
        if (fab == null) {
            fab = (FloatingActionButton) findViewById(R.id.floating_button);
        }
        fab.setSelected(primaryAction.selected());
        setPrimaryActionAppearance(primaryAction);
        fab.setVisibility(View.VISIBLE);
        // The observer of the action shown before goes, as in hidePrimaryAction.
        if (currentPrimaryAction != null && currentPrimaryActionObserver != null) {
            unsubscribeObserver(currentPrimaryAction.asModel().instanceId(), currentPrimaryActionObserver);
        }
        // Recorded so that the next display or hide can unsubscribe this observer.
        currentPrimaryAction = primaryAction;
        currentPrimaryActionObserver = new ModelObserver() {
            @Override
            public void modelDidChange(final Model model) {
                final Action action = model.asAction();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fab.setSelected(action.selected());
                        setPrimaryActionButtonIcon(action);
                    }
                });
            }
        };

        subscribeObserver(primaryAction.asModel().instanceId(), currentPrimaryActionObserver);

        // Any earlier click listener is replaced, so a click always targets the last displayed
        // action.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(primaryAction);
            }
        });
    }

    /**
     * Removes the action observer, hides the button and drops the field. It does nothing when the
     * field is already null, as after an earlier hide.
     */
    private void hidePrimaryAction() {
        if (fab == null) {
            return;

        }

        if (currentPrimaryAction != null && currentPrimaryActionObserver != null) {
            unsubscribeObserver(currentPrimaryAction.asModel().instanceId(), currentPrimaryActionObserver);
        }
        fab.setVisibility(View.GONE);
        // Cleared so that the scroll helpers below do nothing while there is no primary action.
        fab = null;
    }

    /**
     * Debounces at 500 ms on elapsedRealtime, a monotonic clock that wall-clock changes do not
     * affect. A rejected tap does not move the mark. For example, taps at 10000, 10300 and 10600
     * ms pass, fail and pass.
     */
    public boolean safeToChangeScreen() {
        // Preventing multiple clicks, using threshold of half a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Builds one menu item per application screen, with the item id equal to its position. It
     * empties each tab's stack, subscribes a MenuItemModelObserver per tab, and sets icons for the
     * three known tab kinds. It then applies current badges, the debounced selection listener and
     * the styling. Other tabIcon values leave the item without an icon.
     */
    private void drawBottomNavBar() {
        final MainActivity thisMainActivity = this;
        ArrayList<Model> tabModels = application.screens();
        int pos = 0;

        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.tab_bar);
        final BottomNavigationMenuView mbottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        Menu menu = bottomNavigationView.getMenu();
        // Sized to the current tab count and indexed by menu item id.
        badges = new Badge[tabModels.size()];
        for (; pos < tabModels.size(); pos++) {
            final Model tabModel = tabModels.get(pos);
            Screen tabScreen = tabModel.asScreen();
            final int itemId = pos;
            // Drawing the bar starts every tab with an empty history.
            backStack.put(itemId, new Stack<Model>());

            MenuItem menuItem;
            String resolvedString = Formatters.getLocalizedString(this.getApplicationContext(), getResources(), tabScreen.title());
            // An existing item with this id is reused and retitled, so redrawing does not add
            // duplicates.
            if (null != menu.findItem(itemId)) {
                menuItem = menu.findItem(itemId);
                menuItem.setTitle(resolvedString);
            } else {
                menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, resolvedString);
            }
            subscribeObserver(tabModel.instanceId(), new MenuItemModelObserver(menuItem));
            switch (tabScreen.tabIcon()) {
                case HOME_TAB:
                    menuItem.setIcon(R.drawable.hometabicon);
                    break;
                case NOTIFICATIONS_TAB:
                    menuItem.setIcon(R.drawable.notificationstabicon);
                    break;
                case PROFILE_TAB:
                    menuItem.setIcon(R.drawable.profiletabicon);
                    break;
            }
        }
        // A badge the tab's model already carries shows now; later ones come from its observer.
        for (pos = 0; pos < tabModels.size(); pos++) {
            // A fresh observer is applied once per tab so that titles and badges reflect the
            // models now, before any change arrives.
            new MenuItemModelObserver(menu.findItem(pos)).modelDidChange(tabModels.get(pos));
        }
        // Returning false rejects the selection, which leaves the previously checked item checked.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
                // Taps within half a second of the last accepted one are ignored.
                if (!safeToChangeScreen()) {
                    //avoiding multiclicks bug on tabs
                    return false;
                }
                // The listener already runs on the UI thread, so runOnUiThread executes
                // setTabScreen at once.
                thisMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabScreen(item.getItemId());
                    }
                });
                return true;
            }
        });
        // Fixed look: no animation or shifting, icons only with labels hidden, and a fixed icon
        // size.
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setTextVisibility(false);
        bottomNavigationView.setIconSize(28.0F, 28.0F);
        int color = UiSupport.chromeColor(ChromeColorType.TAB_BAR_BACKGROUND);
        bottomNavigationView.setBackgroundColor(color);
        // Checked items use the TAB_BAR_ITEM colour and others the unselected colour. The same
        // list tints both icons and text.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        int[] colors = new int[]{UiSupport.chromeColor(ChromeColorType.TAB_BAR_ITEM),
                UiSupport.chromeColor(ChromeColorType.TAB_BAR_UNSELECTED_ITEM)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(colorStateList);
        bottomNavigationView.setItemTextColor(colorStateList);
    }

    /**
     * Pops the current tab's stack when it holds more than one model. Otherwise it asks for a
     * second press within two seconds before leaving.
     */
    @Override
    public void onBackPressed() {

        Stack<Model> currentStack = backStack.get(currentSelectedTab);
        // Only the top model is popped; the root of each tab stays in place.
        if (currentStack != null && currentStack.size() > 1) {
            currentStack.pop();
            // The new top differs from currentScreen and is already in the stack, so setScreen
            // redraws it without pushing it again.
            setScreen(currentStack.peek(), currentSelectedTab);
        } else {
            // For example, a first press at 0 ms shows the message, a press at 1500 ms exits, and
            // a press at 2500 ms counts as a first press again.
            if (lastBackPressTime < (System.currentTimeMillis() - 2000)) {
                String quitMessage = "Press back again to exit";
                //ask core to give the message.
                if (application != null) {
                    quitMessage = application.exitMessage();
                }
                displayMessage(quitMessage, false);
                lastBackPressTime = System.currentTimeMillis();
                Log.d("MainActivity", "lastBackPressTime " + lastBackPressTime);
            } else {
                //second back press within two seconds exits
                if (toast != null) {
                    toast.cancel();
                }
                Log.d("MainActivity", "lastBackPressTime was less than 0 seconds ago");
                // The pending exit toast was cancelled just above so it does not linger after the
                // activity finishes.
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled by drawActionBar when the tab has a history, goes
        // through the same back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Does nothing when the bar was never drawn. It removes the bottom padding that showTabBar's
     * layout listener applied.
     */
    private void hideTabBar() {

        if (bottomNavigationView != null) {
            Log.d("MainActivity", "Hiding tab bar");
            bottomNavigationView.setVisibility(View.GONE);
            contentFrame.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Posts its work through runOnUiThread. An application with a single screen never shows the
     * bar. The bar is drawn lazily on first need.
     */
    private void showTabBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the current snapshot at the time the work runs, not when it was posted.
                if (application.screens().size() == 1) {
                    return; // if we have only one screen we have no need for tabbar
                }
                Log.d("MainActivity", "Showing tab bar");
                if (bottomNavigationView == null) {
                    drawBottomNavBar();
                }
                bottomNavigationView.setVisibility(View.VISIBLE);
                // Keeps the content frame's bottom padding equal to the bar's measured height
                // whenever the bar lays out, so content is not hidden behind it.
                bottomNavigationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        contentFrame.setPadding(0, 0, 0, v.getMeasuredHeight());
                    }
                });
            }
        });
    }

    /**
     * Convenience overload that passes an empty data map.
     */
    public void performAction(final Action action) {
        performAction(action, new HashMap<String, String>());
    }

    /**
     * Null action or null data does nothing. Otherwise Core performs the action, and the result
     * type decides the outcome: screens are pushed as sub-screens of the current tab, cards open
     * modally, NO_OP does nothing, and DISMISS_MODAL closes an open dialog.
     */
    public void performAction(final Action action, final HashMap<String, String> dataForCurrentAction) {
        if (action == null) {
            return;
        }
        if (dataForCurrentAction == null) {
            return;
        }
        // The call runs synchronously on the caller's thread and its result is used directly.
        ActionResult result = core.performAction(action, dataForCurrentAction);
        int screenDisplayedVal;
        Model displayedModel = result == null ? null : result.getModel();
        String log;
        // Only a missing result or a missing type ends the method here. A missing model is logged
        // and handling continues with the switch.
        if (result == null || result.getType() == null || displayedModel == null || displayedModel.type() == null) {
            // A missing result, or one without a type, is ignored.
            if (result == null || result.getType() == null) {
                log = "Action result: type is null";
                Log.d("MainActivity", log);
                return;
            } else if (displayedModel == null) {
                log = "Action result: model is null";
                Log.d("MainActivity", log);
            }
        } else {
            log = "Action result: type " + result.getType().toString() + ", model type " + displayedModel.type().toString();
            Log.d("MainActivity", log);
        }

        // Both DISPLAY_SCREEN and DISPLAY_SCREEN_MODAL map to SUB_SCREEN_SELECTED and are pushed
        // onto the current tab's stack. Only cards use the modal dialog.
        switch (result.getType()) {
            case DISPLAY_SCREEN:
            case DISPLAY_SCREEN_MODAL:
                screenDisplayedVal = SUB_SCREEN_SELECTED;
                break;
            case DISPLAY_CARD_MODAL:
                screenDisplayedVal = MODAL_SELECTED;
                break;
            case NO_OP:
                return;
            // With no dialog open, this case falls through to default and returns.
            case DISMISS_MODAL:
                if (dialog != null) {
                    dismissDialog();
                    return;
                }
            default:
                return;
        }
        // Reached only for the two screen types and the card type.
        setScreen(displayedModel, screenDisplayedVal);
    }


    /**
     * elapsedRealtime of the last accepted tap. Starting at 0 lets the first tap pass once the
     * device has been up for more than half a second.
     */
    private long mLastClickTime = 0;

    /**
     * Always removes the previous title observer first. The toolbar is shown only for SCREEN
     * models that ask for a navigation bar while rotation is off; otherwise it is hidden and the
     * app bar collapsed. When shown, it sets the up arrow, title, colours and tints, and syncs the
     * action buttons with the screen's action list.
     */
    private void drawActionBar(Model currentModel) {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.bar_top);
        if (toolbarObserverModelInstanceId != null) {
            unsubscribeObserver(toolbarObserverModelInstanceId, toolbarObserver);
            toolbarObserverModelInstanceId = null;
            toolbarObserver = null;
        }
        // While rotation is enabled, as on an item detail screen, the toolbar stays hidden even
        // for screens with a navigation bar.
        if (currentModel.type().equals(ModelType.SCREEN) && currentModel.asScreen().navigationBar() && !screenRotationEnabled) {

            // For example, a tab stack of [root, detail] shows the up arrow, while [root] alone
            // hides it.
            boolean hasBackStack = backStack.get(currentSelectedTab) != null && backStack.get(currentSelectedTab).size() > 1;
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);

            toolbarObserverModelInstanceId = currentModel.instanceId();

            toolbarObserver = new ModelObserver() {
                @Override
                public void modelDidChange(final Model model) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model.asScreen().title() != null) {
                                toolbar.setTitle(Formatters.getLocalizedString(getApplicationContext(), getResources(), model.asScreen().title()));
                                toolbar.setTitleTextColor(model.color(ColorType.TOP_NAVIGATION_CONTENT));
                            } else {
                                toolbar.setTitle("");
                            }
                        }
                    });

                }
            };

            subscribeObserver(toolbarObserverModelInstanceId, toolbarObserver);

            Log.d("MainActivity", "Showing action bar");
            toolbar.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true);
            if (currentModel.asScreen().title() != null) {
                toolbar.setTitle(Formatters.getLocalizedString(getApplicationContext(), getResources(), currentModel.asScreen().title()));
            } else {
                toolbar.setTitle("");
            }
            toolbar.setTitleTextAppearance(getApplicationContext(), R.style.GTS_NavigationTitle2);
            toolbar.setTitleTextColor(currentModel.color(ColorType.TOP_NAVIGATION_CONTENT));

            // Tints every ImageButton child, such as the up button, with the screen's navigation
            // content colour.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    ImageButton button = (ImageButton) child;
                    DrawableCompat.setTint(button.getDrawable(), currentModel.color(ColorType.TOP_NAVIGATION_CONTENT));
                }
            }
            // Created once and right-aligned with END gravity and horizontal margins of 20 px;
            // later calls reuse it.
            if (toolbarButtonBox == null) {
                toolbarButtonBox = new LinearLayout(getApplicationContext());
                Toolbar.LayoutParams linearLayoutParams = new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(20, 0, 20, 0);
                linearLayoutParams.gravity = (Gravity.END);
                toolbarButtonBox.setLayoutParams(linearLayoutParams);
                toolbar.addView(toolbarButtonBox);
            }

            List<Action> toolBarModelActions = currentModel.asScreen().actions();
            //clear the models that are no longer actual;

            List<String> noLongerUsedModels = new ArrayList<>();
            // Stale keys are collected first and removed afterwards, because removing entries
            // while iterating the key set would throw ConcurrentModificationException.
            for (String key : toolbarIdButtonMap.keySet()) {
                if (!currentModel.asScreen().actions().contains(Serializer.deserializeModelId(key))) {
                    noLongerUsedModels.add(key);
                }
            }
            // Each stale button leaves both the box and the map, so the two stay in step.
            for (String key : noLongerUsedModels) {
                toolbarButtonBox.removeView(toolbarIdButtonMap.get(key));
                toolbarIdButtonMap.remove(key);
            }
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(6, 6, 6, 6);

            // Buttons are keyed by the action's serialized model id, so the same action keeps its
            // button across redraws.
            for (final Action toolBarModelAction : toolBarModelActions) {
                String toolbarIdName = Serializer.serializeModelId(toolBarModelAction.asModel().id());
                CustomButton button = toolbarIdButtonMap.get(toolbarIdName);
                CustomButton.ButtonProperties buttonProperties = new CustomButton.ButtonProperties()
                        .withAction(toolBarModelAction)
                        .withTabStyle(false);
                // A mapped button that is still in the box is redrawn in place with the action's
                // latest properties, and no new view is created.
                if (button != null && toolbarButtonBox.indexOfChild(button) != -1) {
                    button.drawButton(buttonProperties);
                    continue;
                }
                // A new button shares the layout params built above, gets fixed padding and is
                // recorded in the map before it is added to the box.
                button = CustomButton.makeNewButton(this, toolbarButtonBox, buttonProperties);
                button.setLayoutParams(layoutParams);
                button.setPadding(10, 6, 10, 6);
                toolbarIdButtonMap.put(toolbarIdName, button);
                toolbarButtonBox.addView(button);
            }
        } else {
            Log.d("MainActivity", "Hiding action bar");
            toolbar.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
        }
    }

    /**
     * Keeps one tab's title and badge in step with its screen model. drawBottomNavBar subscribes
     * one per tab and also calls one directly per tab to apply the current state.
     */
    private class MenuItemModelObserver extends ModelObserver {

        private final MenuItem menuItem;

        public MenuItemModelObserver(MenuItem menuItem) {
            this.menuItem = menuItem;
        }


        /**
         * The menu item's id is the tab position, so it is also the index into badges.
         */
        @Override
        public void modelDidChange(final Model model) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Screen screen = model.asScreen();
                    String resolvedString = Formatters.getLocalizedString(getApplicationContext(), getResources(), screen.title());

                    menuItem.setTitle(resolvedString);

                    // Used both as the badge slot and to find the matching item view.
                    int itemIndex = menuItem.getItemId();
                    if (null != screen.tabBadge()) {


                        Log.v("BADGE", "setting badge index: " + itemIndex);

                        int MISSING_IMAGE_FIX = 1;

                        //workaround in order to display a badge on top of a selected image.
                        int pos = 0;
                        // The item views come from the library in their own order, so the right
                        // one is located by the private mItemPosition field, read through
                        // getField.
                        BottomNavigationItemView[] bottomNavigationItemViews = bottomNavigationView.getBottomNavigationItemViews();
                        View badgeTarget = bottomNavigationItemViews[pos];
                        // Starts from MISSING_IMAGE_FIX, so item view 0 is never compared, and
                        // defaults to the badge target when no later view matches. When several
                        // views match, the last match wins.
                        for (int i = MISSING_IMAGE_FIX; i < bottomNavigationItemViews.length; i++) {
                            // The field value is unboxed here, so getField must find it.
                            if (((Integer) getField(BottomNavigationItemView.class, bottomNavigationItemViews[i], "mItemPosition")).intValue() == itemIndex) {
                                pos = i;
                                badgeTarget = bottomNavigationItemViews[pos];
                            }
                        }
                        // The badge is moved horizontally by 40 dip, converted to pixels by
                        // Formatters.
                        int badgeOffset = Formatters.dipToPixels(getApplicationContext(), 40);
                        // An existing badge for this tab is hidden before a new one is bound, so
                        // each slot tracks at most one badge.
                        if (badges[itemIndex] != null) {
                            badges[itemIndex].hide(true);
                        }
                        Badge badge = new QBadgeView(getApplicationContext()).setGravityOffset(badgeOffset, 0, false);
                        badge.setBadgeText(screen.tabBadge()).bindTarget(badgeTarget);

                        badges[itemIndex] = badge;
                    } else {
                        // badges is null until drawBottomNavBar runs, and an empty slot means
                        // nothing needs hiding.
                        if (badges != null && badges[itemIndex] != null) {
                            Log.v("BADGE", "hiding badge");
                            badges[itemIndex].hide(true);
                            badges[itemIndex] = null;
                        } else {
                            Log.v("BADGE", "doing nothing");
                        }
                    }

                }
            });

        }
    }

    /**
     * Reads a possibly private declared field reflectively, after making it accessible. On
     * NoSuchFieldException or IllegalAccessException it prints the stack trace and returns null.
     * The unchecked cast to T is erased, so a wrong type surfaces only where the caller uses the
     * value.
     */
    private <T> T getField(Class type, Object instance, String fieldName) {
        try {
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null screen is ignored. System bar backgrounds are enabled from Lollipop, the status bar
     * colour and icon style are set from Marshmallow, and the toolbar background is set on every
     * API level.
     */
    private void setStatusToolbarAndNavBarColours(Screen screenModel) {
        if (screenModel == null) {
            return;
        }
        Model model = screenModel.asModel();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the window to paint the status bar
        // colour set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(model.color(ColorType.SYSTEM_STATUS_BACKGROUND));
                // Layout option 1 requests dark status bar icons for a light background. Any other
                // value, or none, clears all system UI flags.
                getWindow().getDecorView().setSystemUiVisibility(
                        Integer.valueOf(1).equals(model.layoutOption(LayoutOption.SCREEN_STATUS_CONTENT_STYLE)) ?
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR :
                                0
                );
            }
        }

        // The toolbar can be null only before onCreate has found it.
        if (toolbar != null) {
            toolbar.setBackgroundColor(model.color(ColorType.TOP_NAVIGATION_BACKGROUND));
        }
    }

    /**
     * Does nothing while the primary action is hidden, because hidePrimaryAction clears fab.
     */
    public void showFloatingButtonOnScroll() {
        if (fab != null) {
            fab.show();
        }
    }

    /**
     * fab.hide animates the button out but keeps the field, so a later show brings the same button
     * back.
     */
    public void hideFloatingButtonOnScroll() {
        if (fab != null) {
            fab.hide();
        }
    }

    /**
     * Closes the card dialog last shown by setScreen. A dialog must have been shown first;
     * performAction checks dialog for null before calling this.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * The toast is kept so that onBackPressed can cancel the exit hint before the activity
     * finishes.
     */
    public void displayMessage(String message, boolean longLength) {
        toast = Toast.makeText(this, message, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Uses the same serialized-id key that setScreen uses for a new CollectionView. Returns null
     * when nothing was stored.
     */
    public Bundle getStoredState(ModelId id) {
        return storedStateMap.get(Serializer.serializeModelId(id));
    }

    /**
     * Stored bundles are archived in onSaveInstanceState and restored by startFlow, so they
     * outlive activity recreation. A second store for the same id replaces the first.
     */
    public void storeState(ModelId id, Bundle bundle) {
        storedStateMap.put(Serializer.serializeModelId(id), bundle);
    }


    /**
     * Focuses the field and then toggles the soft keyboard with SHOW_FORCED, recording the forced
     * show for hideKeyboard.
     */
    public void showKeyboard(EditText view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        keyboardForced = true;
    }

    /**
     * Acts only after showKeyboard. It hides the keyboard using the focused view's window token,
     * or the content frame's when nothing has focus, and then sets the window's soft input mode to
     * always hidden.
     */
    public void hideKeyboard() {
        if (keyboardForced) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if no view has focus:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = contentFrame;
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
            // The flag is cleared at once, even if the posted hide runs later, so repeated calls
            // post it only once.
            keyboardForced = false;
        }
    }


    /**
     * Locks the activity to portrait and records that rotation is off.
     */
    private void disableScreenRotation() {
        screenRotationEnabled = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Lets the sensor choose the orientation, which setScreen enables for the item detail screen.
     */
    private void enableScreenRotation() {
        screenRotationEnabled = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Re-applies the requested orientation on each configuration change. Sensor is used only when
     * rotation is enabled and no modal is open; otherwise portrait, so a card shown over item
     * detail stays portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setRequestedOrientation(screenRotationEnabled && !modalView ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

    //this method will make the status and navigation bar disappear
    public void startFullscreen() {
        // Turning off fitsSystemWindows on all three containers stops them from padding for the
        // system bars, which are about to be hidden.
        topCoordinator.setFitsSystemWindows(false);
        topLayout.setFitsSystemWindows(false);
        contentFrame.setFitsSystemWindows(false);
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // FLAG_FORCE_NOT_FULLSCREEN would override the fullscreen flag, so it is cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ((LinearLayout.LayoutParams) topCoordinator.getLayoutParams()).height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        // Padding is removed so content fills the whole screen. MATCH_PARENT equals -1, the same
        // value as View.NO_ID, so the anchor that stopFullscreen sets to the top bar is cleared.
        topLayout.setPadding(0, 0, 0, 0);
        ((CoordinatorLayout.LayoutParams) contentFrame.getLayoutParams()).setAnchorId(CoordinatorLayout.LayoutParams.MATCH_PARENT);

        topLayout.requestLayout();


    }

    /**
     * Brings the system bars back and gives the containers window insets again. Content is
     * re-anchored to the bottom of the top app bar. The layout flags keep a stable layout drawn
     * behind the bars.
     */
    public void stopFullscreen() {
        topCoordinator.setFitsSystemWindows(true);
        topLayout.setFitsSystemWindows(true);
        contentFrame.setFitsSystemWindows(true);
        // Unset the IMMERSIVE flag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Forces the window out of fullscreen mode, reversing the fullscreen flag that
        // startFullscreen set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentFrame.getLayoutParams();
        // The anchor gravity BOTTOM set below places the content frame under the app bar rather
        // than over it.
        layoutParams.setAnchorId(R.id.bar_top);

        layoutParams.anchorGravity = Gravity.BOTTOM;
        topLayout.requestLayout();
    }
}
