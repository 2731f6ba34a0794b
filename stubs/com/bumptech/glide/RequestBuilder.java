// Stand-in for Glide's RequestBuilder, which is not served here. into() shows the placeholder, then
// loads the model: an http(s) URL is fetched with OkHttp and a file, file path or content URI is
// read, on a background thread, and decoded as a Bitmap; a Bitmap or a drawable resource is used as
// is. The outcome is handed over on the main looper: the listener first, then (unless it returned
// true) the drawable, or the error drawable (else the placeholder), goes into the ImageView. A new
// load into the same ImageView drops the previous one. There is no cache.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ViewTarget;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Options are kept in fields and read only once into() starts the load. Bitmap and resource models
 * load on the calling thread, others on a two-thread pool, and both post their outcome to the main
 * looper. The static map from a view to its latest target lets a newer into() mark the older
 * target cancelled, so finish() drops that result. Unlike Glide, into() does not throw when called
 * off the main thread, and images are neither downsampled to the view's size nor transformed by
 * its scale type.
 */
public class RequestBuilder<TranscodeType> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, ImageViewTarget<?>> CURRENT = new WeakHashMap<>();
    private static OkHttpClient client;

    private final Context context;
    private final Object model;
    private RequestListener<TranscodeType> listener;
    private Drawable placeholder;
    private Drawable error;
    private boolean circleCrop;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    @NonNull
    public RequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        listener = requestListener;
        return this;
    }

    @NonNull
    public RequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    @NonNull
    public RequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        error = drawable;
        return this;
    }

    @NonNull
    public RequestBuilder<TranscodeType> circleCrop() {
        circleCrop = true;
        return this;
    }

    @NonNull
    public ViewTarget<ImageView, TranscodeType> into(@NonNull ImageView view) {
        ImageViewTarget<TranscodeType> target = new ImageViewTarget<>(view);
        // Glide clears the earlier request and cancels its job when nothing else shares it; here
        // the earlier load keeps running to its end and only its result is dropped.
        ImageViewTarget<?> previous = CURRENT.put(view, target);
        if (previous != null) {
            previous.cancelled = true;
        }
        view.setImageDrawable(placeholder);
        if (model == null) {
            MAIN.post(() -> fail(target, new GlideException("Received null model", null)));
        } else if (model instanceof Bitmap || model instanceof Integer) {
            deliver(target, this::loadLocal);
        } else {
            EXECUTOR.execute(() -> deliver(target, this::loadFromSource));
        }
        return target;
    }

    private interface Loader {
        Drawable load() throws Exception;
    }

    private void deliver(ImageViewTarget<TranscodeType> target, Loader loader) {
        try {
            Drawable drawable = loader.load();
            // Glide's circleCrop makes a circle as wide as the target's smaller side; here the
            // diameter is the loaded image's shorter side, whatever the view's size.
            if (circleCrop) {
                drawable = circle(drawable);
            }
            Drawable result = drawable;
            DataSource source = isRemote() ? DataSource.REMOTE : DataSource.LOCAL;
            MAIN.post(() -> succeed(target, result, source));
        } catch (Exception e) {
            GlideException exception = e instanceof GlideException ? (GlideException) e : new GlideException("Failed to load resource", e);
            MAIN.post(() -> fail(target, exception));
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed(ImageViewTarget<TranscodeType> target, Drawable drawable, DataSource source) {
        if (!finish(target)) {
            return;
        }
        if (listener == null || !listener.onResourceReady((TranscodeType) drawable, model, target, source, true)) {
            target.imageView.setImageDrawable(drawable);
        }
    }

    private void fail(ImageViewTarget<TranscodeType> target, GlideException exception) {
        if (!finish(target)) {
            return;
        }
        if (listener == null || !listener.onLoadFailed(exception, model, target, true)) {
            target.imageView.setImageDrawable(error != null ? error : placeholder);
        }
    }

    /** False when a newer load has taken over the view. */
    private static boolean finish(ImageViewTarget<?> target) {
        if (target.cancelled) {
            return false;
        }
        if (CURRENT.get(target.imageView) == target) {
            CURRENT.remove(target.imageView);
        }
        return true;
    }

    private Drawable loadLocal() throws GlideException {
        if (model instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) model);
        }
        Drawable drawable = context.getDrawable((Integer) model);
        if (drawable == null) {
            throw new GlideException("No drawable for resource " + model, null);
        }
        return drawable;
    }

    private Drawable loadFromSource() throws IOException, GlideException {
        Bitmap bitmap;
        if (isRemote()) {
            bitmap = fetch(model.toString());
        } else if (model instanceof File) {
            bitmap = decode(new FileInputStream((File) model));
        } else {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(model.toString());
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                bitmap = decode(new FileInputStream(uri.getPath()));
            } else {
                bitmap = decode(context.getContentResolver().openInputStream(uri));
            }
        }
        if (bitmap == null) {
            throw new GlideException("Failed to decode " + model, null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        try (InputStream input = stream) {
            return BitmapFactory.decodeStream(input);
        }
    }

    private boolean isRemote() {
        String text = model instanceof String || model instanceof Uri ? model.toString() : "";
        return text.startsWith("http://") || text.startsWith("https://");
    }

    private static Bitmap fetch(String url) throws IOException, GlideException {
        OkHttpClient httpClient;
        synchronized (RequestBuilder.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
            httpClient = client;
        }
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new GlideException("Request failed with status code: " + response.code(), null);
            }
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }

    /** The middle square of the image, inside a circle. */
    private Drawable circle(Drawable drawable) {
        Bitmap source;
        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0) {
                return drawable;
            }
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return new BitmapDrawable(context.getResources(), output);
    }

    private static final class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> {
        final ImageView imageView;
        boolean cancelled;

        ImageViewTarget(ImageView view) {
            super(view);
            imageView = view;
        }
    }
}
