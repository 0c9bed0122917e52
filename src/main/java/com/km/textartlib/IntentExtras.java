/*
 * String keys for the extras handed to the text art screen, kept as constants so that the caller
 * and the screen spell every key the same way. Some constants are aliases that reuse another
 * constant's value. An extra put under either name is therefore the same extra, and when both
 * names are set, only the value put last remains in the Bundle.
 */
package com.km.textartlib;

/**
 * Keys of the extras a caller passes to TextArtLibActivity. Where the caller's name and the
 * activity's name stand for the same setting, both share one key.
 */
public class IntentExtras {
    public static final String TEXT = "text";
    public static final String HIDE_TEXT = "hide_text";
    public static final String EXISTING_ART = "existing_art";
    public static final String LANDSCAPE = "landscape";
    /**
     * Unlike the other keys, this value is upper case and carries an IS_ prefix, so a caller that
     * writes the string by hand must spell it exactly this way.
     */
    public static final String LIST_ITEM_SELECTED = "IS_LIST_ITEM_SELECTED";
    public static final String TEXT_COLOR = "text_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_IMAGE_RESOURCE = "background_image_resource";
    public static final String MAIN_LAYOUT_BACKGROUND = "main_layout_background";
    public static final String UPPER_TAB_RESOURCE = "upper_tab_resource";
    public static final String UPPER_TAB_COLOR = "upper_tab_color";
    public static final String SUB_TAB_SELECTED_BACKGROUND = "sub_tab_selected_background";
    public static final String BOTTOM_ICON_BACKGROUND_RESOURCE = "bottom_icon_background_resource";
    public static final String BOTTOM_ICON_BACKGROUND_COLOR = "bottom_icon_background_color";
    public static final String BACK_BUTTON_IMAGE = "back_button_image";
    /**
     * Alias: BACK_ICON and BACK_BUTTON_IMAGE are one key, so reading either one finds a value that
     * was put under the other.
     */
    public static final String BACK_ICON = BACK_BUTTON_IMAGE;
    public static final String SAVE_BUTTON_IMAGE = "save_button_image";
    /**
     * Alias of SAVE_BUTTON_IMAGE; both names read and write the same extra.
     */
    public static final String DONE_ICON = SAVE_BUTTON_IMAGE;
    public static final String TICKMARK_RESOURCE = "tickmark_resource";
    public static final String LIST_NORMAL_RESOURCE = "list_normal_resource";
    public static final String LIST_NORMAL_COLOR = "list_normal_color";
    public static final String LIST_SELECTED_RESOURCE = "list_selected_resource";
    public static final String LIST_SELECTED_COLOR = "list_selected_color";
    public static final String EDIT_TEXT_COLOR = "edit_text_color";
    public static final String EDIT_TEXT_RESOURCE = "edit_text_resource";
    /**
     * Alias of EDIT_TEXT_RESOURCE, so the bottom text field image and the edit text resource
     * cannot be given different values.
     */
    public static final String BOTTOM_TXT_FIELD_IMAGE = EDIT_TEXT_RESOURCE;
    public static final String TITLE_LAYOUT_COLOR = "title_layout_color";
    public static final String TITLE_LAYOUT_RESOURCE = "title_layout_resource";
    public static final String FONT_SIZE_LAYOUT_COLOR = "font_size_layout_color";
    public static final String FONT_SIZE_LAYOUT_RESOURCE = "font_size_layout_resource";
    /**
     * Alias of FONT_SIZE_LAYOUT_RESOURCE; both names share one key.
     */
    public static final String FONTSIZE_DISPLAY_IMAGE = FONT_SIZE_LAYOUT_RESOURCE;
    public static final String SEEKBAR_THUMB = "seekbar_thumb";
    public static final String SEEKBAR_PROGRESS = "seekbar_progress";
    public static final String CROP_ENABLE = "crop_enable";
    public static final String TOP_BAR = "top_bar";
    public static final String HOME_TOP_BAR = "home_top_bar";
    public static final String EXTRA_OPTION_ENABLED = "extra_option_enabled";
    public static final String ENABLE_SINGLE_TEXT = "enable_single_text";
    /**
     * Alias of BACKGROUND_IMAGE_RESOURCE, so BACKGROUND and the background image resource are one
     * extra.
     */
    public static final String BACKGROUND = BACKGROUND_IMAGE_RESOURCE;
    public static final String SEEKBAR_IMAGE = "seekbar_image";
    public static final String EFFECT_TOP_BAR_IMAGE = "effect_top_bar_image";
}
