/*
 * Shows a collection model as a scrolling grid of section headers and items inside a
 * swipe-to-refresh container, with optional pinned header and footer views outside the list. init
 * binds the views, builds the adapter, grid layout manager, span lookup and decoration, and then
 * calls updateList. Each later collection change reaches updateList through
 * CollectionModelObserver on the UI thread. The adapter flattens the sections into an inverse
 * order of (section, item) indexes, and the span lookup and decoration read that order back to
 * size and space each row. Scroll and layout-manager state are handed to the activity on detach
 * and read back from the Bundle given to init, and observers are subscribed only while the view is
 * attached.
 */
package com.ralverio.gtsport.collections;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Action;
import com.ralverio.gtsport.core.ActionInvocationState;
import com.ralverio.gtsport.core.Collection;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Index;
import com.ralverio.gtsport.core.Insets;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionSectionBackgroundType;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ModelList;
import com.ralverio.gtsport.core.ModelObserver;
import com.ralverio.gtsport.core.OptionCoder;
import com.ralverio.gtsport.core.Serializer;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.views.GTSCustomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * init has to run before the view is attached or drawn, because onAttachedToWindow uses the
 * activity and collection that init sets, and onDraw reads options that updateList fills in.
 */
public class CollectionView extends LinearLayout {

  /**
   * Bundle key for the first visible position, written in onDetachedFromWindow and read in
   * handleRestoredState.
   */
  private static final String SAVED_SCROLL_POSITION = "scroll-position";

  /**
   * Bundle key for the layout manager's own saved state, which updateList applies once.
   */
  private static final String SAVED_LAYOUT_MANAGER = "layout-manager-state";

  @BindView(R.id.collection_header) LinearLayout collectionHeader;

  @BindView(R.id.collection_list) RecyclerView collectionList;

  @BindView(R.id.collection_swipe_refresh) SwipeRefreshLayout collectionSwipeRefresh;

  @BindView(R.id.collection_footer) LinearLayout collectionFooter;

  /**
   * The adapter is shared with the span lookup and the decoration, so all three read the same
   * inverse order.
   */
  GTSCollectionListAdapter adapter;

  CollectionModelObserver observer;

  RefreshModelObserver refreshModelObserver;

  GridLayoutManager layoutManager;

  CustomGridSpanSizeLookup spanSizeLookup;

  private MainActivity activity;

  private Collection collection;

  private Model model;

  private Parcelable mLayoutManagerSavedState;

  private int mScrollPosition;

  /**
   * Section background colour from the first section, set in updateList only for BASIC and
   * PROFILE_VERSUS backgrounds.
   */
  int itemsColour;

  /**
   * Colour that onDraw paints over the left half in VERSUS profile mode; it keeps its previous
   * value when the first section has no versus colour.
   */
  int itemsVersusColour;

  /**
   * Collection background colour from init, also used by CustomDecoration to paint the bands
   * between single-column rows.
   */
  int collectionBackgroundColor;

  Paint paint;

  Rect bounds;

  /**
   * Layout options of section 0, replaced on each updateList and read by onDraw; null until the
   * first updateList.
   */
  protected HashMap<LayoutOption, Integer> firstSectionLayoutOptions;

  public CollectionView(Context context) {
    super(context);
  }

