package com.galvidex.mango.hubs;

import com.alronex.hub.AnnotatedKeyValidator;
import com.alronex.hub.HubKey;
import com.alronex.hub.ProviderHub;

/**
 * Contains provider keys for application components
 */
public interface CProviderHub {
    /**
     * Provider key for background color provider
     */
    @HubKey
    public static final String C_P_BACKGROUND_COLOR = "BackgroundColor";

    /**
     * Retrieves the canvas text
     */
    @HubKey
    public static final String C_P_CANVAS_TEXT = "CanvasText";

    /**
     * Provider for back button handling
     */
    @HubKey
    public static final String C_P_BACK_STEALER = "BackStealer";

    /**
     * Determines whether light text is scrollable
     */
    @HubKey
    public static final String C_P_LIGHTER_TEXT_SCROLLABLE = "LighterTextScrollable";

    /**
     * Fetches current text string for light text input mode
     */
    @HubKey
    public static final String C_P_LIGHTER_TEXT_STRING = "LighterTextString";

    /**
     * Retrieves the light text input
     */
    @HubKey
    public static final String C_P_LIGHTER_TEXT = "LighterText";

    /**
     * Provides information on currently selected module
     */
    @HubKey
    public static final String C_P_SELECTED_MODULE_TEXT = "SelectedModule";

    /**
     * Provides data on whether the layer mode is movable
     */
    @HubKey
    public static final String C_P_LAYER_MODE_MOVABLE = "LayerModeMovable";

    /**
     * Provides whether the font picker is currently shown
     */
    @HubKey
    public static final String C_P_FONT_CONTROL_SHOWN = "FontPickerDisplayed";

    /**
     * Provides the font color of the lighter text
     */
    @HubKey
    public static final String C_P_LIGHTER_TEXT_FONT_COLOR = "LighterTextFontColor";

    /**
     * Provides the font type of the lighter text
     */
    @HubKey
    public static final String C_P_LIGHTER_TEXT_FONT_TYPE = "LighterTextFontType";

    /**
     * Provides the font color of the full pop
     */
    @HubKey
    public static final String C_P_FULL_POP_FONT_COLOR = "FullPopFontColor";

    /**
     * Provides the current mode of Full Pop
     */
    @HubKey
    public static final String C_P_FULL_POP_MODE = "FullPopMode";

    /**
     * Provides whether the current full pop is expanded across full screen
     */
    @HubKey
    public static final String C_P_FULL_POP_FULL_SCREEN = "FullPopFullScreen";

    /**
     * If full canvas background color is the default root background color
     */
    @HubKey
    public static final String C_P_FULL_CANVAS_BG_COLOR_IS_DEFAULT = "FullCanvasBgColorIsDefault";

    /**
     * Whether a background image or video is set
     */
    @HubKey
    public static final String C_P_HAS_BG_IMAGE = "HasBgImage";
    /**
     * Provider key for whether a background video is set. It is kept apart from C_P_HAS_BG_IMAGE,
     * so each is asked for separately.
     */
    @HubKey
    public static final String C_P_HAS_BG_VIDEO = "HasBgVideo";

    /**
     * Whether full canvas video recording is in progress
     */
    @HubKey
    public static final String C_P_FULL_CANVAS_RECORDING_IN_PROGRESS = "FullCanvasRecordingInProgress";

    /**
     * Hub for the providers declared here
     */
    public static ProviderHub HUB = new ProviderHub(new AnnotatedKeyValidator(CProviderHub.class));
}
