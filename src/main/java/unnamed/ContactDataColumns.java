/*
 * Holds the column projections for three levels of contact data queries: summary, detail and full.
 */
package unnamed;

public interface ContactDataColumns {
    interface ContactDataSummaryColumns {
        String[] PROJECTION = {
                "_id",
                "contact_id",
                "data2",
                "data3",
                "data_version",
        };
    }

    interface ContactDataDetailColumns {
        /**
         * Adds data1 to the summary columns and moves data_version, so column indexes differ
         * between the two projections.
         */
        String[] PROJECTION = {
                "_id",
                "contact_id",
                "data_version",
                "data1",
                "data2",
                "data3",
        };
    }

    interface ContactDataFullColumns {
        /**
         * Identical to the detail projection, column for column.
         */
        String[] PROJECTION = {
                "_id",
                "contact_id",
                "data_version",
                "data1",
                "data2",
                "data3",
        };
    }
}
