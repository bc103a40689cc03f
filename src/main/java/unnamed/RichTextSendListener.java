/*
 * Click handler on the support screen that sends a sample group rich-text message. It shows a
 * toast and builds a JSON payload with fixed text, font and colors and no animation. It then wraps
 * the payload, with fixed content attributes, in a MessageSendRequest addressed to a fixed group
 * id over the "group" mechanism, and sends it.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvidex.coreui.activities.support.OtherSupportScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextSendListener implements View.OnClickListener {
    final OtherSupportScreen screen;
    final EditText input;

    public RichTextSendListener(OtherSupportScreen screen, EditText input)
    {
        this.screen = screen;
        this.input = input;
    }

    @Override
    public void onClick(View v)
    {
        Toast.makeText(screen, "Send group rich message", Toast.LENGTH_LONG).show();
        // Only the message body passed to MessageSendRequest comes from the input field; the JSON
        // "text" and the caption are constants.
        final String text = (input).getText().toString();
        JSONObject richTextData = new JSONObject();
        CommunicationsRequest.ContentAttributes attributes;
        try {
            richTextData.put("text", "Ttttttttt");
            richTextData.put("fontColor", "000000");
            richTextData.put("fontURL", "file://ROOT/resources/fancytext/1/font/UniversRoman55");
            richTextData.put("animationType", "none");
            richTextData.put("backgroundColor", "ffffff");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String subtype = "rich-text/theme";
        String groupId = "1955022976599803882";
        int assetId = 1;
        String mechanism = "group";
        attributes = new CommunicationsRequest.ContentAttributes(subtype, assetId, "Ttttttttt", CommunicationsRequest.CaptionType.USER, 0.0);
        MessageSendRequest messageSendRequest = new MessageSendRequest(0L, null, richTextData, attributes, groupId, null, text, mechanism, false);
        messageSendRequest.send();
    }
}
