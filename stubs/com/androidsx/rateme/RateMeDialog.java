// Replacement for the rate-me library, which the registry does not serve: asks the user to rate the
// app, and its rate button opens the app's page in the store.
package com.androidsx.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class RateMeDialog extends DialogFragment {

    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_NAME = "appName";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String packageName = getArguments().getString(PACKAGE_NAME);
        // Builds a plain alert with fixed text and two buttons. The rate-me library's dialog asks
        // for a star rating first.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + getArguments().getString(APP_NAME))
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))))
                .setNegativeButton("Not now", null)
                .create();
    }

    public static class Builder {

        private final String packageName;
        private final String appName;

        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        public RateMeDialog build() {
            Bundle arguments = new Bundle();
            arguments.putString(PACKAGE_NAME, packageName);
            arguments.putString(APP_NAME, appName);
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
