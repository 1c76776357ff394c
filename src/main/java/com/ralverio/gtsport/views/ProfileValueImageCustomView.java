/*
 * Shows one remote image from a profile-value model in a view whose height is capped at half its
 * width. The base view supplies `model` and `activity`. `setTypedModel` narrows the model to
 * `ProfileValueImage`. `updateFields` then hands that image and the bound `SimpleDraweeView` to
 * `getRemoteImage`. `updateFields` reads `profileValueImage`, so `setTypedModel` has to run before
 * it.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ProfileValueImage;
import com.ralverio.gtsport.utility.RemoteImageRequest;

public class ProfileValueImageCustomView extends GTSCustomView {

    @BindView(R.id.profile_value_image)
    SimpleDraweeView profileValueImageView;
    ProfileValueImage profileValueImage;

    public ProfileValueImageCustomView(Context context) {
        super(context);
    }

    public ProfileValueImageCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileValueImageCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static ProfileValueImageCustomView makeCustomView(LayoutInflater inflater, ViewGroup parent) {
        // The cast holds only while the root element of `profile_value_image` is this class.
        // Passing false for attachToRoot returns the inflated root without adding it to `parent`,
        // so the caller must add it.
        return (ProfileValueImageCustomView) inflater.inflate(R.layout.profile_value_image, parent, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width passes through unchanged, but height is limited with `AT_MOST` to half the offered
        // width. For example, a 600px width spec caps the height at 300px, and the content may
        // still measure shorter.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void setTypedModel() {
        profileValueImage = model.asProfileValueImage();
    }

    @Override
    protected void updateFields() {
        super.updateFields();
        getRemoteImage(new RemoteImageRequest
                .RemoteImageRequestBuilder(activity)
                .withRemoteImage(profileValueImage.image())
                .withImageView(profileValueImageView)
                .build());
    }
}
