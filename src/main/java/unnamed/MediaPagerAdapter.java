/*
 * Pages full-screen fragments over the supported image and video rows of a message cursor.
 * swapCursor adopts a new cursor, rebuilds the list that maps page index to cursor row, notifies
 * the pager and then closes the old cursor. Each fragment is given the cursor, its row, its page
 * index, the shared arguments and whether it is the current page.
 */
package unnamed;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galvidex.mango.fragments.FullPopFullScreenFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
	private List<Integer> positions = new ArrayList<Integer>();
	private Cursor cursor;
    private Map<String, String> fragmentArgs;
    private int currentPosition;

    public MediaPagerAdapter(FragmentManager fm) {
		super(fm);
	}

    public void setFragmentArgs(Map<String, String> fragmentArgs) {
        this.fragmentArgs = fragmentArgs;
        notifyDataSetChanged();
    }

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	public FullPopFullScreenFragment createFragment(int position) {
        if (cursor != null) {
            FullPopFullScreenFragment f = new FullPopFullScreenFragment();

            // The page index is mapped to its cursor row before the fragment receives it.
            f.setMessageData(cursor, positionAt(Integer.valueOf(position)), position, fragmentArgs, position == currentPosition);

            return f;
        }

        // Without a cursor the positions list is empty, so the pager has no pages to ask for.
        return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notify rebuild all pages, so a new cursor or new arguments
		// reach each fragment.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	public void swapCursor(Cursor newCursor) {
		Cursor oldCursor = cursor;
		cursor = newCursor;
		positions.clear();
		if (cursor != null) {
			buildPositions();
		}
		notifyDataSetChanged();
		// The old cursor is closed only after the pager has been told to use the new one.
		if (oldCursor != null) {
			oldCursor.close();
		}
	}

	private void buildPositions() {
		if (cursor.moveToFirst()) {
			do {
				String contentType = cursor.getString(21);
				int contentVersion = cursor.getInt(22);

                // A row counts when it is an image or video whose content version is at most the
                // supported one. For example, rows 0 text, 1 image and 2 video give positions [1,
                // 2], so page 1 shows row 2.
                if ((ContentType.MANGO_IMAGE.getContentTypeName().equals(contentType) && contentVersion <= ContentType.MANGO_IMAGE.getSupportedVersion()) ||
                        (ContentType.MANGO_VIDEO.getContentTypeName().equals(contentType) && contentVersion <= ContentType.MANGO_VIDEO.getSupportedVersion())) {
                    positions.add(cursor.getPosition());
                }
			}
			while (cursor.moveToNext());
		}
	}

	public boolean containsPosition(Integer position) {
		return positions.contains(position);
	}

	public int indexOfPosition(Integer position) {
		// Returns -1 when the row holds no supported media.
		return positions.indexOf(position);
	}

	public int positionAt(Integer index) {
		return positions.get(index).intValue();
	}

    public void setCurrentPosition(int position) {
        // No notify happens here, so only fragments created afterwards see the new current page.
        currentPosition = position;
    }
}
