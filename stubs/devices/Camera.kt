// Stand-in for the device's camera app, which can't be had here: it answers a capture intent
// (MediaStore.ACTION_IMAGE_CAPTURE) as a camera app does, writing a photo (a JPEG of one colour)
// to the intent's EXTRA_OUTPUT and answering RESULT_OK, or RESULT_CANCELED without an output.
package devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

object Camera {
    /** Takes the photo that the intent asks for; the result code that the camera app answers. */
    @Suppress("DEPRECATION")
    fun capture(context: Context, intent: Intent, width: Int = 640, height: Int = 480, color: Int = 0xFF2E7D32.toInt()): Int {
        // Without EXTRA_OUTPUT this stub cancels, while camera apps answer RESULT_OK with a small
        // bitmap in "data".
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: return Activity.RESULT_CANCELED
        val photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        context.contentResolver.openOutputStream(output)?.use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) } ?: return Activity.RESULT_CANCELED
        return Activity.RESULT_OK
    }
}
