/*
 * Shows an optional title over a spinner for the model's SelectionInput. The spinner lists the
 * input's values through an inner adapter that formats each one with Formatters.formatStat. Each
 * update rebuilds the adapter and preselects the value that the input's context holds for this
 * model id. Later spinner selections are written back into that context under the same id.
 * updateFields relies on setTypedModel having assigned selectionInput.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.SelectionInput;
import com.ralverio.gtsport.core.SelectionValue;
import com.ralverio.gtsport.utility.CustomSpinner;
import com.ralverio.gtsport.utility.Formatters;

import java.util.ArrayList;

public class SelectionInputCustomView extends GTSCustomView {
    @BindView(R.id.selection_input_title)
    TextView selectionInputTitle;
    @BindView(R.id.selection_input_spinner)
    CustomSpinner selectionInputSpinner;

    SelectionInput selectionInput;

    /**
     * Replaced on each updateFields call; its positions match selectionInput.values().
     */
    SelectionSpinnerAdapter adapter;

    public SelectionInputCustomView(Context context) { super(context); }
    public SelectionInputCustomView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SelectionInputCustomView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @NonNull
    public static SelectionInputCustomView makeCustomView(LayoutInflater inflater, ViewGroup parentView){
        return (SelectionInputCustomView) inflater.inflate(R.layout.selection_input,parentView,false);
    }

    @Override
    protected void setTypedModel(){
        selectionInput = model.asSelectionInput();
    }

    @Override
    protected void updateFields(){
        super.updateFields();

        // A new adapter is built on every update; the spinner then shows the context's selection,
        // which its first callback writes back.
        adapter = new SelectionSpinnerAdapter(getContext(), R.layout.selector_row,
            R.id.selector_row_text,
            selectionInput.values());
        adapter.setDropDownViewResource(R.layout.selector_row);
        selectionInputSpinner.setAdapter(adapter);
        // A null context means no preselection; otherwise the stored value is matched against the
        // list by id, not by reference.
        SelectionValue selected = selectionInput.context() != null ? selectionInput.context().getInputSelection(model.id()) : null;
        // Example: with value ids 3, 7 and 9 and a stored id of 7, setSelection(1) is called; the
        // loop runs to the end, so if ids repeat the last match wins.
        for (int i = 0; selected != null && i < selectionInput.values().size(); i++) {
            if (selectionInput.values().get(i).getId() == selected.getId()) {
                selectionInputSpinner.setSelection(i);
            }
        }
        // The spinner is forced to fill its parent's width whatever the layout file says.
        ViewGroup.LayoutParams layoutParams = selectionInputSpinner.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        selectionInputSpinner.setLayoutParams(layoutParams);

        // The horizontal padding comes from the cell_margin dimension; the vertical padding is
        // zero.
        int padding = (int)getResources().getDimension(R.dimen.cell_margin);
        setPadding(padding, 0, padding, 0);

        if (selectionInput.title() != null) {
            selectionInputTitle.setVisibility(VISIBLE);
            selectionInputTitle.setTextColor(model.color(ColorType.TEXT));
            selectionInputTitle.setText(selectionInput.title());
            selectionInputTitle.setPadding(0, 0, 0, 0);
        } else {
            selectionInputTitle.setVisibility(GONE);
        }

        // position indexes the same values list the adapter was built from, so it maps straight to
        // the chosen SelectionValue; nothing is stored when the context is null.
        selectionInputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (selectionInput != null && selectionInput.context()!=null){
                    selectionInput.context().setInputSelection(model.id(),selectionInput.values().get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Uses one row layout for both the closed spinner and its drop-down list.
     */
    private class SelectionSpinnerAdapter extends ArrayAdapter {
        private Context context;
        /**
         * The same list instance given to ArrayAdapter, so positions line up with the spinner's.
         */
        private ArrayList<SelectionValue> values;

        public SelectionSpinnerAdapter(@NonNull Context context, int resource,
            int textViewResourceId, @NonNull ArrayList<SelectionValue> objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.values = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
            // The closed spinner shows the same row that the drop-down builds.
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            View row;
            // A supplied convertView is reused; otherwise a fresh row is inflated.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                row = inflater.inflate(R.layout.selector_row, parent, false);
            } else {
                row = convertView;
            }

            SelectionValue val = values.get(position);
            // For a null entry no text is set, so the row's text is left as it was.
            if (val != null) {
                TextView tv = (TextView) row.findViewById(R.id.selector_row_text);
                tv.setText(Formatters.formatStat(val.getValue()));
            }
            return row;
        }
    }
}
