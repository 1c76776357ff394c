/*
 * Binds CollectionView's four view fields to their ids in the inflated layout and clears them on
 * unbind. findRequiredViewAsType fails with the quoted field name when a view is missing or has
 * another type.
 */
package com.ralverio.gtsport.collections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralverio.gtsport.R;

public class CollectionView_ViewBinding implements Unbinder {
  private CollectionView target;

  @UiThread
  public CollectionView_ViewBinding(CollectionView target) {
    // The view itself is both the target and the source of the lookups, as in init's
    // ButterKnife.bind(this, this).
    this(target, target);
  }

  @UiThread
  public CollectionView_ViewBinding(CollectionView target, View source) {
    this.target = target;

    target.collectionHeader = Utils.findRequiredViewAsType(source, R.id.collection_header, "field 'collectionHeader'", LinearLayout.class);
    target.collectionList = Utils.findRequiredViewAsType(source, R.id.collection_list, "field 'collectionList'", RecyclerView.class);
    target.collectionSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.collection_swipe_refresh, "field 'collectionSwipeRefresh'", SwipeRefreshLayout.class);
    target.collectionFooter = Utils.findRequiredViewAsType(source, R.id.collection_footer, "field 'collectionFooter'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionView target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionHeader = null;
    target.collectionList = null;
    target.collectionSwipeRefresh = null;
    target.collectionFooter = null;
  }
}
