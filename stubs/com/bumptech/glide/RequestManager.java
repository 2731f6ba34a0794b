// Stand-in for Glide's RequestManager, which is not served here: starts a request for a model (a
// URL or path, a file, a URI, a bitmap or a drawable resource id), loaded as a Drawable.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.io.File;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String string) {
        return new RequestBuilder<>(context, string);
    }

    @NonNull
    public RequestBuilder<Drawable> load(@Nullable File file) {
        return new RequestBuilder<>(context, file);
    }

    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Uri uri) {
        return new RequestBuilder<>(context, uri);
    }

    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return new RequestBuilder<>(context, bitmap);
    }

    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Integer resourceId) {
        return new RequestBuilder<>(context, resourceId);
    }
}
