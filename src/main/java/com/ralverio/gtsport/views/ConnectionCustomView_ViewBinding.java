/*
 * Binds the image, name and button box of a ConnectionCustomView to its fields by resource id, and
 * nulls them on unbind. A lookup throws when an id is absent or of another view class. Unbind
 * works once, then throws because the target reference is gone.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;

public class ConnectionCustomView_ViewBinding implements Unbinder {
  private ConnectionCustomView target;

  @UiThread
  public ConnectionCustomView_ViewBinding(ConnectionCustomView target) {
    // The view serves as its own search root.
    this(target, target);
  }

  @UiThread
  public ConnectionCustomView_ViewBinding(ConnectionCustomView target, View source) {
    this.target = target;

    target.connectionImage = Utils.findRequiredViewAsType(source, R.id.connection_image, "field 'connectionImage'", SimpleDraweeView.class);
    target.connectionName = Utils.findRequiredViewAsType(source, R.id.connection_name, "field 'connectionName'", TextView.class);
    target.connectionButtonBox = Utils.findRequiredViewAsType(source, R.id.connection_button_box, "field 'connectionButtonBox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind fails at the check above instead of clearing the fields
    // twice.
    this.target = null;

    target.connectionImage = null;
    target.connectionName = null;
    target.connectionButtonBox = null;
  }
}
