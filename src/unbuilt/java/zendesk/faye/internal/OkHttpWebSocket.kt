/*
 * Holds two untyped slots, client and socket, plus an integer classId fixed by whichever
 * constructor ran, and every method casts those slots to the type it needs. get() switches on
 * classId to build a dependency, such as a Retrofit service interface, a cache directory, a
 * settings field or a MessagingEventDispatcher. create() assembles a Faye client from the stored
 * user, the process methods turn user-lookup results into Ends values with follow-up actions, and
 * send() and disconnect() treat socket as a RealWebSocket. A method called on an instance whose
 * slots hold other types fails with ClassCastException.
 */
package zendesk.faye.internal

import android.content.Context
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.android.material.imageview.ShapeableImageView
import com.velrolin.`MyHelper$$ExternalSyntheticLambda0`
import com.velrolin.app.R
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import dagger.internal.Provider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.internal.ws.RealWebSocket
import okhttp3.logging.HttpLoggingInterceptor
import okio.AsyncTimeout
import okio.Path
import retrofit2.Retrofit
import zendesk.android.events.ZendeskEvent
import zendesk.android.internal.frontendevents.FrontendEventsApi
import zendesk.android.internal.proactivemessaging.ProactiveMessagingService
import zendesk.android.messaging.model.MessagingSettings
import zendesk.android.settings.internal.SettingsApi
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitResult.Failure
import zendesk.conversationkit.android.ConversationKitResult.Success
import zendesk.conversationkit.android.internal.AccessLevelBuilder
import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.Action.GetConversations
import zendesk.conversationkit.android.internal.Action.PersistedUserRetrieve
import zendesk.conversationkit.android.internal.Action.StartRealtimeConnection
import zendesk.conversationkit.android.internal.Action.UpdatePushToken
import zendesk.conversationkit.android.internal.ActionDispatcher
import zendesk.conversationkit.android.internal.Effect.CheckForPersistedUserResult
import zendesk.conversationkit.android.internal.Effect.CreateUserResult
import zendesk.conversationkit.android.internal.Effect.LoginUserResult
import zendesk.conversationkit.android.internal.EffectProcessorResult.Ends
import zendesk.conversationkit.android.internal.faye.DefaultSunCoFayeClient
import zendesk.conversationkit.android.internal.rest.SunshineConversationsApi
import zendesk.conversationkit.android.internal.user.data.UserActionProcessorInMemoryDataSource
import zendesk.core.android.internal.app.FeatureFlagManager
import zendesk.core.ui.android.internal.local.LocaleProvider
import zendesk.guidekit.android.internal.rest.BrandsApi
import zendesk.guidekit.android.internal.rest.HelpCenterApi
import zendesk.messaging.android.internal.events.MessagingEventDispatcher
import zendesk.storage.android.Storage
import zendesk.ui.android.common.button.ButtonState
import zendesk.ui.android.common.button.`ButtonView$$ExternalSyntheticLambda0`
import zendesk.ui.android.common.loadmore.LoadMoreState
import zendesk.ui.android.common.loadmore.LoadMoreState.LoadMoreStatus
import zendesk.ui.android.common.retryerror.RetryErrorState
import zendesk.ui.android.conversation.articleviewer.articleattachmentcarousel.ArticleAttachmentCarouselCellState
import zendesk.ui.android.conversation.articleviewer.articleheader.ArticleHeaderState
import zendesk.ui.android.conversation.articleviewer.feedbackbanner.ArticleFeedbackBannerState
import zendesk.ui.android.conversation.conversationextension.conversationextensionheader.ConversationExtensionHeaderState
import zendesk.ui.android.conversation.file.FileState
import zendesk.ui.android.conversation.file.`FileView$$ExternalSyntheticLambda1`
import zendesk.ui.android.conversation.header.ConversationHeaderState
import zendesk.ui.android.conversation.imagerviewer.ImageViewerState
import zendesk.ui.android.conversation.quickreply.QuickReplyOptionState
import zendesk.ui.android.conversation.quickreply.QuickReplyState
import zendesk.ui.android.internal.`ImageLoaderFactory$$ExternalSyntheticLambda0`

class OkHttpWebSocket : Factory<Any?> {

    /**
     * Meaning depends on the constructor used; methods cast it to ConversationKit,
     * AccessLevelBuilder, CoroutineScope or a Provider as needed.
     */
    var client: Any? = null
    /**
     * Holds a Provider, dispatcher, state object or RealWebSocket depending on construction;
     * send() and disconnect() accept null here.
     */
    var socket: Any? = null

    /**
     * Chooses the branch get() takes and never changes after construction; ids with no case of
     * their own in get() fall to its else branch.
     */
    val classId: Int

    /**
     * General form for the get() cases: for ids 2–5 and 9–11 get() reads the provider passed here
     * from socket, and for id 1 and the else branch it also reads client.
     */
    constructor(client: Any?, provider: Provider<*>, classId: Int) {
        this.classId = classId
        this.client = client
        this.socket = provider
    }

