package com.ralverio.gtsport.core;

/**
  * Known names for model definitions.
  * 
*/
public enum ModelType {
    /** Concrete sub-type of Action
      * 
    */
    ACTION,

    /** Concrete sub-type of ActionsInput
      * 
    */
    ACTIONS_INPUT,

    /** ActionsInput representing action buttons on a secondary row
      * 
    */
    ACTIONS_INPUT_SECONDARY,

    /** Person-type actor.
      * 
    */
    ACTOR_PERSON,

    /** Concrete sub-type of Application
      * 
    */
    APPLICATION,

    /** Concrete sub-type of Auth
      * 
    */
    AUTH,

    /** Concrete sub-type of BasicHeader
      * 
    */
    BASIC_HEADER,

    /** Compact model formatted for blocklist
      * 
    */
    BLOCKLIST,

    /** Concrete sub-type of Card
      * 
    */
    CARD,

    /** Concrete sub-type of Collection
      * 
    */
    COLLECTION,

    /** Concrete sub-type of Comment
      * 
    */
    COMMENT,

    /** Concrete sub-type of CommentInput
      * 
    */
    COMMENT_INPUT,

    /** Concrete sub-type of Connection
      * 
    */
    CONNECTION,

    /** HTML document.
      * 
    */
    DOCUMENT_HTML,

    /** Concrete sub-type of Feature
      * 
    */
    FEATURE,

    /** Concrete sub-type of Grid
      * 
    */
    GRID,

    /** Concrete sub-type of Info
      * 
    */
    INFO,

    /** Localizer-related
      * 
    */
    LOCALIZER,

    /** Special metadata-related type.
      * 
    */
    METADATA,

    /** Concrete sub-type of MilestoneItem
      * 
    */
    MILESTONE_ITEM,

    /** Concrete sub-type of Notification
      * 
    */
    NOTIFICATION,

    /** Concrete sub-type of Pager
      * 
    */
    PAGER,

    /** Concrete sub-type of ProfileActions
      * 
    */
    PROFILE_ACTIONS,

    /** Concrete sub-type of ProfileHeader
      * 
    */
    PROFILE_HEADER,

    /** Concrete sub-type of ProfileItem
      * 
    */
    PROFILE_ITEM,

    /** Concrete sub-type of ProfileValueCompletion
      * 
    */
    PROFILE_VALUE_COMPLETION,

    /** Concrete sub-type of ProfileValueImage
      * 
    */
    PROFILE_VALUE_IMAGE,

    /** Concrete sub-type of ProfileValueStat
      * 
    */
    PROFILE_VALUE_STAT,

    /** Concrete sub-type of ProfileValueText
      * 
    */
    PROFILE_VALUE_TEXT,

    /** Concrete sub-type of Prompt
      * 
    */
    PROMPT,

    /**
     * This sits next to PROMPT, and LayoutOption has a matching PROMPT_WELCOME_VIDEO. Inserting or
     * reordering constants shifts ordinal() for every constant after the change.
     */
    PROMPT_WELCOME,

    /** Concrete sub-type of Screen
      * 
    */
    SCREEN,

    /** Concrete sub-type of SelectionInput
      * 
    */
    SELECTION_INPUT,

    /** Variant of SelectionInput
      * 
    */
    SELECTION_INPUT_MANY,

    /** Variant of SelectionInput with switches
      * 
    */
    SELECTION_INPUT_SWITCH,

    /** Concrete sub-type of Story
      * 
    */
    STORY,

    /** Compact story model
      * 
    */
    STORY_COMPACT,

    /** Concrete sub-type of UgcItem
      * 
    */
    UGC_ITEM,

    /** Compact UgcItem
      * 
    */
    UGC_ITEM_COMPACT,

    /** UgcItem with additional detail
      * 
    */
    UGC_ITEM_DETAIL,
}
