package unnamed;

import android.view.View;

import com.galvidex.mango.views.EnhancedImageCategoryView;

public class CategoryViewClickListener implements View.OnClickListener {

    final EnhancedImageCategoryView view;

    public CategoryViewClickListener(EnhancedImageCategoryView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Forwards the category. Both the click listener and the category must already be set.
        EnhancedImageCategoryView.getCategoryClickListener(view).onCategoryClicked(EnhancedImageCategoryView.getCategory(view).getCategory());
    }
}
