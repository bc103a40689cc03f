/*
 * Runs the single-line text editor on a canvas and keeps its font, text color and hint color in
 * step with the chosen background. The fragment registers with CProviderHub and CEventHub only
 * between onResume and onPause: its @Handles methods take font, color, text and state events, and
 * its @Provides methods expose the text, font, color and the EditText itself. Programmatic edits
 * raise the updatingText flag so onTextChanged does not treat them as typing. When the font/color
 * control opens on empty text, sample text fills the field until the user types or the control
 * closes.
 */
package com.galvidex.mango.fragments.creation;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import unnamed.AppLogger;
import unnamed.FontManager2;
import unnamed.MiscHelpers;
import unnamed.SerializableBundle;

public class LighterTextInputFragment extends Fragment
        implements TextWatcher, EditText.OnTouchListener {
    public interface ColorListener {
        void onColorChanged(int color);
    }

    private EditText textInput;
    /**
     * True while the code itself calls setText, so onTextChanged skips storing the text and
     * dispatching change events.
     */
    private boolean updatingText;
    private String fontCodeName;
    private Integer overrideTextColor;
    private Integer defaultTextColor;
    private Integer backgroundColor;
    private boolean backgroundDefaultColor = true;
    /**
     * True while the field shows the sample string instead of the user's text.
     */
    private boolean showingSampleText;
    /**
     * The user's real text. It is kept apart from the field contents, which may hold the sample
     * string instead.
     */
    private String text;
    private ColorListener colorListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lighter_text_input_fragment, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textInput = (EditText) view.findViewById(R.id.lighter_text_input);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textInput.setBackgroundDrawable(null);
        } else {
            textInput.setBackground(null);
        }

        textInput.addTextChangedListener(this);
        textInput.setOnTouchListener(this);
        // The background is applied first, and it needs textInput already assigned because
        // setBackgroundColor ends in updateFontColor. The font and any saved text color are
        // restored after it from the last canvas settings.
        setBackgroundColor(MangoSettings.CanvasSettings.getLastSelectedBackgroundColor(), MangoSettings.CanvasSettings.getBackgroundDefaultColor());
        setFontCodeName(FontManager2.FontType.getFontById(MangoSettings.CanvasSettings.getFirstRecentFont(true)).getCodeName());
        if (MangoSettings.CanvasSettings.hasLastSelectedTextColor(true)) {
            setOverrideColor(MangoSettings.CanvasSettings.getLastSelectedTextColor(true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CProviderHub.HUB.register(this);
        CEventHub.HUB.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CProviderHub.HUB.unregister(this);
        CEventHub.HUB.unregister(this);
    }

    @Handles("FontSelected")
    public void onUserSelectedFont(FontManager2.FontType fontType) {
        // In FullPopMode, font and text-color picks are ignored. Background picks below are always
        // applied.
        if (!CProviderHub.HUB.obtain(Boolean.class, "FullPopMode")) {
            setFontCodeName(fontType.getCodeName());
        }
    }

    @Handles("FontColorSelected")
    public void onUserSelectedTextColor(Integer color) {
        if (!CProviderHub.HUB.obtain(Boolean.class, "FullPopMode")) {
            setOverrideColor(color);
        }
    }

    @Handles("BgColorSelected")
    public void onUserSelectedBgColor(Integer bgColor) {
        setBackgroundColor(bgColor, false);
    }

    @Handles("BgColorPressHoldSelected")
    public void onUserSelectedBgColorPressAndHold(Integer bgColor) {
        setBackgroundColor(bgColor, false);
    }

    /**
     * Only non-null colors are persisted. A null clears the override so the color falls back to
     * one derived from the background, without touching the saved setting.
     */
    private void setOverrideColor(Integer color) {
        if (color != null) {
            MangoSettings.CanvasSettings.setLastSelectedTextColor(color, true);
        }
        overrideTextColor = color;
        updateFontColor();
    }

    public void setFontCodeName(String fontCodeName) {
        this.fontCodeName = fontCodeName;
        applyFont();
    }

    @Provides("LighterTextFontColor")
    public Integer getFontColor() {
        return textInput.getTextColors().getDefaultColor();
    }

    /**
     * An empty field always reports SOURCE_SANS_PRO whatever font was chosen, so the hint is drawn
     * in a fixed face.
     */
    @Provides("LighterTextFontType")
    public FontManager2.FontType getFontType() {
        if (TextUtils.isEmpty(textInput.getText())) {
            return FontManager2.FontType.SOURCE_SANS_PRO;
        }
        return FontManager2.FontType.getFontByCodeName(fontCodeName);
    }

    public void setBackgroundColor(final int color, final boolean isDefault) {
        backgroundDefaultColor = isDefault;
        backgroundColor = color;

        notifyColorListener(color);

        updateFontColor();
    }

    public void applyFont() {
        boolean isEmpty = TextUtils.isEmpty(textInput.getText());
        FontManager2.FontType fontType = getFontType();
        Typeface typeface = FontManager2.getInstance().getTypeface(fontType);
        textInput.setTypeface(typeface);
        // An empty field uses a fixed 16sp so the hint keeps one size. Once text exists, the
        // selected font's own size and line spacing apply.
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, isEmpty ? 16.0F :
                (float) fontType.getFontSize());
        textInput.setLineSpacing(fontType.getLineSpacing(), 1);
    }

    /**
     * Colors are chosen in priority order: an override text color, then one derived from the
     * background, then defaultTextColor, then white. With a non-default background that
     * isPixelDark judges dark, the text becomes black; a default background always yields white.
     */
    private void updateFontColor() {
        Integer color;
        Integer hintColor;
        boolean changeStatusBarIcons = false;

        final int defaultHintColor = getResources().getColor(R.color.half_transparent_black);

        if (overrideTextColor != null) {
            color = overrideTextColor;
        } else if (backgroundColor != null) {
            boolean dark = !backgroundDefaultColor &&
                    MiscHelpers.BitmapColorAnalyzer.isPixelDark(backgroundColor);
            color = dark ? Color.BLACK : Color.WHITE;
            changeStatusBarIcons = !backgroundDefaultColor;
        } else if (defaultTextColor != null) {
            color = defaultTextColor;
        } else {
            AppLogger.getInstance().warning("LighterTextInputFragment: updateFontColor(): overrideTextColor and backgroundColor and textColor null!?");
            color = Color.WHITE;
        }

        // The hint color depends only on the background, not on any override: half-transparent
        // black when isPixelDark holds, half-transparent white otherwise.
        if (backgroundColor != null) {
            hintColor =
                    MiscHelpers.BitmapColorAnalyzer.isPixelDark(backgroundColor) ?
                            getResources().getColor(R.color.half_transparent_black) :
                            getResources().getColor(R.color.half_transparent_white);
        } else {
            hintColor = defaultHintColor;
        }

        textInput.setTextColor(color);
        textInput.setHintTextColor(hintColor);

        // UpdateSendButton is dispatched only when the color came from a non-default background
        // with no override in place.
        if (changeStatusBarIcons) {
            CEventHub.HUB.dispatch(true, "UpdateSendButton");
        }
    }

    @Handles("ResetTextString")
    public void onResetText() {
        updateCanvasText("");
    }

    @Handles("FullTextStringChanged")
    public void updateCanvasText(String text) {
        this.text = text;
        updatingText = true;
        textInput.setText(text);
        // The caret is moved to the end of the field.
        textInput.setSelection(textInput.length());
        updatingText = false;
        showingSampleText = false;
    }

    @Provides("LighterTextString")
    public String getText() {
        if (text == null) {
            text = "";
        }
        return text.trim();
    }

    @Handles("FontColorShown")
    public void onFontControlShown(Boolean shown) {
        // The sample appears only when there is no real text. Closing the control always puts the
        // stored text back into the field.
        if (shown) {
            if (TextUtils.isEmpty(text)) {
                showingSampleText = true;
                updatingText = true;
                textInput.setText(R.string.sample_text);
                textInput.setSelection(textInput.length());
                updatingText = false;
            }
        } else {
            showingSampleText = false;
            updatingText = true;
            textInput.setText(text);
            textInput.setSelection(textInput.length());
            updatingText = false;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int charCount) {
        if (!updatingText) {
            if (showingSampleText) {
                // Keep only what was typed after the sample text; a deletion clears it
                String sampleText = getString(R.string.sample_text);
                int length = sampleText.length();
                updatingText = true;
                text = charSequence.length() < length ? "" :
                        charSequence.subSequence(length, charSequence.length()).toString();
                textInput.setText(text);
                updatingText = false;
            } else {
                text = textInput.getText().toString();
            }

            CEventHub.HUB.dispatch(text, "LightTextStringChanged");
            CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
        }

        // Fires when the changed characters cover all non-blank content. Typing the first letter
        // into an empty field gives 1 <= 1, and the second gives 2 > 1. A deletion that leaves
        // only whitespace gives 0 <= 0, so StateChanged marks the field turning empty or
        // non-empty. This check runs even for programmatic edits.
        if (charSequence.toString().trim().length() <= charCount) {
            CEventHub.HUB.dispatch("StateChanged");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The nested setText in onTextChanged runs its own afterTextChanged with updatingText
        // raised. So sample mode ends here, in the outer call for the user's edit.
        if (!updatingText && showingSampleText) {
            textInput.setSelection(textInput.length());
            showingSampleText = false;
        }

        // This runs after every change, programmatic ones included, so the font size and colors
        // follow the switch between empty and non-empty text.
        applyFont();
        updateFontColor();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
        // Returning false lets the EditText still handle the touch as usual, after the picker has
        // been asked to hide.
        return false;
    }

    @Provides("LighterText")
    public EditText getLighterTextInput() {
        return textInput;
    }

    @Provides("LighterTextScrollable")
    public Boolean isLighterTextInputScrollable() {
        // True once the text wraps past the configured maximum line count.
        return (getResources().getInteger(R.integer.max_lighter_text_lines) < textInput.getLineCount());
    }

    @Handles("SaveState")
    public void saveInstanceState(SerializableBundle state) {
        state.put("lighter.text", true);
        state.put("lighter.text.string", text);
        state.put("lighter.text.override.color", overrideTextColor);
        state.put("lighter.text.background.color", backgroundColor);
        state.put("lighter.text.background.color.default", backgroundDefaultColor);
        state.put("lighter.text.font.code.name", fontCodeName);
    }

    @Handles("RestoreState")
    public void restoreInstanceState(SerializableBundle state) {
        if (state.containsKey("lighter.text")) {
            setOverrideColor((Integer) state.get("lighter.text.override.color"));
            int bg = (Integer) state.get("lighter.text.background.color");
            boolean isDefault = (Boolean) state.get("lighter.text.background.color.default");
            setBackgroundColor(bg, isDefault);
            setFontCodeName((String) state.get("lighter.text.font.code.name"));
            updateCanvasText((String) state.get("lighter.text.string"));
        }
    }

    public void focusInput() {
        if (textInput != null) {
            textInput.requestFocus();
        }
    }

    /**
     * Called on every background change, including the one in onViewCreated. A listener set after
     * that misses the initial color.
     */
    private void notifyColorListener(int color) {
        if (colorListener != null) {
            colorListener.onColorChanged(color);
        }
    }

    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }
}