  public CollectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * A null Bundle leaves both fields at their current values.
   */
  private void handleRestoredState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      mScrollPosition = savedInstanceState.getInt(SAVED_SCROLL_POSITION);
      mLayoutManagerSavedState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER);
    }
  }

  /**
   * Inflates without attaching to parent; the cast holds only if the layout's root is a
   * CollectionView, and init must still be called.
   */
  public static CollectionView makeCustomView(LayoutInflater inflater,
      ViewGroup parent) {
    return (CollectionView) inflater.inflate(R.layout.collection, parent, false);
  }

  public void init(MainActivity activity, Model model, Bundle savedInstanceState) {
    this.model = model;
    this.activity = activity;
    collection = model.asCollection();

    paint = new Paint();

    // Must come before any use of the bound fields such as collectionList below.
    ButterKnife.bind(this, this);

    collectionBackgroundColor = model.color(ColorType.BACKGROUND);
    setBackgroundColor(collectionBackgroundColor);

    adapter = new GTSCollectionListAdapter(this.activity);

    // Runs before updateList so the first update applies the restored layout state.
    handleRestoredState(savedInstanceState);

    collectionList.setAdapter(adapter);
    // The initial span count is the first section's column count; updateList replaces it with the
    // adapter's combined count.
    layoutManager = new GridLayoutManager(getContext(),
        collection.sectionLayoutOptions(0)
            .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS));
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    spanSizeLookup = new CustomGridSpanSizeLookup(adapter);
    // Cached span indexes would go stale when setItems rebuilds the inverse order;
    // isSpanIndexCacheEnabled also returns false.
    spanSizeLookup.setSpanIndexCacheEnabled(false);

    layoutManager.setSpanSizeLookup(spanSizeLookup);

    CustomDecoration itemDecoration = new CustomDecoration(adapter);
    collectionList.addItemDecoration(itemDecoration);

    collectionList.setLayoutManager(layoutManager);

    observer = new CollectionModelObserver(this);

    // Any vertical movement hides the activity's floating button, and it is shown again once
    // scrolling goes idle.
    collectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy != 0) {
          CollectionView.this.activity.hideFloatingButtonOnScroll();
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          CollectionView.this.activity.showFloatingButtonOnScroll();
        }
      }
    });

    updateList(model);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Subscription is tied to attachment so that a detached view gets no model updates;
    // onDetachedFromWindow undoes it with the same instance id. The same holds for the refresh
    // observer.
    activity.subscribeObserver(collection.asModel().instanceId(), observer);
    if (refreshModelObserver != null) {
      activity.subscribeObserver(refreshModelObserver.action.asModel().instanceId(),
          refreshModelObserver);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    activity.unsubscribeObserver(collection.asModel().instanceId(), observer);
    if (refreshModelObserver != null) {
      activity.unsubscribeObserver(refreshModelObserver.action.asModel().instanceId(),
          refreshModelObserver);
    }

    // The first visible position and layout-manager state are handed to the activity under
    // model.id().
    Bundle stateBundle = new Bundle();

    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
      mScrollPosition = layoutManager.findFirstVisibleItemPosition();
      stateBundle.putInt(SAVED_SCROLL_POSITION, mScrollPosition);

      mLayoutManagerSavedState = layoutManager.onSaveInstanceState();
      stateBundle.putParcelable(SAVED_LAYOUT_MANAGER, mLayoutManagerSavedState);
    }

    activity.storeState(model.id(), stateBundle);
  }

  /**
   * In VERSUS profile mode, fills the left half of the clip bounds before the children draw, so
   * the list is drawn over it; with clip bounds 1080 pixels wide, x 0 to 540 is filled.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (firstSectionLayoutOptions.get(
        LayoutOption.COLLECTION_PROFILE_MODE) != null && LayoutOptionValueCollectionProfileMode.VERSUS.ordinal()
        == firstSectionLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)) {
      bounds = canvas.getClipBounds();
      int width = bounds.right - bounds.left;
      int height = bounds.bottom - bounds.top;

      paint.setShader(new LinearGradient(0, 0, width / 2, 0, itemsVersusColour, itemsVersusColour,
          Shader.TileMode.CLAMP));
      canvas.drawRect(0, 0, width / 2, height, paint);
    }

    super.onDraw(canvas);
  }

  /// Scrolls the RecyclerView back to position zero.
  public void resetScrollPosition() {
    // runOnUiThread runs at once on the UI thread and posts otherwise, so any thread can call
    // this.
    this.activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        mScrollPosition = 0;
        layoutManager.scrollToPosition(mScrollPosition);
      }
    });
  }

  /// Updates the collection list.
  public void updateList(Model model) {

    collection = model.asCollection();
    this.model = model;
    // With the pin option set, setItems leaves section 0's header out of the list, because
    // collectionHeader shows it instead.
    adapter.setItems(this.collection, this.model.layoutOption(
        LayoutOption.COLLECTION_PIN_FIRST_HEADER_TO_TOP) != null);

    // The restored state is applied once, so later updates keep the position the user scrolled to.
    layoutManager.onRestoreInstanceState(mLayoutManagerSavedState);
    mLayoutManagerSavedState = null;

    // The combined count is a multiple of every section's column count, so each section's items
    // split it evenly.
    layoutManager.setSpanCount(adapter.getMaxNumberColumns());
    // Keeps the lookup pointed at the adapter whose inverse order was just rebuilt.
    spanSizeLookup.setAdapter(adapter);

    // A full rebind, since setItems replaces the whole inverse order; rows that still show the
    // same model are updated in place by RowItemHolder.setItem.
    adapter.notifyDataSetChanged();

    // The refresh observer and listener are set up only once; later updates that still carry a
    // refresh action keep the existing ones. The observer is subscribed while the view is attached.
    if (collection.refreshAction() != null && this.refreshModelObserver == null) {
      collectionSwipeRefresh.setEnabled(true);
      this.refreshModelObserver = new RefreshModelObserver(collection.refreshAction());
      // When the view is not yet attached, onAttachedToWindow subscribes it instead.
      if (isAttachedToWindow()) {
        this.activity.subscribeObserver(collection.refreshAction().asModel().instanceId(),
            refreshModelObserver);
      }
      collectionSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // Reset scroll position before refreshing.
          mScrollPosition = 0;
          mLayoutManagerSavedState = null;
          activity.performAction(collection.refreshAction());
        }
      });
    } else if (collection.refreshAction() == null) {
      collectionSwipeRefresh.setEnabled(false);
      collectionSwipeRefresh.setOnRefreshListener(null);
      if (this.refreshModelObserver != null) {
        this.activity.unsubscribeObserver(this.refreshModelObserver.action.asModel().instanceId(),
            refreshModelObserver);
      }
      this.refreshModelObserver = null;
    }

    Model firstHeader = collection.sectionHeader(0);
    // The pinned header is rebuilt only when the header id differs from the tag on
    // collectionHeader; with the same id, the existing child, if any, just gets the new layout
    // options.
    if (this.model.layoutOption(LayoutOption.COLLECTION_PIN_FIRST_HEADER_TO_TOP) != null
        && firstHeader != null) {
      collectionHeader.setVisibility(View.VISIBLE);
      if (!Serializer.serializeModelId(firstHeader.id())
          .equals(collectionHeader.getTag())) {
        collectionHeader.removeAllViews();
        GTSCustomView customView = GTSCustomView.getCustomViewFromModel(this.activity, firstHeader,
            collectionHeader, collection.sectionLayoutOptions(0));
        if (customView != null) {
          collectionHeader.addView(customView);
        } else {
          Log.v("CollectionView",
              "Empty first header of type " + firstHeader.type());
        }
        collectionHeader.setTag(Serializer.serializeModelId(firstHeader.id()));
      } else if (collectionHeader.getChildCount() > 0) {
        ((GTSCustomView) collectionHeader.getChildAt(0)).updateLayoutOptions(
          collection.sectionLayoutOptions(0));
      }
    } else {
      collectionHeader.setVisibility(View.GONE);
    }

    // The footer comes from the last section, at index numSections() - 1, and is handled like the
    // pinned header: rebuilt when its serialized id differs from the tag, updated otherwise.
    Model lastFooter = collection.sectionFooter(collection.items().numSections() - 1);
    if (this.model.layoutOption(LayoutOption.COLLECTION_PIN_LAST_FOOTER_TO_BOTTOM) != null
        && lastFooter != null) {
      collectionFooter.setVisibility(View.VISIBLE);
      if (!Serializer.serializeModelId(lastFooter.id())
          .equals(collectionFooter.getTag())) {
        collectionFooter.removeAllViews();
        GTSCustomView customView = GTSCustomView.getCustomViewFromModel(activity, lastFooter,
            collectionFooter, collection.sectionLayoutOptions(collection.items().numSections() - 1));
        if (customView != null) {
          collectionFooter.addView(customView);
        } else {
          Log.v("CollectionView",
              "Empty last footer of type " + lastFooter.type());
        }
        collectionFooter.setTag(Serializer.serializeModelId(lastFooter.id()));
      } else if (collectionFooter.getChildCount() > 0) {
        ((GTSCustomView) collectionFooter.getChildAt(0)).updateLayoutOptions(
          collection.sectionLayoutOptions(collection.items().numSections() - 1));
      }
    } else {
      collectionFooter.setVisibility(View.GONE);
    }

    firstSectionLayoutOptions = collection.sectionLayoutOptions(0);
    // The stored option is an ordinal into LayoutOptionValueCollectionSectionBackgroundType.
    switch (LayoutOptionValueCollectionSectionBackgroundType.values()[firstSectionLayoutOptions
        .get(LayoutOption.COLLECTION_SECTION_BACKGROUND_TYPE)]) {
      case BASIC:
        itemsColour = firstSectionLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
        break;
      case PROFILE_VERSUS:
        itemsColour = firstSectionLayoutOptions.get(LayoutOption.COLLECTION_SECTION_BACKGROUND_COLOR);
        Integer versus = firstSectionLayoutOptions.get(
           LayoutOption.COLLECTION_PROFILE_SECTION_BACKGROUND_COLOR_VERSUS);
        if (versus != null) {
          itemsVersusColour = versus;
        }
        break;
      // NONE returns before setBackgroundColor, so the view keeps whatever background it had,
      // either the collection colour from init or a section colour from an earlier update.
      case NONE:
        return;
      default:
        return;
    }

    setBackgroundColor(itemsColour);
  }

  /**
   * Flattens the collection into one list for RecyclerView: position p maps to
   * inverseOrder.get(p), an Index whose item -1 marks a section header.
   */
  public static class GTSCollectionListAdapter
      extends RecyclerView.Adapter<RowItemHolder> {

    List<Index> inverseOrder;

    Collection content;

    /**
     * setItems grows this from its current value rather than starting again from 1.
     */
    int maxNumberColumns = 1;

    MainActivity activity;

    GTSCollectionListAdapter(MainActivity activity) {
      this.activity = activity;
    }

    /**
     * viewType is a RowType ordinal returned by getItemViewType.
     */
    @Override public RowItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RowType rowType = RowType.values()[viewType];
      View rowView;

      switch (rowType) {
        case HEADER:
          rowView =
              activity.getLayoutInflater().inflate(R.layout.list_row_header, parent, false);
          break;
        case ROW:
        default:
          rowView =
              activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);

      }
      return new RowItemHolder(rowView, viewType);
    }

    @Override public void onBindViewHolder(RowItemHolder holder, int position) {
      Index inverseOrderMember = inverseOrder.get(position);
      // A header entry (item -1) binds the section's header model; any other entry binds the
      // member at that section and item.
      Model item = (inverseOrderMember.getItem() == -1) ? content.sectionHeader(
          inverseOrderMember.getSection()) : content.items().memberAt(inverseOrderMember);
      HashMap<LayoutOption, Integer> options = content.sectionLayoutOptions(
          inverseOrderMember.getSection());
      holder.setItem(activity, item, options);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public int getItemCount() {
      return inverseOrder.size();
    }

    public Collection getContent() {
      return content;
    }

    @Override public int getItemViewType(int position) {
      Index inverseOrderMember = inverseOrder.get(position);
      if (inverseOrderMember.getItem() == -1) {
        return RowType.HEADER.ordinal();
      } else {
        return RowType.ROW.ordinal();
      }
    }

    List<Index> getInverseOrder() {
      return inverseOrder;
    }

    /**
     * For each section, a header entry is added when one exists and is not the pinned first
     * header, followed by one entry per item. The column count is combined so that it divides
     * evenly by every section's count: sections of 2, 3 and 4 columns move it from 1 to 2, then to
     * 6 (3 does not divide 2), then to 24 (6 % 4 is not 0).
     */
    void setItems(Collection collection, boolean pinFirstHeader) {
      inverseOrder = new ArrayList<>();
      this.content = collection;
      ModelList items = content.items();
      for (int section = 0; section < items.numSections(); section++) {
        Integer numColumnsInSection = content.sectionLayoutOption(section,
            LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
        if (maxNumberColumns < numColumnsInSection) {
          if (numColumnsInSection % maxNumberColumns == 0) {
            maxNumberColumns = numColumnsInSection;
          } else {
            maxNumberColumns = numColumnsInSection * maxNumberColumns;
          }
        } else if (maxNumberColumns % numColumnsInSection != 0) {
          maxNumberColumns = numColumnsInSection * maxNumberColumns;
        }
        if (!(section == 0 && pinFirstHeader) && content.sectionHeader(section) != null) {
          inverseOrder.add(new Index(section, -1));
        }
        for (int item = 0; item < items.size(section); item++) {
          inverseOrder.add(new Index(section, item));
        }
      }
    }

    int getMaxNumberColumns() {
      return maxNumberColumns;
    }

    public enum RowType {
      HEADER,
      ROW
    }
  }

  /**
   * isSection is true for viewType 0, the HEADER ordinal, and picks the header row's ListRow id.
   */
  private static class RowItemHolder extends RecyclerView.ViewHolder {

    ListRow listRow;

    boolean isSection;

    RowItemHolder(View itemView, int viewType) {
      super(itemView);
      this.isSection = (viewType == 0);
      this.listRow = (ListRow) itemView.findViewById(
          isSection ? R.id.list_row_header : R.id.list_row_item);
    }

    /**
     * Null layout options leave the row with the options it already has.
     */
    public void setItem(MainActivity activity, Model model,
        HashMap<LayoutOption, Integer> layoutOptions) {
      if (layoutOptions != null) {
        listRow.setLayoutOptions(layoutOptions);
      }

      // The existing view is updated when it shows the same model; otherwise the row is rebuilt.
      if (listRow.getChildCount() > 0 &&
          listRow.getChildAt(0) instanceof GTSCustomView) {
        GTSCustomView customView = (GTSCustomView) listRow.getChildAt(0);
        Model customViewModel = customView.getModel();
        if (GTSCustomView.areModelsTheSame(customViewModel, model)) {
          customView.updateModel(model);
          return;
        }
      }

      listRow.removeAllViews();
      GTSCustomView customView =
          GTSCustomView.getCustomViewFromModel(activity, model, listRow,
              layoutOptions);
      // A model type without a view of its own leaves the row empty.
      if (customView != null) {
        listRow.addView(customView);
      }
    }
  }

  /**
   * Shows the refresh spinner only while the changed model is an action in the RUNNING state; any
   * other state, or a model that is not an action, hides it.
   */
  private class RefreshModelObserver extends ModelObserver {

    Action action;

    RefreshModelObserver(Action action) {
      this.action = action;
    }

    @Override public void modelDidChange(final Model changedModel) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          collectionSwipeRefresh.setRefreshing(
              changedModel.asAction() != null && changedModel.asAction()
                  .invocationState()
                  .equals(ActionInvocationState.RUNNING));
        }
      });
    }
  }

  /**
   * Hands each change to updateList on the UI thread, and the changed model replaces the current
   * collection.
   */
  private class CollectionModelObserver extends ModelObserver {

    CollectionView collectionView;

    CollectionModelObserver(CollectionView collectionView) {
      this.collectionView = collectionView;
    }

    @Override public void modelDidChange(final Model changedModel) {
      Log.d("CollectionView", "Collection changed!");
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          updateList(changedModel);
        }
      });
    }
  }

  /**
   * Gives each row its span from its section's column count within the combined span count; with 6
   * spans, a header takes all 6 and an item in a 3-column section takes 6 / 3 = 2.
   */
  private class CustomGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    GTSCollectionListAdapter adapter;

    CustomGridSpanSizeLookup(GTSCollectionListAdapter adapter) {
      this.adapter = adapter;
    }

    @Override public int getSpanSize(int childIndex) {
      Index inverseOrderMember = adapter.getInverseOrder().get(childIndex);
      final Integer numColumns = adapter.getContent()
          .sectionLayoutOptions(inverseOrderMember.getSection())
          .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
      int maxNumberColumns = adapter.getMaxNumberColumns();
      return (inverseOrderMember.getItem() == -1) ? maxNumberColumns
          : maxNumberColumns / numColumns;
    }

    /**
     * Matches setSpanIndexCacheEnabled(false) in init.
     */
    @Override public boolean isSpanIndexCacheEnabled() {
      return false;
    }

    /**
     * Returns the item's column within its section, and 0 for headers.
     */
    @Override public int getSpanGroupIndex(int childIndex, int maxGroups) {
      Index inverseOrderMember = adapter.getInverseOrder().get(childIndex);
      final Integer numColumns = adapter.getContent()
          .sectionLayoutOptions(inverseOrderMember.getSection())
          .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
      return (inverseOrderMember.getItem() == -1) ? 0
          : inverseOrderMember.getItem() % numColumns;
    }

    /**
     * For item 4 of a 3-column section with 6 spans, the column is 4 % 3 = 1 and the span index is
     * 1 * 2 = 2.
     */
    @Override public int getSpanIndex(int childIndex, int spanCount) {
      Index inverseOrderMember = adapter.getInverseOrder().get(childIndex);
      final Integer numColumns = adapter.getContent()
          .sectionLayoutOptions(inverseOrderMember.getSection())
          .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
      // The item's first span: its column times the spans each of the section's items takes.
      return (inverseOrderMember.getItem() == -1) ? 0
          : (inverseOrderMember.getItem() % numColumns) * getSpanSize(childIndex);
    }

    void setAdapter(GTSCollectionListAdapter adapter) {
      this.adapter = adapter;
    }
  }

  /**
   * Adds spacing and section insets around grid items and paints bands in the collection
   * background colour between single-column rows.
   */
  private class CustomDecoration extends RecyclerView.ItemDecoration {

    private final Rect mBounds = new Rect();

    private GradientDrawable mDivider = new GradientDrawable();

    private GTSCollectionListAdapter adapter;

    CustomDecoration(GTSCollectionListAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, child, parent, state);
      int childIndex = parent.getChildAdapterPosition(child);
      Index inverseOrderMember = this.adapter.getInverseOrder().get(childIndex);
      Integer numColumns = this.adapter.getContent()
          .sectionLayoutOptions(inverseOrderMember.getSection())
          .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
      int numItems = this.adapter.getContent()
          .items()
          .size(inverseOrderMember.getSection());
      // For a header, Java gives -1 % n == -1, but the column is used only for items.
      int column = inverseOrderMember.getItem() % numColumns;
      final Integer itemSpacingDip = this.adapter.getContent()
          .sectionLayoutOptions(inverseOrderMember.getSection())
          .get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING);
      final int itemSpacing = Formatters.dipToPixels(getContext(), itemSpacingDip);
      Insets insets = OptionCoder.decodeInsets(
          this.adapter.getContent()
              .sectionLayoutOptions(inverseOrderMember.getSection())
              .get(LayoutOption.COLLECTION_SECTION_INSET));
      // The index of the first item in the section's last row; 7 items in 3 columns give 6, and 6
      // items give (2 - 1) * 3 = 3.
      int lastRowIndex = ((numItems % numColumns) == 0) ? ((numItems / numColumns) - 1)
          * numColumns : (int) Math.floor(numItems / numColumns) * numColumns;

      // Headers keep the zero offsets set by super.
      if (inverseOrderMember.getItem() != -1) {
        if (numColumns > 1) {
          // The spacing is split so that each inner gap adds up to itemSpacing; with 30 pixels and
          // 3 columns the left and right offsets are 30/10, 20/20 and 10/30.
          outRect.left = itemSpacing - (column * itemSpacing / numColumns);
          outRect.right = (column + 1) * itemSpacing / numColumns;

          // The first row gets the section's top inset, converted from dip, instead of the
          // spacing.
          if (inverseOrderMember.getItem() < numColumns) {
            outRect.top = Formatters.dipToPixels(getContext(), insets.getTop());
          } else {
            outRect.top = itemSpacing;
          }

          if (inverseOrderMember.getItem() >= lastRowIndex) {
            outRect.bottom = Formatters.dipToPixels(getContext(), insets.getBottom());
          } else {
            outRect.bottom = 0;
          }
        } else {
          // A single-column item has no side or bottom offset, only the spacing above it, except
          // for the first item.
          outRect.left = 0;
          outRect.right = 0;
          outRect.bottom = 0;

          if (inverseOrderMember.getItem() == 0) {
            outRect.top = 0;
          } else {
            outRect.top = itemSpacing;
          }
        }
      }
    }

    /**
     * Draws a band itemSpacing pixels tall, ending at the decorated bottom edge, under each
     * single-column item except headers and the last item of its section.
     */
    @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      if (parent.getLayoutManager() == null) {
        return;
      }
      if (mDivider == null) {
        return;
      }

      // When the list clips to its padding, the bands are clipped the same way; restore at the end
      // undoes the clip.
      c.save();
      final int left;
      final int right;
      if (parent.getClipToPadding()) {
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();
        c.clipRect(left, parent.getPaddingTop(), right,
            parent.getHeight() - parent.getPaddingBottom());
      } else {
        left = 0;
        right = parent.getWidth();
      }

      final int childCount = parent.getChildCount();

      for (int i = 0; i < childCount; i++) {

        final View child = parent.getChildAt(i);

        int childIndex = parent.getChildAdapterPosition(child);
        Index inverseOrderMember = this.adapter.getInverseOrder().get(childIndex);
        int numItems = this.adapter.getContent()
            .items()
            .size(inverseOrderMember.getSection());
        Integer numColumns = this.adapter.getContent()
            .sectionLayoutOptions(inverseOrderMember.getSection())
            .get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
        final Integer itemSpacingDip = this.adapter.getContent()
            .sectionLayoutOptions(inverseOrderMember.getSection())
            .get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING);
        // As in getItemOffsets, the spacing is converted from dip to pixels.
        final int itemSpacing = Formatters.dipToPixels(getContext(), itemSpacingDip);
        if (inverseOrderMember.getItem() != -1
            && inverseOrderMember.getItem() != numItems - 1
            && numColumns == 1) {

          parent.getDecoratedBoundsWithMargins(child, mBounds);

          // Adding translationY makes the band follow a row while it animates.
          final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
          final int top =  bottom - itemSpacing;

          mDivider.mutate();
          mDivider.setBounds(left, top, right, bottom);
          mDivider.setColor(collectionBackgroundColor);
          mDivider.draw(c);
        }
      }
      c.restore();
    }
  }
}
