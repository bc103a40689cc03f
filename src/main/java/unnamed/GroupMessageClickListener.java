/*
 * Click handler for a support screen. It shows a toast, then sends a group message request built
 * from the EditText's current text, a fixed second string, two null arguments and 0L.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvidex.coreui.activities.support.OtherSupportScreen;

public class GroupMessageClickListener implements View.OnClickListener
{
    final OtherSupportScreen screen;
    final EditText input;
    public GroupMessageClickListener(OtherSupportScreen otherSupportScreen, EditText input)
    {
        this.screen = otherSupportScreen;
        this.input = input;
    }
    
    @Override
    public void onClick(View v)
    {
        Toast.makeText(this.screen, "Send group simple message", Toast.LENGTH_LONG).show();
        new SendGroupMessageRequest(input.getText().toString(), "My first group mesage", null, 0L, null).send();
    }
    
    
}
