package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The json serializer for {@link FreeStyleApplet}: the values of its {@link FreeStyleTheme}, one
 * key per theme field.
 */
public class FreeStyleThemeParser extends JsonConverter {

    private static final String[] KEYS = {"fontURL", "fontColor", "backgroundColor", "backgroundImageURL", "animationCode", "text"};

    FreeStyleThemeParser() {
    }

    /**
     * Only version 1 is written; any other version runs the check and gives null. Null theme values
     * are left out.
     */
    @Override
    public JSONObject toJson(MediaTypeSource source, int version) throws JSONException {
        FreeStyleTheme theme = ((FreeStyleApplet) source).getTheme();
        JSONObject json = null;
        switch (version) {
            case 1:
                json = new JSONObject();
                String[] values = {theme.getFontURL(), theme.getFontColor(), theme.getBackgroundColor(),
                        theme.getBackgroundImageURL(), theme.getAnimationCode(), theme.getText()};
                for (int i = 0; i < KEYS.length; i++) {
                    json.putOpt(KEYS[i], values[i]);
                }
                break;
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return json;
    }

    /**
     * Missing keys give null theme values.
     */
    @Override
    public MediaTypeSource fromJson(JSONObject json, int version) {
        switch (version) {
            case 1:
                FreeStyleTheme theme = new FreeStyleTheme();
                theme.setFontURL(json.optString(KEYS[0], null));
                theme.setFontColor(json.optString(KEYS[1], null));
                theme.setBackgroundColor(json.optString(KEYS[2], null));
                theme.setBackgroundImageURL(json.optString(KEYS[3], null));
                theme.setAnimationCode(json.optString(KEYS[4], null));
                theme.setText(json.optString(KEYS[5], null));
                return new FreeStyleApplet(theme);
            default:
                Checks.require(false, "unknown version: " + version);
        }
        return null;
    }
}
