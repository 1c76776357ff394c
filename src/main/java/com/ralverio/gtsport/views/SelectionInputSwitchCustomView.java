/*
 * Shows a selection input as a title plus one switch per value and keeps the input's context in
 * sync. setTypedModel caches the model as a SelectionInput. updateFields applies padding and the
 * title, then rebuilds every switch from the values. A switch starts on when its value's id
 * matches the context's current selection. Turning a switch on switches the others off and stores
 * its value in the context under model.id(). Turning one off reports nothing, so the context keeps
 * the last chosen value.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.SelectionInput;
import com.ralverio.gtsport.core.SelectionValue;
import com.ralverio.gtsport.utility.Formatters;

/**
 * Selection input shown as one switch per value. Switching one on reports its value to the
 * input's context under this model's id and switches the others off.
 */
public class SelectionInputSwitchCustomView extends GTSCustomView {
    @BindView(R.id.selection_input_switch_title)
    TextView selectionInputSwitchTitle;
    @BindView(R.id.selection_input_switch_box)
    LinearLayout selectionInputSwitchBox;

    /**
     * Set by setTypedModel; read by updateFields and by the switch listeners.
     */
    SelectionInput selectionInput;

    public SelectionInputSwitchCustomView(Context context) { super(context); }
    public SelectionInputSwitchCustomView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SelectionInputSwitchCustomView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @NonNull
    public static SelectionInputSwitchCustomView makeCustomView(LayoutInflater inflater, ViewGroup parentView){
        // attachToRoot is false, so inflate returns the layout's root, which the cast needs; the
        // caller adds it to the parent.
        return (SelectionInputSwitchCustomView) inflater.inflate(R.layout.selection_input_switch,parentView,false);
    }

    @Override
    protected void setTypedModel(){
        selectionInput = model.asSelectionInput();
    }

    @Override
    protected void updateFields(){
        super.updateFields();

        // Only horizontal padding is set; top and bottom are zero.
        int padding = (int)getResources().getDimension(R.dimen.cell_margin);
        setPadding(padding, 0, padding, 0);

        if (selectionInput.title() != null) {
            selectionInputSwitchTitle.setVisibility(VISIBLE);
            selectionInputSwitchTitle.setTextColor(model.color(ColorType.TEXT));
            selectionInputSwitchTitle.setText(selectionInput.title());
        } else {
            selectionInputSwitchTitle.setVisibility(GONE);
        }

        // The switches are rebuilt on every update; the one of the current selection starts on.
        selectionInputSwitchBox.removeAllViews();
        // With no context or no stored selection, every switch starts off.
        SelectionValue selected = selectionInput.context() != null ? selectionInput.context().getInputSelection(model.id()) : null;
        for (final SelectionValue value : selectionInput.values()) {
            SwitchCompat valueSwitch = new SwitchCompat(getContext());
            valueSwitch.setText(Formatters.formatStat(value.getValue()));
            valueSwitch.setTextColor(model.color(ColorType.TEXT));
            valueSwitch.setChecked(selected != null && selected.getId() == value.getId());
            // The listener is attached after setChecked, so the initial state is not reported back
            // to the context.
            valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The setChecked(false) calls below re-enter this listener with false;
                    // returning here stops that from spreading or writing to the context.
                    if (!isChecked) {
                        return;
                    }
                    // Example: with A, B and C where B is on, tapping C turns A and B off, and the
                    // context receives C's value.
                    for (int i = 0; i < selectionInputSwitchBox.getChildCount(); i++) {
                        if (selectionInputSwitchBox.getChildAt(i) != buttonView) {
                            ((SwitchCompat) selectionInputSwitchBox.getChildAt(i)).setChecked(false);
                        }
                    }
                    if (selectionInput.context() != null) {
                        // Stored under model.id(), the same key updateFields reads, so the next
                        // rebuild shows this value on.
                        selectionInput.context().setInputSelection(model.id(), value);
                    }
                }
            });
            selectionInputSwitchBox.addView(valueSwitch);
        }
    }
}
