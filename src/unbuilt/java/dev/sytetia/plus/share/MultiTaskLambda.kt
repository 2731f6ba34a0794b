/*
 * Runs one of many small zero-argument actions against a single captured object, chosen by an
 * integer id fixed at construction. Each branch casts `target` to the type it expects, then either
 * returns a computed value or performs a side effect and returns Unit. The branches cover a share
 * provider authority string, waiting on a dependency latch, building serial descriptors, turning
 * conversation effects into events, and click or retry handlers for chat UI views. A target of the
 * wrong type for its id fails with a ClassCastException only when invoked, not when the object is
 * built.
 */
package dev.sytetia.plus.share

import android.app.Activity
import android.net.ConnectivityManager
import android.view.ViewParent
import android.webkit.URLUtil
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.recyclerview.widget.RecyclerView
import coil.compose.`UtilsKt$$ExternalSyntheticLambda0`
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.sessions.api.FirebaseSessionsDependencies.Dependency
import com.velrolin.app.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ContextDescriptor
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.hashCodeImpl
import zendesk.conversationkit.android.ConversationKitEvent.ActivityEventReceived
import zendesk.conversationkit.android.ConversationKitEvent.ConversationUpdated
import zendesk.conversationkit.android.ConversationKitEvent.OpenFileAttachment
import zendesk.conversationkit.android.ConversationKitEvent.UserAccessRevoked
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.internal.Effect.ActivityEventReceived as EffectActivityEventReceived
import zendesk.conversationkit.android.internal.Effect.CreateConversationResult
import zendesk.conversationkit.android.internal.Effect.GetConversationResult
import zendesk.conversationkit.android.internal.Effect.OpenAttachmentFromFile
import zendesk.conversationkit.android.internal.Effect.ProactiveMessageReferral
import zendesk.conversationkit.android.internal.Effect.UserAccessRevoked as EffectUserAccessRevoked
import zendesk.conversationkit.android.internal.MainEnvironment
import zendesk.conversationkit.android.model.Conversation
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity
import zendesk.messaging.android.internal.conversationscreen.delegates.MessageLoadMoreAdapterDelegate.ViewHolder
import zendesk.messaging.android.internal.conversationscreen.guidearticleviewer.GuideArticleViewerAction.Back
import zendesk.messaging.android.internal.conversationscreen.guidearticleviewer.GuideArticleViewerBottomSheetFragment
import zendesk.messaging.android.internal.conversationscreen.messagelog.MessageLogView
import zendesk.messaging.android.internal.conversationslistscreen.list.ConversationsListView
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenAction.ResolveScreen
import zendesk.ui.android.common.button.ButtonView
import zendesk.ui.android.common.connectionbanner.ConnectionBannerView
import zendesk.ui.android.common.retryerror.RetryErrorView
import zendesk.ui.android.compose.utils.`MirrorNode$$ExternalSyntheticLambda0`
import zendesk.ui.android.conversation.actionbutton.ActionButtonView
import zendesk.ui.android.conversation.articleviewer.articlecontent.ArticleContentState.ArticleLoadingStatus
import zendesk.ui.android.conversation.articleviewer.articlecontent.ArticleContentView
import zendesk.ui.android.conversation.carousel.CarouselAction
import zendesk.ui.android.conversation.composer.MessageComposerAttachmentMenu
import zendesk.ui.android.conversation.composer.MessageComposerView
import zendesk.ui.android.conversation.file.FileView
import zendesk.ui.android.conversation.form.FormView

