package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverio.gtsport.R;

/**
 * Compact feed story: the same parts as StoryCustomView in the smaller story_compact layout,
 * without the message and the action buttons (the context menu keeps the actions at hand).
 */
public class StoryCompactCustomView extends StoryCustomView {

    public StoryCompactCustomView(Context context) {
        super(context);
    }

    public StoryCompactCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryCompactCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast holds only while the root of story_compact is a StoryCompactCustomView.
     */
    @NonNull
    public static StoryCompactCustomView makeCustomView(LayoutInflater inflater, ViewGroup parentView) {
        // The views are bound by StoryCustomView_ViewBinding, so story_compact holds the same ids.
        return (StoryCompactCustomView) inflater.inflate(R.layout.story_compact, parentView, false);
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // Runs after super.updateFields, which makes the message visible whenever the story has
        // one. Hiding the message or the button box before that call would be undone.
        storyMessage.setVisibility(View.GONE);
        storyActionButtonBox.setVisibility(View.GONE);
    }
}
