/*
 * Base fragment for registration screens that reads the settings flag and phone number from its
 * arguments and checks the number. It inflates the subclass's layout for that mode and lets the
 * subclass wire its views. When attached to an activity that provides a puppet category, it keeps
 * that controller for subclasses.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.activities.registration.AuthMangoPuppetActivity;

public abstract class RegistrationFragment extends Fragment {

    protected String phoneNumber;
    protected boolean isSettings;
    protected AuthMangoPuppetActivity.PuppetController puppetController;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("arg_key_is_settings")) {
            isSettings = getArguments().getBoolean("arg_key_is_settings", false);
        }
        if (getArguments() != null && getArguments().containsKey("arg_key_phone_number")) {
            phoneNumber = getArguments().getString("arg_key_phone_number");
        }
        Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "invalid phone number!");
        int layout = getLayoutId(isSettings);
        // Inflated without a parent, so layout params on the root element are not resolved against
        // the container.
        View root = inflater.inflate(layout, null);
        Checks.require(DebugFlags.enabled && root != null, "invalid root view!");
        setupViews(root);
        return root;
    }

    protected abstract int getLayoutId(boolean isSettings);

    protected abstract void setupViews(View root);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PuppetCategoryProvider) {
            puppetController = ((PuppetCategoryProvider) activity).getCategory();
        }
    }
}
