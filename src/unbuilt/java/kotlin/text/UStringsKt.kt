/*
 * Gathers unrelated helpers as static members on the companion of an abstract
 * kotlinx.serialization decoder base. The view helpers size, space, align and show or hide the
 * parts of a message cell (avatar, receipt, label, action buttons). They all call
 * shouldShowNonContentViewComponents to decide whether anything beside the content is shown. Other
 * helpers map a REST MessageDto to a Message and fill in form responses from the form they quote,
 * validate header names and values, compare and hash nested values structurally, parse article
 * URLs and query strings, and draw the wait-time banner and end-conversation menu in Compose. The
 * abstract class sends each non-abstract primitive decode through decodeValue, and uses itself for
 * nested structures and inline values.
 */
package kotlin.text

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.animation.graphics.ExperimentalAnimationGraphicsApi
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.window.core.WindowStrictModeException
import com.google.android.gms.tasks.Task
import com.velrolin.app.R
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.DirectExecutor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import okhttp3.Headers
import okhttp3.internal.format
import okhttp3.internal.isSensitiveHeader
import zendesk.android.ZendeskCredentials
import zendesk.conversationkit.android.internal.extension.ServerType
import zendesk.conversationkit.android.internal.extension.toAction
import zendesk.conversationkit.android.internal.extension.toField
import zendesk.conversationkit.android.internal.rest.model.MessageDto
import zendesk.conversationkit.android.internal.rest.model.MessageSourceDto
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.AuthorSubtype
import zendesk.conversationkit.android.model.AuthorType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageItemSize
import zendesk.conversationkit.android.model.MessageStatus
import zendesk.conversationkit.android.model.MessageType
import zendesk.conversationkit.android.model.MessageSourceType as MessageSource
import zendesk.core.ui.android.internal.model.MessageActionSize
import zendesk.core.ui.android.internal.model.MessageDirection
import zendesk.core.ui.android.internal.model.MessagePosition
import zendesk.core.ui.android.internal.model.MessageSourceType
import zendesk.guidekit.android.model.GuideArticleUrl
import zendesk.guidekit.android.model.toGuideLocale
import zendesk.messaging.android.internal.model.MessageReceipt
import zendesk.messaging.android.internal.model.MessageSize
import zendesk.messaging.android.internal.model.MessagingTheme
import zendesk.ui.android.compose.utils.FocusBorder
import zendesk.ui.android.compose.utils.floatResources
import zendesk.ui.android.conversation.actionbutton.ActionButton
import zendesk.ui.android.conversation.avatar.AvatarImageView
import zendesk.ui.android.conversation.messagelabel.MessageLabelView
import zendesk.ui.android.conversation.receipt.MessageReceiptView
import zendesk.ui.android.conversation.waittimebanner.QueuedBannerStatusType
import zendesk.ui.android.conversation.waittimebanner.WaitTimeBannerType

/**
 * Subclasses must implement decodeByte, decodeInt, decodeLong and decodeShort, plus whatever the
 * two interfaces leave abstract. They should also override decodeValue, because the Boolean, Char,
 * Double, Float, String and enum decoders all cast its result. The element-wise methods ignore the
 * descriptor and index, so a subclass must return values in the order the deserializer requests
 * them.
 */
abstract class UStringsKt : Decoder, CompositeDecoder {

