/*
 * Row of up to three recently used font items, filled from saved settings by updateFontList; a tap
 * on any item reports its font to the FontSelectedListener, which must be set before items can be
 * tapped. While attached, the view is registered with the event hub, and every color event
 * recolors only the first item, whose name preview follows the current text and background colors.
 * updateColors reads those colors from the provider hub, falls back to saved settings, and
 * branches on the full pop flag set by "FullPopCreationDisplayed".
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import java.util.ArrayList;
import java.util.List;

import unnamed.FontManager2;

public class RecentlyUsedFontsView extends LinearLayout implements View.OnClickListener {

    private FontSelectedListener recentFontSelectedListener;
    private List<FontListItemView> fontItems = new ArrayList<FontListItemView>();
    private boolean isFullPop;

    public RecentlyUsedFontsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public RecentlyUsedFontsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentlyUsedFontsView(Context context) {
        this(context, null, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recently_used_fonts, this);

        // Index 0 is the most recent font, matching the order of the ids from getRecentFonts.
        fontItems.add((FontListItemView) findViewById(R.id.last_used_font));
        fontItems.add((FontListItemView) findViewById(R.id.second_to_last_used_font));
        fontItems.add((FontListItemView) findViewById(R.id.third_to_last_used_font));

        for (FontListItemView listItem : fontItems) {
            listItem.setOnClickListener(this);
        }

        // Only the most recent item carries the bullet.
        fontItems.get(0).showLastUsedBullet();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so hub handlers run only while the view is in a
        // window.
        CEventHub.HUB.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the hub no longer calls this view.
        CEventHub.HUB.unregister(this);
    }
    @Handles("MediaChangedOnCanvas")
    public void onMediaSetOnCanvas() {
        // Each of these hub handlers ignores its argument, apart from the full pop flag, and
        // recomputes both colors.
        updateColors();
    }

    @Handles("UpdateSendButton")
    public void onTextColorChangedBW(boolean isTextBlack) {
        updateColors();
    }

    @Handles("FullPopCreationDisplayed")
    public void onFullPopDisplayed(boolean isFullPop) {
        this.isFullPop = isFullPop;
        updateColors();
    }

    @Handles("FontColorShown")
    public void onFontControlShown(boolean isShown){
        updateColors();
    }

    private void updateColors() {
        if(isFullPop){
            // With neither a background image nor a video, the canvas is a plain color answer
            // whose background color comes from the provider, or else the last saved color;
            // otherwise the name background is transparent.
            boolean isColorAnswer = !CProviderHub.HUB.obtain(Boolean.class, "HasBgImage").booleanValue() &&
                    !CProviderHub.HUB.obtain(Boolean.class, "HasBgVideo").booleanValue();

            if(isColorAnswer){
                int defaultColor = MangoSettings.CanvasSettings.getLastSelectedBackgroundColor();
                updateCurrentBgColor(CProviderHub.HUB.obtain(Integer.class, "BackgroundColor", Integer.valueOf(defaultColor)));
            }
            else {
                updateCurrentBgColor(Color.TRANSPARENT);
            }

            // Full pop mode reads the full pop font color with getLastSelectedTextColor(false) as
            // fallback, and the other branch reads the lighter text color with true.
            int color = MangoSettings.CanvasSettings.getLastSelectedTextColor(false);
            updateCurrentFontColor(CProviderHub.HUB.obtain(Integer.class, "FullPopFontColor", Integer.valueOf(color)));
        }
        else {
            int defaultColor = MangoSettings.CanvasSettings.getLastSelectedBackgroundColor();
            updateCurrentBgColor(CProviderHub.HUB.obtain(Integer.class, "BackgroundColor", Integer.valueOf(defaultColor)));

            int color = MangoSettings.CanvasSettings.getLastSelectedTextColor(true);
            updateCurrentFontColor(CProviderHub.HUB.obtain(Integer.class, "LighterTextFontColor", Integer.valueOf(color)));
        }
    }

    public void setRecentFontSelectedListener(FontSelectedListener listener) {
        recentFontSelectedListener = listener;
    }

    public void updateFontList(boolean shouldUseFontColor) {
        // For example, two saved ids fill and show items 0 and 1 and hide item 2; five ids fill
        // all three and ignore the extra two; no ids hide every item.
        int[] recentFonts = MangoSettings.CanvasSettings.getRecentFonts(shouldUseFontColor);
        for (int i=0; i < recentFonts.length; i++) {
            if (fontItems.size() > i) {
                fontItems.get(i).setFont(FontManager2.FontType.getFontById(recentFonts[i]));
                fontItems.get(i).setVisibility(View.VISIBLE);
            }
        }

        for (int i=recentFonts.length; i < fontItems.size(); i++) {
            fontItems.get(i).setVisibility(View.GONE);
        }
    }

    @Handles("FontColorSelected")
    public void updateCurrentFontColor(Integer color) {
        // Only the first item follows color changes.
        fontItems.get(0).setNameTextColor(color.intValue());
    }

    @Handles("BgColorSelected")
    public void updateCurrentBgColor(Integer color) {
        fontItems.get(0).setNameBackgroundColor(color.intValue());
    }

    @Handles("BgColorPressHoldSelected")
    public void updateCurrentBgColorPressAndHold(Integer color)
    {
        fontItems.get(0).setNameBackgroundColor(color.intValue());
    }

    @Override
    public void onClick(View v) {
        // The instanceof check limits selection to font items.
        if(v instanceof FontListItemView) {
            FontManager2.FontType font = ((FontListItemView) v).getFont();
            recentFontSelectedListener.onFontSelected(font);
        }
    }

    public interface FontSelectedListener {
        void onFontSelected(FontManager2.FontType ft);
    }
}
