package unnamed;

import static org.junit.Assert.assertNull;

import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Giphy searches answer under the top songs code 11605 (the start-up Bing/Giphy refresh runs
 * beside the top songs refresh); their answers must pass the top songs provider by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ITunesTopSongsProviderTest {

    @After
    public void dropProvider() {
        EventBus.getInstance().unregister(ITunesTopSongsProvider.getInstance());
        ReflectionHelpers.setStaticField(ITunesTopSongsProvider.class, "instance", null);
    }

    @Test
    public void giphyAnswerUnderTheSameCodeIsNotTakenForTopSongs() {
        ITunesTopSongsProvider provider = ITunesTopSongsProvider.getInstance();
        Message answer = Message.obtain();
        answer.what = 11605;
        answer.arg1 = -8;

        new GiphySearchRequest("cats", 0, 25).deliver(answer);

        assertNull(provider.getTopSongs());
    }
}
