// Stand-in for AndroidX AppCompat's AlertDialog, which is not served here: a framework
// android.app.AlertDialog (so Robolectric's ShadowAlertDialog sees it), with a Builder for the
// calls the chat screens make.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private View view;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        @NonNull
        public Builder setNegativeButton(@Nullable CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        @NonNull
        public Builder setView(@Nullable View view) {
            this.view = view;
            return this;
        }

        @NonNull
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @NonNull
        public Builder setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        @NonNull
        public Builder setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        @NonNull
        public AlertDialog create() {
            // AppCompat's Builder creates its dialog with a theme it resolves from the context;
            // this stub passes only the context, so the dialog gets the framework AlertDialog's
            // theme for it.
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        @NonNull
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
