/*
 * Immutable holder of like, comment and share counts. Each count is a boxed Integer and may be
 * null.
 */
package com.ralverio.gtsport.core;

/** Social interactions */
public final class SocialCounts {
    /*package*/ final Integer mLikes;

    /*package*/ final Integer mComments;

    /*package*/ final Integer mShares;

    /**
     * The arguments come in the order likes, comments, shares, which differs from the order of the
     * getters below.
     */
    public SocialCounts(Integer likes, Integer comments, Integer shares) {
        this.mLikes = likes;
        this.mComments = comments;
        this.mShares = shares;
    }

    /** Number of comments */
    public Integer getComments() {
        return mComments;
    }

    /** Number of likes */
    public Integer getLikes() {
        return mLikes;
    }

    /** Number of shares */
    public Integer getShares() {
        return mShares;
    }

    @Override
    public String toString() {
        // Nulls print literally: SocialCounts(3, null, 0) gives
        // SocialCounts{mLikes=3,mComments=null,mShares=0}.
        return "SocialCounts{" +
                "mLikes=" + mLikes +
                ",mComments=" + mComments +
                ",mShares=" + mShares +
                "}";
    }
}
