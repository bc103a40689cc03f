/*
 * Re-exports generated R resource ids as constants grouped by resource type: views, strings and
 * layouts. Each constant equals the R field of the same name, so renaming or removing a resource
 * breaks compilation here.
 */
package unnamed;

/**
 * Resource identifiers.
 */
public final class ResourceIds {
    /**
     * View identifiers.
     */
    public static final class ViewIds {

        public static final int test_fragment = R.id.test_fragment;
        public static final int clear_all_layout = R.id.clear_all_layout;

        public static final int ws_list = R.id.ws_list;
        public static final int title = R.id.title;

        /**
         * save_to_file and clear_all also appear in StringIds; the names repeat, but they refer to
         * different resource types, so each is its own id.
         */
        public static final int save_to_file = R.id.save_to_file;
        public static final int clear_all = R.id.clear_all;
        public static final int restriction_label = R.id.restriction_label;
        public static final int logs_listview = R.id.logs_listview;

        public static final int name = R.id.name;
        public static final int count = R.id.count;
        public static final int log_data = R.id.log_data;
        public static final int log_time = R.id.log_time;
    }

    /**
     * String resource identifiers.
     */
    public static final class StringIds {
        /**
         * These are string resource ids, resolved to text through Resources.getString or
         * Context.getString.
         */
        public static final int save_to_file = R.string.save_to_file;
        public static final int clear_all = R.string.clear_all;
        public static final int restricted_ws_title = R.string.restricted_ws_title;
        public static final int app_name = R.string.app_name;
        public static final int loading = R.string.loading;
        public static final int some_members_could_not_be_added = R.string.some_members_could_not_be_added;
    }

    /**
     * Layout resource identifiers.
     */
    public static final class LayoutIds {
        public static final int logs_activity = R.layout.logs_activity;
        public static final int preview_layout = R.layout.preview_layout;
        public static final int restriction_item_layout = R.layout.restriction_item_layout;
        public static final int log_item = R.layout.log_item;
        public static final int restricted_ws_fragment_layout = R.layout.restricted_ws_fragment_layout;
    }

}
