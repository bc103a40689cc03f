/*
 * Holds fixed int identifiers grouped under three nested holders, one each for raw entries,
 * trackers and strings; the holders have no methods and share no state, so callers only read the
 * constants by name. Each field is a static final int set from a literal, which makes it a
 * compile-time constant that javac copies into every class reading it, so a changed value reaches
 * callers only once they are recompiled.
 */
package unnamed;

public final class NumericResourceIds {
    /**
     * Nothing in this file looks a constant up by its number, so the order and spacing of values
     * carry no rule here; 2131099648 and 2131099650 simply differ by 2.
     */
    public static final class RawIds {
        public static final int gtm_analytics = 2131099648;
        public static final int tones = 2131099650;
    }

    public static final class TrackerIds {
        public static final int global_tracker = 2131034112;
    }

    /**
     * All 66 values in this holder are distinct: app_name is 2131230720, and the other 65 fill
     * 2131230771 through 2131230835 with no gaps, so a new constant given a number from that set
     * would collide with an existing one.
     */
    public static final class StringIds {
        public static final int app_name = 2131230720;

        /**
         * Declaration order is not numeric order: clear_all (2131230772) comes first here, while
         * restricted_ws_title, declared last, holds the lowest value of the run, 2131230771.
         */
        public static final int clear_all = 2131230772;
        public static final int call_hash_al = 2131230833;
        /**
         * The 28 constants named with the common_ prefix take 2131230775 through 2131230802, one
         * value each, though they are listed out of numeric order.
         */
        public static final int common_android_wear_notification_needs_update_text = 2131230778;
        public static final int common_android_wear_update_text = 2131230791;
        public static final int common_android_wear_update_title = 2131230789;
        public static final int common_google_play_services_enable_button = 2131230787;
        public static final int common_google_play_services_enable_text = 2131230786;
        public static final int common_google_play_services_enable_title = 2131230785;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230780;
        public static final int common_google_play_services_install_button = 2131230784;
        public static final int common_google_play_services_install_text_phone = 2131230782;
        public static final int common_google_play_services_install_text_tablet = 2131230783;
        public static final int common_google_play_services_install_title = 2131230781;
        public static final int common_google_play_services_invalid_account_text = 2131230795;
        public static final int common_google_play_services_invalid_account_title = 2131230794;
        public static final int common_google_play_services_needs_enabling_title = 2131230779;
        public static final int common_google_play_services_network_error_text = 2131230793;
        public static final int common_google_play_services_network_error_title = 2131230792;
        public static final int common_google_play_services_notification_needs_installation_title = 2131230776;
        public static final int common_google_play_services_notification_needs_update_title = 2131230777;
        public static final int common_google_play_services_notification_ticker = 2131230775;
        public static final int common_google_play_services_unknown_issue = 2131230796;
        public static final int common_google_play_services_unsupported_text = 2131230798;
        public static final int common_google_play_services_unsupported_title = 2131230797;
        public static final int common_google_play_services_update_button = 2131230799;
        public static final int common_google_play_services_update_text = 2131230790;
        public static final int common_google_play_services_update_title = 2131230788;
        public static final int common_open_on_phone = 2131230802;
        public static final int common_signin_button_text = 2131230800;
        public static final int common_signin_button_text_long = 2131230801;
        public static final int instagram = 2131230827;
        public static final int error_server_unreachable = 2131230829;
        public static final int error_no_network = 2131230828;
        public static final int error_could_not_forward = 2131230830;
        public static final int facebook = 2131230825;
        public static final int last_notification_broadcast_action = 2131230831;
        public static final int last_notification_broadcast_permission = 2131230832;
        public static final int loading = 2131230774;
        public static final int pinger = 2131230824;
        public static final int you = 2131230835;
        public static final int some_members_could_not_be_added = 2131230834;
        public static final int twitter = 2131230826;
        /**
         * The 21 phoneType constants take 2131230803 (phoneTypeCustom) through 2131230823
         * (phoneTypeMms), one value each, in an order unrelated to how they are listed.
         */
        public static final int phoneTypeMobile = 2131230805;
        public static final int phoneTypeCustom = 2131230803;
        public static final int phoneTypeAssistant = 2131230822;
        public static final int phoneTypeCallback = 2131230811;
        public static final int phoneTypeMain = 2131230815;
        public static final int phoneTypeFaxWork = 2131230807;
        public static final int phoneTypeHome = 2131230804;
        public static final int phoneTypeCar = 2131230812;
        public static final int phoneTypeRadio = 2131230817;
        public static final int phoneTypeOtherFax = 2131230816;
        public static final int phoneTypeFaxHome = 2131230808;
        public static final int phoneTypeTelex = 2131230818;
        public static final int phoneTypePager = 2131230809;
        public static final int phoneTypeTtyTdd = 2131230819;
        public static final int phoneTypeWorkMobile = 2131230820;
        public static final int phoneTypeMms = 2131230823;
        public static final int phoneTypeIsdn = 2131230814;
        public static final int phoneTypeWorkPager = 2131230821;
        public static final int phoneTypeOther = 2131230810;
        public static final int phoneTypeCompanyMain = 2131230813;
        public static final int phoneTypeWork = 2131230806;
        public static final int save_to_file = 2131230773;
        public static final int restricted_ws_title = 2131230771;
    }
}
