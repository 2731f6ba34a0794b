package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.SIQDepartment;

import java.util.ArrayList;

/**
 * Gets the brand's departments with their presence, or the SDK's code and message.
 */
public interface DepartmentListener {
    /**
     * Each department carries the presence that the server gave with it.
     */
    void onSuccess(ArrayList<SIQDepartment> departments);

    void onFailure(int code, String message);
}
