/*
 * Renders an `Action` as a tappable ConstraintLayout that shows an icon, text, both, or a progress
 * spinner, and keeps it in step with the action's model. `makeNewButton` inflates the layout and
 * calls `init`; `init` computes margins, binds the child views, builds a model observer and does
 * the first `drawButton`. While the button is attached to a window, the observer is subscribed
 * under the action's instance id, and each model change puts the new action into the existing
 * properties and redraws on the UI thread. Touch events swap in a highlighted appearance on press
 * and restore the plain one shortly after release. Clicks forward the action to the activity.
 */
package com.ralverio.gtsport.utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ActionCategory;
import com.ralverio.gtsport.core.ActionInvocationState;
import com.ralverio.gtsport.core.ActionState;
import com.ralverio.gtsport.core.BackgroundType;
import com.ralverio.gtsport.core.ButtonAppearance;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ModelId;
import com.ralverio.gtsport.core.ModelObserver;
import com.ralverio.gtsport.core.UiSupport;
import com.ralverio.gtsport.views.GTSCustomView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomButton extends ConstraintLayout
{

  /**
   * Delay in milliseconds between a release-type touch event and restoring the unpressed
   * appearance.
   */
  private static final int BUTTON_CLICK_TIME_AFTER_RELEASE_ANIMATION = 50;

  /**
   * Filled by `ButterKnife.bind` in `init`, so `drawButton` and the `show*` methods must not run
   * before `init` has bound these views.
   */
  @BindView(R.id.button_icon)     ImageView        buttonIcon;
  @BindView(R.id.button_text)     AppCompatTextView buttonText;
  @BindView(R.id.button_progress) ProgressBar      buttonProgress;

  private ButtonProperties   buttonProperties;
  private ModelObserver      observer;
  /**
   * Null until the first draw, so the first `drawButton` always counts as a state change and
   * notifies the view for params.
   */
  private ActionInvocationState previousInvocationState;

  /**
   * Pixel margins derived from dp values in `init`; they stay 0 until then, and the `show*`
   * layouts use them directly.
   */
  int marginOuterHorizontal;
  int marginOuterVertical;
  int marginInner;

  private MainActivity activity;

  /**
   * The constructors only pass through to ConstraintLayout; the button has no activity or
   * properties until `init` runs, which `makeNewButton` does right after inflation.
   */
  public CustomButton(Context context)
  {
    super(context);
  }

  public CustomButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CustomButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Disabled always wins over touch and selection; `touchEvent` only switches to the highlighted
   * variants. For example, enabled, selected and touched gives `SELECTED_HIGHLIGHTED`, and
   * enabled, unselected and untouched gives `NORMAL`. `defaultColor` is the properties' tint and
   * may be null.
   */
  private ButtonAppearance getButtonColour(boolean touchEvent, ActionCategory actionCategory, BackgroundType backgroundType, Integer defaultColor)
  {
    ActionState state;

    if (touchEvent) {
      if (isEnabled()) {
        state = isSelected() ? ActionState.SELECTED_HIGHLIGHTED : ActionState.NORMAL_HIGHLIGHTED;
      } else {
        state = ActionState.DISABLED;
      }
    } else {
      if (isEnabled()) {
        state = isSelected() ? ActionState.SELECTED : ActionState.NORMAL;
      } else {
        state = ActionState.DISABLED;
      }
    }

    return UiSupport.buttonAppearance(backgroundType, actionCategory, state, defaultColor);
  }

  public static CustomButton makeNewButton( MainActivity activity, ViewGroup parent, ButtonProperties buttonProperties)
  {
    // Inflated with attachToRoot false so the caller adds the button to the parent; the cast needs
    // the layout's root to be a CustomButton.
    CustomButton button = (CustomButton)activity.getLayoutInflater().inflate(R.layout.custom_button, parent, false);
    button.init(activity, buttonProperties);
    return button;
  }

  /**
   * Callable repeatedly; previousInvocationState carries the last invocation state so one-off
   * effects fire only on a change.
   */
  public void drawButton(ButtonProperties buttonProperties)
  {
    // Stored first because the listeners, the observer and `setBackground` all read the current
    // properties later.
    this.buttonProperties = buttonProperties;

    Action action = this.buttonProperties.getAction();
    BackgroundType backgroundType = this.buttonProperties.getBackgroundType();
    GTSCustomView viewForParams = this.buttonProperties.getViewForParams();

    // --- assign attributes --- //
    setEnabled(action.enabled());
    setSelected(action.selected());

    // get colour based on enabled, selected, and category.
    // set background
    // set text colour
    ButtonAppearance appearance = getButtonColour(false, action.category(), backgroundType, this.buttonProperties.getTint());
    setBackground(appearance, this);
    buttonText.setTextColor(appearance.getContentColor());
    buttonText.setTextAppearance(getContext(), R.style.GTS_Button);

    // communicate change in invocation state to associated view
    if (previousInvocationState != action.invocationState()) {
      if (viewForParams != null) {
        viewForParams.invocationChange(action);
      }
    }

    // The model's `ACTION_ICON_COLOR` layout option overrides the appearance's content colour; the
    // result tints both the spinner and the icon.
    int iconColor =   action.asModel().layoutOption(LayoutOption.ACTION_ICON_COLOR) != null ?
                      action.asModel().layoutOption(LayoutOption.ACTION_ICON_COLOR) :
                      appearance.getContentColor();

    switch (action.invocationState()) {
      // Clearing both listeners while running means taps neither trigger the action again nor
      // highlight the button; `DEFAULT` or `SUCCESS` later installs fresh ones.
      case RUNNING:
        setOnClickListener(null);
        setOnTouchListener(null);

        showOnlyProgress();
        // Before API 21 the spinner is tinted by wrapping its drawable with DrawableCompat; from
        // API 21 on, an `SRC_IN` colour filter is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //5.0
          Drawable spinnerDrawable = DrawableCompat.wrap( buttonProgress.getIndeterminateDrawable());
          DrawableCompat.setTint(spinnerDrawable, iconColor);
          buttonProgress.setIndeterminateDrawable( DrawableCompat.unwrap(spinnerDrawable));
        } else {
          buttonProgress.getIndeterminateDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        break;

      case ERROR:
        // The message shows only on entering `ERROR` and only when there is an error, so redraws
        // while staying in `ERROR` do not repeat it. Drawing then continues as for `DEFAULT`.
        if (previousInvocationState != ActionInvocationState.ERROR && action.invocationError() != null) {
          activity.displayMessage( action.invocationError(), true);
        }

      // FALLTHROUGH

      case SUCCESS:
      case DEFAULT:
        // With neither title nor icon, no layout method runs and the previous layout stays in
        // place.
        if (action.title() != null && action.icon() != null) {
          showIconAndText();
        } else if (action.title() != null) {
          showOnlyText();
        } else if (action.icon() != null) {
          showOnlyIcon();
        }

        // The text is set only when it differs from what the view already shows.
        if (action.title() != null && !action.title().equals(buttonText.getText())) {
          buttonText.setText(action.title());
        }

        if (action.icon() != null) {
          // If the icon lookup gives null, the previously shown image is kept; otherwise the
          // wrapped drawable is tinted and shown.
          Drawable iconDrawable = Formatters.getDrawable( getContext(), getResources(), action.icon());
          if (iconDrawable != null) {
            Drawable iconDrawableCopy = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(iconDrawableCopy, iconColor);
            buttonIcon.setImageDrawable(iconDrawableCopy);
          }
        }

        // New listeners are created on each draw, which restores the ones removed in the `RUNNING`
        // state.
        setOnClickListener(makeClickListener());
        setOnTouchListener(makeTouchListener());

        break;

      // Any other invocation state leaves visuals and listeners unchanged, but that state is still
      // recorded below.
      default:
        break;
    }

    // Recorded last so that every comparison above sees the state from the previous draw.
    previousInvocationState = action.invocationState();
  }

  public ModelId getActionId() {
    return buttonProperties.action.asModel().id();
  }

  public void init(MainActivity activity, ButtonProperties buttonProperties)
  {
    this.activity = activity;
    this.buttonProperties = buttonProperties;

    // Tab style takes priority over extra tall: tab gives 10 dp horizontal and 13 dp vertical,
    // extra tall gives 6 and 10, otherwise 6 and 4.
    if (this.buttonProperties.isTabStyle()) {
      this.marginOuterHorizontal = Formatters.dipToPixels(getContext(), 10);
      this.marginOuterVertical = Formatters.dipToPixels(getContext(), 13);
    } else if (this.buttonProperties.extraTall()) {
      this.marginOuterHorizontal = Formatters.dipToPixels(getContext(), 6);
      this.marginOuterVertical = Formatters.dipToPixels(getContext(), 10);
    } else {
      this.marginOuterHorizontal = Formatters.dipToPixels(getContext(), 6);
      this.marginOuterVertical = Formatters.dipToPixels(getContext(), 4);
    }

    this.marginInner = Formatters.dipToPixels(getContext(), 2);

    // Binding must come before the `drawButton` below, because drawing touches the icon, text and
    // progress views.
    ButterKnife.bind(this, this);

    // One observer per `init`, reused by attach and detach, so unsubscribing removes the same
    // instance that was subscribed.
    this.observer = new ModelObserver()
    {
      @Override
      public void modelDidChange(Model newActionModel)
      {
        // The redraw is posted to the UI thread because it changes views, whatever thread
        // delivered the model change.
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            Log.d("CustomButton", "Model changed. Id: " + newActionModel.id().getLocator()
                                  + " Version: " + newActionModel.instanceId().getVersion()
                                  + " Type: " + newActionModel.type().name());

            // `withAction` changes the current properties object in place and returns it, so the
            // listeners see the new action too.
            drawButton(CustomButton.this.buttonProperties.withAction(newActionModel.asAction()));
          }
        });
      }
    };

    drawButton(this.buttonProperties);
  }

  @NonNull
  public OnClickListener makeClickListener()
  {
    return new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Taps are ignored while the activity reports that changing screen is not safe.
        if( !activity.safeToChangeScreen() ) {
          return;
        }
        Action action = buttonProperties.getAction();

        // action may need parameters, so we look for the customView associated with the button to handle this.
        GTSCustomView viewForParams = buttonProperties.getViewForParams();
        // With an associated custom view, that view supplies the parameters for the action;
        // otherwise the action is performed without parameters.
        if( viewForParams != null )
        {
          activity.performAction(action, viewForParams.getParams(action));
        }
        else {
          activity.performAction(action);
        }
      }
    };
  }

  @NonNull
  public OnTouchListener makeTouchListener()
  {
    return new OnTouchListener()
    {
      @Override
      public boolean onTouch(final View view, MotionEvent motionEvent)
      {

        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // A press immediately shows the highlighted appearance for the button's current
            // enabled and selected state.
            ButtonAppearance appearance = getButtonColour(true,
                buttonProperties.getAction().category(),
                buttonProperties.getBackgroundType(),
                buttonProperties.getTint()
            );
            setBackground(appearance, view);
            ((CustomButton) view).buttonText.setTextColor(appearance.getContentColor());
            ((CustomButton) view).buttonText.setTextAppearance(getContext(), R.style.GTS_Button);

            break;

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_POINTER_UP:
          case MotionEvent.ACTION_HOVER_EXIT:
          // Release-type events schedule the plain appearance to return after the 50 ms delay
          // rather than at once.
          case MotionEvent.ACTION_BUTTON_RELEASE:
            // Every release starts a new Timer, cancelled by its one task so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
              @Override
              public void run()
              {
                timer.cancel();
                // `TimerTask` runs on the timer's own thread, so the view changes are posted back
                // to the UI thread.
                activity.runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // Properties are read when the task fires, so an action replaced during the
                    // delay is drawn with its own category.
                    ButtonAppearance appearance = getButtonColour(false,
                                                                  buttonProperties.getAction().category(),
                                                                  buttonProperties.getBackgroundType(),
                                                                  buttonProperties.getTint());
                    setBackground(appearance, view);
                    ((CustomButton) view).buttonText.setTextColor(appearance.getContentColor());
                    ((CustomButton) view).buttonText.setTextAppearance(getContext(), R.style.GTS_Button);
                  }
                });
              }
            }, BUTTON_CLICK_TIME_AFTER_RELEASE_ANIMATION);

            break;

          default:
            break;
        }

        // Returning false leaves the touch unconsumed, so the click listener still receives the
        // tap.
        return false;
      }
    };
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    Action action = buttonProperties.getAction();
    if (action != null && activity != null) {
      // Subscribes by the action model's instance id; it is skipped when there is no action or no
      // activity yet.
      activity.subscribeObserver(action.asModel().instanceId(), observer);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    Action action = buttonProperties.getAction();
    if (action != null && activity != null) {
      // Mirrors the subscription made on attach, using the same observer instance.
      activity.unsubscribeObserver(action.asModel().instanceId(), observer);
    }
  }

  public void setBackground(ButtonAppearance appearance, View view)
  {
    // A new drawable is built each time; tab style gets square edges with no outline, while other
    // buttons get a 5 dp corner radius and a 1 dp outline.
    GradientDrawable backgroundDrawable = new GradientDrawable();
    backgroundDrawable.setColor(appearance.getBackgroundColor());

    if (!buttonProperties.isTabStyle()) {
      backgroundDrawable.setCornerRadius(Formatters.dipToPixels(getContext(), 5));
      backgroundDrawable.setStroke(Formatters.dipToPixels(getContext(), 1), appearance.getOutlineColor());
    }

    view.setBackground(backgroundDrawable);
  }

  public void showIconAndText()
  {
    buttonIcon.setVisibility(VISIBLE);
    buttonText.setVisibility(VISIBLE);
    buttonProgress.setVisibility(GONE);

    // The icon and text are linked to each other and to the parent on both sides, forming a packed
    // horizontal chain centred in the button with `marginInner` between them.
    ConstraintSet set = new ConstraintSet();

    set.connect(R.id.button_icon, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginOuterHorizontal);
    set.connect(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, R.id.button_icon, ConstraintSet.LEFT, marginOuterHorizontal);

    set.connect(R.id.button_icon, ConstraintSet.RIGHT, R.id.button_text, ConstraintSet.LEFT, marginInner);
    set.connect(R.id.button_text, ConstraintSet.LEFT, R.id.button_icon, ConstraintSet.RIGHT, marginInner);

    set.connect(R.id.button_text,  ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginOuterHorizontal);
    set.connect(ConstraintSet.PARENT_ID,  ConstraintSet.RIGHT,  R.id.button_text, ConstraintSet.RIGHT, marginOuterHorizontal);

    set.connect(R.id.button_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginOuterVertical);
    set.connect(R.id.button_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginOuterVertical);

    set.connect(R.id.button_text, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginOuterVertical);
    set.connect(R.id.button_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginOuterVertical);

    set.constrainHeight(R.id.button_icon, ConstraintSet.WRAP_CONTENT);
    set.constrainWidth(R.id.button_icon, ConstraintSet.WRAP_CONTENT);

    set.constrainHeight(R.id.button_text, ConstraintSet.WRAP_CONTENT);
    set.constrainWidth(R.id.button_text, ConstraintSet.WRAP_CONTENT);

    // only set text sizing behaviour if we are in a button, not a tab.
    if (!buttonProperties.isTabStyle()) {
      Formatters.setAutoSizeText(buttonText, 15);
    }

    set.setHorizontalChainStyle(R.id.button_icon, ConstraintSet.CHAIN_PACKED);
    set.setHorizontalChainStyle(R.id.button_text, ConstraintSet.CHAIN_PACKED);

    set.applyTo(this);
  }

  public void showOnlyIcon()
  {
    buttonIcon.setVisibility(VISIBLE);
    buttonText.setVisibility(GONE);
    buttonProgress.setVisibility( GONE);

    // The icon alone is pinned to all four parent edges with the outer margins, which centres it.
    ConstraintSet set = new ConstraintSet();

    set.connect(R.id.button_icon, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginOuterHorizontal);
    set.connect(R.id.button_icon, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginOuterHorizontal);

    set.connect(R.id.button_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginOuterVertical);
    set.connect(R.id.button_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginOuterVertical);

    set.applyTo(this);

    // set padding to minimize size of button
    buttonIcon.setPadding(marginOuterHorizontal, 0, marginOuterHorizontal, 0);
  }

  public void showOnlyProgress()
  {
    // Hiding the icon and text with INVISIBLE rather than GONE keeps them in measurement while
    // only the spinner is seen.
    buttonIcon.setVisibility(INVISIBLE);
    buttonText.setVisibility(INVISIBLE);
    buttonProgress.setVisibility( VISIBLE);

    ConstraintSet set = new ConstraintSet();

    set.connect(R.id.button_progress, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginOuterHorizontal);
    set.connect(R.id.button_progress, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginOuterHorizontal);

    set.connect(R.id.button_progress, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginOuterVertical);
    set.connect(R.id.button_progress, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginOuterVertical);

    set.setHorizontalChainStyle(R.id.button_progress, ConstraintSet.CHAIN_PACKED);

    set.applyTo(this);
  }

  public void showOnlyText()
  {
    buttonIcon.setVisibility(GONE);
    buttonText.setVisibility(VISIBLE);
    buttonProgress.setVisibility(GONE);

    ConstraintSet set = new ConstraintSet();

    // The text alone is pinned to all four parent edges and wraps its width, which centres it.
    set.connect(R.id.button_text, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginOuterHorizontal);
    set.connect(R.id.button_text, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginOuterHorizontal);

    set.connect(R.id.button_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginOuterVertical);
    set.connect(R.id.button_text, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, marginOuterVertical);
    set.constrainWidth(R.id.button_text, ConstraintSet.WRAP_CONTENT);

    set.applyTo(this);

    // set padding to minimize size of button

    buttonText.setPadding(marginOuterHorizontal, 0, marginOuterHorizontal, 0);
  }

  /**
   * Mutable builder: every `with*` method changes this instance and returns it, so holders of the
   * same instance see the changes; use `copy` for an independent one. Defaults are a light
   * background, not tab style, not vertical, not extra tall, and a null action and tint.
   */
  public static class ButtonProperties
  {
    private Action         action;
    private BackgroundType backgroundType       = BackgroundType.LIGHT_BACKGROUND;
    private GTSCustomView  viewForParams;
    private boolean        isTabStyle           = false;
    private boolean        verticalLayout       = false;
    private boolean        extraTall            = false;
    private Integer        tint;

    // --- builder methods --- //
    public ButtonProperties copy()
    {
      // The copy is shallow: the action and view-for-params references are shared with the
      // original.
      return new ButtonProperties()
          .withAction(action)
          .withBackgroundType(backgroundType)
          .withTabStyle(isTabStyle)
          .withVerticalLayout(verticalLayout)
          .withViewForParams(viewForParams)
          .withExtraTall(extraTall)
          .withTint(tint);
    }

    public boolean extraTall()
    {
      return extraTall;
    }

    public Action getAction()
    {
      return action;
    }

    public BackgroundType getBackgroundType()
    {
      return backgroundType;
    }

    public Integer getTint()
    {
      return tint;
    }

    public GTSCustomView getViewForParams()
    {
      return viewForParams;
    }

    public boolean isTabStyle()
    {
      return isTabStyle;
    }

    public boolean verticalLayout()
    {
      return verticalLayout;
    }

    public ButtonProperties withAction(Action action)
    {
      this.action = action;
      return this;
    }

    public ButtonProperties withBackgroundType(BackgroundType backgroundType)
    {
      this.backgroundType = backgroundType;
      return this;
    }

    public ButtonProperties withExtraTall(boolean extraTall)
    {
      this.extraTall = extraTall;
      return this;
    }

    public ButtonProperties withTabStyle(boolean isTabStyle)
    {
      this.isTabStyle = isTabStyle;
      return this;
    }

    public ButtonProperties withTint(Integer tint)
    {
      this.tint = tint;
      return this;
    }

    public ButtonProperties withVerticalLayout(boolean verticalLayout)
    {
      this.verticalLayout = verticalLayout;
      return this;
    }

    public ButtonProperties withViewForParams(GTSCustomView viewForParams)
    {
      this.viewForParams = viewForParams;
      return this;
    }
  }


}
