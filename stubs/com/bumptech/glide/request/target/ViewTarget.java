// Stand-in for Glide's ViewTarget, which is not served here: a target that is a view, as into()
// returns.
package com.bumptech.glide.request.target;

import android.view.View;
import androidx.annotation.NonNull;

/**
 * Unlike Glide's ViewTarget, this has no getView and does no size lookup.
 */
public abstract class ViewTarget<T extends View, Z> implements Target<Z> {
    protected final T view;

    public ViewTarget(@NonNull T view) {
        this.view = view;
    }
}
