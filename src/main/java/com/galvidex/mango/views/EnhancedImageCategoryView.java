/*
 * One category row: a title, a click area for the whole category and a horizontal strip of
 * thumbnail cells. initView creates as many cells as the items container's weight sum and tags
 * each cell with its index. setCategory fills in the title and loads the first results into those
 * cells. A tap on a cell maps its tag back to the result at that index and reports it, with the
 * category, to the registered listener. The static getters expose a row's listener and category to
 * code that holds only the row.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

import unnamed.BingCategories;
import unnamed.CategoryResults;
import unnamed.CategoryViewClickListener;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.ImageSearchResult;
import unnamed.MiscHelpers;

public class EnhancedImageCategoryView extends LinearLayout implements View.OnClickListener {
  private PTextView categoryName;
  private View clickInterceptor;
  private LinearLayout itemsContainer;
  private CategoryResults category;
  private OnCategoryClickedListener clickListener;

  public static OnCategoryClickedListener getCategoryClickListener(EnhancedImageCategoryView enhancedImageCategoryView) {
    return enhancedImageCategoryView.clickListener;
  }

  public static CategoryResults getCategory(EnhancedImageCategoryView enhancedImageCategoryView) {
    return enhancedImageCategoryView.category;
  }

  public EnhancedImageCategoryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public EnhancedImageCategoryView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EnhancedImageCategoryView(Context context) {
    this(context, null, 0);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.enhanced_search_row, this);
    categoryName = (PTextView) findViewById(R.id.category_name);

    clickInterceptor = findViewById(R.id.category_click_interceptor);
    // The interceptor's listener is given this row rather than its data, so it sees whichever
    // category was set most recently.
    clickInterceptor.setOnClickListener(new CategoryViewClickListener(this));

    itemsContainer = (LinearLayout) findViewById(R.id.items_container);
    // The layout's weight sum decides the number of cells, truncated to an int. With weight 1
    // each, a sum of 4 gives 4 equal-width cells, and a sum of 3.5 gives 3.
    int nrItemsInRow = (int) itemsContainer.getWeightSum();
    EnhancedBingGridViewItem gridViewItem;
    LinearLayout.LayoutParams params;
    for (int i = 0; i < nrItemsInRow; i++) {
      gridViewItem = new EnhancedBingGridViewItem(context);
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1;

      // The index tag is read back in onClick to find the matching result.
      gridViewItem.setTag(i);
      gridViewItem.setOnClickListener(this);
      itemsContainer.addView(gridViewItem, params);
    }
  }

  public void setCategory(CategoryResults category) {
    boolean preconditions = DebugFlags.enabled && (category != null);
    Checks.require(preconditions, "invalid category");

    this.category = category;
    categoryName.setText(category.getCategory().getLocalizedCategoryName());
    // The click area is made two thumbnails wide, for example 240px for a 120px thumbnail.
    clickInterceptor.getLayoutParams().width = MiscHelpers.ThumbnailSizeHelper.getThumbnailSize() * 2;

    // Only as many cells as there are results get an image. With 4 cells and 2 results, cells 2
    // and 3 keep their previous image.
    int size = Math.min(itemsContainer.getChildCount(), category.getResults().size());
    String url, path, key;
    ImageSearchResult imageSearchResult;
    for (int i = 0; i < size; i++) {
      imageSearchResult = category.getResults().get(i);
      url = imageSearchResult.getThumbMediaUrl();
      // Each thumbnail URL is turned into a local file path and combined with the URL into one
      // key, and passing true routes the load through the fallback loader.
      path = MiscHelpers.ImageKeyHelper.getThumbnailFilePath(url, false);
      key = MiscHelpers.ImageKeyHelper.buildFilePathKey(path, url);
      ((EnhancedBingGridViewItem) itemsContainer.getChildAt(i)).setImage(key, true);
    }
  }

  public void setOnCategoryClickedListener(OnCategoryClickedListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(View v) {
    // The tag check skips cells without a result, for example tag 3 when the category has only 2
    // results.
    if (v instanceof ImageSearchGridViewItem && (Integer) v.getTag() < category.getResults().size()) {
      clickListener.onItemClicked(category.getCategory(), category.getResults().get((Integer) v.getTag()));
    }
  }

  /**
   * onItemClicked is called by this class with the row's category and the tapped result; this
   * class never calls onCategoryClicked.
   */
  public interface OnCategoryClickedListener {
    public void onCategoryClicked(BingCategories.BingCategory category);

    public void onItemClicked(BingCategories.BingCategory category, ImageSearchResult item);
  }

}
