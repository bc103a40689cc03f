/*
 * Lets the user pick a font from a list topped by a recently-used header, and pick text and
 * background colors by touching a color picker image, with each choice sent out as a CEventHub
 * event. Marker positions are kept as fractions of the picker's size: one for the background, and
 * separate text fractions for light and full mode. colorToPercs turns a color into such a
 * fraction, and storePickerPercs and placePickerMarker convert between fractions and pixel
 * margins. The picker bitmap, size and margins exist only after onGlobalLayout, so colors cannot
 * be sampled before that, and marker placement is skipped while the size is null. The @Handles
 * methods are registered with the hubs from onResume to onPause, and lightMode selects which text
 * fraction and recent fonts are active.
 */
package com.galvidex.mango.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.RecentlyUsedFontsView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsManager;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.FloatPair;
import unnamed.FontListAdapter;
import unnamed.FontManager2;
import unnamed.SerializableBundle;

/**
 * Fragment with the font list and the text and background color pickers.
 */
public class FontAndBgControlFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,
    AdapterView.OnItemClickListener, RecentlyUsedFontsView.FontSelectedListener
{
    /**
     * Default text marker positions as (x, y) fractions of the picker, near its bottom-left and
     * bottom-right corners; restoreInstanceState falls back to them when no text fractions were
     * saved.
     */
    public static final FloatPair bottomLeftPercs = new FloatPair(0.05f, 0.95f);
    public static final FloatPair bottomRightPercs = new FloatPair(0.95f, 0.95f);

    /**
     * LOCAL INSTANCE FIELDS
     */
    private View bgColorView;
    private View textColorView;
    private RecentlyUsedFontsView recentFontsView;
    /**
     * Snapshot of the picker's drawing cache, rebuilt in onGlobalLayout; pickColorAt reads pixels
     * from it, so it must exist before the first touch is sampled.
     */
    private Bitmap pickerBitmap;
    /**
     * Marker being dragged, either bgColorView or textColorView, chosen on ACTION_DOWN; which one
     * it is decides whether a sampled color is sent as a font color or a background color.
     */
    private View activePickerView;
    private View pickerView;
    /**
     * Null until the first onGlobalLayout, and moveMarkerTo and placePickerMarker skip the
     * fraction math while it is null; the two margins are set at the same moment.
     */
    private Integer pickerWidth;
    private Integer pickerHeight;
    private Integer pickerLeftMargin;
    private Integer pickerTopMargin;
    private ListView fontList;
    private FontListAdapter fontAdapter;
    /**
     * Compared with a tapped font in selectFont to tell a new choice from a repeat tap.
     */
    private FontManager2.FontType currentFont;
    /**
     * Recomputed by updateBgColorVisibility; while false the background marker is hidden and not
     * repositioned, and touches on the picker drive the text marker.
     */
    private boolean canSetBgColor = true;
    /**
     * True in light mode, false in full pop mode; it selects which text fraction, recent font list
     * and last-font field are used.
     */
    private boolean lightMode = true;

    /**
     * Marker positions as fractions of picker width and height; null means not yet known, which
     * hides the marker in placePickerMarker until initDefaultColors fills it.
     */
    private FloatPair bgPercs;
    private FloatPair lightTextPercs;
    private FloatPair fullTextPercs;

    /**
     * Last font per mode, seeded from the font manager's recent list at construction, saved with
     * state and re-added as recent on restore.
     */
    private FontManager2.FontType lightLastFont = FontManager2.getInstance().getRecentFont(true);
    private FontManager2.FontType fullLastFont = FontManager2.getInstance().getRecentFont(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.font_control_fragment, container, false);

        fontList = (ListView) layout.findViewById(android.R.id.list);
        fontList.setOnItemClickListener(this);
        recentFontsView = new RecentlyUsedFontsView(getActivity());
        recentFontsView.setRecentFontSelectedListener(this);
        // The recent fonts view is a list header, so it takes list position 0 and shifts every
        // adapter entry by one (see onItemClick).
        fontList.addHeaderView(recentFontsView);

        List<FontManager2.FontType> fontTypes = new ArrayList<FontManager2.FontType>(FontManager2.getInstance().getPickerFonts());
        fontAdapter = new FontListAdapter(getActivity(), fontTypes);
        fontList.setAdapter(fontAdapter);

        bgColorView = layout.findViewById(R.id.color_picker_background);
        textColorView = layout.findViewById(R.id.color_picker_text);
        pickerView = layout.findViewById(R.id.color_picker);

        // religiously wiring all these touch listeners, though they'll all just hook into the same handler
        bgColorView.setOnTouchListener(this);
        textColorView.setOnTouchListener(this);
        pickerView.setOnTouchListener(this);

        // Enabling the drawing cache lets onGlobalLayout take a bitmap of the picker to sample
        // colors from.
        pickerView.setDrawingCacheEnabled(true);
        // The listener stays attached, so every layout pass calls onGlobalLayout, which acts only
        // when the picker size changes.
        pickerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Before the first layout pass pickerWidth is null, so this refreshes the font state, but
        // no marker is moved yet.
        applyLightMode(lightMode);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering lets the @Handles methods receive hub events and provider calls; onPause
        // undoes it.
        CProviderHub.HUB.register(this);
        CEventHub.HUB.register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CProviderHub.HUB.unregister(this);
        CEventHub.HUB.unregister(this);
    }

    /**
     * Writes a marker key plus the marker fractions, the background flag and the last fonts into
     * the shared bundle; restoreInstanceState looks for the marker key first.
     */
    @Handles("SaveState")
    public void saveInstanceState(SerializableBundle data)
    {
        data.put("font.control", true);

        data.put("font.control.bg.percs", bgPercs);
        data.put("font.control.light.text.percs", lightTextPercs);
        data.put("font.control.full.text.percs", fullTextPercs);

        data.put("font.control.full.text.percs", fullTextPercs);

        data.put("font.control.can.set.bg.color", canSetBgColor);
        data.put("font.control.light.last.selected.font", lightLastFont);
        data.put("font.control.full.last.selected.font", fullLastFont);
    }

    @Handles("RestoreState")
    public boolean restoreInstanceState(SerializableBundle savedState)
    {
        // A bundle without the "font.control" key leaves every field unchanged.
        if (savedState.containsKey("font.control"))
        {
            // There is no default here: a missing value leaves bgPercs null, which
            // initDefaultColors later replaces with the current background color.
            bgPercs = (FloatPair) savedState.get("font.control.bg.percs");
            lightTextPercs = savedState.get("font.control.light.text.percs", bottomLeftPercs);
            fullTextPercs = savedState.get("font.control.full.text.percs", bottomRightPercs);

            canSetBgColor = savedState.get("font.control.can.set.bg.color", canSetBgColor);
            lightLastFont = savedState.get("font.control.light.last.selected.font", lightLastFont);
            fullLastFont = savedState.get("font.control.full.last.selected.font", fullLastFont);
            // Re-adds the restored last fonts to each mode's recent list before the header and
            // markers are refreshed.
            FontManager2.getInstance().addRecentFont(lightLastFont, true);
            FontManager2.getInstance().addRecentFont(fullLastFont, false);

            applyLightMode(lightMode);
        }

        // Returns true whether or not saved state was found.
        return true;
    }

    private void updateBgColorVisibility()
    {
        // Light mode always allows a background color; full mode allows it only when the provider
        // reports neither a background image nor a video, both defaulting to false.
        canSetBgColor = lightMode ||
            (!CProviderHub.HUB.obtain(Boolean.class, "HasBgImage", false)
                && !CProviderHub.HUB.obtain(Boolean.class, "HasBgVideo", false));

        // GONE rather than INVISIBLE, so the hidden marker takes no space.
        bgColorView.setVisibility(canSetBgColor ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills only the fractions that are still null, so positions restored or dragged earlier are
     * kept; each default comes from the provider's current color, falling back to the last color
     * saved in settings.
     */
    private void initDefaultColors()
    {
        if (bgPercs == null)
        {
            int defaultBgColor = CProviderHub.HUB.obtain(Integer.class, "BackgroundColor",
                MangoSettings.CanvasSettings.getLastSelectedBackgroundColor());
            bgPercs = colorToPercs(defaultBgColor);
        }
        if (lightTextPercs == null)
        {
            int defaultTextColor = CProviderHub.HUB.obtain(Integer.class, "LighterTextFontColor",
                MangoSettings.CanvasSettings.getLastSelectedTextColor(true));
            lightTextPercs = colorToPercs(defaultTextColor);
        }
        if (fullTextPercs == null)
        {
            int defaultTextColor = CProviderHub.HUB.obtain(Integer.class, "FullPopFontColor",
                MangoSettings.CanvasSettings.getLastSelectedTextColor(false));
            fullTextPercs = colorToPercs(defaultTextColor);
        }
    }

    /**
     * True resets the light-mode text fraction and false the full-mode one, each from the current
     * provider color, then all markers are placed again.
     */
    @Handles("UpdateSendButton")
    public void onTextColorChangedDueToBW(boolean isWhitePalette)
    {
        if (isWhitePalette)
        {
            int defaultTextColor = CProviderHub.HUB.obtain(Integer.class, "LighterTextFontColor",
                MangoSettings.CanvasSettings.getLastSelectedTextColor(true));
            lightTextPercs = colorToPercs(defaultTextColor);
        }
        else
        {
            int defaultTextColor = CProviderHub.HUB.obtain(Integer.class, "FullPopFontColor",
                MangoSettings.CanvasSettings.getLastSelectedTextColor(false));
            fullTextPercs = colorToPercs(defaultTextColor);
        }
        applyLightMode(lightMode);
    }

    @Handles("CanvasRestoreComplete")
    public void onCanvasRestoreComplete()
    {
        // Defaults come first so that applyLightMode has fractions to place.
        initDefaultColors();
        applyLightMode(lightMode);
    }

    @Handles("FullPopCreationDisplayed")
    public void onFullPopDisplayed(boolean isFullPopMode)
    {
        // Full pop mode is the opposite of light mode; visibility is updated before placing so
        // that a hidden background marker is not repositioned.
        lightMode = !isFullPopMode;
        updateBgColorVisibility();
        applyLightMode(lightMode);
    }

    @Handles("MediaChangedOnCanvas")
    public void onMediaChangedOnCanvas()
    {
        // Only visibility changes here; marker positions stay.
        updateBgColorVisibility();
    }

    @Handles("BgColorPressHoldSelected")
    public void onUserSelectedBgColorPressAndHold(int color)
    {
        // Moves the background marker to where this color sits on the picker, without sampling or
        // dispatching a color.
        bgPercs = colorToPercs(color);
        placePickerMarker(bgColorView);
    }

    /**
     * Sets the mode, makes the mode's first recent font from settings the current font, reloads
     * the recent header, and places the markers from that mode's fractions; it runs from
     * onCreateView, state restore and several hub handlers.
     */
    public void applyLightMode(boolean isLightMode)
    {
        lightMode = isLightMode;
        FontManager2.FontType recentLightFont = FontManager2.FontType.getFontById(MangoSettings.CanvasSettings.getFirstRecentFont(lightMode));
        currentFont = recentLightFont;
        recentFontsView.updateFontList(lightMode);

        if (canSetBgColor)
        {
            placePickerMarker(bgColorView);
        }
        placePickerMarker(textColorView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The header counts as position 0, so list position 1 is adapter entry 0.
        FontManager2.FontType fontType = fontAdapter.getEntry(position - 1);
        selectFont(fontType);
    }

    @Override
    public void onFontSelected(FontManager2.FontType fontType)
    {
        selectFont(fontType);
    }

    /**
     * Maps a color to the picker fraction where it would sit, ignoring alpha. Grays go to the
     * bottom row with x set by darkness: 0x808080 gives avg 128, x = 1 - 128/255 ≈ 0.50 and y
     * 0.95. Pure red 0xFF0000 has deviation 170+85+85 = 340, so it uses HSV: h 0 and s 1 give x =
     * (1 - 0.25)/0.75 = 1 and y = 1 * 0.9 = 0.9.
     */
    private FloatPair colorToPercs(int color)
    {
        float xPerc, yPerc;

        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;

        float avg = (float) (r + g + b) / 3;
        float totalDev = Math.abs(avg - r) + Math.abs(avg - g) + Math.abs(avg - b);

        // check for a gray color which has minimal deviation from the average
        boolean isGrayish = totalDev < 3;
        if (isGrayish)
        {
            xPerc = 1 - (avg / 255);
            yPerc = 0.95f;
        }
        else
        {

            // and here the "colorful" color
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float h = hsv[0];
            float s = hsv[1];

            // Saturation at or below 0.25 maps to 0 and full saturation to 1; for example s 0.625
            // gives 0.5.
            xPerc = Math.max(0, Math.min(1, (s - 0.25f) / 0.75f));

            // take hue as a function of percentage Y
            yPerc = Math.max(0, Math.min(1, (h - 330) / -330)) * 0.90f;
        }

        return new FloatPair(xPerc, yPerc);
    }

    /**
     * A repeat tap on the current font does not reselect it and dispatches ShowFontColorPicker
     * with false instead; a new font is recorded and logged.
     */
    private void selectFont(FontManager2.FontType fontType)
    {
        if (currentFont != fontType)
        {
            setCurrentFont(fontType);
            AnalyticsManager.getInstance().logEventWithData("Changed Font",
                    "Changed Font", fontType.getDisplayName());
        }
        else
        {
            CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
        }
    }

    /**
     * Stores the font as the last font for the current mode, makes it current, adds it to that
     * mode's recent list, refreshes the header and broadcasts FontSelected; when the provider
     * reports full pop mode it also dispatches ShowFontColorPicker with false.
     */
    private void setCurrentFont(FontManager2.FontType fontType)
    {
        if (lightMode)
        {
            lightLastFont = fontType;
        }
        else
        {
            fullLastFont = fontType;
        }

        Assertions.check(DebugFlags.enabled && currentFont != fontType, "cannot select same font");
        currentFont = fontType;

        // update recently used fonts
        FontManager2.getInstance().addRecentFont(fontType, lightMode);
        recentFontsView.updateFontList(lightMode);

        // notify others
        CEventHub.HUB.dispatch(fontType, "FontSelected");

        if (CProviderHub.HUB.obtain(Boolean.class, "FullPopMode"))
        {
            CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
        }
    }

    /**
     * All three views share this handler. ACTION_DOWN chooses which marker to drive; MOVE, UP and
     * CANCEL sample the color under the finger and move that marker. Returning true keeps the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId())
                {
                    // A touch on the picker itself is already in picker coordinates; it drives the
                    // background marker when that is allowed and the text marker otherwise.
                    case R.id.color_picker:
                        activePickerView = canSetBgColor ? bgColorView : textColorView;
                        if (pickColorAt(motionEvent.getX(), motionEvent.getY()))
                        {
                            // Marker margins are in the parent's coordinates, so the picker's own
                            // position is added back.
                            moveMarkerTo(activePickerView, view.getX() + motionEvent.getX(), view.getY() + motionEvent.getY());
                            return true;
                        }
                        // falls through to the background marker

                    case R.id.color_picker_background:
                        // When the background can be set, its marker becomes active; otherwise the
                        // break leads to the text marker below.
                        if (canSetBgColor)
                        {
                            activePickerView = bgColorView;
                            return true;
                        }
                        break;

                    // Touching the text marker selects it without sampling a color.
                    case R.id.color_picker_text:
                        break;

                    default:
                        return false;
                }
                // Reached by each break above: the text marker becomes the one being dragged.
                activePickerView = textColorView;
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Event coordinates are relative to the touched view, either the picker or a
                // marker; adding that view's position and subtracting the picker's gives
                // picker-local coordinates. A release outside the picker drops the drag target.
                if (activePickerView != null &&
                    pickColorAt(view.getX() + motionEvent.getX() - pickerView.getX(), view.getY() + motionEvent.getY() - pickerView.getY()))
                {
                    moveMarkerTo(activePickerView, view.getX() + motionEvent.getX(), view.getY() + motionEvent.getY());
                    return true;
                }
                else
                {
                    activePickerView = null;
                }
                break;

            // A move outside the picker is not consumed and leaves the marker where it was.
            case MotionEvent.ACTION_MOVE:
                if (activePickerView != null &&
                    pickColorAt(view.getX() + motionEvent.getX() - pickerView.getX(), view.getY() + motionEvent.getY() - pickerView.getY()))
                {
                    moveMarkerTo(activePickerView, view.getX() + motionEvent.getX(), view.getY() + motionEvent.getY());
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Samples the picker bitmap at a picker-local point, with half-open bounds [0, width) and [0,
     * height). It needs the bitmap from onGlobalLayout and a non-null activePickerView, and
     * outside the bounds it returns false without dispatching.
     */
    private boolean pickColorAt(float x, float y)
    {
        if (x >= 0 && x < pickerBitmap.getWidth() &&
            y >= 0 && y < pickerBitmap.getHeight())
        {
            // Coordinates are truncated to whole pixels.
            int color = pickerBitmap.getPixel((int) x, (int) y);

            if (activePickerView.equals(textColorView))
            {
                CEventHub.HUB.dispatch(color, "FontColorSelected");
            }
            else
            {
                CEventHub.HUB.dispatch(color, "BgColorSelected");
            }
            return true;
        }
        return false;
    }

    /**
     * Records the fraction, then centers the marker on the cursor. With picker margin 20, width
     * 400 and cursorX 220, the fraction is (220-20)/400 = 0.5, and a 30 px wide marker gets left
     * margin 220 - 15 = 205. Before the first layout the fraction is skipped, but the marker still
     * moves.
     */
    private void moveMarkerTo(View markerView, float cursorX, float cursorY)
    {
        if (pickerWidth != null && pickerHeight != null)
        {
            storePickerPercs(markerView, (cursorX - pickerLeftMargin) / pickerWidth, (cursorY - pickerTopMargin) / pickerHeight);
        }
        setMarkerMargins(markerView, (int) (cursorX - markerView.getMeasuredWidth() / 2),
            (int) (cursorY - markerView.getMeasuredHeight() / 2));
    }

    /**
     * A text fraction goes to the field for the current mode; views other than the two markers
     * store nothing.
     */
    private void storePickerPercs(View markerView, float percX, float percY)
    {
        FloatPair percs = new FloatPair(percX, percY);
        if (markerView == textColorView)
        {
            if (lightMode)
            {
                lightTextPercs = percs;
            }
            else
            {
                fullTextPercs = percs;
            }
        }
        if (markerView == bgColorView)
        {
            bgPercs = percs;
        }
    }

    /**
     * Mirror of storePickerPercs; returns null for any other view.
     */
    private FloatPair getPickerPercs(View markerView)
    {
        if (markerView == textColorView)
        {
            if (lightMode)
            {
                return lightTextPercs;
            }
            else
            {
                return fullTextPercs;
            }
        }
        if (markerView == bgColorView)
        {
            return bgPercs;
        }

        return null;
    }

    @Override
    public void onGlobalLayout()
    {
        // Boxed so they can be compared with the fields while those are null; equals against null
        // is false, so the first pass always runs.
        Integer newPickerWidth = pickerView.getMeasuredWidth();
        Integer newPickerHeight = pickerView.getMeasuredHeight();

        // refresh picker metrics whenever the picker size changes
        if (!newPickerWidth.equals(pickerWidth) || !newPickerHeight.equals(pickerHeight))
        {
            pickerWidth = newPickerWidth;
            pickerHeight = newPickerHeight;
            pickerLeftMargin = ((ViewGroup.MarginLayoutParams) pickerView.getLayoutParams()).leftMargin;
            pickerTopMargin = ((ViewGroup.MarginLayoutParams) pickerView.getLayoutParams()).topMargin;
            // Destroying first forces a new bitmap at the new size instead of reusing a cached
            // one.
            pickerView.destroyDrawingCache();
            pickerView.buildDrawingCache();
            pickerBitmap = pickerView.getDrawingCache();

            if (canSetBgColor)
            {
                placePickerMarker(bgColorView);
            }
            placePickerMarker(textColorView);
        }
    }

    /**
     * Inverse of moveMarkerTo: margin = picker margin + size × fraction − half the marker size, so
     * margin 20, width 400, fraction 0.5 and a 30 px marker give 205. An unknown fraction hides
     * the marker as INVISIBLE, and an unknown picker size leaves it as it is.
     */
    private void placePickerMarker(View markerView)
    {
        FloatPair percs = getPickerPercs(markerView);

        if (percs == null)
        {
            markerView.setVisibility(View.INVISIBLE);
        }
        else if (percs.first != null && percs.second != null &&
            pickerWidth != null && pickerHeight != null)
        {
            setMarkerMargins(markerView,
                (int) (pickerLeftMargin + pickerWidth * percs.first - markerView.getMeasuredWidth() / 2),
                (int) (pickerTopMargin + pickerHeight * percs.second - markerView.getMeasuredHeight() / 2));
        }
    }

    /**
     * Makes the marker visible and writes its margins within the parent; requestLayout applies
     * them. The marker's layout params must be MarginLayoutParams.
     */
    private void setMarkerMargins(View markerView, int x, int y)
    {
        markerView.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) markerView.getLayoutParams()).leftMargin = x;
        ((ViewGroup.MarginLayoutParams) markerView.getLayoutParams()).topMargin = y;
        markerView.requestLayout();
    }
}
