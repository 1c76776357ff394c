/*
 * Lays out the items of a grid model's single section as rows of views inside a vertical
 * LinearLayout, and reuses rows and cells across updates. In SOLO profile mode each row holds the
 * configured number of columns; otherwise each row holds one item. updateFields trims surplus rows
 * from the end, applies inset and spacing, creates missing rows, rebuilds only the cells whose
 * model changed, and fills the rest of a short last row with invisible copies of the last item.
 * gridViewRows and gridViewItems cache each row's layout and each cell's model by index, and
 * placeCell keeps each row's children ordered by column tag.
 */
package com.ralverio.gtsport.collections;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.Grid;
import com.ralverio.gtsport.core.Index;
import com.ralverio.gtsport.core.LayoutOption;
import com.ralverio.gtsport.core.LayoutOptionValueCollectionProfileMode;
import com.ralverio.gtsport.core.Model;
import com.ralverio.gtsport.utility.Formatters;
import com.ralverio.gtsport.views.GTSCustomView;

import java.util.HashMap;

public class GridContainerView extends GTSCustomView
{
    @BindView(R.id.grid_view) LinearLayout gridViewOuter;
    /**
     * Row layouts by row index; their order matches the order of gridViewOuter's children, since
     * rows are appended in increasing index and removed only from the end.
     */
    HashMap<Integer, LinearLayout> gridViewRows = new HashMap<>();
    /**
     * Model last shown in each cell, by row and then column; a missing entry forces the cell to be
     * rebuilt on the next update.
     */
    HashMap<Integer, HashMap<Integer, Model>> gridViewItems = new HashMap<>();
    private static int ONLY_SECTION = 0;
    /**
     * Rows shown after the last update, compared with the new count to decide how many rows to
     * drop.
     */
    int rowCount;
    int colour;
    int versusColour;
    Grid grid;

    public GridContainerView(Context context)
    {
        super(context);
    }

