package com.galvidex.mango.activities;

import com.galvidex.coreui.activities.CoreGroupDetails;

/**
 * The app's group details screen (the config's group details screen); it works as the core one does.
 */
public class MangoGroupDetailsScreen extends CoreGroupDetails {
}
