/*
 * Builds and maintains the app's model-driven Android views. A static factory maps each model type
 * to a view subclass, inflates it and runs init, which binds views, applies colours and layout
 * options and restores any saved state. Each view subscribes to its model's changes while attached
 * to a window, and on detach it saves its state to the activity and unsubscribes. Helpers turn a
 * model's actions into buttons, tinted image buttons or a popup menu, and load actor avatars or
 * remote images through Fresco, sizing each image from its aspect ratio.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.collections.GridContainerView;
import com.ralverio.gtsport.collections.PagerCustomView;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.Actor;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Icon;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ModelId;
import com.ralverio.gtsport.core.ModelObserver;
import com.ralverio.gtsport.core.ModelType;
import com.ralverio.gtsport.core.RemoteImage;
import com.ralverio.gtsport.core.Serializer;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.utility.RemoteImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class GTSCustomView extends LinearLayout implements View.OnClickListener {
    /**
     * Cached text buttons keyed by serialized action id, so later calls to buttonifyActions can
     * redraw a button in place instead of building a new one.
     */
    protected HashMap<String, CustomButton> idButtonMap = new HashMap<>();
    /**
     * Cached image buttons keyed by serialized action id, reused by imageButtonActions while they
     * are still children of the target layout.
     */
    protected HashMap<String, ImageButton> idImageButtonMap = new HashMap<>();

    /**
     * Stays null until init runs; the attach and detach hooks use that null to skip subscribing
     * and saving state.
     */
    public MainActivity activity;
    /**
     * Last layout options passed to updateLayoutOptions, stored before updateFields runs so an
     * override can read them.
     */
    protected HashMap<LayoutOption, Integer> parentLayoutOptions;
    protected Model model;
    /**
     * Created once in init and passed to the activity on attach and on detach, so both calls use
     * the same listener instance.
     */
    protected ModelObserver observer;

    /**
     * Must run once after inflation and before the view is attached. The model is assigned before
     * setTypedModel. ButterKnife binding comes before updateLayoutOptions, which calls
     * updateFields, so an override of updateFields can already use bound views. Saved state is
     * handed to handleRestoredState last, after the fields are filled.
     */
    public void init(GTSCustomView customView,
                     MainActivity parentActivity,
                     Model model,
                     HashMap<LayoutOption, Integer> parentLayoutOptions,
                     Bundle savedInstanceStateBundle) {

        this.activity = parentActivity;
        this.model = model;
        this.setTypedModel();

        ButterKnife.bind(this, customView);

        // The background comes from the model's BACKGROUND colour. The log line below prints the
        // same value in hex.
        this.setBackgroundColor(this.model.color(ColorType.BACKGROUND));
        Log.v("COLOUR", "type " + this.model.type() + " colour " + Integer.toHexString(this.model.color(ColorType.BACKGROUND)));

        // Model updates may arrive off the main thread, so the handler posts its work to the UI
        // thread. It logs the id, version and type of the model still held, then swaps in the new
        // model, refreshes the fields and requests a redraw.
        observer = new ModelObserver() {
            @Override
            public void modelDidChange(final Model newModel) {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("GTSCustomView", "Model changed. Id: " + GTSCustomView.this.model.id().getLocator() +
                                " Version: " + GTSCustomView.this.model.instanceId().getVersion() + " Type: " + GTSCustomView.this.model.type().name());
                        GTSCustomView.this.model = newModel;
                        updateFields();
                        invalidate();
                    }
                });
            }
        };

        this.updateLayoutOptions(parentLayoutOptions);
        this.handleRestoredState(savedInstanceStateBundle);
    }

    /**
     * Hook for subclasses, called at the end of init. The bundle is whatever storeState wrote when
     * a view for the same model id was last detached, as fetched by getCustomViewFromModel.
     */
    protected void handleRestoredState(Bundle savedInstanceStateBundle) {
        //don't do anything in superclass
    }

    /**
     * Hook for subclasses to write into the bundle that onDetachedFromWindow saves under this
     * model's id.
     */
    protected void storeState(Bundle savedInstanceState) {
        //don't do anything in superclass
    }

    /**
     * Both shorter constructors pass through to the three-argument one with a null attribute set
     * and a zero default style.
     */
    public GTSCustomView(Context context) {
        this(context, null);
    }

    public GTSCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTSCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null for the types listed first, and also for any type that no case handles. Every
     * other type gets its subclass from that class's static makeCustomView, then init with the
     * view itself as the binding target. Saved state comes from the activity and is keyed by model
     * id, so a view recreated for the same id gets back what its predecessor stored on detach.
     */
    public static GTSCustomView getCustomViewFromModel(MainActivity activity,
                                                       Model model,
                                                       ViewGroup parent,
                                                       HashMap<LayoutOption, Integer> parentLayoutOptions) {
        ModelType modelType = model.type();
        Bundle savedInstanceModel = activity.getStoredState(model.id());
        LayoutInflater inflater = activity.getLayoutInflater();
        switch (modelType) {
            case ACTION:
            case ACTOR_PERSON:
            case APPLICATION:
            case AUTH:
            case BLOCKLIST:
            case CARD:
            case COLLECTION:
            case LOCALIZER:
            case METADATA:
            case SCREEN:
                // these types have no custom view of their own
                return null;
            case ACTIONS_INPUT: {
                ActionsInputCustomView customView = ActionsInputCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case ACTIONS_INPUT_SECONDARY:{
                ActionsInputSecondaryCustomView customView = ActionsInputSecondaryCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case BASIC_HEADER: {
                BasicHeaderCustomView customView = BasicHeaderCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case COMMENT: {
                CommentCustomView customView = CommentCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case COMMENT_INPUT: {
                CommentInputCustomView customView = CommentInputCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case CONNECTION: {
                ConnectionCustomView customView = ConnectionCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case DOCUMENT_HTML: {
                DocumentHTMLCustomView customView = DocumentHTMLCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case FEATURE: {
                FeatureCustomView customView = FeatureCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case GRID: {
                GridContainerView customView = GridContainerView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case INFO:{
                InfoCustomView customView = InfoCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case MILESTONE_ITEM:{
                MilestoneCustomView customView = MilestoneCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case NOTIFICATION: {
                NotificationCustomView customView = NotificationCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PAGER: {
                PagerCustomView customView = PagerCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_ITEM: {
                ProfileItemCustomView customView = ProfileItemCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_ACTIONS:{
                ProfileActionsCustomView customView = ProfileActionsCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_HEADER:{
                ProfileHeaderCustomView customView = ProfileHeaderCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_VALUE_COMPLETION: {
                ProfileValueCompletionCustomView customView = ProfileValueCompletionCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_VALUE_IMAGE:{
                ProfileValueImageCustomView customView = ProfileValueImageCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_VALUE_STAT:{
                ProfileValueStatCustomView customView = ProfileValueStatCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROFILE_VALUE_TEXT: {
                ProfileValueTextCustomView customView = ProfileValueTextCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROMPT:{
                PromptCustomView customView = PromptCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case PROMPT_WELCOME:{
                PromptWelcomeCustomView customView = PromptWelcomeCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case STORY: {
                StoryCustomView customView = StoryCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case STORY_COMPACT: {
                StoryCompactCustomView customView = StoryCompactCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            // Both selection input types share the same view class. Any difference between them is
            // left to that class.
            case SELECTION_INPUT:
            case SELECTION_INPUT_MANY: {
                SelectionInputCustomView customView = SelectionInputCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case SELECTION_INPUT_SWITCH: {
                SelectionInputSwitchCustomView customView = SelectionInputSwitchCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case UGC_ITEM:{
                UGCItemCustomView customView = UGCItemCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case UGC_ITEM_COMPACT: {
                UGCItemCompactCustomView customView = UGCItemCompactCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            case UGC_ITEM_DETAIL: {
                UGCItemDetailCustomView customView = UGCItemDetailCustomView.makeCustomView(inflater, parent);
                customView.init(customView, activity, model, parentLayoutOptions, savedInstanceModel);
                return customView;
            }
            default:
                Log.v("GTSCustomView", "Unexpected model in getCustomViewFromModel: " + modelType.name());
                break;
        }

        return null;
    }

    /**
     * Hook for subclasses. It is called whenever this.model changes or fields refresh, and it does
     * nothing here.
     */
    protected void setTypedModel() {

    }

    /**
     * Replaces the model and refreshes the fields. updateFields calls setTypedModel again, so the
     * hook runs twice on this path.
     */
    public void updateModel(Model model) {
        this.model = model;
        this.setTypedModel();
        this.updateFields();
    }

    /**
     * Registering this view as its own click listener routes taps to onClick, which runs the
     * model's select action.
     */
    protected void updateFields() {
        setTypedModel();
        this.setOnClickListener(this);
    }

    /**
     * Called from init and by callers whose parent layout changed. Each call triggers a full
     * updateFields.
     */
    public void updateLayoutOptions(HashMap<LayoutOption, Integer> layoutOptions) {
        this.parentLayoutOptions = layoutOptions;
        this.updateFields();
    }

    public Model getModel() {
        return this.model;
    }

    /**
     * Hook for subclasses, given an action. It does nothing here.
     */
    public void invocationChange(final Action action) {
    }

    /**
     * Two models match when their ids serialize to equal strings. A null on either side gives
     * false, even when both are null.
     */
    public static boolean areModelsTheSame(Model model1, Model model2) {
        if (model1 == null || model2 == null) {
            return false;
        }
        String model1IdString = Serializer.serializeModelId(model1.id());
        String model2IdString = Serializer.serializeModelId(model2.id());
        if (model1IdString.equals(model2IdString)) return true;
        return false;
    }

    /**
     * Same comparison as areModelsTheSame, applied directly to ids. A null on either side gives
     * false.
     */
    public static boolean areModelIdsTheSame(ModelId model1IdIn, ModelId model2IdIn) {
        if (model1IdIn == null || model2IdIn == null) {
            return false;
        }
        String model1IdString = Serializer.serializeModelId(model1IdIn);
        String model2IdString = Serializer.serializeModelId(model2IdIn);
        if (model1IdString.equals(model2IdString)) return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing when the model has no select action. Otherwise the action runs with the
        // parameters from getParams, which is an empty map here.
        if (this.model.selectAction() != null) {
            activity.performAction(this.model.selectAction(), this.getParams(this.model.selectAction()));
        }
    }

    /**
     * Subclasses can override this to attach key/value parameters to an action. The base returns a
     * fresh empty map on every call.
     */
    public HashMap<String, String> getParams(Action action) {
        return new HashMap<String, String>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Subscription is keyed by the model's instance id, while saved state is keyed by the
        // model's id.
        if (activity != null) {
            activity.subscribeObserver(this.model.instanceId(), observer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Views built without init were never subscribed and have no model state to keep.
        if (activity == null) {
            return;
        }

        // The state bundle is written before unsubscribing, keyed by model id. It is what
        // getCustomViewFromModel passes to the next init for the same id.
        Bundle savedInstanceModel = new Bundle();
        storeState(savedInstanceModel);
        activity.storeState(this.model.id(), savedInstanceModel);

        activity.unsubscribeObserver(this.model.instanceId(), observer);
    }

    /**
     * Uses default button properties. See the three-argument overload.
     */
    protected void buttonifyActions(LinearLayout buttonLayout, List<Action> actions) {
        CustomButton.ButtonProperties buttonProperties = new CustomButton.ButtonProperties();
        buttonifyActions(buttonLayout, actions, buttonProperties);
    }

    /**
     * Removes the CustomButton children of buttonLayout whose action is no longer listed, redraws
     * the ones still listed and adds a button for each new action, reusing idButtonMap entries
     * keyed by the serialized action id. An empty actions list leaves the layout with no
     * CustomButton children.
     */
    protected void buttonifyActions(LinearLayout buttonLayout,
                                    List<Action> actions,
                                    CustomButton.ButtonProperties buttonProperties) {

        // remove the buttons whose action is gone; the ones still needed are kept and redrawn below
        ArrayList<View> viewsToRemove = new ArrayList<View>();
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            View view = buttonLayout.getChildAt(i);

            // Only children whose class is exactly CustomButton are checked. Any other view,
            // including a CustomButton subclass, stays in the layout untouched.
            if (view.getClass().equals(CustomButton.class)) {
                CustomButton button = (CustomButton)view;
                boolean stillListed = false;
                for (Action action : actions) {
                    ModelId id = action.asModel().id();
                    if (GTSCustomView.areModelIdsTheSame(id, button.getActionId())) {
                        stillListed = true;
                        break;
                    }
                }
                // Removal is deferred to the next loop so the indices used by getChildAt stay valid
                // while scanning.
                if (!stillListed) {
                    viewsToRemove.add(view);
                }
            }
        }

        // remove the buttons we identified above
        for (View view : viewsToRemove) {
            buttonLayout.removeView(view);
        }

        // create buttons that are needed
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);

            // Each button gets its own copy of the properties, so attaching one action never
            // changes the shared properties used for the next.
            CustomButton.ButtonProperties buttonPropertiesLocal = buttonProperties.copy().withAction(action);

            // button already exists and it's attached to a parent
            String actionIdString = Serializer.serializeModelId(action.asModel().id());
            CustomButton button = idButtonMap.get(actionIdString);
            // A cached button still inside this layout is redrawn in place and keeps its current
            // position. Only new buttons are appended at the end.
            if (button != null && buttonLayout.indexOfChild(button) != -1) {
                button.drawButton(buttonPropertiesLocal);

            } else {
                // The cached button belongs to another layout. It is detached from that parent,
                // and a new button then replaces it in the cache.
                if (button != null && buttonLayout.indexOfChild(button) == -1 && button.getParent() != null) {
                    ViewGroup parent = (ViewGroup)button.getParent();
                    if (parent != null) {
                        parent.removeView(button);
                    } else {
                        Log.v("GTSCustomView", "Button parent is not ViewGroup");
                    }
                } else if (button != null && button.getParent() == null) {
                    Log.v("GTSCustomView", "Button has no parent");
                }

                // need to create new button
                button = CustomButton.makeNewButton(this.activity, buttonLayout, buttonPropertiesLocal);

                // The cache entry now points at the new button, so the next call finds it as a
                // child here.
                idButtonMap.put(actionIdString, button);
                if (buttonPropertiesLocal.verticalLayout()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Every vertical button except the last gets a 15 margin below it. With three
                    // actions, the buttons at index 0 and 1 get the margin and index 2 does not.
                    if (i < actions.size() - 1) {
                        params.bottomMargin = 15;
                    }
                    button.setLayoutParams(params);
                }
                buttonLayout.addView(button);
            }
        }
        buttonLayout.requestLayout();
    }

    /**
     * One ImageButton per action, reused across calls by serialized action id when it is still a
     * child of imageButtonLayout. Buttons whose action is no longer in the list are left where
     * they are.
     */
    protected void imageButtonActions(LinearLayout imageButtonLayout,
                                      List<Action> actions,
                                    int tint) {
        for (int i = 0; i < actions.size(); i++) {
            final Action action = actions.get(i);
            String actionIdString = Serializer.serializeModelId(action.asModel().id());
            ImageButton imageButton = idImageButtonMap.get(actionIdString);

            // Same rule as buttonifyActions: a cached button that sits in another layout is
            // detached from it, and a fresh button is created and added here.
            if (imageButton == null || imageButtonLayout.indexOfChild(imageButton) == -1) {
                if (imageButton != null && imageButtonLayout.indexOfChild(imageButton) == -1 && imageButton.getParent() != null) {
                    ViewGroup parent = (ViewGroup)imageButton.getParent();
                    if (parent != null) {
                        parent.removeView(imageButton);
                    } else {
                        Log.v("GTSCustomView", "Button parent is not ViewGroup");
                    }
                } else if (imageButton != null && imageButton.getParent() == null) {
                    Log.v("GTSCustomView", "Button has no parent");
                }

                imageButton = new ImageButton(getContext());

                idImageButtonMap.put(actionIdString, imageButton);
                imageButtonLayout.addView(imageButton);
            }

            // setup any properties (these could change so may need to be potentially changed each time)
            Drawable backgroundDrawable = Formatters.getDrawable(getContext(), getResources(), action.icon());
            // Wrapping before setTint lets the tint work through DrawableCompat on every API
            // level. The button background is cleared, so only the tinted icon shows.
            backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);
            DrawableCompat.setTint(backgroundDrawable, tint);
            imageButton.setImageDrawable(backgroundDrawable);
            imageButton.setBackground(null);

            // The listener is replaced on every call, so it always runs the action from the latest
            // list. A tap is ignored while the activity reports that changing screen is not safe.
            imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! activity.safeToChangeScreen()) return;
                    activity.performAction(action);
                }
            });
        }
    }

    /**
     * Hides the button when there are no actions. Otherwise it shows the button and builds a new
     * popup on each tap. The list is read when the tap happens, so later changes to it show up in
     * the menu.
     */
    public void menuifyActions(ImageButton menuButton, ArrayList<Action> actions) {
        if (actions.size() > 0) {
            menuButton.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This call exists only from API 24 (N) onward, hence the version check.
                menuButton.forceHasOverlappingRendering(false);
            }

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), v);

                    for (int i = 0; i < actions.size(); i++) {
                        Action action = actions.get(i);
                        // Every item shares id 0, and the order value is the item's index in the
                        // list. That order is how a tap is matched back to its action.
                        popup.getMenu().add(1, 0, i, action.title());
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The order indexes straight into actions. With three actions, tapping
                            // the second item gives order 1, so actions.get(1) runs.
                            activity.performAction(actions.get(item.getOrder()));
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            menuButton.setVisibility(GONE);
        }
    }

    /**
     * Returns silently if either argument is null. Both branches then apply circular rounding and
     * set a tap to run the actor's select action.
     */
    protected void getRemoteActorImage(SimpleDraweeView actorImage, final Actor actor) {
        if (actorImage == null || actor == null) return;

        // A null or empty profile URL falls back to the bundled avatar placeholder, drawn from a
        // vector drawable into a bitmap, in place of any image the view showed before.
        if (actor.profileImage() != null &&
                actor.profileImage().getUrl() != null &&
                !"".equals(actor.profileImage().getUrl())) {
            actorImage.setImageURI(actor.profileImage().getUrl());
        } else {
            Log.v("GTSCustomView", "getRemoteActorImage " + actor.name() + " "
                    + (actor.profileImage() != null ? actor.profileImage().getUrl() : null));
            // Clearing the URI removes any previous image, so the placeholder set below is what
            // shows.
            actorImage.setImageURI((String) null);

            Bitmap defaultImage = Formatters.getBitmapFromVectorDrawable(getContext(), R.drawable.avatarplaceholder);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), defaultImage);
            actorImage.getHierarchy().setPlaceholderImage(drawable);
        }

        RoundingParams roundingParams = RoundingParams.asCircle();
        actorImage.getHierarchy().setRoundingParams(roundingParams);

        actorImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.performAction(actor.asModel().selectAction());
            }
        });
    }

    /**
     * The plain image view is used when present, and the photo view only when it is absent. The
     * source is picked in this order: a bundled icon, then a local asset, then a URL. With none of
     * these the method returns after any sizing, leaving the current image as it is.
     */
    protected void getRemoteImage(RemoteImageRequest request) {
        SimpleDraweeView tempImageView = null;
        if (request.getImageView() == null &&
                request.getPhotoView() != null) tempImageView = request.getPhotoView();
        else if (request.getImageView() == null) tempImageView = null;
        else tempImageView = request.getImageView();

        final SimpleDraweeView imageView = tempImageView;
        final RemoteImage remoteImage = request.getRemoteImage();

        if (imageView == null || remoteImage == null) {
            Log.v("GTSCustomView", "getRemoteImage null");
            return;
        }
        float aspectRatio = remoteImage.getAspectRatio();
        Integer requestedColor = request.getColor();
        Integer requestedWidth = request.getMaxWidth();
        Integer requestedHeight = request.getMaxHeight();
        ScalingUtils.ScaleType scaleType = request.getScaleType();
        Icon icon = request.getIcon();

        // Width wins over height. The other side comes from the aspect ratio, and min and max are
        // set equal to fix the size. For example, width 300 with ratio 1.5 gives height 200.
        // Casting to int truncates, so a small width and a wide ratio can give a height of 0.
        if (requestedWidth != null && requestedWidth > 0 ) {
            requestedHeight = (int)(requestedWidth / aspectRatio);

            imageView.setMaxWidth(requestedWidth);
            imageView.setMinimumWidth(requestedWidth);
            imageView.setMaxHeight(requestedHeight);
            imageView.setMinimumHeight(requestedHeight);


        } else if (requestedHeight != null && requestedHeight > 0) {
            requestedWidth = (int)(requestedHeight * aspectRatio);

            imageView.setMaxHeight(requestedHeight);
            imageView.setMinimumHeight(requestedHeight);

            imageView.setMaxWidth(requestedWidth);
            imageView.setMinimumWidth(requestedWidth);
        }

        String url = null;
        Drawable backgroundDrawable = null;

        if (remoteImage.getIcon() != null) {
           // The icon value is an index into the Icon enum's declaration order.
           Icon remoteIcon = Icon.values()[remoteImage.getIcon()];
            backgroundDrawable = Formatters.getDrawable(getContext(), getResources(), remoteIcon);

            if (requestedColor != null ) {
                // DST_OVER draws the requested colour behind the icon's pixels instead of
                // recolouring them.
                backgroundDrawable.setColorFilter(requestedColor, PorterDuff.Mode.DST_OVER);
            }
        } else if (remoteImage.getLocalRef() != null) {
            url = "asset:///" + remoteImage.getLocalRef();
        } else if (remoteImage.getUrl() == null) {
            return;
        } else {
            url = remoteImage.getUrl();
        }

        if (url != null || backgroundDrawable == null) {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));

            // Resizing applies only when the final height is positive. After a width-only request
            // that height is the derived one, so a truncated height of 0 skips the resize.
            if (requestedHeight != null && requestedHeight > 0) {
                requestBuilder.setResizeOptions(new ResizeOptions(requestedWidth, requestedHeight));
            }

            imageView.getHierarchy().setActualImageScaleType(scaleType);

            Log.v("GTSCustomView", "getRemoteImage " + url);

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(requestBuilder.build())
                    .setOldController(imageView.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);

                            if (imageInfo == null) {
                                return;
                            }

                            try {
                                // Only a PhotoDraweeView needs the decoded size for its zoom
                                // bounds. For a plain SimpleDraweeView the cast fails, and the
                                // exception is caught and ignored.
                                PhotoDraweeView photoDraweeView = (PhotoDraweeView)imageView;
                                photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                imageView.requestLayout();
                            } catch (ClassCastException cce) {
                                //don't worry about casting to PhotoDraweeView if not a PhotoDraweeView
                            }
                        }
                    })
                    .build();
            imageView.setController(controller);
        } else {
            // The icon path ends here. The drawable becomes the view's own background, so the
            // checkerboard and colour step below never runs for icons.
            imageView.setBackground(backgroundDrawable);
            return;
        }

        // The checkerboard is loaded from a bundled PNG and tiled in both directions as the
        // hierarchy's background image, so it shows behind transparent parts of the picture.
        // Calling mutate keeps the tile mode from changing state shared with other drawables.
        if (icon != null && Icon.CHECKERBOARD.equals(icon)) {
            // tile in checkerboard
            InputStream inputStream = null;
            try {
                inputStream = this.activity.getAssets().open("images/background/CheckerboardIcon@3x.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapDrawable checkerboardDrawable = new BitmapDrawable(getResources(), bitmap);
            checkerboardDrawable.mutate();
            checkerboardDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            imageView.getHierarchy().setBackgroundImage(checkerboardDrawable);

        } else {
            // When no checkerboard is requested, the requested colour, if any, becomes the view's
            // background colour.
            if (requestedColor != null) {
                 imageView.setBackgroundColor(requestedColor);
            }
        }
    }
}
