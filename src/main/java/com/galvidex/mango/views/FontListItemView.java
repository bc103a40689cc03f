/*
 * List row that displays a font's name drawn in that font. setFont stores the font and applies its
 * picker size, typeface, name and left padding. showLastUsedBullet and the colour setters adjust
 * the row afterwards, and getFont returns the stored font.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import unnamed.FontManager2;

public class FontListItemView extends RelativeLayout {
  private TextView fontNameView;
  private FontManager2.FontType fontItem;

  public FontListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public FontListItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FontListItemView(Context context) {
    this(context, null, 0);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.font_list_item, this);
    fontNameView = (TextView) findViewById(R.id.font_display_name);
  }

  /**
   * fontItem must not be null, since its getters are called straight away.
   */
  public void setFont(FontManager2.FontType fontItem) {
    this.fontItem = fontItem;
    // The size is in scaled pixels, so it follows the user's font-size setting.
    fontNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontItem.getFontPickerFontSize());
    fontNameView.setTypeface(FontManager2.getInstance().getTypeface(fontItem));
    fontNameView.setText(" " + fontItem.getDisplayName());
    // The font's padding is given in dp and converted to pixels, so 8dp on a 2x-density screen
    // becomes 16px. Top, right and bottom padding are set to 0.
    fontNameView.setPadding(UIHelper.ScreenUtil.dpToPx(fontItem.getFontPickerLeftPadding()), 0, 0, 0);
  }

  /**
   * Nothing in this class hides the bullet again, so once shown it stays visible for any font
   * later set on this row.
   */
  public void showLastUsedBullet() {
    findViewById(R.id.last_used_font_bullet).setVisibility(VISIBLE);
  }

  public void setNameTextColor(int textColor) {
    fontNameView.setTextColor(textColor);
  }

  public void setNameBackgroundColor(int backgroundColor) {
    fontNameView.setBackgroundColor(backgroundColor);
  }

  public FontManager2.FontType getFont() {
    return fontItem;
  }
}
