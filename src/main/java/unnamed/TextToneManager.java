package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * The text tones the user can pick: the mp3 files of the assets, sorted by name, plus the
 * applet's default tone. The picked tone is stored in AppSettings.WlcSettings.
 */
public class TextToneManager {
    private static final String TONES_FOLDER = "tones";

    private static TextToneManager instance;

    private List<RingtoneItem> tones;

    public static synchronized TextToneManager getInstance() {
        if (instance == null) {
            instance = new TextToneManager();
        }
        return instance;
    }

    public synchronized boolean isLoaded() {
        return tones != null;
    }

    public synchronized List<RingtoneItem> getTones(Context context) {
        if (tones == null) {
            final List<RingtoneItem> loaded = new ArrayList<>();
            addTones(context, loaded);
            final String defaultPath = getDefaultTonePath();
            if (!TextUtils.isEmpty(defaultPath) && findToneByPath(loaded, defaultPath) == null) {
                loaded.add(createTone(defaultPath));
            }
            Collections.sort(loaded);
            tones = loaded;
        }
        return tones;
    }

    public void loadTexTones(PingerApplication application) {
        getTones(application);
    }

    public synchronized RingtoneItem findToneByPath(String path) {
        return tones == null ? null : findToneByPath(tones, path);
    }

    /**
     * The tone itself, or the applet's default tone when it is null.
     */
    public RingtoneItem getToneOrDefault(RingtoneItem tone) {
        if (tone != null) {
            return tone;
        }
        final RingtoneItem defaultTone = findToneByPath(getDefaultTonePath());
        return defaultTone != null ? defaultTone : createTone(getDefaultTonePath());
    }

    public synchronized int indexOfTone(RingtoneItem tone) {
        return tones == null || tone == null ? -1 : tones.indexOf(findToneByPath(tones, tone.getPath()));
    }

    /**
     * Stores the picked tone; BaseAppConfig.getTextTonePath reads it back.
     */
    public void saveTone(RingtoneItem tone) {
        AppSettings.WlcSettings.setSelectedTextTonePath(tone.getPath());
        AppSettings.WlcSettings.setSelectedTextToneName(tone.getName());
        EventBus.getInstance().post(4010);
        new SetDefaultTextToneRequest(tone).send();
    }

    private static String getDefaultTonePath() {
        return PingerApplication.getInstance().getAppletConfig().getAppId();
    }

    private static RingtoneItem findToneByPath(List<RingtoneItem> list, String path) {
        for (RingtoneItem item : list) {
            if (TextUtils.equals(item.getPath(), path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The tone sounds are mp3 files at the top of the assets (TonePlayer plays a tone from its
     * file name); each is listed under the path "tones/<file>". The send sound (the applet's
     * getAppName file) is no text tone and stays out.
     */
    private static void addTones(Context context, List<RingtoneItem> result) {
        final String sendSound = RingtoneItem.getMp3FileName(PingerApplication.getInstance().getAppletConfig().getAppName());
        try {
            final String[] names = context.getAssets().list("");
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".mp3") && !name.equals(sendSound)) {
                    result.add(createTone(TONES_FOLDER + "/" + name));
                }
            }
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "TextToneManager: cannot list the tones: " + e);
        }
    }

    /**
     * A tone named after its file, e.g. "tones/pop.mp3" is "pop".
     */
    private static RingtoneItem createTone(String path) {
        final RingtoneItem item = new RingtoneItem();
        item.setPath(path);
        final String fileName = path.substring(path.lastIndexOf('/') + 1);
        item.setName(fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
        return item;
    }
}
