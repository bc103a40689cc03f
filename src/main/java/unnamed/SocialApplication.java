package unnamed;

/**
 * The social apps content can be shared to, with the app's package and display name. NONE stands
 * for share targets that are no social app.
 */
public enum SocialApplication {
    NONE(null, null),
    FACEBOOK("com.facebook.katana", "Facebook"),
    INSTAGRAM("com.instagram.android", "Instagram"),
    TWITTER("com.twitter.android", "Twitter");

    private final String packageName;
    private final String appName;

    SocialApplication(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
