/*
 * Each entry wraps one settings action; intent() builds a fresh intent for it aimed at this app's
 * package: URI, isNeeded resolves that intent and open starts it for a result.
 */
package com.zenlavik.skycam.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * A system settings page where the user lets the app start by itself, so that calls reach it while
 * it is closed. MainActivity offers one dialog for each page that is needed and asks after the
 * return (request 4369) whether it was allowed.
 */
public class SpecialPermission {
    /** The pages offered: the app's own page in the system settings. */
    public static final SpecialPermission[] permissions = {
            new SpecialPermission(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    };

    private final String action;

    private SpecialPermission(String action) {
        this.action = action;
    }

    private Intent intent() {
        // The package: URI names this app to the settings page.
        return new Intent(action, Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
    }

    /** True when an activity on this phone answers the page's intent. */
    public boolean isNeeded() {
        return intent().resolveActivity(AppContext.getContext().getPackageManager()) != null;
    }

    public void open(Activity activity) {
        // Every page uses the same request code, so the result alone doesn't say which page
        // returned.
        activity.startActivityForResult(intent(), 4369);
    }
}
