/*
 * Shows who has seen something as rows of ContactPictureView avatars with initials, or a single
 * seen-by-everyone label instead. setUsers copies the addresses, keeps the name map and rebuilds
 * the grid for the current expanded state. The more button toggles between a collapsed row of four
 * and an expanded grid of five per row. populateRows rebuilds every row from scratch on each
 * change, reading addresses, names and columns.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.Assertions;
import unnamed.Checks;
import unnamed.DebugFlags;

public class SeenGridLayout extends RelativeLayout implements View.OnClickListener {

    private int childWidth;
    private int childHeight;
    private int childPadding;
    private int columns;
    private boolean expanded;
    private ArrayList<String> addresses;
    private TextView seenLabel;
    private LinearLayout mainLayout;
    private TextView moreButton;
    private TextView seenByEveryoneLabel;
    private Map<String, String> names;

    /**
     * Every constructor calls initViews, so the view fields are set before setUsers or
     * setSeenByAll is called.
     */
    public SeenGridLayout(Context context) {
        super(context);
        initViews();
    }

    public SeenGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Only this constructor reads the styled attributes; the others leave child width, height
        // and padding at 0.
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.SeenGridLayout));
    }

    public SeenGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates and initiates view components
     */
    private void initViews() {
        View seenGridView = View.inflate(getContext(), R.layout.seen_grid_layout, null);
        // Added before the lookups below, because findViewById searches this layout's children and
        // would find nothing earlier.
        addView(seenGridView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        columns = 4;

        seenLabel = (TextView) findViewById(R.id.tv_seen);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        moreButton = (TextView) findViewById(R.id.tv_more);
        seenByEveryoneLabel = (TextView) findViewById(R.id.tv_seen_by_everyone);

        addresses = new ArrayList<String>();

        moreButton.setOnClickListener(this);
    }

    /**
     * Read default values from xml attrs
     */
    private void readAttributes(TypedArray attributes) {
        // getDimension returns the default as given, so absent attributes mean 30 and 8 raw
        // pixels, not dp.
        childWidth = (int) attributes.getDimension(R.styleable.SeenGridLayout_childWidth, 30);
        childHeight = (int) attributes.getDimension(R.styleable.SeenGridLayout_childHeight, 30);
        childPadding = (int) attributes.getDimension(R.styleable.SeenGridLayout_childPadding, 8);
        attributes.recycle();
    }

    /**
     * Create as many rows and columns as needed to display all addresses
     * <p>All arrangements within rows and columns are result of calling this method </p>
     */
    private void populateRows(int itemCount) {

        mainLayout.removeAllViews();

        // Rows are itemCount divided by columns, rounded up: 11 items at 5 columns give 2, plus
        // one for the leftover, so 3 rows.
        int rows = itemCount / columns;
        if(itemCount - (rows * columns) > 0) {
            rows++; // need to add one more row to display all photos
        }

        for(int rowIndex = 0; rowIndex < rows; rowIndex++) {

            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

            int limit = 0;
            // itemCount shrinks by columns after each row, so the last row takes the remainder: 11
            // items at 5 columns give rows of 5, 5 and 1.
            if(itemCount >= columns) {
                limit = columns;
            } else {
                limit = itemCount;
            }

            for(int colIndex = 0; colIndex < limit; colIndex++) {

                // Row-major index into addresses: row 1, column 2 at 5 columns is address 7.
                int addressIndex = columns * rowIndex + colIndex;
                Assertions.check(DebugFlags.enabled && (addressIndex >= 0 && addressIndex < addresses.size()),
                        "Index not found in address list!");

                String address = addresses.get(addressIndex);
                // Addresses without a name entry are skipped, so that row holds fewer pictures;
                // names must be set by setUsers first.
                if(names.containsKey(address)) {
                    ContactPictureView contactPicture = new ContactPictureView(getContext());
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(childWidth, childHeight);
                    childParams.setMargins(childPadding, childPadding, childPadding, childPadding);
                    contactPicture.setLayoutParams(childParams);

                    Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(address),
                            "Address that need to be displayed, not found!");
                    // populate
                    contactPicture.setText(UIHelper.NameUtil.getInitials(names.get(address)));
                    contactPicture.setIcon(address);

                    horizontalLayout.addView(contactPicture);
                }
            }

            itemCount -= columns;
            mainLayout.addView(horizontalLayout);
        }
    }

    /**
     * @return hidden address count
     */
    private int getHiddenCount() {
        // Four is the collapsed row size, so 7 addresses report 3 hidden.
        return addresses != null ? addresses.size() - 4 : -1;
    }

    @Override
    public void onClick(View v) {

        boolean expand = !expanded;
        setExpanded(expand);
    }

    /**
     * @param addresses addresses for which images must be displayed
     */
    public void setUsers(List<String> addresses, Map<String, String> names) {
        seenByEveryoneLabel.setVisibility(View.GONE);
        seenLabel.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(VISIBLE);

        this.addresses.clear();
        // The list is copied into this view's own list, while the name map is kept by reference.
        this.addresses.addAll(addresses);
        this.names = names;

        // Keeps the current expanded or collapsed mode while rebuilding.
        setExpanded(expanded);
    }

    /**
     * Hides the grid without clearing addresses; setUsers makes it visible again.
     */
    public void setSeenByAll() {

        seenByEveryoneLabel.setVisibility(View.VISIBLE);
        seenLabel.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        mainLayout.setVisibility(GONE);
    }

    /**
     * @param expand Set if grid layout is expanded or collapsed
     */
    private void setExpanded(boolean expand) {
        expanded = expand;
        if(expand) {

            // columns stays 5 after collapsing, but collapsed mode builds at most four items,
            // which fit in one row at either 4 or 5 columns.
            columns = 5;
            populateRows(addresses.size());
            moreButton.setVisibility(View.GONE);

        } else {
            if(addresses.size() <= 4) {

                moreButton.setVisibility(View.GONE);
                populateRows(addresses.size());

            } else {

                // Only the first four addresses are built; the button text counts the rest,
                // formatted with getHiddenCount.
                populateRows(4);

                SpannableString spannableString = new SpannableString(getResources().getString(R.string.more, getHiddenCount()));
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

                moreButton.setText(spannableString);
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
