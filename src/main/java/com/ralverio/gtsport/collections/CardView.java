/*
 * Shows a card as a dialog whose content view is supplied from outside. setData hands over the
 * activity, inner view and card. onResume then sizes the window from the card's fit-to-screen
 * option and calls updateFields. updateFields dismisses the dialog when there is no card;
 * otherwise it inserts the inner view into the frame and colors the frame and title from the card.
 * Dismissing hides the activity's keyboard.
 */
package com.ralverio.gtsport.collections;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Card;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.ModelId;
import com.ralverio.gtsport.core.ModelType;
import com.ralverio.gtsport.utility.Formatters;

public class CardView extends DialogFragment {
  @BindView(R.id.card_title) TextView cardTitle;
  @BindView(R.id.card_title_bar) LinearLayout cardTitleBar;
  @BindView(R.id.card_frame) LinearLayout cardFrame;

  private MainActivity activity;
  public ModelId id;
  public ModelType type;
  private View viewInner;
  private Card card;

  public CardView() {
    this.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogSlideAnim);
  }

  @Override public Dialog onCreateDialog (Bundle savedInstanceState) {
    Dialog dialog = new Dialog(this.getContext());
    View view = this.getActivity().getLayoutInflater().inflate(R.layout.card, null);
    dialog.setContentView(view);
    // Binding must follow inflation so the three fields point at this dialog's views, which
    // onResume and updateFields rely on.
    ButterKnife.bind(this, view);
    return dialog;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    // A card restored after a recreate never got setData: it has no activity nor keyboard to hide.
    if (this.activity != null) {
      this.activity.hideKeyboard();
    }
    super.onDismiss(dialog);
  }

  @Override public void onResume() {
    super.onResume();

    Window window = this.getDialog().getWindow();

    // A missing card, a missing option or an option value of 0 all fall back to the default
    // layout; any other value fills the window.
    if (this.card == null || this.card.asModel().layoutOption(LayoutOption.CARD_FIT_TO_SCREEN) == null || this.card.asModel().layoutOption(LayoutOption.CARD_FIT_TO_SCREEN) == 0) {
      // default settings: full width, wrapped height, anchored to the bottom

      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      window.setGravity(Gravity.BOTTOM);
    } else {
      // new settings, which make the dialog go full window

      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    // resize the dialog when the keyboard is open
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // This runs on every resume, so the fields are refreshed each time the dialog comes back into
    // view.
    this.updateFields();
  }

  /**
   * This only stores references; nothing is shown until onResume calls updateFields, so call it
   * before the dialog is shown.
   */
  public void setData(MainActivity activity, View viewInner, Card card) {
    this.activity = activity;
    this.viewInner = viewInner;
    this.card = card;
  }

  public void updateFields() {
    // nothing to show without a card
    if (this.card == null) {
      this.dismiss();
      return;
    }

    // add the child view if necessary. may not exist
    if (this.viewInner != null && this.cardFrame != null && this.cardFrame.indexOfChild(this.viewInner) == -1) {
      this.cardFrame.addView(this.viewInner);
    } else {
      Log.e("CARD", "failed to add view. view is " + this.viewInner + " and frame is " + this.cardFrame);
    }

    // set background to the card's background color
    this.cardFrame.setBackgroundColor(this.card.asModel().color(ColorType.BACKGROUND));

    // setup the title
    if (this.card.title() != null) {
      // The card's title is turned into a localized string through the context and resources
      // before it is displayed.
      this.cardTitle.setText(Formatters.getLocalizedString(this.getContext(), this.getResources(), this.card.title()));
      this.cardTitle.setTextColor(this.card.asModel().color(ColorType.TEXT));
      this.cardTitleBar.setBackgroundColor(this.card.asModel().color(ColorType.BACKGROUND));
      this.cardTitleBar.setVisibility(View.VISIBLE);
    } else {
      // GONE, unlike INVISIBLE, also frees the title bar's space in the layout.
      this.cardTitleBar.setVisibility(View.GONE);
    }
  }
}
