/*
 * Shows a pager model's items as pages of a GTSViewPager, one page per item across all sections.
 * GTSPagerAdapter flattens the sectioned items into a list of indexes and wraps each page's item
 * view in an inflated list_row layout. init sizes the side padding so that neighbouring pages
 * show, and builds one page from the prototype item that stays in the pager until the first
 * measure pass. It then moves to the saved page, and storeState and handleRestoredState carry that
 * page index through a Bundle.
 */
package com.ralverio.gtsport.collections;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Index;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.core.ModelList;
import com.ralverio.gtsport.core.Pager;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.views.GTSCustomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PagerCustomView extends GTSCustomView
{
    @BindView(R.id.pager) GTSViewPager pager;
    View measureView;
    GTSPagerAdapter mAdapter;
    Pager pagerModel;
    int currentPosition;

    private static final String CURRENT_POSITION = "current_position";

    public PagerCustomView(Context context)
    {
        super(context);
    }

    public PagerCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PagerCustomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static PagerCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (PagerCustomView) inflater.inflate(R.layout.pager, parent, false);
    }

    @Override
    protected void setTypedModel()
    {
        pagerModel = model.asPager();
    }

    @Override
    public void init(GTSCustomView parentView, MainActivity activity, Model model, HashMap<LayoutOption, Integer> layoutOptions, Bundle savedInstanceState)
    {
        // updateFields calls into mAdapter, so the adapter must exist before anything can trigger
        // it.
        mAdapter = new GTSPagerAdapter(getContext(), activity, this);

        super.init(parentView, activity, model, layoutOptions, savedInstanceState);

        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        // With clipping off and equal side padding, parts of the neighbouring pages draw into the
        // padding on both sides.
        pager.setClipToPadding(false);
        // pagerModel is filled by setTypedModel from the model; the inset is rounded to whole dips
        // before conversion.
        int left = Formatters.dipToPixels(getContext(), Math.round(pagerModel.maxItemWidthInset()));
        int right = left;
        int pageMargin = Formatters.dipToPixels(getContext(), 10);
        pager.setPadding(left, 0, right, 0);
        pager.setPageMargin(pageMargin);
        pager.setAdapter(mAdapter);

        // The prototype page is added to the pager as a child and kept in measureView so that
        // onMeasure can take it out again.
        measureView = (View) mAdapter.instantiateItem(pager, GTSPagerAdapter.DUMMY_ITEM);

        updateFields();

        // Only here, so later updates stay on the page shown; without smooth scrolling, so a
        // restored position shows at once rather than animating.
        pager.setCurrentItem(currentPosition, false);
    }

    @Override
    protected void storeState(Bundle outState)
    {
        // Reads the pager first, so the saved value is the page shown now and not the one restored
        // earlier.
        currentPosition = pager.getCurrentItem();
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    @Override
    protected void handleRestoredState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Bundle.getInt gives 0 when the key is absent; a null bundle keeps the current value.
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
        }
    }

    @Override
    public void updateFields()
    {
        super.updateFields();

        // setItems rebuilds the flat index list before the adapter is told to refresh.
        mAdapter.setItems(pagerModel);
        mAdapter.notifyDataSetChanged();

        pager.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The null check makes this run once: after the first measure pass the prototype page is
        // removed and forgotten.
        if (measureView != null)
        {
            pager.removeView(measureView);
            measureView = null;
        }
    }

    public static class GTSPagerAdapter extends PagerAdapter
    {
        Context context;
        /**
         * Flat list of item indexes in section order; page position p shows the item at
         * inverseOrder.get(p).
         */
        List<Index> inverseOrder;
        MainActivity activity;
        Pager pagerModel;
        ViewGroup parent;
        /**
         * A position the pager never asks for, since its positions run from zero up, used to
         * request the prototype item.
         */
        private static final int DUMMY_ITEM = -999;

        public GTSPagerAdapter(
                Context context,
                MainActivity activity,
                ViewGroup parent)
        {
            this.activity = activity;
            this.context = context;
            this.parent = parent;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Model model = null;
            // A fresh wrapper on each call, inflated against the pager custom view for its layout
            // parameters but not attached to it.
            LinearLayout wrapper = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            if (position == DUMMY_ITEM)
            {
                model = pagerModel.prototypeItem();
            }
            else
            {
                model = pagerModel.items().memberAt(inverseOrder.get(position));
            }
            // A null model gives an empty wrapper that is returned but never added to the
            // container.
            if (model != null && areModelsTheSame(model, (Model) wrapper.getTag()) == false)
            {
                wrapper.removeAllViews();
                // The item view gets the pager model's own layout options.
                GTSCustomView itemView = GTSCustomView.getCustomViewFromModel(activity, model, wrapper, pagerModel.asModel().layoutOptions());
                if (itemView != null)
                {
                    wrapper.addView(itemView);
                }
                else
                {
                    Log.v("PagerCustomView", "Empty pager row of type " + model.type() );
                }
                wrapper.setTag(model);
                container.addView(wrapper);
            }

            return wrapper;
        }

        @Override
        public int getCount()
        {
            // Depends on setItems having run, since inverseOrder starts out null.
            return inverseOrder.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Every page is built again from the new items on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        public void setItems(Pager pagerModel)
        {
            this.pagerModel = pagerModel;
            // Starts a new list on each call, so indexes from an earlier model never remain.
            // Sections of sizes 2 and 1 give (0,0), (0,1), (1,0), so page 2 is section 1, item 0.
            inverseOrder = new ArrayList<>();
            ModelList items = pagerModel.items();
            for (int i = 0; i < items.numSections(); ++i)
            {
                for (int j = 0; j < items.size(i); ++j)
                {
                    Index index = new Index(i, j);
                    inverseOrder.add(index);
                }
            }
        }
    }
}
