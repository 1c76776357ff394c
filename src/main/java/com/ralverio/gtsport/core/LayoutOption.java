package com.ralverio.gtsport.core;

/**
  * Layout control options.
  * 
  * --------------------------------
  * Card:
  * 
  * - `CardFitToScreen`
  * - `CardInset`
  * - `ElementPadding`
  * 
  * - `ActionIconColor`
  * 
  * --------------------------------
  * Collection:
  * 
  * - `CollectionSectionInset`
  * - `CollectionSectionItemSpacing`
  * - `CollectionSectionNumColumns`
  * 
  * - `CollectionSectionBackgroundColor`
  * - `CollectionSectionBackgroundType`
  * 
  * - `CollectionPinFirstHeaderToTop`
  * - `CollectionPinLastFooterToBottom`
  * 
  * - `CollectionAdjustForKeyboard`
  * 
  * --------------------------------
  * Screen:
  * 
  * - `ScreenHideBarsOnTap`
  * - `ScreenHideTabBar`
  * - `ScreenTransitionStyle`
  * 
  * - `ScreenStatusContentStyle`
  * - `ScreenStatusOpaque`
  * 
*/
public enum LayoutOption {
    /** Color for action icons.
      * 
    */
    ACTION_ICON_COLOR,

    /** Expand to fill screen.
      * 
    */
    CARD_FIT_TO_SCREEN,

    /** Insets around card edge.
      * 
    */
    CARD_INSET,

    /** Flag. Lock first header to top of screen.
      * 
    */
    COLLECTION_PIN_FIRST_HEADER_TO_TOP,

    /** Flag. Lock last footer to bottom of screen.
      * 
    */
    COLLECTION_PIN_LAST_FOOTER_TO_BOTTOM,

    /** Flag. Adjust for keyboard.
      * 
    */
    COLLECTION_ADJUST_FOR_KEYBOARD,

    /** Override number of card columns for a section.
      * 
    */
    COLLECTION_SECTION_NUM_COLUMNS,

    /** Spacing between section cards.
      * 
    */
    COLLECTION_SECTION_ITEM_SPACING,

    /** Inset around section cards.
      * 
    */
    COLLECTION_SECTION_INSET,

    /** Background rendering type. Value is an encoded `LayoutOptionValueCollectionSectionBackgroundType`.
      * 
    */
    COLLECTION_SECTION_BACKGROUND_TYPE,

    /** Color for section background.
      * 
    */
    COLLECTION_SECTION_BACKGROUND_COLOR,

    /** Padding around a card element.
      * 
    */
    ELEMENT_PADDING,

    /** Hide tab bar.
      * 
    */
    SCREEN_HIDE_TAB_BAR,

    /** Hide bars on tap.
      * 
    */
    SCREEN_HIDE_BARS_ON_TAP,

    /** Screen transition style. Value is an encoded `LayoutOptionValueScreenTransitionStyle`.
      * 
    */
    SCREEN_TRANSITION_STYLE,

    /** Status bar style. Value is an encoded `LayoutOptionValueScreenStatusContentStyle`.
      * 
    */
    SCREEN_STATUS_CONTENT_STYLE,

    /** Status bar opacity.
      * 
    */
    SCREEN_STATUS_OPAQUE,

    /**
     * The constants from here on are not in the grouped summary above. Like every option, their
     * value is read through Model.layoutOption as an Integer.
     */
    COLLECTION_PROFILE_MODE,

    COLLECTION_PROFILE_TINT_COLOR,

    /**
     * The VERSUS-suffixed options line up with the VERSUS constant of
     * LayoutOptionValueCollectionProfileMode.
     */
    COLLECTION_PROFILE_TINT_COLOR_VERSUS,

    COLLECTION_PROFILE_SECTION_BACKGROUND_COLOR_VERSUS,

    COMMENT_DELETED,

    PROMPT_WELCOME_VIDEO,
}
