package com.galvidex.mango.activities;

import com.galvidex.coreui.activities.CoreAccountInfoScreen;

/**
 * The app's account info screen (the config's account info screen); it works as the core one does.
 */
public class AccountInfoScreen extends CoreAccountInfoScreen {
}
