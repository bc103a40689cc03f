/*
 * Holds a media URL and its thumbnail URL from an image search. It compares by both URLs and
 * prints them in toString.
 */
package unnamed;

import android.text.TextUtils;

public class ImageSearchResult {

    public ImageSearchResult(String mediaURL, String thumbMediaURL) {

        mMediaURL = mediaURL;

        mThumbMediaURL = thumbMediaURL;

    }



    public String getMediaUrl() {

        return mMediaURL;

    }



    public String getThumbMediaUrl() {

        return mThumbMediaURL;

    }

    

    @Override

    public String toString() {

        return "ImageSearchResult{" +

               "mediaURL='" + mMediaURL + '\'' +

               ", thumbMediaURL='" + mThumbMediaURL + '\'' +

               '}';

    }



    @Override

    public boolean equals(Object o) {

        // Two results are equal only when this object's two URLs are both non-empty and each
        // equals the other's. For example, a result with an empty media URL is not equal to any
        // result, itself included.
        if (o instanceof ImageSearchResult) {

            ImageSearchResult other = (ImageSearchResult) o;

            boolean result = false;

            if (!TextUtils.isEmpty(mMediaURL)) {

                result = mMediaURL.equals(other.getMediaUrl());

            }

            if (!TextUtils.isEmpty(mThumbMediaURL)) {

                result &= mThumbMediaURL.equals(other.getThumbMediaUrl());

            } else {

                // An empty or null thumbnail URL forces false, whatever the media URL comparison
                // gave.
                result = false;

            }

            return result;

        }

        // For any other type, Object.equals compares identity, which cannot match here, so the
        // result is false.
        return super.equals(o);

    }



    @Override

    public int hashCode() {

        // Null fields hash as 0 and are combined with the multiplier 31, so two null URLs give 0.
        int result = mMediaURL == null ? 0 : mMediaURL.hashCode();

        result = 31 * result + (mThumbMediaURL == null ? 0 : mThumbMediaURL.hashCode());

        return result;

    }

    

    private String mMediaURL;

    private String mThumbMediaURL;

}