    companion object {
        /**
         * Chooses the bottom gap under a cell from its position in a run of messages. TOP and
         * ALONE get the large vertical spacing dimen, while MIDDLE and BOTTOM get the small one.
         */
        @JvmStatic
        internal fun adjustSpacing(view: View, position: MessagePosition) {
            val resources = view.resources
            val defaultSpacing = resources.getDimensionPixelSize(R.dimen.zuia_vertical_spacing_small)
            val maximumSpacing = resources.getDimensionPixelSize(R.dimen.zuia_vertical_spacing_large)
            val desiredSpacing = when (position) {
                MessagePosition.TOP -> maximumSpacing
                MessagePosition.MIDDLE -> defaultSpacing
                MessagePosition.BOTTOM -> defaultSpacing
                MessagePosition.ALONE -> maximumSpacing
            }
            // setPaddingRelative sets all four sides, so any start, top or end padding the view
            // had before is reset to zero.
            view.setPaddingRelative(0, 0, 0, desiredSpacing)
        }

        /**
         * Sets the avatar's visibility and image for a cell. A hidden cell (see
         * shouldShowNonContentViewComponents) and a full-width cell both end with the avatar GONE,
         * before the URL is looked at.
         */
        @JvmStatic
        internal fun renderAvatar(avatarImageView: AvatarImageView, avatarImageUrl: String?, messageContent: MessageContent, messageSize: MessageSize, messageDirection: MessageDirection, theme: MessagingTheme) {
            avatarImageView.visibility = if (shouldShowNonContentViewComponents(messageContent)) View.VISIBLE else View.GONE
            if (!shouldShowNonContentViewComponents(messageContent)) { return }
            // A full-width cell never shows an avatar, even when a URL is present.
            if (messageSize == MessageSize.FULL_WIDTH) {
                avatarImageView.visibility = View.GONE
                return
            }
            when (avatarImageUrl) {
                null -> {
                    // With no URL, an inbound avatar becomes INVISIBLE, which still takes layout
                    // space, so inbound bubbles keep the same start offset. An outbound avatar
                    // becomes GONE and frees the space.
                    avatarImageView.visibility = when(messageDirection) {
                        MessageDirection.INBOUND -> View.INVISIBLE
                        else -> View.GONE
                    }
                }
                else -> {
                    // render receives the current rendering and returns a copy with the parsed URI
                    // and the inbound message colour as the background. Uri.parse does not check
                    // the string, so a malformed URL reaches the view unchanged.
                    avatarImageView.render { rendering ->
                        rendering.copy(
                            state = rendering.state.copy(
                                uri = Uri.parse(avatarImageUrl),
                                backgroundColor = theme.inboundMessageColor,
                            ),
                        )
                    }
                    avatarImageView.visibility = View.VISIBLE
                }
            }
        }

        @JvmStatic
        internal fun getCellActions(messageContent: MessageContent, context: Context): ArrayList<ActionButton>? {
            // Only Text and Image content have their actions converted here. Any other content
            // type returns null, as does a Text or Image whose action list is null.
            var actionList: ArrayList<ActionButton>? = null
            if (messageContent is MessageContent.Text) {
                actionList = toListOfActionButton(context, messageContent.actions)
            }
            if (messageContent is MessageContent.Image) {
                actionList = toListOfActionButton(context, messageContent.actions)
            }
            return actionList
        }

        @JvmStatic
        fun toListOfActionButton(context: Context, actionList: List<MessageAction>?): ArrayList<ActionButton>? {
            // A null list yields null, and an empty list yields an empty list. Reply actions map
            // to null and are skipped by the let below. Link and WebView become link buttons
            // tagged with a fixed androidId. Postback keeps its id. Any other action type becomes
            // a button whose text is the "option not supported" string. Example: [Reply, Link,
            // Buy] gives two buttons, the link and the unsupported placeholder.
            return if (actionList != null) {
                val actions = arrayListOf<ActionButton>()
                actionList.forEach { action ->
                    when (action) {
                        is MessageAction.Reply -> null
                        is MessageAction.Link -> {
                            ActionButton(
                                text = action.text,
                                linkUrl = action.uri,
                                androidId = "LINK_MESSAGE_ACTION",
                                sourceType = MessageSourceType.findByValue(action.sourceType.value)
                            )
                        }
                        is MessageAction.WebView -> {
                            // The action size is converted by enum constant name with valueOf,
                            // which throws IllegalArgumentException if MessageActionSize has no
                            // constant of the same name.
                            ActionButton(
                                text = action.text,
                                linkUrl = action.uri,
                                fallback = action.fallback,
                                androidId = "WEBVIEW_MESSAGE_ACTION",
                                size = MessageActionSize.valueOf(action.size.name),
                                sourceType = MessageSourceType.findByValue(action.sourceType.value)
                            )
                        }
                        is MessageAction.Postback -> ActionButton(text = action.text, id = action.id)
                        else -> ActionButton(text = context.getString(R.string.zuia_option_not_supported))
                    }?.let {
                        // Only non-null results are added, which is how Reply actions are dropped
                        // while list order is kept for the rest.
                        actions.add(it)
                    }
                }
                actions
            } else null
        }

        /**
         * Returns false only for a Text message whose text is empty and which has at least one
         * Reply action. Such a message carries only quick replies. Every other content type
         * returns true. Examples: text "" with [Reply] gives false, text "" with no actions gives
         * true, and "Hi" with [Reply] gives true.
         */
        @JvmStatic
        fun shouldShowNonContentViewComponents(messageContent: MessageContent): Boolean {
            return if (messageContent is MessageContent.Text) {
                val hasNoText = messageContent.text.isEmpty()
                // The == true comparison turns a null action list into false, so a Text with null
                // actions counts as having no reply options.
                val hasReplyOptions = messageContent.actions?.any { it is MessageAction.Reply } == true
                !hasNoText || !hasReplyOptions
            } else true
        }

        /**
         * Shows or hides the receipt under a cell, fills it from messageReceipt, and pins it to
         * the start or end side according to direction.
         */
        @JvmStatic
        internal fun renderReceipt(messageReceiptView: MessageReceiptView, messageReceipt: MessageReceipt?, messageDirection: MessageDirection, messageStatus: MessageStatus, messageReceiptTextAllCaps: Boolean, showReceiptDate: Boolean, messageContent: MessageContent, theme: MessagingTheme) {
            messageReceiptView.visibility = if (shouldShowNonContentViewComponents(messageContent)) View.VISIBLE else View.GONE
            if (shouldShowNonContentViewComponents(messageContent)) {
                // A null receipt hides the view and returns early, so in that case the layout
                // gravity below is not changed.
                if (messageReceipt == null) {
                    messageReceiptView.visibility = View.GONE
                    return
                }
                messageReceiptView.render { rendering ->
                    rendering.copy(
                        state = rendering.state.copy(
                            label = messageReceipt.label,
                            messageReceiptAllCaps = messageReceiptTextAllCaps,
                            direction = messageDirection,
                            status = messageStatus,
                            showIcon = showReceiptDate,
                            iconColor = theme.onBackgroundColor,
                        ),
                    )
                }
            }
            // Reached even after the visibility checks above; the receipt stays gone when
            // non-content components are hidden.
            messageReceiptView.visibility = if (shouldShowNonContentViewComponents(messageContent)) View.VISIBLE else View.GONE
            // The cast requires the receipt view's parent to supply FrameLayout.LayoutParams. Any
            // other params type throws ClassCastException here.
            val messageReceiptLayoutParams = messageReceiptView.layoutParams as FrameLayout.LayoutParams
            messageReceiptLayoutParams.gravity = when (messageDirection) {
                MessageDirection.INBOUND -> Gravity.START
                MessageDirection.OUTBOUND -> Gravity.END
            }
            // Assigning the layoutParams back, rather than only changing the object, makes the
            // view request a new layout with the new gravity.
            messageReceiptView.layoutParams = messageReceiptLayoutParams
        }

        /**
         * Sets the width mode, start margin, end margin and side for a cell based on content type
         * and direction. Each of the three when blocks returns early for a content type it does
         * not list, so such a cell keeps its old layout params and container gravity. The minimum
         * width is set before any of these checks.
         */
        @JvmStatic
        internal fun adjustDirectionAndWidth(cellView: ViewGroup, content: MessageContent, messageDirection: MessageDirection, cellContainerView: LinearLayout) {
            val messageCellMinimumWidth = cellView.resources.getDimensionPixelSize(R.dimen.zma_message_cell_min_width)
            // The minimum width is applied before the content type is checked, so even content
            // types that take an early return get it.
            cellView.minimumWidth = messageCellMinimumWidth
            val resources = cellView.resources
            val matchParent = LinearLayout.LayoutParams.MATCH_PARENT
            val wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT
            // Carousel, Form, FormResponse, Image, image uploads and Text with link-like actions
            // fill the parent width. File, non-image uploads, plain Text and Unsupported wrap
            // their content.
            val linearLayoutParams = when {
                content is MessageContent.Carousel -> LinearLayout.LayoutParams(matchParent, wrapContent)
                content is MessageContent.Form -> LinearLayout.LayoutParams(matchParent, wrapContent)
                content is MessageContent.FormResponse -> LinearLayout.LayoutParams(matchParent, wrapContent)
                content is MessageContent.File -> LinearLayout.LayoutParams(wrapContent, wrapContent)
                content is MessageContent.FileUpload -> {
                    // The MIME type is lowercased with Locale.ROOT so that, for example,
                    // "IMAGE/PNG" and "image/png" test the same, whatever the device locale's
                    // casing rules.
                    val fileUploadMimeType = (content).mimeType.lowercase(Locale.ROOT)
                    val isImage = zendesk.conversationkit.android.internal.imageMimeTypes.contains(fileUploadMimeType)
                    if (isImage) LinearLayout.LayoutParams(matchParent, wrapContent)
                    else LinearLayout.LayoutParams(wrapContent, wrapContent)
                }
                content is MessageContent.Image -> LinearLayout.LayoutParams(matchParent, wrapContent)
                content is MessageContent.Text -> {
                    // Only Buy, Link, Postback and WebView actions widen a text cell. A text cell
                    // whose actions are all Reply, or null, stays wrap-content.
                    val withLinks = content.actions?.filter { action ->
                        action is MessageAction.Buy ||
                            action is MessageAction.Link ||
                            action is MessageAction.Postback ||
                            action is MessageAction.WebView
                    }
                    if (withLinks == null || withLinks.isEmpty()) LinearLayout.LayoutParams(wrapContent, wrapContent)
                    else LinearLayout.LayoutParams(matchParent, wrapContent)
                }
                content is MessageContent.Unsupported -> LinearLayout.LayoutParams(wrapContent, wrapContent)
                else -> return
            }
            // Outbound cells get a start margin from the outbound margin dimen, and inbound cells
            // get none.
            val outboundMarginStart = when (messageDirection) {
                MessageDirection.INBOUND -> 0
                MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_outbound_margin_end)
            }
            // Carousel, Form and FormResponse take no start margin in either direction. All other
            // listed types use the direction-based value above.
            val linearLayoutMarginStart = when {
                content is MessageContent.Carousel -> 0
                content is MessageContent.Form -> 0
                content is MessageContent.FormResponse -> 0
                content is MessageContent.Image -> outboundMarginStart
                content is MessageContent.File -> outboundMarginStart
                content is MessageContent.FileUpload -> outboundMarginStart
                content is MessageContent.Text -> outboundMarginStart
                content is MessageContent.Unsupported -> outboundMarginStart
                else -> return
            }
            linearLayoutParams.marginStart = linearLayoutMarginStart
            // Carousel has no end margin, and Form and FormResponse use the small horizontal
            // spacing. Every other listed type uses the inbound margin dimen when inbound and the
            // small spacing when outbound.
            val linearLayoutMarginEnd = when {
                content is MessageContent.Carousel -> 0
                content is MessageContent.Form -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                content is MessageContent.FormResponse -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                content is MessageContent.Image -> {
                    when (messageDirection) {
                        MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                        MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                    }
                }
                content is MessageContent.File -> {
                    when (messageDirection) {
                        MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                        MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                    }
                }
                content is MessageContent.FileUpload -> {
                    when (messageDirection) {
                        MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                        MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                    }
                }
                content is MessageContent.Text -> {
                    when (messageDirection) {
                        MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                        MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                    }
                }
                content is MessageContent.Unsupported -> {
                    when (messageDirection) {
                        MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                        MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zuia_horizontal_spacing_small)
                    }
                }
                else -> return
            }
            linearLayoutParams.marginEnd = linearLayoutMarginEnd
            // The new LinearLayout params replace whatever the cell had before, so any margin or
            // size set elsewhere on cellView is lost.
            cellView.layoutParams = linearLayoutParams
            // Container gravity moves wrap-content cells to the start side (inbound) or end side
            // (outbound). Match-parent cells differ by margins alone.
            cellContainerView.gravity = when (messageDirection) {
                MessageDirection.INBOUND -> Gravity.START
                MessageDirection.OUTBOUND -> Gravity.END
            }
        }

        /**
         * Builds a new label view each call, which the caller must attach. It returns null when
         * label is null, or when content exists and hides non-content components. Null content
         * counts as showable. Only label.toString() is used as the text.
         */
        @JvmStatic
        internal fun renderLabel(context: Context, label: UStringsKt?, content: MessageContent?, theme: MessagingTheme): MessageLabelView? {
            return if (label == null) {
                null
            } else if (content == null || shouldShowNonContentViewComponents(content)) {
                MessageLabelView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    render { rendering ->
                        rendering.copy(
                            state = rendering.state.copy(
                                labelText = label.toString(),
                                labelColor = theme.onBackgroundColor,
                            ),
                        )
                    }
                }
            } else null
        }

        /**
         * Finds the last message in the conversation not authored by conversation.myself and
         * returns AGENT when its metadata has a non-null value under the agent id key. A null
         * conversation, no such message, null metadata or a missing key all give BOT.
         */
        @JvmStatic
        fun serverType(conversation: Conversation?): ServerType {
            val hasServerAgentId = conversation?.run {
                messages.findLast {
                    it.isAuthoredBy(conversation.myself).not()
                }?.metadata?.get("__zendesk_msg.agent.id")
            }
            return when {
                hasServerAgentId == null -> ServerType.BOT
                else -> ServerType.AGENT
            }
        }

        /**
         * Returns the first WebView action with openOnReceive set, in list order. It returns null
         * for an empty list or when none qualifies.
         */
        @JvmStatic
        fun findWebViewActionWithOpenOnReceive(actionList: List<MessageAction>): MessageAction.WebView? =
            actionList.firstNotNullOfOrNull { action ->
                when (action) {
                    is MessageAction.WebView ->
                        if (action.openOnReceive) action else null
                    else -> null
                }
            }

        /**
         * Suspends until the Play services Task finishes. An already-complete task is handled at
         * once, without suspending. The listener runs on DirectExecutor, so it runs on whichever
         * thread completes the task. No cancellation handler is registered, so cancelling the
         * waiting coroutine does not cancel the task.
         */
        @JvmStatic
        suspend fun <T> Task<T>.await(): T {
            // fast path
            if (isComplete) {
                // A failure is checked before cancellation, so a task that has an exception always
                // rethrows that exception.
                val exception = exception
                return if (exception != null) {
                    throw exception
                } else if (isCanceled) {
                    // A cancelled task becomes a CancellationException, which coroutines treat as
                    // cancellation rather than as a failure.
                    throw CancellationException("Task $this was cancelled normally.")
                } else {
                    result
                }
            }

            return suspendCancellableCoroutine { cont ->
                addOnCompleteListener(DirectExecutor) {
                    val exception = it.exception
                    if (exception != null) {
                        cont.resumeWithException(exception)
                    } else {
                        if (it.isCanceled) {
                            // cont.cancel() makes the suspended caller resume by throwing
                            // CancellationException, matching the fast path above.
                            cont.cancel()
                        } else {
                            cont.resume(it.result)
                        }
                    }
                }
            }
        }

        /**
         * Parses a help-center article URL into locale and id. Group 1 accepts only lowercase
         * letters and hyphens, and group 2 accepts only digits. Any text may follow the id.
         * Example: "/hc/en-us/articles/123-title" gives locale "en-us" and id 123. A URL with an
         * uppercase locale such as "EN-US" does not match and throws WindowStrictModeException.
         */
        @JvmStatic
        fun from(url: String): GuideArticleUrl {
            val articleTagEnding = "articles"
            val articlePattern = Pattern.compile("/hc/([a-z-]+)/$articleTagEnding/(\\d+)(?:[/-]?.*)?$")
            val matcher = articlePattern.matcher(url)

            var localeString: String? = null
            var articleId: Long? = null
            // find(0) searches from the start of the string, so the "/hc/" part may appear
            // anywhere in the URL, for example after the scheme and host.
            if (matcher.find(0)) {
                localeString = matcher.group(1)
                articleId = matcher.group(2)?.toLong()
            }

            // The locale and id stay null when nothing matches, which leads to the throw. An id
            // too long for a Long throws NumberFormatException in toLong instead.
            return if (localeString == null || articleId == null) {
                throw WindowStrictModeException("Url: $url is an invalid article url")
            } else {
                GuideArticleUrl(url, articleId, localeString.toGuideLocale())
            }
        }

        /**
         * Returns true only for File and Image content whose attachmentId is neither null nor
         * empty. All other content types return false.
         */
        @JvmStatic
        fun isPrivateAttachment(it: MessageContent): Boolean {
            return when (it) {
                is MessageContent.File ->
                    !it.attachmentId.isNullOrEmpty()
                is MessageContent.Image ->
                    !it.attachmentId.isNullOrEmpty()
                else -> false
            }
        }

        /**
         * Copies display properties from the quoted Form onto each FormResponse field with the
         * same id. The message is returned unchanged (the same instance) when it is not a
         * FormResponse, or when the quoted message is missing or is not a Form. The response's
         * field order and count are kept.
         */
        @JvmStatic
        fun enrichFormResponseFields(message: Message, conversation: Conversation): Message {
            if (message.content is MessageContent.FormResponse) {
                val originalFormResponse = message.content as MessageContent.FormResponse
                val quotedMessage = conversation.messages.find {
                    it.id == originalFormResponse.quotedMessageId
                }
                val originalForm = quotedMessage?.content
                // The smart cast from this check lets originalForm.fields be read as a Form's
                // fields below.
                if (originalForm !is MessageContent.Form) {
                    return message
                }
                // A response field whose id has no match, or whose match is a different field
                // type, is passed through unchanged. When ids repeat, find uses the first matching
                // form field.
                val fixedFieldList = originalFormResponse.fields.map { formResponseField ->
                    when (formResponseField) {
                        is Field.Text -> {
                            val referenceField = originalForm.fields.find { field ->
                                field.id == formResponseField.id
                            }
                            val enrichedField = if (referenceField is Field.Text) {
                                // A Text field takes placeholder, minSize and maxSize from the
                                // form and keeps its own entered value and other properties.
                                formResponseField.copy(
                                    placeholder = referenceField.placeholder,
                                    minSize = referenceField.minSize,
                                    maxSize = referenceField.maxSize
                                )
                            } else {
                                formResponseField
                            }
                            enrichedField
                        }
                        is Field.Email -> {
                            val referenceField = originalForm.fields.find { field ->
                                field.id == formResponseField.id
                            }
                            val enrichedField = if (referenceField is Field.Email) {
                                // An Email field takes only its placeholder from the form.
                                formResponseField.copy(placeholder = referenceField.placeholder)
                            } else {
                                formResponseField
                            }
                            enrichedField
                        }
                        is Field.Select -> {
                            val referenceField = originalForm.fields.find { field ->
                                field.id == formResponseField.id
                            }
                            val enrichedField = if (referenceField is Field.Select) {
                                // A Select field takes placeholder, options and selectSize from
                                // the form, so the response can be shown against the full option
                                // list while keeping its own selection.
                                formResponseField.copy(
                                    placeholder = referenceField.placeholder,
                                    options = referenceField.options,
                                    selectSize = referenceField.selectSize
                                )
                            } else {
                                formResponseField
                            }
                            enrichedField
                        }
                    }
                }
                // copy keeps every other message property, and the new FormResponse is built from
                // only the quoted id and the enriched fields.
                return message.copy(
                    content = MessageContent.FormResponse(
                        quotedMessageId = originalFormResponse.quotedMessageId,
                        fields = fixedFieldList
                    )
                )
            }
            return message
        }

        /**
         * Maps a server message DTO to the Message model. By default localId is the source
         * sessionId, falling back to the server id. Unknown roles become USER, unknown subroles
         * are dropped, unknown types become UNSUPPORTED, and the status is always Sent.
         */
        @JvmStatic
        fun toMessage(
            dto: MessageDto,
            localCreatedAt: Date? = null,
            localId: String = dto.source?.sessionId ?: dto.id,
        ): Message {
            val messageSource: MessageSourceDto? = dto.source
            val messageDto: MessageDto = dto
            // The role is matched against each AuthorType's value. A null or unrecognised role
            // falls back to USER, not to an error.
            val type = AuthorType.values().find { it.value == messageDto.role } ?: AuthorType.USER
            // Subroles are matched by enum constant name, exactly and case-sensitively. Strings
            // with no matching constant are skipped.
            val authorSubroles: List<AuthorSubtype> = (messageDto.subroles ?: emptyList()).mapNotNull { subroleString ->
                AuthorSubtype.values().find { authorSubtype ->
                    authorSubtype.name == subroleString
                }
            }
            val authorName: String = messageDto.name ?: ""
            val authorAvatarUrl: String? = messageDto.avatarUrl
            val author = Author(
                id = messageDto.authorId,
                type = type,
                subroles = authorSubroles,
                displayName = authorName,
                avatarUrl = authorAvatarUrl
            )
            val status: MessageStatus = MessageStatus.Sent()
            // received is in seconds with a fraction. toLong truncates before the conversion to
            // milliseconds: 1700000000.75 becomes 1700000000000, while timestamp keeps the full
            // double.
            val receivedDate = Date(messageDto.received.toLong() * 1000L)
            val messageId: String = messageDto.id
            val timestamp: Double = messageDto.received
            val messageType: MessageType = MessageType.values().find { messageType ->
                messageType.value == messageDto.type
            } ?: MessageType.UNSUPPORTED

            // Each known type builds its own content. The else branch covers UNSUPPORTED and any
            // type listed here without its own branch.
            val content: MessageContent = when (messageType) {
                MessageType.TEXT -> {
                    val text: String = messageDto.text ?: ""
                    // Each action is converted with the source type, or "" when there is no
                    // source. Actions that toAction maps to null are dropped.
                    val list = (messageDto.actions ?: emptyList()).mapNotNull { element ->
                        toAction(element, messageSource?.type ?: "")
                    }
                    val htmlText: String? = messageDto.htmlText
                    val source: MessageSource = MessageSource.findByValue(messageSource?.type ?: "")
                    MessageContent.Text(text, list, htmlText, source, messageDto.blockChatInput)
                }

                MessageType.IMAGE -> {
                    val text: String = messageDto.text ?: ""
                    val list = (messageDto.actions ?: emptyList()).mapNotNull { element ->
                        toAction(element, messageSource?.type ?: "")
                    }

                    val source: MessageSource = MessageSource.findByValue(messageSource?.type ?: "")
                    // The Image constructor is called positionally, so this argument order must
                    // follow its parameter order. Missing media fields fall back to "" or 0.
                    MessageContent.Image(
                        text,
                        messageDto.mediaUrl ?: "",
                        null,
                        messageDto.mediaType ?: "",
                        messageDto.mediaSize ?: 0L,
                        list,
                        messageDto.attachmentId,
                        messageDto.htmlText,
                        messageDto.altText ?: "",
                        source,
                        messageDto.blockChatInput
                    )
                }

                MessageType.CAROUSEL -> {
                    // Only the exact string "large" gives LARGE. Any other value, including a
                    // different case, gives COMPACT.
                    val finalMessageItems = (messageDto.items ?: emptyList()).map { messageItem ->
                        MessageItem(
                            title = messageItem.title,
                            description = messageItem.description,
                            actions = messageItem.actions.mapNotNull { toAction(it, messageSource?.type ?: "") },
                            size = if (messageItem.size == "large") MessageItemSize.LARGE else MessageItemSize.COMPACT,
                            metadata = messageItem.metadata,
                            mediaUrl = messageItem.mediaUrl,
                            mediaType = messageItem.mediaType
                        )
                    }
                    val source: MessageSource = MessageSource.findByValue(messageSource?.type ?: "")
                    MessageContent.Carousel(
                        items = finalMessageItems,
                        source = source,
                        blockChatInput = messageDto.blockChatInput
                    )
                }

                MessageType.FILE -> {
                    val text: String = messageDto.text ?: ""
                    val altText: String = messageDto.altText ?: ""
                    val mediaUrl: String = messageDto.mediaUrl ?: ""
                    val mediaType: String = messageDto.mediaType ?: ""
                    val mediaSize: Long = messageDto.mediaSize ?: 0L
                    val attachmentId: String? = messageDto.attachmentId
                    val source: MessageSource = MessageSource.findByValue(messageSource?.type ?: "")
                    MessageContent.File(text, altText, mediaUrl, mediaType, mediaSize, attachmentId, source, messageDto.blockChatInput)
                }

                MessageType.FORM -> {
                    // Fields that toField cannot convert are dropped, so a form may end up with
                    // fewer fields than the DTO.
                    val fieldList = (messageDto.fields ?: emptyList()).mapNotNull { element ->
                        toField(element)
                    }
                    MessageContent.Form(
                        id = messageDto.id,
                        fields = fieldList,
                        blockChatInput = messageDto.blockChatInput
                    )
                }

                MessageType.FORM_RESPONSE -> {
                    val fieldList = (messageDto.fields ?: emptyList()).mapNotNull { element ->
                        toField(element)
                    }
                    // A missing quotedMessageId becomes "", and enrichFormResponseFields then
                    // looks that value up among the conversation's message ids.
                    MessageContent.FormResponse(
                        quotedMessageId = messageDto.quotedMessageId ?: "",
                        fields = fieldList
                    )
                }

                else -> {
                    val textFallback: String? = messageDto.textFallback
                    // A fallback made only of whitespace counts as absent, so the message becomes
                    // Unsupported rather than blank text. The fallback text carries no actions.
                    if (textFallback != null && textFallback.isNotBlank()) {
                        val htmlText: String? = messageDto.htmlText
                        val source: MessageSource = MessageSource.findByValue(messageSource?.type ?: "")
                        MessageContent.Text(
                            text = textFallback,
                            htmlText = htmlText,
                            source = source,
                            blockChatInput = messageDto.blockChatInput
                        )
                    } else {
                        MessageContent.Unsupported()
                    }
                }
            }

            val metadataMap: Map<String, Any>? = messageDto.metadata
            // With no source, sourceId is "", not null.
            val sourceId: String = messageSource?.id ?: ""
            // Positional arguments again, so they must follow the Message constructor's parameter
            // order.
            return Message(
                messageId,
                author,
                status,
                localCreatedAt,
                receivedDate,
                timestamp,
                content,
                metadataMap,
                sourceId,
                localId,
                messageDto.payload
            )
        }

        /**
         * Builds Headers from alternating names and values. The count must be even, each entry is
         * trimmed, and each pair is validated before the array is handed to Headers. Example:
         * of("Accept", " text/html ") stores ["Accept", "text/html"]. An empty call passes the
         * even check and gives empty headers.
         */
        @JvmStatic
        fun of(vararg namesAndValues: String): Headers {
            require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
            // Make a defensive copy and clean it up.
            val namesAndValues: Array<String> = namesAndValues.clone() as Array<String>
            for (i in namesAndValues.indices) {
                require(namesAndValues[i] != null) { "Headers cannot be null" }
                // Trimming removes surrounding whitespace before validation, so " X-Id " is
                // accepted as "X-Id". Inner spaces still fail checkName.
                namesAndValues[i] = namesAndValues[i].trim()
            }
            // Check for malformed headers
            for (i in 0 until namesAndValues.size step 2) {
                // Names sit at even indexes and values at the following odd index. The even-size
                // check above guarantees that i + 1 is in range.
                val name = namesAndValues[i]
                val value = namesAndValues[i + 1]
                checkName(name)
                checkValue(value, name)
            }
            return Headers(namesAndValues)
        }

        /**
         * A name must be non-empty, and every character must be printable ASCII from 0x21 to 0x7e,
         * which excludes space, control and non-ASCII characters. Example: "X Y" fails at index 1,
         * reported as 0x20.
         */
        @JvmStatic
        fun checkName(name: String) {
            require(name.isNotEmpty()) { "name is empty" }
            for (i in name.indices) {
                val c = name[i]
                require(c.code in '\u0021'.code..'\u007e'.code) {
                    format(
                        "Unexpected char %#04x at %d in header name: %s",
                        c.code, i, name
                    )
                }
            }
        }

        /**
         * A value may be empty and may contain tab or any printable ASCII from 0x20 to 0x7e. The
         * error message includes the value only when okhttp's isSensitiveHeader reports that the
         * name is not sensitive.
         */
        @JvmStatic
        fun checkValue(value: String, name: String) {
            for (i in value.indices) {
                val c = value[i]
                require(c == '\t' || c.code in '\u0020'.code..'\u007e'.code) {
                    format(
                        "Unexpected char %#04x at %d in %s value", c.code, i, name
                    ) + if (isSensitiveHeader(name)) "" else ": $value"
                }
            }
        }

        /**
         * The comparison is exact and case-sensitive: only "GET" and "HEAD" return false, so
         * "get", "DELETE" and every other string return true.
         */
        @JvmStatic
        fun permitsRequestBody(method: String): Boolean {
            return !(method == "GET" || method == "HEAD")
        }

        /**
         * Two messages count as the same when either their local ids or their server ids are
         * equal. One match is enough.
         */
        @JvmStatic
        fun Message.remoteOrLocalIdsAreEqual(anotherMessage: Message): Boolean {
            return this.localId == anotherMessage.localId || this.id == anotherMessage.id
        }

        /**
         * Returns null for text that is not a decimal number, for negative numbers such as "-1",
         * and for values above UInt's range such as "4294967296".
         */
        @JvmStatic
        fun toUIntOrNull(string: String): UInt? = string.toUIntOrNull()

        /**
         * The same rules as the UInt variant, applied to ULong's range.
         */
        @JvmStatic
        fun toULongOrNull(string: String): ULong? = string.toULongOrNull()

        /**
         * Orders null before any non-null value. The same reference, including two nulls, compares
         * as 0. Otherwise a's compareTo decides.
         */
        @JvmStatic
        fun compareValues(a: Comparable<Any>?, b: Comparable<Any>?): Int = when {
            a === b -> 0
            a == null -> -1
            b == null -> 1
            else -> a.compareTo(b)
        }

        /**
         * Compares values structurally, recursing into nested arrays, lists and maps. Primitive
         * byte, int and long arrays use contentEquals. Double and Float values and arrays use the
         * NaN- and zero-aware helpers below. Lists are compared in order, and maps regardless of
         * entry order. Mixed container kinds, such as an Array and a List, fall through to ==.
         */
        @JvmStatic
        fun deepEquals(a: Any?, b: Any?): Boolean = when {
            a === b -> true
            a == null || b == null -> false
            a is ByteArray && b is ByteArray -> a.contentEquals(b)
            a is IntArray && b is IntArray -> a.contentEquals(b)
            a is LongArray && b is LongArray -> a.contentEquals(b)
            // Double arrays are compared element by element with doubleEquals, so [NaN] equals
            // [NaN] and [-0.0] equals [0.0], unlike contentEquals.
            a is DoubleArray && b is DoubleArray -> {
                if (a.size != b.size) false
                else a.indices.all { index -> doubleEquals(a[index], b[index]) }
            }
            a is FloatArray && b is FloatArray -> {
                if (a.size != b.size) false
                else a.indices.all { index -> floatEquals(a[index], b[index]) }
            }
            a is Array<*> && b is Array<*> -> {
                if (a.size != b.size) false
                else a.indices.all { index -> deepEquals(a[index], b[index]) }
            }
            a is List<*> && b is List<*> -> {
                if (a.size != b.size) false
                else {
                    val (aIt, bIt) = a.iterator() to b.iterator()
                    var equal = true
                    // The sizes are equal, so both iterators run out together. The loop stops at
                    // the first pair that is not deep-equal.
                    while (equal && aIt.hasNext() && bIt.hasNext()) {
                        equal = deepEquals(aIt.next(), bIt.next())
                    }
                    equal
                }
            }
            a is Map<*, *> && b is Map<*, *> -> {
                // Each entry of a must find a deep-equal key in b with a deep-equal value. With
                // equal sizes this means the maps match. Each lookup scans all of b, so the cost
                // grows with the square of the size.
                if (a.size != b.size) false
                else a.entries.all { (aKey, aValue) ->
                    b.entries.firstOrNull { deepEquals(aKey, it.key) }?.let {
                        deepEquals(aValue, it.value)
                    } ?: false
                }
            }
            a is Double && b is Double -> doubleEquals(a, b)
            a is Float && b is Float -> floatEquals(a, b)
            else -> a == b
        }

        @JvmStatic
        fun doubleEquals(a: Double, b: Double): Boolean {
            // Any zero, positive or negative, is normalised to 0.0, and two NaNs are treated as
            // equal. Example: doubleEquals(-0.0, 0.0) and doubleEquals(NaN, NaN) are both true.
            return (if (a == 0.0) 0.0 else a) == (if (b == 0.0) 0.0 else b) || a.isNaN() && b.isNaN()
        }

        /**
         * The Float twin of doubleEquals, with the same zero normalisation and NaN rule.
         */
        @JvmStatic
        fun floatEquals(a: Float, b: Float): Boolean {
            return (if (a == 0.0f) 0.0f else a) == (if (b == 0.0f) 0.0f else b) || a.isNaN() && b.isNaN()
        }

        /**
         * Hashes in step with deepEquals: values that deepEquals treats as equal of the same kind
         * get the same hash. Zero is normalised before hashing because Double.hashCode differs for
         * -0.0 and 0.0. Arrays and lists use the 31 * hash + element fold. Example: listOf(1, 2)
         * gives 31 * (31 * 1 + 1) + 2 = 994.
         */
        @JvmStatic
        fun deepHash(obj: Any?): Int = when {
            obj == null -> 0
            obj is ByteArray -> obj.contentHashCode()
            obj is IntArray -> obj.contentHashCode()
            obj is LongArray -> obj.contentHashCode()
            obj is Array<*> -> obj.fold(1) { hash, elem -> 31 * hash + deepHash(elem) }
            obj is DoubleArray -> obj.fold(1) { result, d -> 31 * result + (if (d == 0.0) 0.0 else d).hashCode() }
            obj is FloatArray -> obj.fold(1) { result, f -> 31 * result + (if (f == 0.0f) 0.0f else f).hashCode() }
            obj is List<*> -> obj.fold(1) { hash, elem -> 31 * hash + deepHash(elem) }
            // Multiplication binds tighter than xor, so each entry contributes (hash(key) * 31)
            // xor hash(value). The sum does not depend on entry order, matching the order-free map
            // comparison.
            obj is Map<*, *> -> obj.entries.fold(0) { hash, (key, value) -> hash + (deepHash(key) * 31 xor deepHash(value)) }
            obj is Double -> (if (obj == 0.0) 0.0 else obj).hashCode()
            obj is Float -> (if (obj == 0.0f) 0.0f else obj).hashCode()
            else -> obj.hashCode()
        }

        /**
         * Counts only digit characters and accepts between 6 and 15 digits inclusive. Example: "+1
         * (555) 010-9999" has 11 digits and passes. isDigit also accepts Unicode digits from other
         * scripts.
         */
        @JvmStatic
        fun isPhoneNumberWithinARange(phoneNumber: String): Boolean =
            phoneNumber.filter { it.isDigit() }.length in 6..15

        /**
         * Draws centred text with a clock icon placed inline before it. The placeholder's width
         * and height come from float resources in sp, so the icon scales with the font size.
         */
        @JvmStatic
        @Composable
        fun WaitTimeText(
            iconColor: Color,
            text: String,
            textColor: Color,
        ) {
            val annotatedText =
                buildAnnotatedString {
                    // This id must equal the key of the inlineContent map below, or the icon slot
                    // stays empty.
                    appendInlineContent(id = "image", alternateText = "\ufffd")
                    append(text)
                }

            val inlineContent =
                mapOf(
                    Pair(
                        "image",
                        InlineTextContent(
                            placeholder =
                                Placeholder(
                                    width =
                                        floatResources(
                                            R.dimen.zuia_wait_time_banner_icon_relative_width,
                                        ).sp,
                                    height =
                                        floatResources(
                                            R.dimen.zuia_wait_time_banner_icon_relative_height,
                                        ).sp,
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                                ),
                            children = {
                                ClockIcon(
                                    tint = iconColor,
                                )
                            },
                        ),
                    ),
                )

            // Setting contentDescription to the plain text makes accessibility services read the
            // message without the inline icon's placeholder character.
            val semantics =
                Modifier.semantics {
                    contentDescription = text
                }

            Text(
                text = annotatedText,
                inlineContent = inlineContent,
                textAlign = TextAlign.Center,
                color = textColor,
                modifier = semantics,
            )
        }

        /**
         * The null contentDescription keeps accessibility services from announcing the icon. The
         * aspect ratio from resources sets its height relative to the width the inline placeholder
         * gives it.
         */
        @JvmStatic
        @Composable
        fun ClockIcon(
            tint: Color,
        ) = Icon(
            painter = painterResource(id = R.drawable.zuia_ic_clock),
            contentDescription = null,
            modifier =
                Modifier
                    .aspectRatio(floatResources(R.dimen.zuia_wait_time_banner_icon_aspect_ratio)),
            tint = tint,
        )

        /**
         * Draws a close icon wrapped in FocusBorder. The single remembered interaction source is
         * passed both to FocusBorder and to the icon's clickable, so both see the same focus and
         * press events. The indication is null, so a click shows no ripple.
         */
        @JvmStatic
        @Composable
        fun CloseButton(
            color: Color,
            onClick: () -> Unit,
            iconSize: Dp,
            modifier: Modifier = Modifier,
        ) {
            val borderWidth =
                dimensionResource(R.dimen.zuia_end_conversation_menu_border_width)
            val buttonSize =
                dimensionResource(R.dimen.zuia_end_conversation_menu_close_button_size)
            // remember keeps one interaction source across recompositions, so FocusBorder and the
            // clickable stay attached to the same source.
            val interactionSource = remember { MutableInteractionSource() }

            val buttonModifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(R.dimen.zuia_horizontal_spacing_small),
                    )
                    .wrapContentWidth()

            val padding = dimensionResource(R.dimen.zuia_end_conversation_close_button_focus_border_padding)

            // Equal padding on all four sides around the icon comes from one focus-border padding
            // dimen.
            FocusBorder(
                color,
                borderWidth,
                buttonSize,
                interactionSource,
                buttonModifier,
                PaddingValues(
                    start = padding,
                    top = padding,
                    end = padding,
                    bottom = padding,
                ),
            ) {
                Icon(
                    painter = painterResource(R.drawable.zuia_ic_close),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .size(iconSize)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onClick,
                            ),
                    tint = color,
                )
            }
        }

        /**
         * Draws a full-width button with horizontal padding and a fixed test tag. Its only content
         * is the animated end-conversation icon, tinted with the text colour.
         */
        @OptIn(ExperimentalAnimationGraphicsApi::class)
        @JvmStatic
        @Composable
        fun EndConversationButton(
            color: Color,
            containerColor: Color,
            endConversationButton: AnimatedImageVector,
            onClick: () -> Unit,
            modifier: Modifier = Modifier,
        ) {
            val semantics =
                Modifier
                    .fillMaxWidth()
                    .testTag("ZUIEndConversationMenuButtonTag")
                    .padding(
                        horizontal =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_horizontal_spacing_medium,
                            ),
                    )

            Button(
                onClick = onClick,
                modifier = semantics,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = containerColor,
                        contentColor = color,
                    ),
            ) {
                // atEnd = false draws the animated vector at the start of its animation.
                Icon(
                    painter = rememberAnimatedVectorPainter(animatedImageVector = endConversationButton, atEnd = false),
                    contentDescription = null,
                    tint = color,
                )
            }
        }

        /**
         * Draws the end-conversation sheet: a close button at the top start, then a centred lazy
         * list holding the title, subtitle and action button. onClose and onAction are passed
         * straight to the close icon and the action button.
         */
        @OptIn(ExperimentalAnimationGraphicsApi::class)
        @JvmStatic
        @Composable
        fun EndConversationMenu(
            textColor: Color,
            iconColor: Color,
            backgroundColor: Color,
            buttonTextColor: Color,
            buttonColor: Color,
            onClose: () -> Unit,
            onAction: () -> Unit,
            modifier: Modifier,
        ) {
            // The close icon size is multiplied by the system font scale. For example, a 24dp
            // dimen at fontScale 1.3 gives 31.2dp, so the icon grows with the user's text size.
            val closeButtonSize =
                dimensionResource(R.dimen.zuia_end_conversation_menu_close_button_icon_size) *
                    LocalConfiguration.current.fontScale
            // The animated vector is loaded here and passed down to EndConversationButton, which
            // builds the painter from it.
            val endConversationButton =
                AnimatedImageVector.animatedVectorResource(R.drawable.zuia_ic_end_conversation)

            // Modifier order matters here. The rounded background is drawn first, then the top and
            // bottom padding is applied inside it, so the padded area still has the background
            // colour.
            val semantics =
                modifier
                    .background(
                        backgroundColor,
                        RoundedCornerShape(
                            dimensionResource(R.dimen.zuia_end_conversation_menu_corner_radius),
                            dimensionResource(R.dimen.zuia_end_conversation_menu_corner_radius),
                        ),
                    )
                    .padding(
                        top = dimensionResource(R.dimen.zuia_vertical_spacing_large),
                        bottom =
                            dimensionResource(
                                R.dimen.zuia_vertical_spacing_xxxlarge,
                            ),
                    )
                    .testTag("ZUIEndConversationMenuTag")

            Column(
                modifier = semantics,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                CloseButton(
                    color = iconColor,
                    onClick = onClose,
                    iconSize = closeButtonSize,
                )
                // The three items are spaced with the extra-large vertical gap and centred
                // horizontally, while the close button above stays at the start.
                LazyColumn(
                    verticalArrangement =
                        Arrangement.spacedBy(
                            dimensionResource(
                                R.dimen.zuia_vertical_spacing_xlarge,
                            ),
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    item {
                        EndConversationMenuTitle(
                            color = textColor,
                        )
                    }
                    item {
                        EndConversationMenuSubtitle(
                            color = textColor,
                        )
                    }
                    item {
                        EndConversationButton(
                            color = buttonTextColor,
                            containerColor = buttonColor,
                            endConversationButton = endConversationButton,
                            onClick = onAction,
                        )
                    }
                }
            }
        }

        /**
         * Draws the centred confirmation message. Each typography dimen is read as Dp, and its
         * number is reused as sp: a 14dp dimen becomes 14.sp, so the text follows the user's font
         * scale.
         */
        @JvmStatic
        @Composable
        fun EndConversationMenuSubtitle(
            color: Color,
            modifier: Modifier = Modifier,
        ) {
            val semantics =
                Modifier
                    .padding(
                        horizontal =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_horizontal_spacing_medium,
                            ),
                    )
                    .testTag("ZUIEndConversationMenuSubtitleTag")

            Text(
                text = stringResource(R.string.zuia_end_conversation_confirmation_message),
                modifier = semantics,
                color = color,
                textAlign = TextAlign.Center,
                style =
                    TextStyle.Default.copy(
                        fontSize =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_text_size,
                            ).value.sp,
                        fontWeight = FontWeight.W400,
                        letterSpacing =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_text_letter_spacing,
                            ).value.sp,
                        lineHeight =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_text_line_height,
                            ).value.sp,
                    ),
            )
        }

        /**
         * Draws the menu title in weight W600 against the subtitle's W400. focusable lets keyboard
         * and accessibility focus land on the title.
         */
        @JvmStatic
        @Composable
        fun EndConversationMenuTitle(
            color: Color,
            modifier: Modifier = Modifier,
        ) {
            val semantics =
                Modifier
                    .focusable()
                    .semantics {
                        contentDescription = ""
                    }
                    .testTag("ZUIEndConversationMenuTitleTag")
                    .padding(top = dimensionResource(R.dimen.zuia_vertical_spacing_large))

            Text(
                text = stringResource(R.string.zuia_end_conversation_button_label),
                modifier = semantics,
                color = color,
                textAlign = TextAlign.Center,
                style =
                    TextStyle.Default.copy(
                        fontSize =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_title_text_size,
                            ).value.sp,
                        fontWeight = FontWeight.W600,
                        letterSpacing =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_title_letter_spacing,
                            ).value.sp,
                        lineHeight =
                            dimensionResource(
                                R.dimen.zuia_end_conversation_menu_title_line_height,
                            ).value.sp,
                    ),
            )
        }

        /**
         * Lays out Text and then shrinks the reported width to the widest laid-out line. A wrapped
         * Text often takes the full maximum width, which would leave empty space beside short
         * lines. The explicit font parameters override those in style.
         */
        @JvmStatic
        @Composable
        fun TrimmedTextLayout(
            text: String,
            modifier: Modifier,
            color: Color,
            style: TextStyle,
            fontSize: TextUnit,
            fontWeight: FontWeight,
            letterSpacing: TextUnit,
            lineHeight: TextUnit,
            overflow: TextOverflow,
            softWrap: Boolean = true,
            maxLines: Int,
            minLines: Int = 1,
        ) {
            // Width of the widest laid-out line, used to shrink the layout to the text
            var trimmedWidth = 0f

            // The width is read from trimmedWidth, a plain local written by onTextLayout. This
            // relies on the measure() call below having run the text layout callback before the
            // width is computed.
            Layout(
                content = {
                    Text(
                        text = text,
                        color = color,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        letterSpacing = letterSpacing,
                        lineHeight = lineHeight,
                        overflow = overflow,
                        softWrap = softWrap,
                        maxLines = maxLines,
                        minLines = minLines,
                        onTextLayout = { result ->
                            trimmedWidth =
                                (0 until result.lineCount).maxOfOrNull { line ->
                                    result.getLineRight(line) - result.getLineLeft(line)
                                } ?: 0f
                        },
                        style = style,
                    )
                },
                modifier = modifier,
            ) { measurables, constraints ->
                val placeable = measurables.first().measure(constraints)
                // The width is the smaller of the child's width and the rounded-up widest line,
                // but never less than minWidth. Example: a 300 px child with lines of 180.4 and
                // 120 px gives ceil(180.4) = 181.
                val width =
                    maxOf(constraints.minWidth, minOf(placeable.width, ceil(trimmedWidth).toInt()))
                layout(width, placeable.height) {
                    // The child stays at its measured width and is placed at the start, so only
                    // the space after the widest line is cut off.
                    placeable.placeRelative(0, 0)
                }
            }
        }

        /**
         * Draws the queue banner. Cleared draws nothing, Queued shows the rounded wait time and
         * queue position, and any other type shows the static "up next" texts. The caller holds
         * the focus state: onFocusChanged reports changes, and isFocused selects the thicker focus
         * border.
         */
        @JvmStatic
        @Composable
        fun WaitTimeBanner(
            type: WaitTimeBannerType,
            iconColor: Color,
            borderColor: Color,
            focusedBorderColor: Color,
            textColor: Color,
            subtitleColor: Color,
            backgroundColor: Color,
            isFocused: Boolean,
            onFocusChanged: (Boolean) -> Unit,
            modifier: Modifier = Modifier,
        ) {
            val shape =
                RoundedCornerShape(dimensionResource(R.dimen.zuia_wait_time_banner_border_radius))
            // Returning before any layout call leaves the Cleared banner with no content at all.
            if (type is WaitTimeBannerType.Cleared) {
                return
            }
            // A focused banner gets the border-width dimen in focusedBorderColor. Otherwise it
            // gets a divider-width border in borderColor with a resource alpha.
            val border =
                if (isFocused) {
                    BorderStroke(
                        width = dimensionResource(R.dimen.zuia_border_width),
                        color = focusedBorderColor,
                    )
                } else {
                    BorderStroke(
                        width = dimensionResource(R.dimen.zuia_divider_size),
                        color = borderColor.copy(
                            alpha = floatResources(R.dimen.zuia_wait_time_banner_border_alpha),
                        ),
                    )
                }
            val message: String
            val titleText: String
            val isTitleVisible: Boolean
            val isSubtitleVisible: Boolean
            when (type) {
                is WaitTimeBannerType.Queued -> {
                    isTitleVisible = type.shouldShowResponseTime
                    // min and max put lower and upper in order, so a range given in reverse order
                    // still works.
                    val responseTimeMax =
                        max(type.responseTime.lower, type.responseTime.upper)
                    val responseTimeMin =
                        min(type.responseTime.lower, type.responseTime.upper)

                    // Seconds are converted to minutes, rounding the upper bound up and the lower
                    // bound down, so the range is widened rather than narrowed. Example: lower 150
                    // s and upper 400 s give lowerMinutes 2 and upperMinutes 7.
                    val upperMinutes = ceil(responseTimeMax / 60.0).toInt()
                    val lowerMinutes = floor(responseTimeMin / 60.0).toInt()

                    // Hours come from the already-rounded minutes, and days from the rounded
                    // hours. Example: lower 90000 s becomes 1500 minutes, 25 hours and 1 day, and
                    // upper 172800 s becomes 2880 minutes, 48 hours and 2 days, giving
                    // DailyRange(1, 2).
                    val upperHours = ceil(upperMinutes / 60.0).toInt()
                    val lowerHours = floor(lowerMinutes / 60.0).toInt()

                    val upperDays = ceil(upperHours / 24.0).toInt()
                    val lowerDays = floor(lowerHours / 24.0).toInt()

                    // The unit is chosen from the upper bound with strict greater-than checks, so
                    // exactly 3600 s uses the minutes branch. Within a unit, a lower bound that
                    // rounds to 0 gives "within N", equal bounds give "about N", and anything else
                    // gives a range. Example: 1800 s to 7200 s gives WithinHours(2).
                    val status: QueuedBannerStatusType =
                        when {
                            responseTimeMax > 86400L ->
                                when {
                                    lowerDays < 1 -> QueuedBannerStatusType.WithinDays(upperDays)
                                    upperDays == lowerDays -> QueuedBannerStatusType.AboutDays(upperDays)
                                    else -> QueuedBannerStatusType.DailyRange(lowerDays, upperDays)
                                }
                            responseTimeMax > 3600L ->
                                when {
                                    lowerHours < 1 -> QueuedBannerStatusType.WithinHours(upperHours)
                                    upperHours == lowerHours -> QueuedBannerStatusType.AboutHours(upperHours)
                                    else -> QueuedBannerStatusType.HourlyRange(lowerHours, upperHours)
                                }
                            responseTimeMax > 60L -> when {
                                lowerMinutes < 1 -> QueuedBannerStatusType.WithinMinutes(upperMinutes)
                                upperMinutes == lowerMinutes -> QueuedBannerStatusType.AboutMinutes(upperMinutes)
                                else -> QueuedBannerStatusType.MinuteRange(lowerMinutes, upperMinutes)
                            }
                            else -> when {
                                // At 60 s or below: if both bounds round to one minute, as with
                                // lower and upper both 60 s, the status is "about a minute". Any
                                // other case, such as 30 s to 50 s (lowerMinutes 0), is "within a
                                // minute".
                                upperMinutes == 1 && lowerMinutes == 1 ->
                                    QueuedBannerStatusType.AboutMinute(
                                        R.string.zuia_static_wait_time_banner_join_about_minute,
                                    )
                                else ->
                                    QueuedBannerStatusType.WithinMinute(
                                        R.string.zuia_static_wait_time_banner_join_within_minute,
                                    )
                            }
                        }
                    // Each status brings its own string resource, formatted with the matching
                    // numbers. The two single-minute statuses always pass 1.
                    message =
                        when (status) {
                            is QueuedBannerStatusType.AboutDays ->
                                stringResource(status.textRes, status.upperDays)
                            is QueuedBannerStatusType.AboutHours ->
                                stringResource(status.textRes, status.upperHours)
                            is QueuedBannerStatusType.AboutMinute ->
                                stringResource(status.textRes, 1)
                            is QueuedBannerStatusType.AboutMinutes ->
                                stringResource(status.textRes, status.upperMinutes)
                            is QueuedBannerStatusType.DailyRange ->
                                stringResource(status.textRes, status.lowerDays, status.upperDays)
                            is QueuedBannerStatusType.HourlyRange ->
                                stringResource(status.textRes, status.lowerHours, status.upperHours)
                            is QueuedBannerStatusType.MinuteRange ->
                                stringResource(status.textRes, status.lowerMinutes, status.upperMinutes)
                            is QueuedBannerStatusType.WithinDays ->
                                stringResource(status.textRes, status.upperDays)
                            is QueuedBannerStatusType.WithinHours ->
                                stringResource(status.textRes, status.upperHours)
                            is QueuedBannerStatusType.WithinMinute ->
                                stringResource(status.textRes, 1)
                            is QueuedBannerStatusType.WithinMinutes ->
                                stringResource(status.textRes, status.upperMinutes)
                        }
                    // The queue line shows only when the type asks for it. In the else branch both
                    // lines always show.
                    isSubtitleVisible = type.shouldShowQueue
                    // Positions above 1 are shown one lower, while 1 and below are shown as they
                    // are. Example: 3 shows as 2, and 1 stays 1.
                    val queuePosition =
                        if (type.queuePosition > 1) {
                            type.queuePosition - 1
                        } else {
                            type.queuePosition
                        }
                    titleText = pluralStringResource(R.plurals.bannerQueue, queuePosition, queuePosition)
                }
                else -> {
                    // Non-queued, non-cleared types show fixed strings with both the title and the
                    // subtitle visible.
                    message = stringResource(R.string.zuia_static_wait_time_banner_will_be_shortly)
                    titleText = stringResource(R.string.zuia_static_wait_time_banner_you_are_up_next)
                    isTitleVisible = true
                    isSubtitleVisible = true
                }
            }
            // Modifier order decides the result. onFocusChanged comes before focusable so it sees
            // that focusable's focus. clip rounds the corners, so the RectangleShape background
            // still appears rounded. The final padding puts the text inside the coloured area.
            // mergeDescendants makes the banner read as a single accessibility node.
            val semantics =
                Modifier
                    .defaultMinSize(
                        minHeight =
                            dimensionResource(
                                R.dimen.zuia_wait_time_banner_min_height,
                            ),
                    )
                    .padding(horizontal = dimensionResource(R.dimen.zuia_spacing_medium))
                    .fillMaxWidth()
                    .onFocusChanged {
                        onFocusChanged(it.isFocused)
                    }
                    .focusable()
                    .border(
                        border = border,
                        shape = shape,
                    )
                    .clip(shape = shape)
                    .background(
                        color = backgroundColor,
                        shape = RectangleShape,
                    )
                    .padding(dimensionResource(id = R.dimen.zuia_spacing_medium))
                    .semantics(mergeDescendants = true) {
                        isTraversalGroup = true
                    }.testTag("WaitTimeBannerTestTag")

            Column(
                modifier = semantics,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With both lines visible, the wait time appears with its icon and the queue text
                // appears below it. With one line visible, only that line appears with the icon.
                // With neither, the banner shows its frame alone.
                if (isTitleVisible && isSubtitleVisible) {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        WaitTimeText(
                            iconColor = iconColor,
                            text = message,
                            textColor = textColor,
                        )

                        // The subtitle alpha applies only in this two-line layout. The
                        // subtitle-only case below uses subtitleColor unchanged.
                        val subtitleColorWithAlpha =
                            subtitleColor.copy(
                                alpha = floatResources(R.integer.zuia_wait_time_banner_subtitle_alpha),
                            )
                        Text(
                            text = titleText,
                            textAlign = TextAlign.Center,
                            color = subtitleColorWithAlpha,
                            modifier =
                                Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .semantics {
                                        contentDescription = titleText
                                    },
                        )
                    }
                } else if (isTitleVisible) {
                    WaitTimeText(
                        iconColor = iconColor,
                        text = message,
                        textColor = textColor,
                    )
                } else if (isSubtitleVisible) {
                    WaitTimeText(
                        iconColor = iconColor,
                        text = titleText,
                        textColor = subtitleColor,
                    )
                }
            }
        }

        /**
         * Splits the query on "&" and each part on its first "=", so values may contain "=". Parts
         * without "=" are skipped, a repeated key keeps its last value, and nothing is
         * URL-decoded. Example: "a=1&channelKey=abc=&x" gives channelKey "abc=". The result is
         * null when channelKey is absent.
         */
        @JvmStatic
        fun fromQuery(queryString: String): ZendeskCredentials? {
            val nameValuePairs =
                queryString
                    .split("&")
                    .mapNotNull {
                        if (it.contains("=")) {
                            val keyValue = it.split("=", limit = 2)
                            Pair(keyValue[0], keyValue[1])
                        } else {
                            null
                        }
                    }

            val mapFromQuery = nameValuePairs.toMap()
            return mapFromQuery["channelKey"]?.let { ZendeskCredentials(channelKey = it) }
        }

        /**
         * Returns true when any annotation contains the queried range or overlaps it. Ranges that
         * only touch do not count. Example: with annotation 5..10, the query 8..12 overlaps, but
         * 10..12 does not, because 10 < 10 is false. An empty list returns false.
         */
        @JvmStatic
        fun isRangeAlreadyAnnotated(
            firstIndex: Int,
            lastIndex: Int,
            annotations: List<AnnotatedString.Range<AnnotatedString.Annotation>>,
        ): Boolean =
            annotations.any {
                val start = it.start
                val end = it.end
                (start <= firstIndex && end >= lastIndex) ||
                    firstIndex < end && lastIndex > start
            }
    }

    /**
     * Nested structures are decoded by this same instance with no added state. endStructure does
     * nothing, so the two calls need no matching bookkeeping.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        return this
    }

    /**
     * The cast throws ClassCastException if decodeValue returns a different type, for example an
     * Int where a Boolean is expected.
     */
    override fun decodeBoolean(): Boolean = decodeValue() as Boolean

    /**
     * The element variants ignore descriptor and index and simply decode the next value of the
     * requested type.
     */
    override fun decodeBooleanElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Boolean {
        return decodeBoolean()
    }

    /**
     * Byte, Int, Long and Short are declared abstract again, so subclasses must decode them
     * directly instead of going through decodeValue.
     */
    abstract override fun decodeByte(): Byte

    override fun decodeByteElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Byte {
        return decodeByte()
    }

    override fun decodeChar(): Char = decodeValue() as Char

    override fun decodeCharElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Char {
        return decodeChar()
    }

    override fun decodeDouble(): Double = decodeValue() as Double

    override fun decodeDoubleElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Double {
        return decodeDouble()
    }

    /**
     * decodeValue must return the enum's element index as an Int, not the constant or its name.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = decodeValue() as Int

    override fun decodeFloat(): Float = decodeValue() as Float

    override fun decodeFloatElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Float {
        return decodeFloat()
    }

    /**
     * Inline classes are decoded by this same instance, so their underlying value is read like any
     * other value.
     */
    override fun decodeInline(descriptor: SerialDescriptor): Decoder {
        return this
    }

    /**
     * The element's own descriptor is looked up and passed on, although decodeInline here ignores
     * it and returns this.
     */
    override fun decodeInlineElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Decoder {
        return decodeInline(descriptor.getElementDescriptor(index))
    }

    abstract override fun decodeInt(): Int

    override fun decodeIntElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Int {
        return decodeInt()
    }

    abstract override fun decodeLong(): Long

    override fun decodeLongElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Long {
        return decodeLong()
    }

    /**
     * Always reports a value as present, so this decoder never decodes null on its own.
     */
    override fun decodeNotNullMark(): Boolean {
        return true
    }

    override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: KSerializer<T?>,
        previousValue: T?,
    ): T? {
        // A nullable deserializer handles null itself. Otherwise decodeNotNullMark, which is true
        // here, lets the value be decoded, so null is returned only when a subclass overrides that
        // mark to report false.
        return if (deserializer.descriptor.isNullable || decodeNotNullMark()) {
            decodeSerializableValue(deserializer)
        } else {
            null
        }
    }

    /**
     * previousValue is ignored, so each element is decoded fresh and never merged with an earlier
     * value.
     */
    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: KSerializer<T>,
        previousValue: T?,
    ): T {
        return decodeSerializableValue(deserializer)
    }

    /**
     * The deserializer is handed this decoder, so nested deserializers come back through the same
     * methods above.
     */
    override fun <T> decodeSerializableValue(deserializer: KSerializer<T>): T {
        return deserializer.deserialize(this)
    }

    abstract override fun decodeShort(): Short

    override fun decodeShortElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): Short {
        return decodeShort()
    }

    override fun decodeString(): String = decodeValue() as String

    override fun decodeStringElement(
        descriptor: SerialDescriptor,
        index: Int,
    ): String {
        return decodeString()
    }

    /**
     * The default throws and names the concrete class, so any subclass that does not override it
     * cannot decode Boolean, Char, Double, Float, String or enum values.
     */
    open fun decodeValue(): Any {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }

    /**
     * No-op, matching beginStructure, which returns this without changing any state.
     */
    override fun endStructure(descriptor: SerialDescriptor) {}
}