    public GridContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridContainerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static GridContainerView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (GridContainerView) inflater.inflate(R.layout.grid_container, parent, false);
    }

    @Override
    protected void setTypedModel()
    {
        grid = model.asGrid();
    }

    private int numRows()
    {
        // Float division lets the ceiling round a partial row up: 7 items in 3 columns give 2.33,
        // so 3 rows.
        float numRows = grid.items().size(ONLY_SECTION) / (float) parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
        return (int) Math.ceil(numRows);
    }

    @Override
    protected void updateFields()
    {
        super.updateFields();

        int newRowCount;
        int itemsPerRow;
        // The profile mode option holds an enum ordinal; a missing option falls to the
        // one-item-per-row branch.
        if ((parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)!=null && LayoutOptionValueCollectionProfileMode.SOLO.ordinal() == parentLayoutOptions.get(LayoutOption.COLLECTION_PROFILE_MODE)))
        {
            newRowCount = numRows();
            itemsPerRow = parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS);
        }
        else
        {
            newRowCount = grid.items().size(ONLY_SECTION);
            itemsPerRow = 1;
        }

        // Removes the surplus rows from the last one backwards, so each removal index is still
        // valid: going from 5 rows to 3 removes children 4 and then 3. Their gridViewItems entries
        // stay, but they are replaced when a row of that index is created again.
        if (rowCount > newRowCount)
        {
            for (int i = rowCount - 1; i > newRowCount - 1; --i)
            {
                gridViewOuter.removeViewAt(i);
                gridViewRows.remove(i);
            }
        }
        rowCount = newRowCount;

        Integer insetDips = parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_INSET);
        // Padding is set equally on all four sides only for a positive inset; otherwise the
        // current padding is left as it is.
        if (insetDips != null && insetDips > 0)
        {
            int insetSize = Formatters.dipToPixels(getContext(), insetDips);
            gridViewOuter.setPadding(insetSize, insetSize, insetSize, insetSize);
        }

        if (parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING)!=null && parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING) > 0)
        {
            // A transparent divider whose height is the spacing in pixels puts gaps between rows;
            // SHOW_DIVIDER_MIDDLE keeps those gaps off the top and bottom edges.
            ShapeDrawable rowDivider = new ShapeDrawable(new RectShape());
            rowDivider.getPaint().setColor(Color.TRANSPARENT);
            rowDivider.setIntrinsicHeight(Formatters.dipToPixels(getContext(), parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING)));
            rowDivider.setIntrinsicWidth(5);
            gridViewOuter.setDividerDrawable(rowDivider);
            gridViewOuter.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

        // Item index across the whole grid, advanced with every cell, so row r, column c reads
        // item r * itemsPerRow + c.
        int i = 0;
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex)
        {
            LinearLayout gridViewRow = gridViewRows.get(rowIndex);
            if (gridViewRow == null)
            {
                // A new row is appended, which keeps row index and child position equal because
                // any missing rows lie past the kept ones.
                gridViewRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.grid_row, gridViewOuter, false);
                gridViewRows.put(rowIndex, gridViewRow);
                gridViewOuter.addView(gridViewRow);
                gridViewItems.put(rowIndex, new HashMap<>());
                gridViewRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridViewRow.setLayoutParams(layoutParams);

                if (parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING)!=null && parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING) > 0)
                {
                    // The same transparent spacing, this time as a width between the cells of a
                    // row.
                    ShapeDrawable cellDivider = new ShapeDrawable(new RectShape());
                    cellDivider.getPaint().setColor(Color.TRANSPARENT);
                    cellDivider.setIntrinsicHeight(5);
                    cellDivider.setIntrinsicWidth(Formatters.dipToPixels(getContext(), parentLayoutOptions.get(LayoutOption.COLLECTION_SECTION_ITEM_SPACING)));
                    gridViewRow.setDividerDrawable(cellDivider);
                    gridViewRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                }
            }

            for (int columnIndex = 0; columnIndex < itemsPerRow; ++columnIndex, ++i)
            {
                GTSCustomView itemView;

                if (i < grid.items().size(ONLY_SECTION))
                {
                    Index index = new Index(ONLY_SECTION, i);

                    Model newModel = grid.items().memberAt(index);
                    // Only a cell whose model differs from the cached one is rebuilt, so unchanged
                    // cells keep their views.
                    if (areModelsTheSame(newModel, gridViewItems.get(rowIndex).get(columnIndex)) == false)
                    {
                        itemView = getCustomViewFromModel(activity, newModel, gridViewRow, parentLayoutOptions);
                        placeCell(gridViewRow, columnIndex, itemView);

                        gridViewItems.get(rowIndex).put(columnIndex, newModel);
                    }
                }
                else
                {
                    // Fill the rest of the last row with invisible copies of the last item so the columns keep their widths
                    Model newModel = null;

                    // Reached only in SOLO mode for the columns past the last item, so the section
                    // holds at least one item here: with 7 items in 3 columns, cells 7 and 8 copy
                    // item 6.
                    Index index = new Index(ONLY_SECTION, grid.items().size(ONLY_SECTION) - 1);

                    newModel = grid.items().memberAt(index);

                    itemView = getCustomViewFromModel(activity, newModel, gridViewRow, parentLayoutOptions);

                    // The filler takes the place of the column's earlier filler or cell.
                    if (itemView != null)
                    {
                        // INVISIBLE keeps the view's layout space, which GONE would drop.
                        itemView.setVisibility(INVISIBLE);
                    }
                    placeCell(gridViewRow, columnIndex, itemView);
                    // Dropping the cached model means an item that later fills this column is
                    // compared with nothing and rebuilt.
                    gridViewItems.get(rowIndex).remove(columnIndex);
                }
            }
        }
        gridViewOuter.requestLayout();
    }

    /**
     * Puts a cell's view, or none, in place of the column's earlier view. Each view is tagged with
     * its column, so a column whose model makes no view leaves no gap in the row's children.
     */
    private void placeCell(LinearLayout gridViewRow, int columnIndex, GTSCustomView itemView)
    {
        // Skips past children of lower columns, so every child must carry an Integer tag, as the
        // views placed here do. Example: with children tagged 0 and 2, column 1 stops at position
        // 1, finds tag 2, removes nothing and inserts there.
        int position = 0;
        while (position < gridViewRow.getChildCount() && (Integer) gridViewRow.getChildAt(position).getTag() < columnIndex)
        {
            ++position;
        }
        if (position < gridViewRow.getChildCount() && gridViewRow.getChildAt(position).getTag().equals(columnIndex))
        {
            gridViewRow.removeViewAt(position);
        }
        if (itemView != null)
        {
            itemView.setTag(columnIndex);
            gridViewRow.addView(itemView, position);
        }
    }
}
