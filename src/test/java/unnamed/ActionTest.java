/*
 * Checks that Action.parseList reads JSON written by each action's toJson back into the matching
 * subclass. One object gives a one-element list, an array gives its elements in order, and input
 * that can't be read gives null instead of a partial list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionTest {

    @Test
    public void oneWrittenActionIsReadBackByItsTypeCode() throws Exception {
        // A lone object, not wrapped in an array, still parses into a list of one.
        List<Action> actions = Action.parseList(new ConsumedResponse(true).toJson().toString());
        assertEquals(1, actions.size());
        assertTrue(((ConsumedResponse) actions.get(0)).isConsumed());
    }

    @Test
    public void arrayOfActionsIsReadInOrderEachByItsTypeCode() throws Exception {
        JSONArray array = new JSONArray()
                .put(new AnimatedMedia(false).toJson())
                .put(new InstagramRelationship(42L, 2, InstagramRelationship.encodeUserId(12345)).toJson())
                .put(new ConsumedResponse(false).toJson());

        List<Action> actions = Action.parseList(array.toString());

        assertEquals(3, actions.size());
        assertEquals(Action.ActionType.ANIMATED, actions.get(0).getType());
        assertFalse(((AnimatedMedia) actions.get(0)).isWasAnimated());
        assertEquals(Action.ActionType.INSTAGRAM, actions.get(1).getType());
        // The Instagram action's JSON survives the round trip unchanged, so its fields, including
        // the id from encodeUserId(12345), are written back exactly as read.
        assertEquals(array.getJSONObject(1).toString(), actions.get(1).toJson().toString());
        assertFalse(((ConsumedResponse) actions.get(2)).isConsumed());
    }

    @Test
    public void badJsonGivesNull() {
        // Both an element holding nothing but a type code and text that is not JSON give null
        // rather than throwing.
        assertNull(Action.parseList("[{\"type\":2}]"));
        assertNull(Action.parseList("not json"));
    }
}
