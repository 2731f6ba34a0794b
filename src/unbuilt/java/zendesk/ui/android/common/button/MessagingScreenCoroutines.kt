/*
 * Suspending extension functions that drive the messaging screens: they start and await
 * initialization, apply the computed theme, run lifecycle-bound loops, forward typing events, send
 * analytics, navigate between conversation and list fragments, and show push notifications. Both
 * start functions store their launched job in initializationJob before joining it.
 * launchConversationFromNotification joins that same job, so a notification action waits for
 * initialization. Theme and lifecycle work run only once isInitializationSuccessful is true.
 */
package zendesk.ui.android.common.button

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda7`
import androidx.core.app.NotificationCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerImpl
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.repeatOnLifecycle

import coil.util._FileSystems

import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.Request
import okhttp3.logging.Utf8Kt

import retrofit2.`OkHttpCall$1`

import zendesk.android.events.ArticleBrowserClickedDetails
import zendesk.android.events.ZendeskEvent
import zendesk.android.messaging.MessagingScreen
import zendesk.conversationkit.android.model.ActivityData
import zendesk.core.android.internal.toUnixTimeStamp
import zendesk.core.ui.android.internal.app.ProcessLifecycleEventObserver
import zendesk.core.ui.android.internal.model.MessageActionSize
import zendesk.core.ui.android.internal.model.MessageSourceType
import zendesk.messaging.android.internal.VisibleScreen
import zendesk.messaging.android.internal.VisibleScreenTracker
import zendesk.messaging.android.internal.analytics.AnalyticsEventType
import zendesk.messaging.android.internal.conversationscreen.ConversationFragment
import zendesk.messaging.android.internal.conversationscreen.ConversationScreenAction
import zendesk.messaging.android.internal.conversationscreen.ConversationScreenViewModel
import zendesk.messaging.android.internal.conversationscreen.ConversationTypingEvent
import zendesk.messaging.android.internal.conversationscreen.ConversationUserTypingAction
import zendesk.messaging.android.internal.conversationscreen.conversationextension.ConversationExtensionViewModel
import zendesk.messaging.android.internal.conversationscreen.guidearticleviewer.GuideArticleViewerAction
import zendesk.messaging.android.internal.conversationscreen.guidearticleviewer.GuideArticleViewerEvent
import zendesk.messaging.android.internal.conversationscreen.guidearticleviewer.GuideArticleViewerViewModel
import zendesk.messaging.android.internal.conversationslistscreen.ConversationListFragment
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListScreenViewModel
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity
import zendesk.messaging.android.internal.messagingscreen.MessagingFragmentScreen
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenAction
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenState
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenViewModel
import zendesk.messaging.android.internal.model.MessagingTheme
import zendesk.messaging.android.push.PushNotifications

/**
 * Flips isVisible right away and then once per second until the scope is cancelled. Starting from
 * false, it reads true at 0 ms, false at 1000 ms and true at 2000 ms.
 */
suspend fun CoroutineScope.blinkWhileActive(isVisible: MutableState<Boolean>) {
    while (isActive) {
        isVisible.value = !isVisible.value
        delay(1000)
    }
}

/**
 * Goes back to the conversation list only when a back-navigation resolver exists and approves it
 * for messagingScreenNavigation; with no resolver it takes the finish path.
 */
suspend fun ConversationFragment.popBackOrFinish(activity: AppCompatActivity) {
        val currentBackNavigationResolver = backNavigationResolver
        val shouldGoToConversationListScreen =
            currentBackNavigationResolver != null &&
                currentBackNavigationResolver.shouldGoToConversationListScreen(messagingScreenNavigation)

        if (shouldGoToConversationListScreen) {
            val navigator = messagingNavigator
            val fragmentManager: FragmentManager = navigator.json as FragmentManagerImpl
            // Pops the back stack entries named ConversationFragment. The pop is only enqueued, so
            // the tag lookup below still sees the fragments present before it runs.
            fragmentManager.enqueueAction(
                FragmentManager.PopBackStackState(fragmentManager, "ConversationFragment", -1),
                false,
            )
            // A new list fragment, with the credentials in its argument bundle, is shown only when
            // none is found by its tag.
            if (fragmentManager.findFragmentByTag("ConversationListFragment") == null) {
                val currentCredentials = credentials
                navigator.navigateToScreen(
                    ConversationListFragment().apply {
                        arguments =
                            Bundle().apply {
                                putString("ConversationListFragment.ARG_CREDENTIALS", currentCredentials)
                            }
                    },
                    "ConversationListFragment",
                )
            }
        } else {
            // The messaging-closed event is dispatched only when a view model exists, but the
            // activity finishes in both cases.
            conversationScreenViewModel?.run {
                messagingEventDispatcher.handleMessagingClosedEvent()
            }
            activity.finish()
        }
}

suspend fun ConversationFragment.startPollingAndApplyTheme(
    coroutineScope: CoroutineScope,
) {
    // The job is stored before joining so other callers can wait on the same initialization. Join
    // returns once startPollingLoop ends; success is decided by the flag checked below.
    val job =
        coroutineScope.launch {
            startPollingLoop(coroutineScope)
        }
    initializationJob = job

    job.join()

    if (!isInitializationSuccessful) return

    // The theme comes from the messaging settings plus the user's light and dark colors and is
    // pushed into the view model; with no view model this step is skipped.
    conversationScreenViewModel?.let {
        val newTheme =
            Utf8Kt.getMessagingTheme(
                requireContext(),
                messagingSettings,
                userLightColors,
                userDarkColors,
            )
        it.updateTheme(newTheme)
    }

    // Below CREATED the user loop is skipped. Otherwise getCurrentUserLoop restarts each time the
    // view lifecycle reaches STARTED and is cancelled when it drops below. This call suspends
    // until that lifecycle is destroyed.
    if (!mLifecycleRegistry.state.isAtLeast(Lifecycle.State.CREATED)) return
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.STARTED,
    ) {
        getCurrentUserLoop()
    }
}

private suspend fun ConversationScreenViewModel.updateTheme(messagingTheme: MessagingTheme) {
    if (_conversationScreenStateFlow.value.messagingTheme != messagingTheme) {
        _conversationScreenStateFlow.update {
            it.copy(messagingTheme = messagingTheme)
        }
    }
}

suspend fun ConversationScreenViewModel.markConversationRead() {
    // Two collectors are launched in the typing scope, one for foreground changes and one for the
    // current-user loop, both keyed by this conversation's id.
    val conversationId = this.conversationId()
    val typingEvents = conversationTypingEvents
    val typingScope = typingEvents.method as LifecycleCoroutineScopeImpl
    typingScope.launch { typingEvents.collectForeground(conversationId) }
    typingScope.launch { typingEvents.getCurrentUserLoop(conversationId) }
    val screen = VisibleScreen.ConversationScreen(conversationId)
    VisibleScreenTracker.visibleScreens.remove(screen)
    VisibleScreenTracker.visibleScreens.add(screen)
    // Marks the conversation read first, and only then asks for a polling status check.
    dispatchAction(ConversationScreenAction.SendActivityData(ActivityData.CONVERSATION_READ, conversationId))
    dispatchAction(ConversationScreenAction.CheckPollingStatus)
}

suspend fun ConversationScreenViewModel.removeNewMessagesDivider() {
    newMessagesDividerHandler.map.remove(this.conversationId())
}

suspend fun ConversationScreenViewModel.requestMoreMessages(action: ConversationScreenAction.LoadMoreMessages) {
    loadMoreMessages(action)
}

suspend fun ConversationScreenViewModel.downloadConversationTranscript() {
    val repository = conversationScreenRepository
    val conversationId = this.conversationId()
    repository.downloadTranscript(conversationId, this.messagingSettings.brand)
}

suspend fun ConversationScreenViewModel.sendArticleClickedAnalytics(source: MessageSourceType) {
    analyticsProcessor.process(
        AnalyticsEventType.ArticleClicked(source.analyticValue),
    )
}

/**
 * When the banner is enabled, the service gets the conversation id before its listener is
 * registered. The state is collected in either case, passing each value to collectTypingEvents
 * until the caller is cancelled.
 */
suspend fun ConversationScreenViewModel.subscribeWaitTimeBanner() {
    val service = waitTimeBannerService
    val conversationId = this.conversationId()
    if (service.isWaitTimeBannerEnabled()) {
        service.conversationId = conversationId
        service.conversationKit.addEventListener(service.listener)
    }
    service.waitTimeBannerState.collect {
        collectTypingEvents(it)
    }
}

/**
 * The request body is used as the typing channel. Start and stop actions become matching typing
 * events for the same conversation id, and send suspends while the channel cannot accept more.
 */
suspend fun Request.sendTypingEvent(action: ConversationUserTypingAction) {
    val typingEvents = body as BufferedChannel<ConversationTypingEvent>
    when (action) {
        is ConversationUserTypingAction.TypingStart ->
            typingEvents.send(ConversationTypingEvent.TypingStart(action.conversationId))
        is ConversationUserTypingAction.TypingStop ->
            typingEvents.send(ConversationTypingEvent.TypingStop(action.conversationId))
    }
}

/**
 * Runs typingLoop for this conversation on each emission of the observer's foreground flow.
 */
suspend fun Request.collectForeground(
    conversationId: String,
) = (url as ProcessLifecycleEventObserver)._isInForeground.collect {
    typingLoop(conversationId)
}

/**
 * The launch type falls back to an empty string when saved state has no value. An actionSize that
 * names no MessageActionSize constant makes valueOf throw, and that becomes an empty analytics
 * value.
 */
suspend fun ConversationExtensionViewModel.sendExtensionDisplayedAnalytics(
    actionSize: String,
) {
    analyticsProcessor.process(
        AnalyticsEventType.ConversationExtensionDisplayed(
            savedStateHandle
                .get<String>("ConversationExtensionBottomSheetFragment.ARG_CONVERSATION_EXTENSION_LAUNCH_TYPE")
                .orEmpty(),
            try {
                MessageActionSize.valueOf(actionSize).analyticsValue
            } catch (e: IllegalArgumentException) {
                ""
            },
        ),
    )
}

/**
 * The browser-load event is always sent first. A non-empty article back stack then makes the
 * viewer step back one article, while an empty one closes it. The click event carries the current
 * Unix timestamp and the URL.
 */
suspend fun GuideArticleViewerViewModel.loadArticleInBrowser(action: GuideArticleViewerAction.Load) {
    _eventsChannel.send(GuideArticleViewerEvent.LoadUrlInBrowser(action.url))
    when {
        articleViewerState.value.backStack.isNotEmpty() -> {
            process(GuideArticleViewerAction.Back.`INSTANCE$1`)
        }
        else -> {
            _eventsChannel.send(GuideArticleViewerEvent.Close)
        }
    }
    messagingEventDispatcher.dispatchEvent(
        ZendeskEvent.ArticleBrowserClicked(
            `SVG$Unit$EnumUnboxingLocalUtility`.m(),
            Date().toUnixTimeStamp(),
            ArticleBrowserClickedDetails(action.url),
        ),
    )
}

suspend fun ConversationsListScreenViewModel.sendConversationsListAnalytics(type: AnalyticsEventType) =
    analyticsProcessor.process(type)

/**
 * Follows the same start pattern as the fragment: store and join the initialization job, stop if
 * it failed, then compute the theme and keep it on the activity.
 */
suspend fun MessagingActivity.startMessagingActivity(coroutineScope: CoroutineScope) {
    val job =
        coroutineScope.launch {
            initializeLoop(coroutineScope)
        }
    initializationJob = job

    job.join()

    if (!isInitializationSuccessful) return

    val theme =
        Utf8Kt.getMessagingTheme(
            this,
            messagingSettings,
            userLightColors,
            userDarkColors,
        )

    messagingTheme = theme

    // The status bar takes the primary color, and its icons switch to the light-status-bar
    // appearance when that color is light.
    window.statusBarColor = theme.primaryColor
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = _FileSystems.isColorLight(theme.primaryColor)
    }

    // activityLoop restarts each time the activity reaches STARTED; this call suspends until the
    // activity is destroyed.
    repeatOnLifecycle(Lifecycle.State.STARTED) { activityLoop() }
}

suspend fun MessagingActivity.launchConversationFromNotification(conversationId: String) {
    // Waits for any stored initialization job first; with none, it proceeds at once. A null view
    // model drops the action.
    initializationJob?.join()
    messagingScreenViewModel?.process(MessagingScreenAction.LaunchConversationScreenFromNotification(conversationId))
}

/**
 * Maps the resolved entry point to state. A failed resolution becomes Error. The conversation and
 * list screens become Success after sending analytics tagged conversationScreen or
 * conversationListScreen. MainAppScreen becomes Success without analytics.
 */
suspend fun MessagingScreenViewModel.resolveMessagingScreen(screen: MessagingScreen) {
    val entryPoint = messagingEntryPointHandler.resolveEntryPoint(screen)
    _messagingScreenState.update {
        when (entryPoint) {
            is MessagingFragmentScreen.FailedResolvedFragmentScreen -> {
                MessagingScreenState.Error(entryPoint.error)
            }
            is MessagingFragmentScreen.ConversationFragmentScreen -> {
                sendMessagingScreenInternalAnalytics(screen, "conversationScreen")
                MessagingScreenState.Success(entryPoint)
            }
            is MessagingFragmentScreen.ConversationListFragmentScreen -> {
                sendMessagingScreenInternalAnalytics(screen, "conversationListScreen")
                MessagingScreenState.Success(entryPoint)
            }
            is MessagingFragmentScreen.MainAppScreen -> MessagingScreenState.Success(entryPoint)
        }
    }
}

suspend fun MessagingScreenViewModel.processMessagingAnalytics(eventType: AnalyticsEventType) {
    analyticsProcessor.process(eventType)
}

suspend fun Context.showPushNotification(remoteMessage: Map<String, String>) {
    // Does nothing when no notification processor is set. Otherwise the message data is shown
    // through a builder on the MESSAGING_NOTIFICATION_CHANNEL_ID channel, with the configured
    // small icon.
    PushNotifications.notificationProcessor?.run {
        displayPushNotification(
            this@showPushNotification,
            remoteMessage,
            `OkHttpCall$1`(
                27,
                NotificationCompat.Builder(
                    this@showPushNotification,
                    "MESSAGING_NOTIFICATION_CHANNEL_ID",
                ),
                this@showPushNotification,
                false,
            ),
            PushNotifications.smallNotificationIconId,
            `SaversKt$$ExternalSyntheticLambda7`(24),
        )
    }
}
