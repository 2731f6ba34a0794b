/*
 * Holds direct, typed references to the views of one screen layout, so callers reach each view
 * through a field instead of looking it up by id. The constructor is the only code: it stores each
 * passed view in a matching final field, so the set of references is fixed once the object exists.
 */
package com.zoho.livechat.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB;
import com.zoho.livechat.android.ui.customviews.CustomViewPager;

public final class SiqActivitySalesiqBinding {
    public final AppBarLayout appBarLayout;
    public final ConstraintLayout childLayout;
    /**
     * Outermost view passed in; it is stored like the others, with no check that the rest belong
     * under it.
     */
    public final CoordinatorLayout rootView;
    public final View siqBottomNavigationSeparator;
    public final View siqConversationsScrimView;
    public final MobilistenToggleFAB siqFabContainer;
    public final FragmentContainerView siqFragmentContainerView;
    public final MaterialToolbar siqLiveChatToolbar;
    public final TextView siqOfflineMessage;
    public final TabLayout siqTabview;
    /**
     * Typed as the custom pager class, so callers can use that class's own members without
     * casting.
     */
    public final CustomViewPager siqViewpager;

    /**
     * Arguments go straight into fields by name, with no null checks, so a null argument becomes a
     * null field. rootView comes first here, unlike in the field order.
     */
    public SiqActivitySalesiqBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout, ConstraintLayout childLayout, View siqBottomNavigationSeparator, View siqConversationsScrimView, MobilistenToggleFAB siqFabContainer, FragmentContainerView siqFragmentContainerView, MaterialToolbar siqLiveChatToolbar, TextView siqOfflineMessage, TabLayout siqTabview, CustomViewPager siqViewpager) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.childLayout = childLayout;
        this.siqBottomNavigationSeparator = siqBottomNavigationSeparator;
        this.siqConversationsScrimView = siqConversationsScrimView;
        this.siqFabContainer = siqFabContainer;
        this.siqFragmentContainerView = siqFragmentContainerView;
        this.siqLiveChatToolbar = siqLiveChatToolbar;
        this.siqOfflineMessage = siqOfflineMessage;
        this.siqTabview = siqTabview;
        this.siqViewpager = siqViewpager;
    }
}
