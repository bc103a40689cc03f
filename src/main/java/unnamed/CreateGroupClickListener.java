/*
 * On click, shows a "Create group" toast and starts a background thread that runs
 * CreateGroupRunnable with a fixed list of two sample contacts as members.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.galvidex.coreui.activities.support.OtherSupportScreen;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupClickListener implements View.OnClickListener {
    final OtherSupportScreen screen;
    public CreateGroupClickListener(OtherSupportScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        Toast.makeText(screen, "Create group", Toast.LENGTH_LONG).show();
        List<ContactAddress> members = new ArrayList<>();
        members.add(new ContactAddress("0015550100101", "Alex", "M"));
        members.add(new ContactAddress("0015550100102", "Jamie", "Doe"));
        // A new thread starts on every click, so repeated taps start separate CreateGroupRunnable
        // runs.
        new Thread(new CreateGroupRunnable(this,members)).start();
    }
}
