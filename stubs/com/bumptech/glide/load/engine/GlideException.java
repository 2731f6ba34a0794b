// Stand-in for Glide's GlideException, which is not served here: why a load failed.
package com.bumptech.glide.load.engine;

import androidx.annotation.Nullable;

public final class GlideException extends Exception {

    public GlideException(String detailMessage, @Nullable Throwable cause) {
        super(detailMessage, cause);
    }
}