    /**
     * Only the ConversationKit and dispatcher are kept; the companion and manager arguments are
     * discarded.
     */
    constructor(
        companion: AsyncTimeout.Companion,
        client: ConversationKit,
        socket: MessagingEventDispatcher,
        manager: FeatureFlagManager
    ) {
        classId = 14
        this.client = client
        this.socket = socket
    }

    /**
     * socket stays null, so send() returns at once and disconnect() does nothing until a
     * RealWebSocket is stored.
     */
    constructor(client: OkHttpClient) {
        classId = 0
        this.client = client
    }

    /**
     * The scope goes in client because create() reads client as its CoroutineScope.
     */
    constructor(client: CoroutineScope) {
        classId = 7
        this.client = client
        socket = AsyncTimeout.Companion(18)
    }

    constructor(provider: LocaleProvider) {
        classId = 13
        // Stores the BCP 47 tag of the current locale, for example "en-US" for US English.
        client = provider.getLocale().toLanguageTag()
        val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
        // Level NONE logs nothing; the Authorization redaction only takes effect if the level is
        // raised later.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        interceptor.redactHeader("Authorization")
        socket = interceptor
    }

    constructor(client: String, socket: SunshineConversationsApi) {
        classId = 8
        this.client = client
        this.socket = socket
    }

    constructor(companion: Path.Companion, client: AccessLevelBuilder, socket: LocaleProvider) {
        classId = 6
        this.client = client
        this.socket = socket
    }

    /**
     * client stays null; socket is the avatar view, or null if the layout has no view with that
     * id.
     */
    constructor(view: View) {
        classId = 28
        socket = view.findViewById<ShapeableImageView>(R.id.zuia_conversation_avatar_image_view)
    }

    constructor(client: NotificationCompat.Builder, socket: Context) {
        classId = 15
        this.client = client
        this.socket = socket
    }

    /**
     * Builds a default UI state with empty strings, zeros and nulls; ids outside 17–27 get the
     * ButtonState default. Ids 19, 24, 26 and 27 leave client null.
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            17 -> {
                client = `ImageLoaderFactory$$ExternalSyntheticLambda0`(1)
                socket = LoadMoreState("", 0, 0, LoadMoreStatus.LOADING)
            }
            18 -> {
                client = `ImageLoaderFactory$$ExternalSyntheticLambda0`(2)
                socket = RetryErrorState(0, 0, "", "")
            }
            19 -> socket = ArticleAttachmentCarouselCellState()
            20 -> {
                client = `ButtonView$$ExternalSyntheticLambda0`(24)
                socket = ArticleHeaderState(0, 0, 0, 0, false, false)
            }
            21 -> {
                client = `ButtonView$$ExternalSyntheticLambda0`(25)
                socket = ArticleFeedbackBannerState(0, 0, 0)
            }
            22 -> {
                client = `FileView$$ExternalSyntheticLambda1`(5)
                socket = ConversationExtensionHeaderState(0, 0, 0, 0, false, null, 0)
            }
            23 -> {
                client = `HandshakeRequest$$ExternalSyntheticLambda0`(22)
                socket = FileState("", 0L, 0, 0, 0, null)
            }
            24 -> socket = ConversationHeaderState("", null, null, "", null, null, null, null)
            25 -> {
                client = `HandshakeRequest$$ExternalSyntheticLambda0`(22)
                socket = ImageViewerState(null, "", null, null, null, null, null)
            }
            26 -> socket = QuickReplyOptionState(0, 0, "", "")
            27 -> socket = QuickReplyState(emptyList(), 0, 0)
            else -> {
                client = `HandshakeRequest$$ExternalSyntheticLambda0`(26)
                socket = ButtonState("", false, null, null, null, true)
            }
        }
    }

    /**
     * Reads the realtime base URL from the in-memory user, then builds a fresh OkHttpClient and
     * Faye client for each call. The result is wired to this.socket as its ActionDispatcher and
     * this.client as its CoroutineScope, so both must hold those types.
     */
    suspend fun create(
        json: Json,
        userActionProcessorInMemoryDataSource: UserActionProcessorInMemoryDataSource
    ): DefaultSunCoFayeClient {
        val realTimeEndpointUrl = userActionProcessorInMemoryDataSource.getUser().realtimeSettings.baseUrl
        // Lenient settings for Faye messages: unknown fields are skipped, and a null or unknown
        // enum value for a non-null field with a default falls back to that default instead of
        // failing decoding.
        val fayeJson = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
        }
        val socket = OkHttpWebSocket(OkHttpClient())
        val fayeClient = DefaultFayeClient(realTimeEndpointUrl, socket, fayeJson)

