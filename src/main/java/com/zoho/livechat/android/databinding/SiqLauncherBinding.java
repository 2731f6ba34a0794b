/*
 * Holds typed references to the launcher layout's root and its two required child views. inflate
 * builds the view tree from the layout and looks up the toggle button and the scrim view by id. It
 * returns a binding only when both views exist, and otherwise throws.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velrolin.app.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB;


public final class SiqLauncherBinding {

    public final ConstraintLayout rootView;

    public final MobilistenToggleFAB siqCustomCoreFab;

    public final View siqLauncherScrimView;

    public SiqLauncherBinding(ConstraintLayout rootView, MobilistenToggleFAB siqCustomCoreFab, View siqLauncherScrimView) {
        this.rootView = rootView;
        this.siqCustomCoreFab = siqCustomCoreFab;
        this.siqLauncherScrimView = siqLauncherScrimView;
    }

    public final ConstraintLayout getRoot() {
        return rootView;
    }

    public static SiqLauncherBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.siq_launcher, null, false);
        // id tracks which lookup is in progress, so the error names the first view found missing.
        int id = R.id.siq_custom_core_fab;
        MobilistenToggleFAB siqCustomCoreFab = (MobilistenToggleFAB) view.findViewById(R.id.siq_custom_core_fab);

        if (siqCustomCoreFab != null) {
            id = R.id.siq_launcher_scrim_view;
            View siqLauncherScrimView = view.findViewById(R.id.siq_launcher_scrim_view);

            if (siqLauncherScrimView != null) {
                // The layout root is cast to ConstraintLayout, so a different root type would
                // throw ClassCastException here.
                return new SiqLauncherBinding((ConstraintLayout) view, siqCustomCoreFab,
                        siqLauncherScrimView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
