/*
 * Drives the chat window through the actions a long press on a message opens, swipe-to-reply, file
 * and photo sharing, and paging through older messages. Each test checks the effect twice: in the
 * window's rows and in the messages the server holds. Every test begins with openConnectedChat,
 * which sets up the server, starts a chat from the Dart side, has an operator pick it up and
 * reply, and waits for that reply. The choose and actionsOf helpers treat the newest dialog as the
 * action sheet and walk its view tree for texts. The pick and sendPreview helpers drive the file
 * chooser and the preview that sits over the window.
 */
package com.belvovia.plugin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.modules.messages.ui.fragments.handleActivityResult
import devices.Camera
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The chat window's message actions (reply, edit, copy, delete, retry: a long press on a message
 * opens them), sharing a picked file or a photo, and older messages, in a chat that an operator
 * picked up, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ChatWindowActionsTest {
    /**
     * JUnit builds one test instance per test, so each test gets its own host; stopServer stops it
     * after the test.
     */
    private val host = ChatHost()
    /**
     * Set only by openConnectedChat, so a test must call that before reading it.
     */
    private lateinit var conversationId: String

    @After
    fun stopServer() = host.stop()

    /**
     * The application that Robolectric runs the test in; it is used for strings, colours, the
     * cache directory and system services.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * single() fails unless the server holds exactly one conversation, so every test here works in
     * one chat. The list is read anew on each access, so it reflects the latest sends.
     */
    private val serverMessages get() = host.server.conversations().single().messages

    /**
     * The order of steps matters. The action settings are set before host.init. The earlier notes
     * are written before the pickup and the greeting, which is why
     * scrollingToTheOldestMessageFetchesTheOlderOnes expects the question, then the notes, then
     * the greeting.
     */
    private fun openConnectedChat(messageActions: Boolean = true, earlier: List<String> = emptyList()): ChatWindow {
        // A single flag drives all three settings, so messageActions = false turns enable, edit
        // and delete off together.
        host.server.setMessageActions(enabled = messageActions, edit = messageActions, delete = messageActions)
        host.init()
        // The acknowledgement id "ack-1" is the key that host.openChat uses later to open this
        // chat's window.
        host.dart.call("startChat", mapOf("id" to "ack-1", "question" to "Where is my order?"))
        conversationId = host.server.conversations().single().id
        host.server.operatorWroteEarlier(conversationId, earlier)
        host.server.pickupChat(conversationId, "Ann")
        host.server.operatorReply(conversationId, "Hello, how can I help?")
        val window = host.openChat("ack-1")
        // The wait needs two things: the greeting must be the last row, and the fragment's chat
        // status must read 2. Seeing the messages alone does not satisfy it.
        window.waitUntil("the connected chat shown") { window.shown().lastOrNull() == "Hello, how can I help?" && window.fragment.salesIQChat?.status == 2 }
        return window
    }

    /**
     * Sends the text and then waits until the newest row shows it with the (Sent) status, so later
     * steps act on a message already shown as sent. A send that never shows as sent times out
     * after 10 s.
     */
    private fun ChatWindow.sendAndWait(text: String) {
        send(text)
        waitUntil("$text sent") { shown().last() == "$text (Sent)" }
    }

    /** Long-presses the message and picks the action in its sheet; fails when the sheet lacks it. */
    private fun ChatWindow.choose(messageText: String, action: String) {
        // performLongClick is false when no listener handles the press, so check fails the test if
        // the row opens no sheet.
        check(row(messageText).performLongClick())
        // clickText clicks the first TextView whose text equals the action. When the sheet has no
        // such text, first() throws.
        ShadowDialog.getLatestDialog().clickText(action)
        // Runs the work the action posted, so its effect is in place before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun ChatWindow.actionsOf(messageText: String): List<String> {
        check(row(messageText).performLongClick())
        // Every non-empty text in the sheet, in view-tree order. Comparing with listOf("Copy")
        // therefore also checks that the sheet shows no other text.
        return ShadowDialog.getLatestDialog().texts()
    }

    /**
     * window!! fails on a dialog that has no window. Empty texts are dropped so that unlabelled
     * views do not show up in the list.
     */
    private fun Dialog.texts(): List<String> = views(window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    private fun Dialog.clickText(text: String) = views(window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

    /**
     * Depth first, each parent before its children. A root with children A (which has a child A1)
     * and B gives root, A, A1, B.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The share previews that the module put over the window. */
    private fun ChatWindow.previews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(controller.get().getSystemService(WindowManager::class.java)).views
            .filter { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null }

    /** Picks the file in the picker that the window opens (as on return from the storage settings). */
    private fun ChatWindow.pick(file: File) {
        // The fragment is handed request 301 directly. The next lines require that it then starts
        // a chooser for a result.
        fragment.handleActivityResult(301)
        val activity = shadowOf(controller.get())
        // Reading nextStartedActivityForResult removes the recorded start, so it can be read only
        // once. Its intent is what ties the result to the request.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        // Delivers RESULT_OK with a file: URI for the picked file, the way the chooser returns
        // after a pick.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun ChatWindow.sendPreview() {
        // Waits for the overlay to appear first, because single() fails when there are no previews
        // or more than one.
        waitUntil("the preview shown") { previews().isNotEmpty() }
        previews().single().requireViewById<View>(R.id.siq_imagepreview_send_layout).performClick()
    }

    /** Shares a file that the server refuses as over its size limit: it shows as not sent. */
    private fun ChatWindow.sendOverTheServersLimit(name: String) {
        // With the limit at 100 bytes, the 500-byte file is refused, so callers start from a
        // message whose row reads "name (Not sent)".
        host.server.uploadSizeLimit = 100
        pick(fileOf(name, 500))
        sendPreview()
        waitUntil("not sent") { shown().last() == "$name (Not sent)" }
    }

    /**
     * Byte i holds i % 251, so a 500-byte file runs 0 to 250 and then 0 to 248. Only the size is
     * checked later. A file of the same name in the cache directory is overwritten.
     */
    private fun fileOf(name: String, bytes: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(bytes) { (it % 251).toByte() }) }

    @Test
    fun aReplyShowsItsBarAndTheSentMessageCarriesTheQuotedOne() {
        val window = openConnectedChat()
        // Taken before the reply, so this is the greeting, whose id the reply must quote.
        val quoted = serverMessages.last()

        window.choose("Hello, how can I help?", "Reply")
        // The reply bar above the input, which shows the message being replied to.
        val bar = window.controller.get().requireViewById<View>(R.id.siq_layout_edit_reply)
        window.waitUntil("the bar shown") { bar.visibility == View.VISIBLE }
        assertEquals("Hello, how can I help?", bar.requireViewById<TextView>(R.id.siq_edit_reply_message).text.toString())
        window.sendAndWait("Thanks")

        // The server's copy of "Thanks" must name the greeting's id as the message it replies to.
        assertEquals(quoted.id, serverMessages.last().replyTo)
        assertEquals("Hello, how can I help?", window.row("Thanks").requireViewById<TextView>(R.id.siq_message_reply).text.toString())
        // The bar must close once the reply is sent.
        window.waitUntil("the bar closed") { bar.visibility == View.GONE }
        // The quoted message shows whole: a tap on the quote highlights it where it is.
        window.row("Thanks").requireViewById<View>(R.id.siq_message_reply).performClick()
        // The highlight is read as a ColorDrawable background. Any other kind of background reads
        // as null, so the wait keeps polling.
        window.waitUntil("the quoted message highlighted") { (window.row("Hello, how can I help?").background as? ColorDrawable)?.color == app.getColor(R.color.siq_message_highlight) }
    }

    @Test
    fun swipingAnOperatorsMessageRightShowsTheReplyBarWithIt() {
        val window = openConnectedChat()
        val list = window.view<RecyclerView>(R.id.siq_chat_recyclerview)
        val row = window.row("Hello, how can I help?")

        // A finger across the row from its left quarter to its right edge, as the list sees it.
        val y = row.top + row.height / 2f
        // Every event uses time 0 and no meta state; only the action and x vary, at a fixed height
        // through the row's middle.
        fun touch(action: Int, x: Float) = list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // Goes down at a quarter of the width, moves in eighths from 2/8 to 8/8, then lifts at the
        // right edge. For a 400 px row x runs 100, then 100, 150, 200, 250, 300, 350, 400, then
        // 400.
        touch(MotionEvent.ACTION_DOWN, row.width / 4f)
        (2..8).forEach { touch(MotionEvent.ACTION_MOVE, row.width * it / 8f) }
        touch(MotionEvent.ACTION_UP, row.width.toFloat())

        val bar = window.view<View>(R.id.siq_layout_edit_reply)
        window.waitUntil("the bar shown") { bar.visibility == View.VISIBLE }
        // A swipe fills the same reply bar as the Reply action, with the swiped message's text.
        assertEquals("Hello, how can I help?", bar.requireViewById<TextView>(R.id.siq_edit_reply_message).text.toString())
    }

    @Test
    fun anEditChangesTheMessageOnTheServerAndInTheWindow() {
        val window = openConnectedChat()
        window.sendAndWait("My order number is 41")

        window.choose("My order number is 41", "Edit")
        // Choosing Edit puts the message's text into the input. The send then replaces that
        // message instead of adding a new one.
        assertEquals("My order number is 41", window.fragment.chatViewHolder.msgEditText.text.toString())
        window.send("My order number is 42")

        window.waitUntil("edited") { window.shown().last() == "My order number is 42 (Sent)" }
        // Three messages stay on the server, the third with its new text; a fourth message would
        // mean the edit went out as a new send.
        assertEquals(listOf("Where is my order?", "Hello, how can I help?", "My order number is 42"), serverMessages.map { it.text })
        assertNotNull(serverMessages.last().editedTime)
    }

    @Test
    fun copyPutsTheMessagesTextOnTheClipboard() {
        val window = openConnectedChat()

        window.choose("Hello, how can I help?", "Copy")

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // toString of a null clip gives "null", so a missing clip fails the comparison instead of
        // throwing.
        assertEquals("Hello, how can I help?", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun aSentMessageIsDeletedOnTheServerOnlyOnceConfirmed() {
        val window = openConnectedChat()
        window.sendAndWait("Wrong chat, sorry")

        window.choose("Wrong chat, sorry", "Delete")
        // The cast fails if the newest dialog is not an AlertDialog, that is, if Delete does not
        // ask for confirmation.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.mobilisten_delete_message_alert_dialog_message), shadowOf(confirm).message.toString())
        // Until the positive button is pressed, the server's message has no deleted time.
        assertNull(serverMessages.last().deletedTime)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The deleted row keeps its Sent status, but its text becomes the deleted-message string.
        window.waitUntil("shown as deleted") { window.shown().last() == "${app.getString(R.string.mobilisten_message_deleted)} (Sent)" }
        assertNotNull(serverMessages.last().deletedTime)
    }

    @Test
    fun aFailedUploadIsRetriedAndAFileOverTheServersLimitStaysFailed() {
        val window = openConnectedChat()
        window.sendOverTheServersLimit("invoice.pdf")

        // The first retry still runs under the 100-byte limit. It must show the size dialog and
        // leave the row as Not sent.
        window.choose("invoice.pdf", "Retry")
        window.waitUntil("the size dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() } == app.getString(R.string.mobilisten_file_upload_size_limit_exceeded) }
        window.waitUntil("shown as not sent") { window.shown().last() == "invoice.pdf (Not sent)" }

        // Raising the limit to 1000 bytes lets the 500-byte file through on the second retry, and
        // all 500 bytes must reach the server.
        host.server.uploadSizeLimit = 1000
        window.choose("invoice.pdf", "Retry")
        window.waitUntil("sent") { window.shown().last() == "invoice.pdf (Sent)" }
        assertEquals(500, serverMessages.last().file?.bytes?.size)
    }

    @Test
    fun aFailedMessageIsDeletedHereOnly() {
        val window = openConnectedChat()
        window.sendOverTheServersLimit("invoice.pdf")
        // The refused file never reached the server, so deleting it must leave this count
        // unchanged.
        val onServer = serverMessages.size

        window.choose("invoice.pdf", "Delete")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Deleting a message that was never sent uses the local-message wording, not the wording
        // used for a sent message.
        assertEquals(app.getString(R.string.mobilisten_delete_local_message_alert_dialog_message), shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        window.waitUntil("removed") { window.shown().none { it.startsWith("invoice.pdf") } }
        assertEquals(onServer, serverMessages.size)
    }

    @Test
    fun thePicksPreviewSendsTheFileAsAnUpload() {
        val window = openConnectedChat()

        window.pick(fileOf("invoice.pdf", 2048))
        window.waitUntil("the preview shown") { window.previews().isNotEmpty() }
        // The preview's title must be the share-file option's string.
        assertEquals(app.getString(R.string.livechat_messages_option_sharefile), window.previews().single().requireViewById<TextView>(R.id.siq_imgpreview_title).text.toString())
        window.sendPreview()

        window.waitUntil("uploaded") { window.shown().last() == "invoice.pdf (Sent)" }
        // Sending removes the preview from over the window.
        assertTrue(window.previews().isEmpty())
        val file = serverMessages.last().file!!
        assertEquals("invoice.pdf", file.name)
        assertEquals(2048, file.bytes.size)
    }

    @Test
    fun aPickedFileOverTheSizeLimitShowsTheSizeDialogAndSendsNothing() {
        val window = openConnectedChat()
        // setLength gives the file this length without writing any bytes. The test expects that
        // length to be over the module's limit for picked files.
        val large = File(app.cacheDir, "video.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(51_200_000L) } }

        window.pick(large)

        window.waitUntil("the size dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() } == app.getString(R.string.mobilisten_file_upload_size_limit_exceeded) }
        assertTrue(window.previews().isEmpty())
        // Only the question and the greeting remain; nothing was uploaded.
        assertEquals(2, serverMessages.size)
    }

    @Test
    fun aPhotoTakenIsSentAsAnImage() {
        val window = openConnectedChat()
        // The camera permission is granted before request 302, so the fragment goes straight on to
        // start the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        window.fragment.handleActivityResult(302)
        val activity = shadowOf(window.controller.get())
        val capture = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The value from Camera.capture is passed as the result code, with no data intent.
        activity.receiveResult(capture.intent, Camera.capture(app, capture.intent), null)

        // The wait needs both conditions: the row must read as sent, and the server must hold a
        // file on its newest message.
        window.waitUntil("uploaded") { window.shown().lastOrNull()?.endsWith("(Sent)") == true && serverMessages.last().file != null }
        assertEquals("image", serverMessages.last().type)
        assertEquals("image/jpeg", serverMessages.last().file!!.contentType)
        // The image row is found by the file's name as its text and must hold an image view.
        assertNotNull(window.row(serverMessages.last().file!!.name).findViewById<View>(R.id.siq_message_image))
    }

    @Test
    fun scrollingToTheOldestMessageFetchesTheOlderOnes() {
        val earlier = (1..40).map { "Earlier note $it" }
        val window = openConnectedChat(earlier = earlier)
        // 42 messages exist: the question, 40 notes and the greeting. The first page is expected
        // to show 31 of them, so note 1 is not yet loaded.
        window.waitUntil("the newest page shown") { window.shown().size == 31 }
        assertTrue("Earlier note 1" !in window.shown())

        val list = window.controller.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)

        // The list asks for more once the first sync has settled: the visitor scrolls up until it does.
        window.waitUntil("older messages shown") {
            // Each poll scrolls again. shown() reverses the child order, so children run newest
            // first and position itemCount - 1 is the oldest loaded message.
            list.scrollBy(0, 300)
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            window.shown().size == 42
        }
        // The visitor's question is the only row with a status, and the notes sit between it and
        // the greeting in the order they were written.
        assertEquals(listOf("Where is my order? (Sent)") + earlier + "Hello, how can I help?", window.shown())
    }

    @Test
    fun theScrollToEndButtonLandsTheListOnTheNewestMessage() {
        val window = openConnectedChat(earlier = (1..40).map { "Earlier note $it" })
        window.waitUntil("the newest page shown") { window.shown().size == 31 }
        val list = window.controller.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)
        val layout = list.layoutManager as LinearLayoutManager
        // Scrolls to the oldest loaded message, away from the newest at position 0, so the
        // scroll-to-end button can appear.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        val button = window.controller.get().requireViewById<View>(R.id.siq_scroll_to_end_fab)
        window.waitUntil("scrolled up, the button shown") { layout.findFirstVisibleItemPosition() > 0 && button.visibility == View.VISIBLE }

        button.performClick()

        // Position 0 is the newest message, so it must be fully visible after the tap.
        window.waitUntil("landed on the newest") { layout.findFirstCompletelyVisibleItemPosition() == 0 }
    }

    @Test
    fun aTapOnAQuoteGoesToTheQuotedMessageAndTheScrollToEndButtonBackToTheReply() {
        val window = openConnectedChat(earlier = (1..40).map { "Earlier note $it" })
        window.waitUntil("the newest page shown") { window.shown().size == 31 }
        // Note 35 is already on the first page, so it can be long-pressed without scrolling.
        window.choose("Earlier note 35", "Reply")
        window.sendAndWait("About that note")
        val list = window.controller.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)
        val layout = list.layoutManager as LinearLayoutManager
        // A row counts as shown when its exact view is the holder's view at some position between
        // the first and last visible ones.
        fun isShown(row: View) = (layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition()).any { list.findViewHolderForAdapterPosition(it)?.itemView === row }
        // Starting with the reply in view and note 35 out of view makes the later jump to the
        // quote observable.
        window.waitUntil("at the reply") { isShown(window.row("About that note")) && !isShown(window.row("Earlier note 35")) }

        window.row("About that note").requireViewById<View>(R.id.siq_message_reply).performClick()

        window.waitUntil("at the quoted message") { isShown(window.row("Earlier note 35")) }
        assertEquals(app.getColor(R.color.siq_message_highlight), (window.row("Earlier note 35").background as? ColorDrawable)?.color)
        // After jumping to the quote, the scroll-to-end button must bring the reply back into
        // view.
        window.controller.get().requireViewById<View>(R.id.siq_scroll_to_end_fab).performClick()
        window.waitUntil("back at the reply") { isShown(window.row("About that note")) }
    }

    @Test
    fun theSheetOffersOnlyWhatTheChannelAndTheMessageAllow() {
        // With all actions off on the server, Copy is the only action left, both for the visitor's
        // message and for the operator's.
        val window = openConnectedChat(messageActions = false)
        window.sendAndWait("My order number is 42")

        assertEquals(listOf("Copy"), window.actionsOf("My order number is 42"))
        // Closes the first sheet before the second long press, so the newest dialog is the second
        // sheet.
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(listOf("Copy"), window.actionsOf("Hello, how can I help?"))
    }
}