        return DefaultSunCoFayeClient(
            fayeClient,
            this.socket as ActionDispatcher,
            this.client as CoroutineScope,
            json,
            Headers.Builder(userActionProcessorInMemoryDataSource)
        )
    }

    /**
     * Code 1000 is the WebSocket normal-closure status. socket is cleared only when close()
     * reports it started closing, so a refused close keeps the reference; a null socket makes the
     * elvis yield false.
     */
    fun disconnect() {
        if ((socket as RealWebSocket?)?.close(1000, null) ?: false) {
            this.socket = null
        }
    }

    /**
     * The casts follow classId, so a provider of the wrong type surfaces as ClassCastException
     * here, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? =
        when (classId) {
            1 -> {
                val storage = (client as Provider<Storage>).get()
                (socket as ConnectionPool).delegate
                // A parallelism of one makes storage work run one task at a time on the IO pool.
                val dispatcher = Dispatchers.IO.limitedParallelism(1)
                val json = Json(builderAction = `MyHelper$$ExternalSyntheticLambda0`(14))
                MultipartBody.Builder(storage, dispatcher, json)
            }
            2 -> (socket as Provider<Retrofit>)
                .get()
                .create(SettingsApi::class.java)
            3 -> (socket as Provider<Retrofit>)
                .get()
                .create(FrontendEventsApi::class.java)
            // Resolves to a "zendesk.android" subdirectory of the app cache dir, for example
            // <cacheDir>/zendesk.android; the File is not created on disk here.
            4 -> File((socket as Provider<Context>).get().cacheDir, "zendesk.android")
            5 -> (socket as Provider<Retrofit>)
                .get()
                .create(ProactiveMessagingService::class.java)
            9 -> (socket as Provider<Retrofit>)
                .get()
                .create(BrandsApi::class.java)
            10 -> (socket as Provider<Retrofit>)
                .get()
                .create(HelpCenterApi::class.java)
            11 -> (socket as Provider<MessagingSettings>)
                .get()
                .integrationId
            else -> MessagingEventDispatcher(
                (client as Provider<(ZendeskEvent) -> Unit>).get(),
                (socket as InstanceFactory<ConversationKit>).get()
            )
        }

    /**
     * Passes the map straight to the metadata service of the stored ConversationKit.
     */
    suspend fun handleConversationFields(conversationFields: MutableMap<String, Any?>) {
        (client as ConversationKit).conversationMetadataService().addConversationFields(conversationFields)
    }

    /**
     * With a persisted user, builds access state and queues PersistedUserRetrieve first, then
     * StartRealtimeConnection only if the user already has conversations. Without one, the state
     * is null and the action list empty, and the original result is always passed through.
     */
    suspend fun processCheckForPersistedUserResult(checkForPersistedUser: CheckForPersistedUserResult): Ends {
        val newActions = mutableListOf<Action>()

        val user = checkForPersistedUser.user
        return if (user != null) {
            val newState = (client as AccessLevelBuilder).buildUserAccess(user)
            newActions.add(PersistedUserRetrieve(user))

            // Example: a user with two conversations yields [PersistedUserRetrieve,
            // StartRealtimeConnection]; one with none yields only [PersistedUserRetrieve].
            if (user.conversations.isNotEmpty()) {
                newActions.add(StartRealtimeConnection)
            }

            Ends(newState, newActions = newActions, result = checkForPersistedUser.result)
        } else {
            Ends(null, newActions = newActions, result = checkForPersistedUser.result)
        }
    }

    /**
     * Any non-Success result yields null state and no new actions; oldActions is passed through
     * unchanged in both branches.
     */
    suspend fun processCreateUserResult(
        createUser: CreateUserResult,
        oldActions: List<Action>
    ): Ends {
        val newActions = mutableListOf<Action>()

        return when (val result = createUser.result) {
            is Success -> {
                val user = result.value
                val newState = (client as AccessLevelBuilder).buildUserAccess(user)
                if (user.conversations.isNotEmpty()) {
                    newActions.add(StartRealtimeConnection)
                }
                // The token is only queued when creation succeeded, since UpdatePushToken follows
                // the user state built above.
                val pendingPushToken = createUser.pendingPushToken
                if (pendingPushToken != null) {
                    newActions.add(UpdatePushToken(pendingPushToken))
                }
                Ends(newState, oldActions, newActions, createUser.result)
            }
            else -> Ends(null, oldActions, newActions, createUser.result)
        }
    }

    /**
     * Failure returns an Ends carrying only the result. On Success, GetConversations(0, false) is
     * always queued last, after the optional StartRealtimeConnection.
     */
    suspend fun processLoginUserResult(loginUser: LoginUserResult): Ends {
        return when (val result = loginUser.result) {
            is Failure -> Ends(result = result)
            is Success -> {
                val user = result.value
                val newState = (client as AccessLevelBuilder).buildUserAccess(user)
                val newActions = mutableListOf<Action>()
                if (user.conversations.isNotEmpty()) {
                    newActions.add(StartRealtimeConnection)
                }
                // Example: a user with no conversations yields [GetConversations(0, false)]; with
                // conversations, [StartRealtimeConnection, GetConversations(0, false)].
                newActions.add(GetConversations(0, false))

                Ends(newState, newActions = newActions, result = result)
            }
        }
    }

    fun send(text: String) {
        // With no socket yet, the text is dropped without error rather than queued.
        val ref: RealWebSocket = socket as RealWebSocket? ?: return

        ref.send(text)
    }
}
