/*
 * Renders a Comment model: message, relative creation time, an optional creator avatar and name,
 * an optional comment number, a row of action buttons, and an overflow menu of context actions.
 * setTypedModel caches the typed comment. updateFields then fills each bound view from it and
 * takes the text, light-text and background colors from the model's palette. Buttons come from the
 * comment's actions and the menu from its contextActions, through the base class helpers.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Comment;
import com.ralverio.gtsport.utility.Formatters;

public class CommentCustomView extends GTSCustomView
{
    Comment comment;
    @BindView(R.id.comment_button_box) LinearLayout commentButtonBox;
    @BindView(R.id.comment_created_time) TextView commentCreatedTime;
    @BindView(R.id.comment_creator_image) SimpleDraweeView commentCreatorImage;
    @BindView(R.id.comment_creator_name) TextView commentCreatorName;
    @BindView(R.id.comment_header_box) LinearLayout commentHeaderBox;
    @BindView(R.id.comment_menu_button) ImageButton commentMenuButton;
    @BindView(R.id.comment_message) TextView commentMessage;
    @BindView(R.id.comment_number) TextView commentNumber;
    @BindView(R.id.comment_user_box) LinearLayout commentUserBox;

    public CommentCustomView(Context context)
    {
        super(context);
    }

    public CommentCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CommentCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @NonNull
    public static CommentCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent)
    {
        return (CommentCustomView) inflater.inflate(R.layout.comment, parent, false);
    }

    protected void setTypedModel()
    {
        this.comment = this.model.asComment();
    }

    protected void updateFields()
    {
        super.updateFields();
        this.commentMessage.setText(this.comment.message());
        // The creation time goes through Formatters.formatRelativeTime before display.
        this.commentCreatedTime.setText(Formatters.formatRelativeTime(this.comment.createdTime()));
        this.commentCreatedTime.setTextColor(this.model.color(ColorType.LIGHT_TEXT));
        // The avatar and name are set only when a creator exists; the image is loaded through
        // getRemoteActorImage.
        if (this.comment.creator() != null) {
            getRemoteActorImage(this.commentCreatorImage, this.comment.creator());
            this.commentCreatorName.setText(this.comment.creator().name());
            this.commentCreatorName.setTextColor(this.model.color(ColorType.TEXT));
        }
        // Display the comment number if one exists, otherwise leave it empty
        if (this.comment.commentNo() != null) {
            this.commentNumber.setText(this.comment.commentNo());
        } else {
            // Setting null explicitly clears a number shown by an earlier update.
            this.commentNumber.setText(null);
        }
        this.commentMenuButton.setBackgroundColor(this.model.color(ColorType.BACKGROUND));
        this.commentNumber.setTextColor(this.model.color(ColorType.TEXT));
        // The two-argument form is used here, with no extra button properties.
        buttonifyActions(commentButtonBox, comment.actions());
        // The context actions go to the menu button rather than to the button row.
        menuifyActions(commentMenuButton, comment.contextActions());
    }
}
