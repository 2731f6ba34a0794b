/*
 * Inflates the call-history row layout and looks up its views once, so callers can fill them
 * without searching the view tree again.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.velrolin.app.R;

/**
 * View binding for the siq_item_call_history layout: a call's row in the conversation list, whose
 * group (its department and date) shows while the row is expanded.
 */
public final class ItemCallHistoryBinding {
    public final ConstraintLayout rootView;
    public final ImageView siqUserDp;
    public final TextView siqCallTitleContent;
    public final TextView siqCallSubTitleContent;
    public final TextView siqLastModifiedTime;
    public final ImageView siqCallStatus;
    public final TextView siqCallDepartmentName;
    public final TextView siqCallDateAndTime;
    public final Group group;

    /**
     * Each lookup uses requireViewById, which throws when the layout lacks that id, so a renamed
     * or removed view fails here at inflation instead of surfacing later as a null.
     */
    private ItemCallHistoryBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        siqUserDp = rootView.requireViewById(R.id.siq_user_dp);
        siqCallTitleContent = rootView.requireViewById(R.id.siq_call_title_content);
        siqCallSubTitleContent = rootView.requireViewById(R.id.siq_call_sub_title_content);
        siqLastModifiedTime = rootView.requireViewById(R.id.siq_last_modified_time);
        siqCallStatus = rootView.requireViewById(R.id.siq_call_status);
        siqCallDepartmentName = rootView.requireViewById(R.id.siq_call_department_name);
        siqCallDateAndTime = rootView.requireViewById(R.id.siq_call_date_and_time);
        // The field is named group but its id is siq_call_details_group; setting its visibility
        // shows or hides all the views it references together.
        group = rootView.requireViewById(R.id.siq_call_details_group);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemCallHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.siq_item_call_history, parent, attachToParent);
        // When attaching, LayoutInflater returns the parent rather than the new row, so the row is
        // taken as the parent's last child, where the inflater appended it.
        return new ItemCallHistoryBinding((ConstraintLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view));
    }
}
