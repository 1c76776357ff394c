/*
 * Binds the single HTML text view of a DocumentHTMLCustomView by resource id and nulls it on
 * unbind. The lookup throws if the id is missing or is not a TextView. A second unbind throws
 * because target is already null.
 */
package com.ralverio.gtsport.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class DocumentHTMLCustomView_ViewBinding implements Unbinder {
  private DocumentHTMLCustomView target;

  @UiThread
  public DocumentHTMLCustomView_ViewBinding(DocumentHTMLCustomView target) {
    // Searches the view's own hierarchy.
    this(target, target);
  }

  @UiThread
  public DocumentHTMLCustomView_ViewBinding(DocumentHTMLCustomView target, View source) {
    this.target = target;

    target.documentHtmlText = Utils.findRequiredViewAsType(source, R.id.document_html_text, "field 'documentHtmlText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentHTMLCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documentHtmlText = null;
  }
}
