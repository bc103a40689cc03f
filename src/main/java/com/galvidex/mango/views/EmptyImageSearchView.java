/*
 * Shows the empty-result message for image search by formatting the current search term into a
 * resource string. The view is its own click listener, and setSearchTerm replaces the term and
 * rewrites the text.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.view.View;

import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

public class EmptyImageSearchView extends EmptyGridView implements View.OnClickListener {
  private String searchTerm;

  public EmptyImageSearchView(Context context) {
    super(context);

    setOnClickListener(this);
  }

  public void setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;

    emptyView.setText(getEmptyText());
  }

  @Override
  public String getEmptyText() {
    // searchTerm is still null when the superclass constructor calls this, so the first text uses
    // the term stored in the tools settings. An empty string is used as it is.
    String term = searchTerm == null ? MangoSettings.ToolsSettings.getSearchTerm() : searchTerm;
    return String.format(getResources().getString(R.string.image_search_empty_view_text), term);
  }

  @Override
  public void onClick(View v) {
  }
}
