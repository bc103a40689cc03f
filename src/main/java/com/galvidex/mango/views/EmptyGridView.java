/*
 * Inflates a shared layout with one text view and fills it with text that each subclass supplies
 * through getEmptyText. The text is set only once, during construction, so subclasses that change
 * it later must set emptyView's text themselves.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pop.messenger.R;

public abstract class EmptyGridView extends RelativeLayout {
  /**
   * Assigned in initView before any subclass constructor body runs, so subclass constructors and
   * setters can use it.
   */
  protected TextView emptyView;

  public EmptyGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public EmptyGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyGridView(Context context) {
    this(context, null, 0);
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.empty_grid_view, this);
    emptyView = (TextView) findViewById(R.id.empty_view);
    // getEmptyText runs here from the superclass constructor, before subclass fields are
    // initialized, so overrides must cope with their own fields still being null.
    emptyView.setText(getEmptyText());
  }

  public abstract String getEmptyText();

}
