/*
 * Light and dark icon view for the font control that hides itself while the camera module is
 * active. It is registered with the event hub only while attached to a window, so it receives
 * module-change events only between attach and detach, and each registration is paired with an
 * unregistration.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;

import com.galvidex.mango.hubs.CEventHub;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import unnamed.ContentBarType;

public class FontControlIconView extends BlackAndWhiteImageView {
  public FontControlIconView(Context context) {
    super(context);
  }

  public FontControlIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FontControlIconView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected int getLightIconRes() {
    return R.drawable.create_message_font_icon_light;
  }

  @Override
  protected int getDarkIconRes() {
    return R.drawable.create_message_font_icon_dark;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    CEventHub.HUB.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    CEventHub.HUB.unregister(this);
  }

  /**
   * Bound to the hub's "ModuleChanged" event. The camera module hides the icon with GONE, so it
   * takes no layout space, and every other module shows it.
   */
  @Handles("ModuleChanged")
  public void onModuleChanged(ContentBarType newModule) {
    setVisibility(newModule == ContentBarType.CAMERA ? GONE : VISIBLE);
  }
}
