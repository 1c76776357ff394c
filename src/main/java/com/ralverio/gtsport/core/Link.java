package com.ralverio.gtsport.core;

/** Link shown below a prompt: a title and the URL it opens. */
public final class Link {
    /** URL to open; "NOT_USE" marks a link that is not shown. */
    /*package*/ final String mUrl;

    /** Text of the link. */
    /*package*/ final String mTitle;

    /**
     * Both values are stored as given, with no null check. "NOT_USE" is kept as is, so callers
     * must test for it.
     */
    public Link(
            String url,
            String title) {
        this.mUrl = url;
        this.mTitle = title;
    }

    /** URL to open; "NOT_USE" marks a link that is not shown. */
    public String getUrl() { return mUrl; }

    /** Text of the link. */
    public String getTitle() { return mTitle; }

    @Override
    public String toString() {
        // Lists both fields and prints null ones as "null".
        return "Link{" +
                "mUrl=" + mUrl +
                "," + "mTitle=" + mTitle +
                "}";
    }
}
