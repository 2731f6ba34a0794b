// Stand-in for Glide, which is not served here: Glide.with(...) gives a RequestManager for the
// context; loads are made by RequestBuilder.
package com.bumptech.glide;

import android.content.Context;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class Glide {

    private Glide() {
    }

    /**
     * Unlike Glide, requests here follow no lifecycle.
     */
    @NonNull
    public static RequestManager with(@NonNull Context context) {
        return new RequestManager(context);
    }

    @NonNull
    public static RequestManager with(@NonNull View view) {
        return new RequestManager(view.getContext());
    }

    @NonNull
    public static RequestManager with(@NonNull Fragment fragment) {
        return new RequestManager(fragment.requireContext());
    }
}
