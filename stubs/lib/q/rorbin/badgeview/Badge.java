// Stands in for q.rorbin.badgeview.Badge (badgeview library, served by no registry): a badge
// drawn over a target view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** Offsets the badge from the target's top-end corner; isDpValue tells dp from pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeText(String badgeText);

    /** Shows the badge over target. */
    Badge bindTarget(View target);

    /** Removes the badge from its target. */
    void hide(boolean animate);
}