// Runs the body of the lambda selected by the class id on the captured object.
public class MultiTaskLambda(
  @JvmField public val classId: Int,
  @JvmField public val target: Any?
) : () -> Any? {
  /**
   * Any id outside 0..28, negative ones included, falls through to the last branch, which treats
   * the target as a FormView.
   */
  override operator fun invoke(): Any? {
    return when (classId) {
      0 -> {
        val share = target as Share
        // Uses the activity's package name when an activity is attached and the context's
        // otherwise; for package "a.b" the result is "a.b.flutter.share_provider".
        val activity: Activity? = share.activity
        (activity ?: share.context).packageName + ".flutter.share_provider"
      }
      // Blocks the calling thread until the dependency's latch reaches zero, then returns Unit.
      1 -> {
        (target as Dependency).latch.await()
        Unit
      }
      2 -> (target as Array<*>).iterator()
      // Returns the target unchanged; because the cast is to a nullable type, a null target passes
      // through as null.
      3 -> target as ViewParent?
      4 -> {
        val polySerializer = target as PolymorphicSerializer<*>
        // Builds an open polymorphic descriptor from the serializer, then wraps it with the
        // serializer's base class so the result carries that class as context.
        val descriptor = buildSerialDescriptor(
          "kotlinx.serialization.Polymorphic",
          PolymorphicKind.OPEN,
          builder = `UtilsKt$$ExternalSyntheticLambda0`(10, polySerializer)
        )
        ContextDescriptor(descriptor, polySerializer.baseClass)
      }
      5 -> {
        val descriptor = target as SerialDescriptorImpl
        // The hash is computed from the descriptor together with its type parameter descriptors.
        descriptor.hashCodeImpl(descriptor.typeParametersDescriptors)
      }
      6 -> {
        val it = target as OpenAttachmentFromFile
        OpenFileAttachment(it.file, it.conversationId)
      }
      7 -> {
        val it = target as CreateConversationResult
        // Expects a Success wrapping a Conversation; a Failure result or any other value type
        // throws ClassCastException instead of producing an event.
        ConversationUpdated((it.result as Success<*>).value as Conversation)
      }
      8 -> {
        val it = target as EffectUserAccessRevoked
        // Expects a Failure and forwards only its cause; a Success result here throws
        // ClassCastException.
        UserAccessRevoked((it.result as Failure<*>).cause)
      }
      9 -> {
        val it = target as GetConversationResult
        // Same Success-to-Conversation unwrapping as the create result, applied to the get result.
        ConversationUpdated((it.result as Success<*>).value as Conversation)
      }
      10 -> {
        val it = target as EffectActivityEventReceived
        ActivityEventReceived(it.activityEvent)
      }
      11 -> {
        val it = target as ProactiveMessageReferral
        // Same unwrapping again for a referral result; a non-Success result throws.
        ConversationUpdated((it.result as Success<*>).value as Conversation)
      }
      // Looks up the connectivity service through the environment's context. Android documents
      // that getSystemService can return null.
      12 -> (target as MainEnvironment).context.getSystemService(ConnectivityManager::class.java)
      13 -> {
        (target as ImageViewerActivity).onBackPressed()
        Unit
      }
      // When the holder has no retry callback, the ?. call skips the invoke and the branch does
      // nothing.
      14 -> {
        (target as ViewHolder).onRetryClicked?.invoke()
        Unit
      }
      15 -> {
        (target as GuideArticleViewerBottomSheetFragment).guideArticleViewerViewModel.process(Back)
        Unit
      }
      16 -> {
        (target as MessageLogView).isNewMessagesClicked = true
        Unit
      }
      17 -> (target as ConversationsListView).findViewById<RecyclerView>(R.id.zma_conversations_list_screen_recycler_view)
      18 -> {
        (target as MessagingActivity).messagingScreenViewModel.process(ResolveScreen)
        Unit
      }
      19 -> {
        (target as ButtonView).rendering.onButtonClicked.invoke()
        Unit
      }
      20 -> {
        (target as ConnectionBannerView).rendering.onRetryClicked.invoke()
        Unit
      }
      21 -> {
        (target as RetryErrorView).rendering.onButtonClicked.invoke()
        Unit
      }
      22 -> {
        val actionButtonView = target as ActionButtonView
        val actionButtonState = actionButtonView.rendering.state
        val uri = actionButtonState.uri
        val actionId = actionButtonState.actionId
        val sourceType = actionButtonState.sourceType
        val urlSource = actionButtonState.urlSource
        // Checks run in order. A non-empty uri whose source is not the webview marker goes to the
        // plain action handler. The webview marker with a valid URL goes to the webview handler,
        // which also receives the button size. Otherwise a non-empty action id sends a postback
        // with the button text. For example, uri "" with actionId "x" posts back "x", and a
        // non-empty uri with a null source skips both uri branches. If nothing matches, no
        // callback runs.
        if (uri != null && uri.length != 0 && urlSource != null && urlSource != "WEBVIEW_MESSAGE_ACTION") {
          actionButtonView.rendering.onActionButtonClicked.invoke(uri, urlSource, sourceType)
        } else if (uri != null && uri.length != 0 && urlSource == "WEBVIEW_MESSAGE_ACTION" && URLUtil.isValidUrl(uri)) {
          actionButtonView.rendering.onWebViewActionButtonClicked.invoke(uri, actionButtonState.size, urlSource, sourceType)
        } else if (actionId != null && actionId.length != 0) {
          actionButtonView.rendering.onPostbackButtonClicked.invoke(actionId, actionButtonState.text)
        }
        Unit
      }
      23 -> {
        val articleContentView = target as ArticleContentView
        // With a web view present, the branch requests a retry and shows the loading state.
        // Without one, it shows the error view and reports FAILED.
        if (articleContentView.webView != null) {
          articleContentView.rendering.onRetryButtonClicked.invoke()
          articleContentView.showLoading()
        } else {
          articleContentView.showErrorView()
          articleContentView.rendering.onLoadingUpdated.invoke(ArticleLoadingStatus.FAILED)
        }
        Unit
      }
      // Returns the list size as an Int.
      24 -> (target as ImmutableList<*>).size
      25 -> {
        val carouselAction = target as CarouselAction
        carouselAction.clickListener.invoke(carouselAction)
        Unit
      }
      // Each call creates a new Compose state, seeded with the target string as its initial text.
      26 -> mutableStateOf(TextFieldValue(target as String))
      27 -> {
        val messageComposerView = target as MessageComposerView
        // Gallery and camera support and the menu colours are read from the composer's rendering
        // state once, when the menu is built.
        val menu = MessageComposerAttachmentMenu(messageComposerView.getContext())
        menu.setGallerySupported(messageComposerView.rendering.state.gallerySupported)
        menu.setCameraSupported(messageComposerView.rendering.state.cameraSupported)
        menu.setMenuTextAndIconColor(messageComposerView.rendering.state.menuTextColor)
        menu.setBackgroundColor(messageComposerView.rendering.state.menuBackgroundColor)
        val bottomSheetDialog = BottomSheetDialog(messageComposerView.getContext())
        // The item click listener receives both the composer and the dialog, so a selected item
        // can be handled with access to both.
        menu.setOnItemClickListener(`MirrorNode$$ExternalSyntheticLambda0`(messageComposerView, 18, bottomSheetDialog))
        // Starting expanded with collapsing skipped makes the sheet open at full height and not
        // stop at a collapsed height. The content is set before show().
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialog.getBehavior().setSkipCollapsed(true)
        bottomSheetDialog.setContentView(menu)
        bottomSheetDialog.show()
        Unit
      }
      28 -> {
        (target as FileView).rendering.onCellClicked.invoke()
        Unit
      }
      else -> {
        val formView = target as FormView
        val fieldViews = formView.fieldViews
        // filter followed by containsAll is true only when every field validates. An empty field
        // list also counts as complete and reports an empty state list.
        if (fieldViews.filter { it.validate(it.rendering.state, false) }.containsAll(fieldViews)) {
          // Reports all field states as a list, then clears focus from every field.
          formView.rendering.onFormCompleted.invoke(formView.fieldStates.toList())
          for (fieldView in fieldViews) {
            fieldView.clearFocus()
          }
        } else if (!formView.rendering.state.pending) {
          // While the form is not pending, focus moves to the first field that fails validation.
          // Validation runs again here, so each invalid field is validated twice.
          FormView.requestViewFocus(fieldViews.first { !it.validate(it.rendering.state, false) })
        }
        Unit
      }
    }
  }

}
