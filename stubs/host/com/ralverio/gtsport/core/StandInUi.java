package com.ralverio.gtsport.core;

import java.util.HashMap;

/**
 * Stands in for the native core library's look (libgtsc's UiSupport, OptionCoder and the model
 * colours): one palette, in which the actions' categories and states tell apart.
 */
final class StandInUi {
    static final HashMap<ColorType, Integer> COLORS = new HashMap<>();
    static final HashMap<ChromeColorType, Integer> CHROME = new HashMap<>();

    static {
        for (ColorType type : ColorType.values()) COLORS.put(type, 0xFFFFFFFF);
        COLORS.put(ColorType.TEXT, 0xFF212121);
        COLORS.put(ColorType.CONTENT_TYPE, 0xFF616161);
        COLORS.put(ColorType.LIGHT_TEXT, 0xFF909090);
        COLORS.put(ColorType.SEPARATOR, 0xFFE0E0E0);
        COLORS.put(ColorType.BORDER, 0xFFBDBDBD);
        COLORS.put(ColorType.TEXT_INPUT_BORDER, 0xFF9E9E9E);
        COLORS.put(ColorType.TEXT_INPUT_BACKGROUND, 0xFFF5F5F5);
        COLORS.put(ColorType.IMAGE_BACKGROUND, 0xFFCFD8DC);
        COLORS.put(ColorType.INFO_BACKGROUND, 0xFF37474F);
        COLORS.put(ColorType.OVERLAY_BACKROUND, 0x99000000);
        COLORS.put(ColorType.COUNTER_BACKGROUND, 0xFFD32F2F);
        COLORS.put(ColorType.ACTIVITY_INDICATOR, 0xFF1565C0);
        COLORS.put(ColorType.TOP_NAVIGATION_BACKGROUND, 0xFF1565C0);
        COLORS.put(ColorType.SYSTEM_STATUS_BACKGROUND, 0xFF0D47A1);
        COLORS.put(ColorType.SYSTEM_NAVIGATION_BACKGROUND, 0xFF000000);
        for (ChromeColorType type : ChromeColorType.values()) CHROME.put(type, 0xFF1565C0);
        CHROME.put(ChromeColorType.TAB_BAR_BACKGROUND, 0xFFFFFFFF);
        CHROME.put(ChromeColorType.TAB_BAR_BORDER, 0xFFE0E0E0);
        CHROME.put(ChromeColorType.TAB_BAR_UNSELECTED_ITEM, 0xFF9E9E9E);
        CHROME.put(ChromeColorType.TAB_BADGE_BACKGROUND, 0xFFD32F2F);
        CHROME.put(ChromeColorType.ERROR_BAR_BACKGROUND, 0xFFD32F2F);
        CHROME.put(ChromeColorType.ERROR_BAR_TEXT, 0xFFFFFFFF);
    }

    /** A collection section without options: one column, no spacing, no inset, no background. */
    static HashMap<LayoutOption, Integer> sectionDefaults() {
        HashMap<LayoutOption, Integer> options = new HashMap<>();
        options.put(LayoutOption.COLLECTION_SECTION_NUM_COLUMNS, 1);
        options.put(LayoutOption.COLLECTION_SECTION_ITEM_SPACING, 0);
        options.put(LayoutOption.COLLECTION_SECTION_INSET, 0);
        options.put(LayoutOption.COLLECTION_SECTION_BACKGROUND_TYPE, LayoutOptionValueCollectionSectionBackgroundType.NONE.ordinal());
        return options;
    }

    /**
     * Primary actions are blue with white content, caution red, normal ones plain with content in
     * the text colour of the background; selected is darker, disabled grey. A custom colour
     * takes the fill's place on a filled button and the content's on an unfilled one, but for a
     * disabled one.
     */
    static ButtonAppearance buttonAppearance(BackgroundType background, ActionCategory category, ActionState state, Integer customColor) {
        boolean light = background == BackgroundType.LIGHT_BACKGROUND;
        int fill;
        int content;
        if (state == ActionState.DISABLED) {
            fill = 0xFFBDBDBD;
            content = 0xFF757575;
        } else if (category == ActionCategory.CAUTION) {
            fill = 0xFFD32F2F;
            content = 0xFFFFFFFF;
        } else if (category == ActionCategory.NORMAL) {
            fill = 0x00000000;
            content = light ? 0xFF1565C0 : 0xFFFFFFFF;
        } else {
            fill = 0xFF1565C0;
            content = 0xFFFFFFFF;
        }
        if (customColor != null && state != ActionState.DISABLED) {
            if (fill == 0) {
                content = customColor;
            } else {
                fill = customColor;
            }
        }
        boolean selected = state == ActionState.SELECTED || state == ActionState.SELECTED_HIGHLIGHTED;
        if (selected && category == ActionCategory.NORMAL) {
            content = 0xFFE65100;
        } else if (selected || state == ActionState.NORMAL_HIGHLIGHTED) {
            fill = fill == 0 ? 0x221565C0 : 0xFF0D47A1;
        }
        return new ButtonAppearance(fill, content, light ? 0xFF1565C0 : 0xFFFFFFFF);
    }

    /** Packed as four bytes, top to right, from the high byte down. */
    static Insets decodeInsets(Integer value) {
        int v = value == null ? 0 : value;
        return new Insets((byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v);
    }
}
