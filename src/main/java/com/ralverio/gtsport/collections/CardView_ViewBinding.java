/*
 * Assigns the card dialog's title, title bar and frame fields by id from a given view tree, and
 * sets them to null in unbind.
 */
package com.ralverio.gtsport.collections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class CardView_ViewBinding implements Unbinder {
  private CardView target;

  /**
   * The source view must contain all three ids with matching view types, or the lookup throws.
   */
  @UiThread
  public CardView_ViewBinding(CardView target, View source) {
    this.target = target;

    target.cardTitle = Utils.findRequiredViewAsType(source, R.id.card_title, "field 'cardTitle'", TextView.class);
    target.cardTitleBar = Utils.findRequiredViewAsType(source, R.id.card_title_bar, "field 'cardTitleBar'", LinearLayout.class);
    target.cardFrame = Utils.findRequiredViewAsType(source, R.id.card_frame, "field 'cardFrame'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardView target = this.target;
    // Because the target is cleared first, any second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardTitle = null;
    target.cardTitleBar = null;
    target.cardFrame = null;
  }
}
