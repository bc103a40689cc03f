/*
 * Scrollable vertical list holding one category row per BingCategory value. All rows are created
 * at construction, each as tall as the thumbnail size, and they stay in the container.
 * setCategories fills them in order from a result list, and setOnCategoryClickedListener gives
 * each row the same listener. Rows beyond the supplied results keep whatever they showed before.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pop.messenger.R;

import java.util.List;

import unnamed.BingCategories;
import unnamed.CategoryResults;
import unnamed.MiscHelpers;

public class EnhancedImageCategoryList extends ScrollView {
  private LinearLayout categoriesContainer;

  public EnhancedImageCategoryList(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public EnhancedImageCategoryList(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EnhancedImageCategoryList(Context context) {
    this(context, null, 0);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.enhanced_search_container, this);
    categoriesContainer = (LinearLayout) findViewById(R.id.categories_container);

    // The row count is fixed by the number of enum values, and both other methods rely on the
    // container's children at indices 0 to count-1 being these rows.
    int count = BingCategories.BingCategory.values().length;
    for (int i = 0; i < count; i++) {
      EnhancedImageCategoryView categoryView = new EnhancedImageCategoryView(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MiscHelpers.ThumbnailSizeHelper.getThumbnailSize());
      categoriesContainer.addView(categoryView, params);
    }
  }

  /**
   * A row's onClick calls its listener directly, so this must run before any row receives an item
   * tap.
   */
  public void setOnCategoryClickedListener(EnhancedImageCategoryView.OnCategoryClickedListener clickListener) {
    int count = BingCategories.BingCategory.values().length;
    EnhancedImageCategoryView child;
    for (int i = 0; i < count; i++) {
      child = (EnhancedImageCategoryView) categoriesContainer.getChildAt(i);
      child.setOnCategoryClickedListener(clickListener);
    }
  }

  public void setCategories(List<CategoryResults> categories) {
    // A null or empty list leaves every row unchanged.
    if (categories != null && categories.size() > 0) {
      // Clamped to both counts. For example, with 5 categories and 8 results only the 5 rows are
      // filled, and with 3 results rows 0 to 2 are filled and the rest keep their old content.
      int size = Math.min(BingCategories.BingCategory.values().length, categories.size());
      for (int i = 0; i < size; i++) {
        EnhancedImageCategoryView imageCategoryView = (EnhancedImageCategoryView) categoriesContainer.getChildAt(i);
        imageCategoryView.setCategory(categories.get(i));
      }
    }
  }

}
