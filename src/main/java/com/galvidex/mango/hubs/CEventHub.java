package com.galvidex.mango.hubs;

import com.alronex.hub.AnnotatedKeyValidator;
import com.alronex.hub.EventHub;
import com.alronex.hub.HubKey;

public interface CEventHub {
    /**
     * Event key for a state change. These are compile-time constants, so code using them keeps the
     * old value until it is recompiled.
     */
    @HubKey
    public static final String C_E_STATE_CHANGED = "StateChanged";

    /**
     * Event key for updating the send button
     */
    @HubKey
    public static final String C_E_TEXT_COLOR_CHANGED_BW = "UpdateSendButton";

    /**
     * This event will be posted whenever a different module is selected by the user
     */
    @HubKey
    public static final String C_E_MODULE_CHANGED = "ModuleChanged";

    /**
     * Event sent in case of wanting to start an unaddressed/canvas conversation
     */
    @HubKey
    public static final String C_E_START_UNADDRESSED_CONVERSATION = "StartUnaddressedConversation";

    /**
     * Event posted when a different layer mode is set on text module
     */
    @HubKey
    public static final String C_E_CHANGE_TEXT_LAYER_MODE = "ChangeTextLayerMode";

    /**
     * Save state event
     */
    @HubKey
    public static final String C_E_SAVE_STATE = "SaveState";

    /**
     * Restore state event
     */
    @HubKey
    public static final String C_E_RESTORE_STATE = "RestoreState";

    /**
     * Triggers resetting the text string
     */
    @HubKey
    public static final String C_E_RESET_TEXT = "ResetTextString";

    /**
     * Fired when the text string changes (lighter & full canvas)
     */
    @HubKey
    public static final String C_E_LIGHT_TEXT_CHANGED = "LightTextStringChanged";
    /**
     * Fired when the text string of the full canvas changes. It is the counterpart of
     * C_E_LIGHT_TEXT_CHANGED above and has its own key and value.
     */
    @HubKey
    public static final String C_E_FULL_TEXT_CHANGED = "FullTextStringChanged";

    /**
     * Shows font color picker control
     */
    @HubKey
    public static final String C_E_SHOW_FONT_CONTROL = "ShowFontColorPicker";

    /**
     * Play music event
     */
    @HubKey
    public static final String C_E_PLAY_MUSIC = "PlayMusic";

    /**
     * Stop music event
     */
    @HubKey
    public static final String C_E_STOP_MUSIC = "StopMusic";

    /**
     * Called whenever font color has been selected
     */
    @HubKey
    public static final String C_E_FONT_COLOR_SELECTED = "FontColorSelected";

    /**
     * Called to notify the app that a font has been selected
     */
    @HubKey
    public static final String C_E_FONT_SELECTED = "FontSelected";

    /**
     * Fired when font control has been shown
     */
    @HubKey
    public static final String C_E_FONT_CONTROL_SHOWN = "FontColorShown";

    /**
     * Stops or plays active media view according to event parameter
     */
    @HubKey
    public static final String C_E_STOP_OR_PLAY_VIDEO = "StopOrPlayVideo";

    /**
     * Fired when the full pop creation view is displayed
     */
    @HubKey
    public static final String C_E_FULL_POP_CREATION_DISPLAYED = "FullPopCreationDisplayed";

    /**
     * Same as previous except this fires when full pop view is set to full screen mode
     */
    @HubKey
    public static final String C_E_FULL_POP_FULL_SCREEN_DISPLAYED = "FullPopFullScreenDisplayed";

    /**
     * Fired when a different background color is selected
     */
    @HubKey
    public static final String C_E_BG_COLOR_SELECTED = "BgColorSelected";

    /**
     * Sent to notify about a press and hold color selection
     */
    @HubKey
    public static final String C_E_BG_COLOR_PRESS_HOLD_SELECTED = "BgColorPressHoldSelected";

    /**
     * Notifies that the background color is possibly changing
     */
    @HubKey
    public static final String C_E_BG_COLOR_POSSIBLY_CHANGING = "BackgroundColorPossiblyChanging";

    /**
     * Notifies that background color changing was canceled
     */
    @HubKey
    public static final String C_E_BG_COLOR_CHANGING_CANCELED = "BackgroundColorChangingCanceled";

    /**
     * Fired when the canvas restore is complete
     */
    @HubKey
    public static final String C_E_CANVAS_RESTORE_COMPLETE = "CanvasRestoreComplete";

    /**
     * Stops all media views
     */
    @HubKey
    public static final String C_E_STOP_ALL_MEDIA_VIEWS = "StopAllMedia";
    /**
     * Stops the media views other than the active one, unlike C_E_STOP_ALL_MEDIA_VIEWS above. The
     * two keys have different values and are handled as separate events.
     */
    @HubKey
    public static final String C_E_STOP_OTHER_MEDIA_VIEWS = "StopOtherMedia";

    /**
     * Fired when the media on the canvas changes
     */
    @HubKey
    public static final String C_E_MEDIA_CHANGED_ON_CANVAS = "MediaChangedOnCanvas";

    /**
     * Hub for the events declared here
     */
    public static EventHub HUB = new EventHub(new AnnotatedKeyValidator(CEventHub.class));
}
