package com.ralverio.companionutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class provides API for creating, initializing, starting and stopping the 
 * progress animation (roller). The animation is created from four images 
 * that participate in the animation process. Images are replaced in a 
 * random way. The methods of this class are used to 
 * initialize, start or stop the progress animation.<br> <br> 
 * <b>The animation is constructed from 
 * four button symbol images:</b>
 * <ul>
 * <li>Triangle;</li>
 * <li>Circle;</li>
 * <li>Cross;</li>
 * <li>Square.</li>
 * </ul> 
 * Additionally, there is a set of image combinations that are excluded 
 * (see {@link #getExclusionPattern()}); a randomly chosen image is only 
 * kept if the resulting combination is not excluded.
 */
public class CompanionUtilProgressView extends LinearLayout{    

    /**
     * Per-image animation state. Each of the four image views owns one instance; the animation is
     * created in startAnimations() and cleared in cancel(), so it is null before starting and
     * after stopping.
     */
    private static class AnimationData
    {
        private Animation animation;
        private CompanionUtilProgressImageView  imageView;
        private int imageResId;
        private long startOffset;
        private long startTime;
        /**
         * Captured once at construction so onAnimationStart can restore the view's own opacity
         * after onAnimationEnd set it to 0.
         */
        private final float alpha;
        private boolean pendingReset;
        
        public AnimationData(int index, CompanionUtilProgressImageView imageView)
        {
            this.animation = null;
            this.imageView = null;
            this.startOffset = 0;
            this.startTime = 0;
            this.pendingReset = false;
            
            this.imageView = imageView;
            // Staggers the four images by 200 ms each: index 3 starts 600 ms after index 0.
            this.startOffset = index * 200L;
            this.alpha = this.imageView.getAlpha();
            
            // Needs imageView assigned first; reset() reads its initial image.
            reset();
        }

        public void reset()
        {
            this.imageResId = this.imageView.getInitialImageResourceId();

            imageView.reloadImage();
            
            // Makes the next animation end keep the initial image instead of a random one, so a
            // reset image is shown for at least one full cycle.
            pendingReset = true;
        }

        public void setBaseTime(long baseTime)
        {
            // With base 1000 the four images start at 1000, 1200, 1400 and 1600.
            this.startTime = baseTime + startOffset;
        }

        /**
         * Requires startAnimations() to have created the animation; calling this while it is null
         * throws.
         */
        public void start()
        {
            animation.setStartTime(startTime);
            imageView.setAnimation(animation);
        }

        public void cancel()
        {
            if (animation != null)
            {
                // The listener is removed before cancel() so cancelling does not fire
                // onAnimationEnd and schedule another cycle.
                animation.setAnimationListener(null);
                animation.cancel();
                animation = null;
            }
        }
    };
    
    /**
     * Built during field initialization, which runs after super(context) returns, so getContext()
     * is already available here.
     */
    private final int imageIds []= new int[]{
        getDrawableResourceId("companionutil_drawable_progress_triangle"),
        getDrawableResourceId("companionutil_drawable_progress_circle"),
        getDrawableResourceId("companionutil_drawable_progress_cross"),
        getDrawableResourceId("companionutil_drawable_progress_square")
    };
    
    /**
     * Each row excludes the combination where the other three positions all show a cross; -1 marks
     * the free position. Four crosses at once therefore also match.
     */
    private final int exclusionPattern[][] = new int[][]{
        {  -1, getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross")},
        {  getDrawableResourceId("companionutil_drawable_progress_cross"), -1, getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross")},
        {  getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross"), -1, getDrawableResourceId("companionutil_drawable_progress_cross")},
        {  getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross"), getDrawableResourceId("companionutil_drawable_progress_cross"), -1}
        };
    
    protected int getDrawableResourceId(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "drawable", name);
    }
    
    protected int getLayoutResourceId(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "layout", name);
    }

    private int getAnimResourceId(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "anim", name);
    }

    private int getIdResourceId(String name) {
        return CompanionUtilResource.getResourceId(getContext(), "id", name);
    }
    
    private final List<AnimationData> animationDataList = new ArrayList<AnimationData>();

    /**
     * Constructs a CompanionUtilProgressView.
     * @param context    The context of the calling object.
     */
    public CompanionUtilProgressView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Constructs a CompanionUtilProgressView. 
     * @param context    The context of the calling object.
     * @param attrs      The set of attributes that affects the display
     *                   of the animation.
     */
    public CompanionUtilProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Constructs a CompanionUtilProgressView. 
     * @param context     The context of the calling object.
     * @param attrs       The set of attributes that affects the display
     *                    of the animation.
     * @param defStyle    The default style attribute of the view.
     */
    public CompanionUtilProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Initializes the animation data.
     * @param context    The context of the calling object.
     */
    private void initView(final Context context) {
        
    	// The layout editor preview gets no inflated children and an empty animation list, so
    	// startAnimations() does nothing there.
    	if (this.isInEditMode()) {
        	return;
        }
    	
        /*
         *  Inflate progress view and put it into linear layout.
         */
        View view = inflateLayout(context);
        
        /*
         *  Holds information about animation, animation start offset and 
         *  Initial image resource ID.
         */
        animationDataList.add(new AnimationData(0, (CompanionUtilProgressImageView)view
                .findViewById(getIdResourceId("com_ralverio_companionutil_id_progress_animation_imageview1"))));
        // The index sets the start offset, so list order must match the left-to-right order the
        // stagger is meant to follow.
        animationDataList.add(new AnimationData(1, (CompanionUtilProgressImageView)view
                .findViewById(getIdResourceId("com_ralverio_companionutil_id_progress_animation_imageview2"))));
        animationDataList.add(new AnimationData(2, (CompanionUtilProgressImageView)view
                .findViewById(getIdResourceId("com_ralverio_companionutil_id_progress_animation_imageview3"))));
        animationDataList.add(new AnimationData(3, (CompanionUtilProgressImageView)view
                .findViewById(getIdResourceId("com_ralverio_companionutil_id_progress_animation_imageview4"))));
    }

    /**
     * Checks the validity of the current selection of images in the progress view.
     * The selection is invalid if it matches any rule of the exclusion pattern,
     * where a rule entry of -1 matches any image.
     * @return True if the current combination of images is not excluded.
     */
    private boolean isValidImageSelection()
    {
        // Assumes exactly four entries, which initView guarantees outside edit mode; in edit mode
        // this would throw.
        int ids[] = new int[]{
            animationDataList.get(0).imageResId,
            animationDataList.get(1).imageResId,
            animationDataList.get(2).imageResId,
            animationDataList.get(3).imageResId
            };
        
        for (int[] rule : getExclusionPattern())
        {
            int i;
            for (i = 0; i < ids.length; i++)
            {
                // A rule matches only when every non -1 entry equals the image at that position;
                // one mismatch rules it out.
                if (rule[i] != -1 && rule[i] != ids[i])
                    break;
            }
            // The loop ran to the end without a break, so every position matched and the
            // combination is excluded.
            if (i >= ids.length)
                return false;
        }
        return true;
    }

    /**
     * Inflates progress view into the calling object.
     * @param context The context of the calling object.
     * @return A brand-new view hierarchy instantiated from the defined XML file.
     */
    protected View inflateLayout(Context context) {
        // Attaching to this view means the returned view is this layout itself, and findViewById
        // searches the inflated children.
        return LayoutInflater.from(context).inflate(getLayoutResourceId("companionutil_layout_progress_view"), this);
    }

    /**
     * Loads and starts the animation of every image. At the end of each
     * animation cycle a new random image is chosen (up to 7 attempts) that
     * does not produce an excluded combination; otherwise the previous image
     * is kept.
     */
    public void startAnimations() {
        for (final AnimationData animationData : animationDataList) {
            
        	animationData.animation = AnimationUtils.loadAnimation(animationData.imageView.getContext(), getAnimResourceId("companionutil_anim_progress"));
        	
            // Only the first cycle uses the stagger offset; later cycles are timed by setBaseTime
            // instead.
            animationData.animation.setStartOffset(animationData.startOffset);

            animationData.animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                	// Returns early when the animation was cancelled before its end; a cycle that
                	// ran to its end has ended, and its image is swapped and restarted.
                	if (!animation.hasEnded())
                		return;
                	
                	// Hides the view during the swap so the new drawable does not flash at full
                	// opacity before the next cycle starts.
                	animationData.imageView.setAlpha(0f);
                	
                    int currentImageId = animationData.imageResId;
                    Random rand = new Random();
                    int count;
                    final int[] imageIdList = getImageIdList();
                    
                    int MAX_RND = 7;
                    // The retry count is bounded. If all 7 draws give an excluded combination, the
                    // previous image is restored, and the previous combination is valid.
                    for (count = 0; count < MAX_RND; count++)
                    {
                        animationData.imageResId = imageIdList[rand.nextInt(imageIdList.length)];
                        if (isValidImageSelection())
                        {
                            break;
                        }
                    }
                    if (count >= MAX_RND)
                        animationData.imageResId = currentImageId;
                    
                    // This overrides the random draw so that an image just reset stays unchanged
                    // for this cycle.
                    if( animationData.pendingReset ) {
                        animationData.imageResId = currentImageId;
                        animationData.pendingReset = false;
                    }
                    
                    animationData.imageView.setImageResource(animationData.imageResId);

                    animationData.animation.setStartOffset(0);

                    // Only the first image's cycle end re-bases all four, which resynchronizes the
                    // stagger every cycle so drift does not build up. Others start at an offset
                    // from the latest shared base.
                    if( animationData == animationDataList.get(0) ) {
                        final long currentAnimationTime = AnimationUtils.currentAnimationTimeMillis();
                        
                        for( AnimationData data : animationDataList ) {
                            data.setBaseTime(currentAnimationTime);
                        }
                    }

                    animationData.start();
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // Restores the opacity captured at construction, undoing the alpha of 0 set at
                    // the end of the previous cycle.
                    animationData.imageView.setAlpha(animationData.alpha);
                }
            });

            // All images are scheduled from the same start time plus their own offset; the first
            // start uses the animation's default start time because no base is set yet.
            animationData.start();
        }
    }

    /**
     * Clears animation for a progress view.
     */
    public void stopAnimations() {
        for( AnimationData animationData : animationDataList) {
            animationData.cancel();
        }
    }
    
    /**
     * Hides the progress view, and stops animation if running.
     */
    public void hideProgress() {
    	setVisibility(View.INVISIBLE);
    	// Cancelling removes the listeners, so no cycle restarts the images while hidden.
    	// startAnimations() must be called again to resume.
    	stopAnimations();
    }

    /**
     * Resets original view's images and resource ID.
     */
    public void resetImages() {
        for (int i = 0; i < animationDataList.size(); ++i) {
            // This does not stop running animations; the reset images appear in the cycle in
            // progress and stay through the next one.
            animationDataList.get(i).reset();
        }
    }
    
    /**
     * Returns exclusions pattern for image selection. Each rule lists one image
     * ID per position, where -1 matches any image; a combination of images that
     * matches a rule is not allowed.
     */
    protected int [][] getExclusionPattern()
    {
        // Subclasses may override this; each rule needs at least as many entries as there are
        // images.
        return this.exclusionPattern;
    }
    
    /**
     *  Returns the drawable resource IDs of all images which participate in the animation.
     */
    protected int[] getImageIdList() {
        return this.imageIds;
    }

}
