// Stand-in for AndroidX Core's FileProvider, which is not served here. getUriForFile gives
// content://<authority>/root/<absolute path of the file>, as the real one does for a <root-path
// name="root"> entry; the provider's paths XML is not read. Declared as a provider in the manifest,
// it serves such URIs back: the type by file extension, OpenableColumns by query, the file by
// openFile, and delete removes the file.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
    private static final String ROOT = "root";

    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull File file) {
        // The path is absolute, not canonical, so symlinks and ".." segments stay in the URI;
        // AndroidX resolves the canonical path first.
        String path = file.getAbsolutePath();
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .encodedPath(Uri.encode(ROOT) + '/' + Uri.encode(path.startsWith("/") ? path.substring(1) : path, "/"))
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        File file = fileFor(uri);
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @NonNull
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = fileFor(uri);
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        // A projection column other than these two stays in the cursor with a null value; AndroidX
        // drops such columns.
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    private static File fileFor(Uri uri) {
        String path = uri.getEncodedPath();
        String prefix = "/" + Uri.encode(ROOT) + "/";
        if (path == null || !path.startsWith(prefix)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + uri);
        }
        // The decoded path is used as it stands; AndroidX canonicalizes it and throws
        // SecurityException when it leads outside the configured root.
        return new File("/" + Uri.decode(path.substring(prefix.length())));
    }
}
