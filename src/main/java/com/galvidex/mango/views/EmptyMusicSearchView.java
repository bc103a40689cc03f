/*
 * Shows the empty-result message for music search by formatting a term into a resource string, and
 * setSearchTerm refreshes the text after construction.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

public class EmptyMusicSearchView extends EmptyGridView {
  private String searchTerm;

  public EmptyMusicSearchView(Context context) {
    super(context);
  }

  public void setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;

    emptyView.setText(getEmptyText());
  }

  @Override
  public String getEmptyText() {
    // TextUtils.isEmpty treats both null (as during superclass construction) and "" as missing, so
    // either one falls back to the stored iTunes search term.
    String term = TextUtils.isEmpty(searchTerm) ? MangoSettings.ToolsSettings.getItunesSearchTerm() : searchTerm;
    return String.format(getResources().getString(R.string.music_search_empty_view_text), term);
  }
}
