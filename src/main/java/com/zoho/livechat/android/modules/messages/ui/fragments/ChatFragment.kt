package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.ActionBar
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toolbar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.messages.domain.entities.Message as ChatMessage
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.helpers.MessagesRecyclerItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.messages.ui.viewmodels.sendContextMessageFlow
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import io.flutter.util.VisibilityUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : Fragment()  {

    lateinit var chatViewHolder: ChatViewHolder
    var salesIQChat: SalesIQChat? = null
    var messagesAdapter: MessagesAdapter? = null

    class PolicyClickableSpan(private val policyUrl: String, private val fragment: ChatFragment) : ClickableSpan() {
        override fun onClick(view: View) {
            LiveChatUtil.openUrl(policyUrl)

        }
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            // The accent color needs a context, so black is used while the fragment is not
            // attached.
            paint.color = if (fragment.context != null) {
                DateUtil.fetchAccentColor(fragment.context)
            } else {
                Color.BLACK
            }
            paint.isUnderlineText = true
        }
    }

    private suspend fun collectMessagesStateFlow() {
        // collectLatest cancels an unfinished onMessageUpdate when a newer list arrives, so only
        // the most recent list is sure to be applied, and null emissions are skipped.
        chatViewModel.messagesStateFlow.collectLatest {
            if (it != null)
                onMessageUpdate(it)
        }
    }

    private suspend fun collectMessagesSyncDataStateFlow() {
        chatViewModel.messagesSyncDataStateFlow.collectLatest {
            // A sync change alone carries no message list, so the latest messages value is
            // re-rendered; nothing is re-rendered while that value is still null.
            chatViewModel.messagesStateFlow.value?.let { messages ->
                onMessageUpdate(messages)
            }
            readMessageInServerIfPossible()
        }
    }

    private suspend fun collectMessageDataTransferProgressStateFlow() {
        chatViewModel.messageDataTransferProgressStateFlow.collectLatest {
            for (value in it.orEmpty()) {
                // indexOfFirst yields -1 when no loaded message has this id, and a null adapter or
                // list also falls back to -1, so progress for messages not on screen is dropped.
                val position = messagesAdapter?.messages?.indexOfFirst { message -> message?.id == value.messageId } ?: -1
                if (position != -1) {
                    // Partial rebind of the item with its current transfer progress
                    messagesAdapter?.notifyItemChanged(position, listOf(MessagesAdapter.Payload.Progress, value.messageId, value.progress))
                }
            }
        }
    }

    private suspend fun collectReplyMessageUId() {
        chatViewModel.replyMessageUId.collectLatest {
            if (it == null) {
                VisibilityUtils.show(chatViewHolder.separatorView)
                changeEditReplyLayoutHeight(0f)
            }
        }
    }

    private suspend fun collectOriginalMessage() {
        chatViewModel.replyMessageUId.collectLatest {
            // Send and action button states are reset on every reply change, before the null
            // check.
            setSendInputButtonState(false)
            setActionButtonState()
            if (it == null) {
                VisibilityUtils.show(chatViewHolder.separatorView)
                changeEditReplyLayoutHeight(0f)
                val originalMessageText = chatViewModel.originalMessageContent.value
                if (!originalMessageText.isNullOrEmpty()) {
                    // Leaving reply mode puts the stored original text back and moves the cursor
                    // to its end.
                    chatViewHolder.msgEditText.setText(originalMessageText.toString())
                    chatViewHolder.msgEditText.setSelection(chatViewHolder.msgEditText.length())
                } else if (salesIQChat != null && salesIQChat?.status == 2) {
                    chatViewHolder.msgEditText.setText(null)
                }
            }
        }
    }

    var mArguments: Bundle? = null
    var mView: View? = null

    /** The acknowledgement key and the chat id of the conversation shown; "temp_chid" while none. */
    var currentConversationId: String? = null
    var currentChatId: String? = null
    var isTriggeredChat = false

    private val viewModelStore = ViewModelStore()

    val chatViewModel: ChatViewModel
        @JvmName("chatViewModel") get() = getChatViewModel()

    /** Kept in this window's store, which is cleared (ending the view model's work) when the window goes. */
    private val chatViewModelInstance: ChatViewModel by lazy {
        ViewModelProvider.create(viewModelStore, viewModelFactory { initializer { ChatViewModel() } })[ChatViewModel::class]
    }

    fun getChatViewModel(): ChatViewModel = chatViewModelInstance

    var chatLinearLayoutManager: LinearLayoutManager? = null
    val messageScrollDataHelper = MessageScrollDataHelper()
    var currentSuggestionsLayout: View? = null
    var displayedAlertDialog: AlertDialog? = null
    var botTriggerWaitingJob: Job? = null

    var shouldScrollToBottom = false
    var isLastItemCompletelyVisible = true
    var isScrollToBottomFabHidden = true
    var isInitialMessageSyncCallMade = false
    var messagePositionToBeReachedByScroll: Int? = null
    var hasRetainFirstMessageItemGlobalLayoutListener = false
    var shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false
    val retainFirstMessageItemGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy { ChatFragmentRecyclerLayoutListener(this) }

    /** Shown over the list while it scrolls to a message that is not loaded yet. */
    val loadMessagesDialogView: View by lazy {
        ProgressBar(requireContext()).apply {
            visibility = View.GONE
            (mView as? ViewGroup)?.addView(this)
        }
    }

    var isConnectedToBannerAnimating = false
    val slideDownAnimation: Animation? by lazy { context?.let { AnimationUtils.loadAnimation(it, android.R.anim.slide_in_left) } }
    val slideUpAnimation: Animation? by lazy { context?.let { AnimationUtils.loadAnimation(it, android.R.anim.slide_out_right) } }

    /** The text last sent to the operator as what the visitor is typing. */
    var predictedMessage: String? = null
    private val predictHandler by lazy { PredictHandler(0, this) }

    // A voice note is recorded in steps of 100 ms, up to recordAudioCount steps (two minutes).
    var recordAudioProgress = 0
    val recordAudioCount = 1200
    var recordAudioTimerStarted = false
    var recordAudioStartTime = 0L
    var recordAudioHandler: Handler? = null

    var waitingTimer: CountDownTimer? = null
    var endChatTimer: CountDownTimer? = null
    var queueTimer: CountDownTimer? = null

    val toolbar: Toolbar?
        get() = activity?.findViewById(R.id.siq_chat_toolbar)
    val actionBar: ActionBar?
        get() = activity?.actionBar

    /** The camera's result: a photo taken is shared in the chat. */
    val takePictureResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { lifecycleScope.launch { handleCameraResult(it) } }

    /** The file picker's result: the picked file is previewed, to be shared. */
    val filePickerResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onFilePicked(it) }

    /** The sheet of what the visitor can do with a message, opened by a long press on it. */
    val messageActionsBottomSheet: MessageActionsBottomSheet by lazy { MessageActionsBottomSheet(ChatFragmentMessageActionHandler(this)) }

    /** Swiping a message (in a connected chat) replies to it. */
    val messageItemTouchHelper: MessageItemTouchHelper by lazy {
        MessageItemTouchHelper(MessagesRecyclerItemTouchHelper(ItemTouchHelper.RIGHT) { message ->
            message?.let { showEditReplyLayout(MessageActionsBottomSheet.MessageOperationData(MessageAction.Reply, it)) }
        })
    }

    /** Asking for the camera: once granted, the photo is taken. */
    val cameraPermissionRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) takePicture() }

    /** Hands the module's "receivelivechat" broadcasts to the window while its view exists. */
    private val chatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (mView != null) {
                viewLifecycleOwner.lifecycleScope.launch { handleMobilistenIntent(intent) }
                // The operator asked for the app's logs: the request-log dialog shows.
                if (intent.getBooleanExtra("request_logs", false)) {
                    viewLifecycleOwner.lifecycleScope.launch(block = RequestLogCoroutine(this@ChatFragment))
                }
            }
        }
    }
    private var isChatViewInitialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.siq_fragment_chat, container, false)
        mView = view
        mArguments = arguments
        currentConversationId = mArguments?.getString("acknowledgement_key")
        currentChatId = mArguments?.getString("chid")
        isTriggeredChat = mArguments?.getBoolean("is_triggered_chat", false) == true
        chatViewHolder = ChatViewHolder(view)
        with(chatViewHolder) {
            sendLayout.setOnClickListener { onSendButtonClick() }
            msgEditText.setOnEditorActionListener(ChatFragmentEditorActionListener(this@ChatFragment))
            msgEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    setSendInputButtonState(false)
                    // Typing in a chat while disconnected opens the messaging connection again.
                    if (!s.isNullOrEmpty() && salesIQChat != null && !LiveChatAdapter.isWmsConnectionLive()) {
                        lifecycleScope.launch(block = TextChangedConnectToWms())
                    }
                }
            })
            scrollToEndFabButton.setOnClickListener(ChatFragmentClickListener(2, this@ChatFragment))
            botChatTransferLayout.setOnClickListener(ChatFragmentClickListener(1, this@ChatFragment))
            reopenButtonText.setOnClickListener(ChatFragmentClickListener(3, this@ChatFragment))
            if (mArguments?.getString("question").isNullOrEmpty().not() && lookUpChat() == null) {
                msgEditText.setText(mArguments?.getString("question"))
            }
        }
        setSendInputButtonState(false)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatReceiver, IntentFilter("receivelivechat"))
        viewLifecycleOwner.lifecycleScope.launch {
            initChatViewData()
            isChatViewInitialized = true
            initializeChatData()
        }
        return view
    }

    /** A request code that a dialog passes on (its dismissal), handled as the activity's result is. */
    @Deprecated("The framework's result handling, which the stand-in fragment has")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handleActivityResult(requestCode)
    }

    override fun onResume() {
        super.onResume()
        if (isChatViewInitialized) {
            viewLifecycleOwner.lifecycleScope.launch { doOnResume() }
        }
        predictHandler.sendEmptyMessageDelayed(0, 3000)
    }

    override fun onPause() {
        super.onPause()
        predictHandler.removeMessages(0)
        DeviceConfig.setChatUILive(salesIQChat?.chid ?: currentChatId, false)
        saveMessageDraft()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(chatReceiver) }
        waitingTimer?.cancel()
        endChatTimer?.cancel()
        queueTimer?.cancel()
        mView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModelStore.clear()
        MobilistenCoroutine.applicationScope.launch { cleanUpOnDestroy() }
    }

    /** Sends what the visitor typed; a blank message is not sent. */
    private fun onSendButtonClick() {
        val message = chatViewHolder.msgEditText.text.toString().trim()
        if (message.isEmpty()) {
            return
        }
        sendEnteredMessage(message)
    }

    /** A message typed while no pre-chat form question is pending: sent in the open chat, or the question of a new one. */
    fun handleSendButtonClickNoForm(message: String) {
        if (salesIQChat == null) {
            handleNewChatRequest(R.string.livechat_messages_hint, message)
            return
        }
        if (salesIQChat?.visitorid == null) {
            MobilistenUtil.showToast(R.string.livechat_messages_chat_not_started)
            return
        }
        lifecycleScope.launch {
            sendValidatedMessage(null, Ref.BooleanRef().apply { element = true }, false, Ref.ObjectRef<String?>().apply { element = message }, Ref.ObjectRef())
        }
    }

    /** A message typed while a pre-chat form question waits (its context runs): it answers the question. */
    fun handleSendButtonClick(message: String) {
        val formMessage = chatViewModel.getCurrentFormMessage()
        if (formMessage == null || !LiveChatUtil.isFormContextStarted()) {
            handleSendButtonClickNoForm(message)
            return
        }
        lifecycleScope.launch {
            sendValidatedMessage(null, Ref.BooleanRef().apply { element = true }, true, Ref.ObjectRef<String?>().apply { element = message }, Ref.ObjectRef())
        }
    }

    /**
     * Starts a chat for what the visitor wrote or shared before any chat: [message] (typed, or the
     * text of [questionResId]) is the question of a new chat kept here under the window's ids
     * ("temp_chid" without), in the department that the window was opened for; once the question
     * is stored, the chat starts (ContextMessageSendAction).
     */
    fun handleNewChatRequest(questionResId: Int, message: String) {
        LiveChatUtil.log("Starting a chat (${resources.getResourceEntryName(questionResId)})")
        chatViewHolder.msgEditText.setText("")
        val time = LDChatConfig.getServerTime()
        val chatId = currentChatId ?: if (isTriggeredChat) "trigger_temp_chid" else "temp_chid"
        val chat = SalesIQChat(currentConversationId ?: chatId, chatId, null, time, 1, SalesIQChat.Type.Chat).apply {
            question = message
            deptid = mArguments?.getString("department_id")
            departmentName = mArguments?.getString("department_name")
        }
        salesIQChat = chat
        currentChatId = chatId
        currentConversationId = chat.convID
        val question = ChatMessage(
            acknowledgementKey = chat.convID, chatId = chatId, id = time.toString(), messageType = ChatMessage.Type.Question,
            status = ChatMessage.Status.Sending, sender = LiveChatUtil.getAnnonID(), content = message, serverTime = time, clientTime = time
        )
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { CursorUtility.syncConversation(chat) }
            chatViewModel.setAndRefreshCurrentConversationData(chat.convID, chatId)
            initializeChatView()
            chatViewModel.addMessageAsync(question, true, ContextMessageSendAction(this@ChatFragment))
        }
    }

    /** A proactive chat (an operator wrote first) starts with the visitor's answer as its question. */
    fun handleProactiveReplyMessage(questionResId: Int, message: String) {
        currentConversationId = salesIQChat?.convID ?: currentConversationId
        handleNewChatRequest(questionResId, message)
    }

    /** A triggered chat starts with the visitor's answer to the trigger as its question. */
    fun handleTriggerReplyMessage(questionResId: Int, message: String) {
        currentConversationId = salesIQChat?.convID ?: currentConversationId
        handleNewChatRequest(questionResId, message)
    }

    /** Asks for the chat's GDPR consent; onConsent gets 1 once the visitor accepts. */
    fun askGdprConsentPopUp(message: String, onConsent: (Int) -> Unit) {
        displayedAlertDialog = MobilistenAlertDialog.display(
            ctx = activity,
            title = getString(R.string.livechat_gdpr_chatconsent_title),
            message = getString(R.string.livechat_gdpr_chatconsent_message),
            positiveButtonText = getString(R.string.livechat_gdpr_chatconsent_accept),
            positiveButtonClickListener = { _, _ ->
                setChatConsentAcceptedAndSyncConversation()
                onConsent(1)
            },
            negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
            negativeButtonClickListener = { dialog, _ ->
                setMessageInputFieldText(chatViewHolder.msgEditText, message)
                dialog.dismiss()
            }
        )
    }

    fun setChatConsentAcceptedAndSyncConversation() {
        LiveChatUtil.setChatConsentAccepted()
        syncConversationData()
    }

    /** Persists the chat as it is now (its draft cleared by the send); runs on IO. */
    internal fun syncConversationDataIo() = syncConversationData()

    /** Sends the text in the open chat as the visitor's message. */
    fun sendMessage(message: String, respondedMessage: ChatMessage.RespondedMessage? = null) {
        val chat = salesIQChat ?: return
        val visitorId = chat.visitorid ?: return
        chatViewModel.sendMessage(
            chat.convID,
            chat.chid,
            visitorId,
            message,
            ChatMessage.Type.Text,
            LDChatConfig.getServerTime().toString(),
            null,
            null,
            respondedMessage
        )
        scrollToBottom()
    }

    /**
     * Answers the pending pre-chat form question with the text through the form's context. Once
     * the server takes it (the form is at another question, or at none), the form goes on
     * (continuePreChatForm); a refused answer is asked again by the view model.
     */
    fun sendFormMessage(message: String) {
        val chatId = salesIQChat?.chid ?: return
        val question = chatViewModel.getCurrentFormMessage()
        lifecycleScope.launch {
            chatViewModel.sendContextMessageFlow(
                chatId, message, ChatMessage.Type.Text,
                { lifecycleScope.launch { completeOfflineForm() } }, AppStatusCheckAction(this@ChatFragment)
            )
            if (chatViewModel.getCurrentFormMessage() != question) continuePreChatForm()
        }
        scrollToBottom()
    }

    /** The visitor's new text message in the chat, not yet sent. */
    fun getNewMessageInstance(chat: SalesIQChat?, text: String?): ChatMessage? {
        val chatId = chat?.chid ?: return null
        val time = LDChatConfig.getServerTime()
        return ChatMessage(
            acknowledgementKey = chat.convID,
            conversationId = chat.visitorid,
            chatId = chatId,
            id = time.toString(),
            messageType = ChatMessage.Type.Text,
            status = ChatMessage.Status.Sending,
            sender = LiveChatUtil.getAnnonID(),
            content = text,
            serverTime = time,
            clientTime = time,
            createdByGroupMessageId = time
        )
    }

    fun setMessageInputFieldText(editText: EditText, text: String?) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }

    /** Keeps what the visitor has typed as the chat's draft. */
    fun saveMessageDraft() {
        if (!this::chatViewHolder.isInitialized) return
        val text = chatViewHolder.msgEditText.text?.toString()
        if (salesIQChat != null && chatViewModel.currentEditMessage.value == null && text != salesIQChat?.draft) {
            salesIQChat?.draft = text
            chatViewModel.saveDraft(text)
        }
    }

    /** Initializes the window for its chat: the title, the chat's state and the input. */
    fun initializeChatView() {
        messagesAdapter?.salesIQChat = salesIQChat
        handleChat()
        handleAppStatus()
        setSendInputButtonState(false)
    }

    /** Hides the view. */
    internal fun View.hide() = VisibilityUtils.hide(this)

    fun getFirstCompletelyVisibleItemPosition(): Int =
        chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION

    val firstCompletelyVisibleItemPosition: Int
        @JvmName("firstCompletelyVisibleItemPosition") get() = getFirstCompletelyVisibleItemPosition()

    /** Scrolls to the newest message (position 0, at the bottom). */
    fun scrollToBottom() {
        if ((messagesAdapter?.itemCount ?: 0) == 0) return
        shouldScrollToBottom = true
        chatLinearLayoutManager?.scrollToPosition(0)
    }

    /** Scrolls back to a message that the visitor jumped from, [offset] pixels from the list's edge. */
    fun scrollToMessage(message: ChatMessage, offset: Int) {
        val position = messagesAdapter?.messages?.indexOfFirst { it?.id == message.id } ?: -1
        if (position >= 0) {
            chatLinearLayoutManager?.scrollToPosition(position)
            chatViewHolder.chatRecyclerView.scrollBy(0, offset)
        }
    }

    /**
     * Lands the list on the item at [position]: jumps near it, then scrolls smoothly the last
     * stretch; [onScrollEnd] is told once the item is on screen.
     */
    fun RecyclerView.doSmoothLandingScroll(position: Int, async: Boolean, onScrollStart: (() -> Unit)?, onScrollEnd: (() -> Unit)?) {
        val scroll = Runnable {
            onScrollStart?.invoke()
            // The newest message is at the bottom: a higher position is further up the list.
            val isScrollTowardsUp = position > ((layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0)
            ChatFragmentSmoothLandingScroll(this, position, isScrollTowardsUp, onScrollEnd, null).invoke()
        }
        if (async) post(scroll) else scroll.run()
    }

    /** Scrolls the newest message's bottom edge fully into view. */
    fun scrollFirstItemToFullBottom(recyclerView: RecyclerView) {
        val itemView = recyclerView.findViewHolderForAdapterPosition(0)?.itemView ?: return
        val offset = itemView.bottom - (recyclerView.height - recyclerView.paddingBottom)
        if (offset > 0) {
            recyclerView.post(ChatFragmentScrollRunnable(recyclerView, offset, 0))
        }
    }

    fun stickToBottomIfLastMessageIsCompletelyVisible() {
        if (isLastItemCompletelyVisible) {
            scrollToBottom()
        }
    }

    fun showKeyboard() {
        mView?.post(ChatFragmentRunnable(1, this))
    }

    /** Builds the list: newest message at the bottom (position 0), then syncs the transcript. */
    internal suspend fun initializeRecyclerView(conversationId: String?, chatId: String?) {
        val recyclerView = chatViewHolder.chatRecyclerView
        chatLinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
        recyclerView.layoutManager = chatLinearLayoutManager
        messagesAdapter = MessagesAdapter(salesIQChat).apply {
            onRatingIconClick = { onRatingIconClick(it) }
            onMessageLongClick = { showMessageActions(it) }
            onReplyClick = { scrollToRepliedMessage(it) }
        }
        recyclerView.adapter = messagesAdapter
        recyclerView.addOnScrollListener(MessagesScrollListener(this))
        recyclerView.addOnLayoutChangeListener(ChatFragmentLayoutChangeListener(this, Ref.IntRef()))
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
        hasRetainFirstMessageItemGlobalLayoutListener = true
        recyclerView.post(ChatFragmentRunnable(2, this))
        chatViewModel.messagesStateFlow.value?.let { loadMessagesToAdapter(it) }
        withContext(Dispatchers.IO) { syncInitialChat(conversationId, chatId) }
    }

    /** Follows the view model's messages, their sync state and their transfer progress. */
    internal fun collectDataFromViewModel() {
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { collectMessagesStateFlow() }
        scope.launch { collectMessagesSyncDataStateFlow() }
        scope.launch { collectMessageDataTransferProgressStateFlow() }
        scope.launch { collectReplyMessageUId() }
        scope.launch { collectOriginalMessage() }
    }

    fun loadMessagesToAdapter(messages: List<ChatMessage?>) {
        messagesAdapter?.setMessages(messages)
    }

    private fun onMessageUpdate(messages: List<ChatMessage?>) {
        val wasAtBottom = isLastItemCompletelyVisible || getFirstCompletelyVisibleItemPosition() <= 0
        loadMessagesToAdapter(messages)
        handleHandOffToOperatorBanner(messages)
        if (wasAtBottom) {
            scrollToBottom()
        }
        handleBottomView()
    }

    /** The bar that lets the visitor ask a bot for an operator: shown while a bot attends. */
    fun handleHandOffToOperatorBanner(messages: List<ChatMessage?>) {
        val chat = salesIQChat
        val show = chat != null && chat.status == 2 && chat.isBotAttender && messages.any { it?.isBot == true }
        chatViewHolder.botChatTransferLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Waits (with the input off) for the bot that a trigger started, when one is awaited; a window
     * that the start opened with a bot's trigger starts the trigger first. When the waiting time
     * runs out, the start-chat callback is told that the bot did not answer.
     */
    suspend fun waitForTriggerIfNeeded() {
        val waitingChatDetails = TriggersHelper.getWaitingChatDetails(currentConversationId) ?: return
        chatViewHolder.msgEditText.isEnabled = false
        chatViewHolder.inputParentLayout.alpha = 0.38f
        LiveChatUtil.log("Waiting for the bot ${waitingChatDetails.attenderId} of ${currentConversationId}")
        botTriggerWaitingJob?.cancel()
        // Cancelled when the bot's chat arrives or its trigger fails; either way the input comes back.
        botTriggerWaitingJob = lifecycleScope.launch {
            try {
                waitForTriggerTimeout(waitingChatDetails)
                currentConversationId?.let { botsTriggerFailed(it) }
            } finally {
                chatViewHolder.msgEditText.isEnabled = true
                chatViewHolder.inputParentLayout.alpha = 1f
            }
        }
        if (mArguments?.getBoolean("is_from_start_chat") == true && mArguments?.getString("bot_id") != null) {
            runStartTrigger()
        }
    }

    /** Reloads the chat from the store and shows its state and messages again. */
    fun refreshChatList() {
        val chat = (salesIQChat?.chid ?: currentChatId)?.let { LiveChatUtil.getChat(it) }
            ?: LiveChatUtil.getChatFromConvID(salesIQChat?.convID ?: currentConversationId)
        if (chat != null) {
            salesIQChat = chat
        }
        messagesAdapter?.salesIQChat = salesIQChat
        chatViewModel.messagesStateFlow.value?.let { loadMessagesToAdapter(it) }
        setTitle()
    }

    /** The title: who attends the chat, else its department, else the window's name. */
    fun setTitle() {
        val chat = salesIQChat
        val title = chat?.attenderName?.takeIf { it.isNotEmpty() }
            ?: chat?.departmentName?.takeIf { it.isNotEmpty() }
            ?: mArguments?.getString("department_name")
            ?: getString(R.string.livechat_chat_title)
        actionBar?.title = title
        toolbar?.let { applyFontForToolbarTitle(it) }
    }

    /** The toolbar's title in the chat's title face (medium), its subtitle in the regular one. */
    fun applyFontForToolbarTitle(toolbar: Toolbar) {
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i) as? TextView ?: continue
            child.typeface = if (child.text == toolbar.title) Typeface.create("sans-serif-medium", Typeface.NORMAL) else Typeface.DEFAULT
        }
    }

    /** Shows the chat's state: title, queue, timers, the reopen row and the input. */
    fun handleChat() {
        val chat = salesIQChat
        setTitle()
        val isEnded = chat != null && (chat.status == 3 || chat.status == 4)
        chatViewHolder.reopenGroup.visibility = if (isEnded && LiveChatUtil.isChatEnabled()) View.VISIBLE else View.GONE
        // The queue's place also shows the waiting timer while the chat waits for an operator.
        val isWaiting = chat != null && !isEnded && chat.status != 2 && chat.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0
        if (!isWaiting && (chat == null || isEnded || !chat.canShowQueue())) {
            chatViewHolder.queueParent.visibility = View.GONE
        }
        if (chat?.status != 2) {
            chatViewHolder.timerLayout.visibility = View.GONE
        }
        // Swiping to reply works in a connected chat, while the channel allows replies.
        if (chat?.status == 2 && chatViewModel.isActionEnabled(MessageAction.Reply)) {
            attachMessageItemTouchHelper()
        } else {
            messageItemTouchHelper.attachToRecyclerView(null)
        }
        handleBottomView()
        activity?.invalidateOptionsMenu()
    }

    /** The input shows while the chat can take messages; an ended chat offers to reopen instead. */
    fun handleBottomView() {
        if (!this::chatViewHolder.isInitialized) return
        val chat = salesIQChat
        val isEnded = chat != null && (chat.status == 3 || chat.status == 4)
        chatViewHolder.inputParentLayout.visibility = if (isEnded) View.GONE else View.VISIBLE
        chatViewHolder.handleNoInternetLayout()
        if (chat != null) {
            chatViewModel.getLastOperatorMessage(ChatFragmentBottomViewAction(this))
        } else {
            setActionButtonState()
        }
    }

    /** Whether the brand takes chats now: while no operator is online, the input asks for a message to leave. */
    fun handleAppStatus() {
        val isOffline = !LiveChatUtil.isEmbedOnline() && (salesIQChat == null || salesIQChat?.status == 1 || salesIQChat?.status == 5)
        chatViewHolder.msgEditText.setHint(if (isOffline) R.string.livechat_messages_leave_message_hint else R.string.livechat_messages_hint)
    }

    /** The send button is on while there is text to send, or when asked to be. */
    fun setSendInputButtonState(isEnabled: Boolean) {
        val hasText = chatViewHolder.msgEditText.text?.toString()?.isNotBlank() == true
        val enabled = (isEnabled || hasText) && chatViewHolder.msgEditText.isEnabled
        chatViewHolder.sendLayout.isEnabled = enabled
        chatViewHolder.sendLayout.alpha = if (enabled) 1f else 0.5f
    }

    /** The input follows the bot's last message: hidden while the bot asks for no typed answer. */
    fun setActionButtonState() {
        chatViewModel.getLastOperatorMessage { message ->
            val hideInput = message?.meta?.hideInput == true || message?.meta?.action.equals("pending", true)
            chatViewHolder.msgEditText.isEnabled = !hideInput && botTriggerWaitingJob?.isActive != true
            setSendInputButtonState(false)
        }
    }

    /** The edit or reply bar's share of the window's height; 0 lets it wrap its content. */
    fun changeEditReplyLayoutHeight(percent: Float) {
        val layoutParams = chatViewHolder.layoutEditReply.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentHeight = percent
        if (percent == 0f) {
            chatViewHolder.layoutEditReply.visibility = View.GONE
        }
        chatViewHolder.layoutEditReply.layoutParams = layoutParams
    }

    /** Counts down the time that the visitor waits for an operator, then leaves the chat as missed. */
    fun handleWaitingTimer(startTime: Long, waitingTime: Long) {
        waitingTimer?.cancel()
        val remaining = waitingTime * 1000 - (LDChatConfig.getServerTime() - startTime)
        if (remaining <= 0) return
        chatViewHolder.queueParent.visibility = View.VISIBLE
        waitingTimer = countDown(remaining, { chatViewHolder.queueText.text = getString(R.string.livechat_messages_waiting_timer, formatTime(it)) }) {
            chatViewHolder.queueParent.visibility = View.GONE
            refreshChatList()
        }
    }

    /** Counts down the visitor's estimated time in the queue. */
    fun handleQueueTimer(startTime: Long, endTime: Int) {
        queueTimer?.cancel()
        val remaining = endTime * 1000L - (LDChatConfig.getServerTime() - startTime)
        chatViewHolder.queueParent.visibility = View.VISIBLE
        if (remaining <= 0) {
            chatViewHolder.queueText.text = getString(R.string.livechat_messages_queue_position, salesIQChat?.queuePosition ?: 0)
            return
        }
        queueTimer = countDown(remaining, { chatViewHolder.queueText.text = getString(R.string.livechat_messages_queue_timer, salesIQChat?.queuePosition ?: 0, formatTime(it)) }) {
            chatViewHolder.queueText.text = getString(R.string.livechat_messages_queue_position, salesIQChat?.queuePosition ?: 0)
        }
    }

    /** Counts down the operator's end-chat timer; when it runs out the chat's timer ends. */
    fun handleEndChatStartTimer(startTime: Long, endTime: Int) {
        endChatTimer?.cancel()
        val remaining = endTime * 1000L - (LDChatConfig.getServerTime() - startTime)
        if (startTime <= 0 || endTime <= 0 || remaining <= 0) {
            chatViewHolder.timerLayout.visibility = View.GONE
            return
        }
        chatViewHolder.timerLayout.visibility = View.VISIBLE
        endChatTimer = countDown(remaining, { chatViewHolder.timerText.text = getString(R.string.livechat_messages_end_chat_timer, formatTime(it)) }) {
            chatViewHolder.timerLayout.visibility = View.GONE
            lifecycleScope.launch { endChatTimer(salesIQChat) }
        }
    }

    /** A started countdown of [millis], ticking every second. */
    private fun countDown(millis: Long, onTick: (Long) -> Unit, onFinish: () -> Unit): CountDownTimer =
        object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) = onTick(millisUntilFinished)

            override fun onFinish() = onFinish()
        }.start()

    private fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** Stops a voice note being recorded. */
    fun stopRecording() {
        recordAudioTimerStarted = false
        recordAudioHandler?.removeCallbacksAndMessages(null)
    }

    fun resetRecordAudioView() {
        chatViewHolder.recordTimeView.text = ""
        chatViewHolder.recordTimeView.visibility = View.GONE
    }

    fun resetRecordAudioTimer() {
        recordAudioProgress = 0
        recordAudioStartTime = 0L
        recordAudioTimerStarted = false
    }

    /** Keeps where the visitor jumped from when following a reply to the message it quotes. */
    class MessageScrollDataHelper {
        val lastScrolledReplyMessages: MutableList<MessageScrollData> = mutableListOf()
    }

    data class MessageScrollData(val message: ChatMessage, val offset: Int)

    @Suppress("kotlin:S3776")
    class MessagesScrollListener(private val chatFragment: ChatFragment) : RecyclerView.OnScrollListener() {
        var lastVisibleItem = 0
        var totalItemCount = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            with(chatFragment) {
                val firstCompletelyVisibleItemPosition = getFirstCompletelyVisibleItemPosition()
                // Position 0 is the newest message, so being fully at the bottom drops the
                // remembered reply-jump positions.
                if (firstCompletelyVisibleItemPosition == 0) {
                    messageScrollDataHelper.lastScrolledReplyMessages.clear()
                    if (shouldScrollToBottom) {
                        scrollFirstItemToFullBottom(recyclerView)
                        shouldScrollToBottom = false
                    }
                }
                when {
                    // The global layout listener is removed here only once it has been flagged for
                    // removal and is actually registered. Both flags are reset so it is not
                    // removed twice.
                    shouldRemoveRetainFirstMessageItemGlobalLayoutListener && hasRetainFirstMessageItemGlobalLayoutListener -> {
                        chatViewHolder.msgEditText.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
                        hasRetainFirstMessageItemGlobalLayoutListener = false
                        shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false
                    }
                }
                messagePositionToBeReachedByScroll?.let {
                    val llm = chatLinearLayoutManager
                    // Falls back from the last fully visible position to the last partly visible
                    // one, then to 0, because the layout manager returns -1 when no item
                    // qualifies.
                    val finalVisibleItemPosition = llm?.findLastCompletelyVisibleItemPosition()?.takeIf { it != -1 } ?: llm?.findLastVisibleItemPosition()?.takeIf { it != -1 } ?: 0
                    LiveChatUtil.log(
                        "$it " + "${llm?.findLastCompletelyVisibleItemPosition()} " + "${llm?.findFirstCompletelyVisibleItemPosition()} " + "${llm?.findLastVisibleItemPosition()} " + "${llm?.findFirstVisibleItemPosition()} " + "final: $finalVisibleItemPosition $firstCompletelyVisibleItemPosition"
                    )
                    val firstItemVisible = llm?.findFirstVisibleItemPosition() ?: 0
                    val lastItemVisible = llm?.findLastVisibleItemPosition() ?: 0
                    // The scroll target counts as reached once it is anywhere inside the visible
                    // range or equals the computed last visible position. Then the loading dialog
                    // is hidden and the target cleared so this check stops running.
                    if (messagePositionToBeReachedByScroll in firstItemVisible..lastItemVisible) {
                        loadMessagesDialogView.hide()
                        messagePositionToBeReachedByScroll = null
                    } else if (messagePositionToBeReachedByScroll == finalVisibleItemPosition) {
                        loadMessagesDialogView.hide()
                        messagePositionToBeReachedByScroll = null
                    }
                }

                // The scroll-to-end button shows only when messages exist and the newest item
                // (position 0) is not fully visible. The hidden flag makes show run once per
                // transition, while hide runs on every scroll that reaches the bottom.
                if ((messagesAdapter?.getMessages()?.size ?: 0) > 0 && firstCompletelyVisibleItemPosition > 0) {
                    if (isScrollToBottomFabHidden) {
                        isScrollToBottomFabHidden = false
                        chatViewHolder.scrollToEndFabButton.show(true)
                    }
                } else {
                    isScrollToBottomFabHidden = true
                    chatViewHolder.scrollToEndFabButton.hide(true)
                }

                if (chatViewModel.isMessagesReceivedAfterFirstApi) {
                    totalItemCount = chatLinearLayoutManager?.itemCount ?: 0
                    val count = chatLinearLayoutManager?.childCount
                    lastVisibleItem = chatLinearLayoutManager?.findLastVisibleItemPosition() ?: 0
                    val messages = chatViewModel.messagesStateFlow.value
                    val lastMessage = messages?.sortedBy { it?.createdByGroupMessageId }?.lastOrNull()
                    // Request older messages once the end of the loaded history is reached
                    val messagesSyncCallback =
                        if (chatViewModel.messagesSyncDataStateFlow.value?.isAllMessagesReceivedFromTop != true && (salesIQChat?.visitorid != null || salesIQChat?.status == 7)) {
                            // Older history is requested when the last visible position is the
                            // final item or exactly ten before it. Any other position skips the
                            // request, so a fast fling that jumps past both values sends nothing
                            // until a later scroll lands on one.
                            if (lastVisibleItem == (totalItemCount - 1) || lastVisibleItem == (totalItemCount - 10)) {
                                (if (lastMessage != null && (lastMessage.sequenceId ?: -1L).let { it == -1L || it > 1 }) {
                                    this@MessagesScrollListener
                                } else if (!isInitialMessageSyncCallMade) this@MessagesScrollListener else null)
                            } else null
                        } else null
                    messagesSyncCallback?.let {
                        chatViewModel.syncMessagesTranscript(
                            salesIQChat?.convID,
                            salesIQChat?.visitorid,
                            salesIQChat?.chid!!,
                            salesIQChat?.rchatid,
                            null,
                            lastMessage?.serverTime,
                            null,
                            salesIQChat?.status == 7,
                            !isInitialMessageSyncCallMade,
                            MessageSyncType.Top
                        )
                        // This is set after the first top sync, so later calls pass false for the
                        // initial-sync flag and depend on the sequence id check above.
                        isInitialMessageSyncCallMade = true
                    }
                }
                isLastItemCompletelyVisible = getFirstCompletelyVisibleItemPosition() == 0
            }
        }
    }

    companion object {
        /** How long a message that a jump landed on stays highlighted, in ms. */
        private const val HIGHLIGHT_DURATION = 1500L

        /** Marks the message at [position], where a jump landed, with the highlight colour for a moment. */
        @JvmStatic
        fun highlightMessage(position: Int, fragment: ChatFragment) {
            val row = fragment.chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(position)?.itemView ?: return
            row.setBackgroundColor(ContextCompat.getColor(row.context, R.color.siq_message_highlight))
            row.postDelayed({ row.background = null }, HIGHLIGHT_DURATION)
        }

        /** Joins an operator's (proactive) chat on the server with the visitor's answer. */
        @JvmStatic
        fun makeJoinProactiveRequest(chat: SalesIQChat?) {
            val chatId = chat?.chid ?: return
            val conversationId = chat.visitorid ?: return
            MobilistenCoroutine.applicationScope.launch {
                JoinConversationUseCase(ConversationsRepository.getInstance(MobilistenInitProvider.application()))(chatId, conversationId)
            }
        }
    }

    internal class PredictHandler(private val classId: Int, private val chatFragment: ChatFragment) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            with(chatFragment) {
                when (classId) {
                    // Class 0 polls every 3 seconds and sends the typed text only when it changed
                    // since the last send, no message is being edited, and it differs from the
                    // saved draft. It reschedules itself even when there is no chat yet.
                    0 -> {
                        if (salesIQChat != null) {
                            val msgString = chatViewHolder.msgEditText.text.toString().trim()
                            if (predictedMessage != msgString && chatViewModel.currentEditMessage.value == null && msgString != salesIQChat?.draft?.trim()) {
                                ChatTransfer(salesIQChat?.visitorid, msgString, LiveChatUtil.getSID(), salesIQChat?.chid).start()
                                predictedMessage = msgString
                            }
                            sendEmptyMessageDelayed(0, 3000)
                        } else {
                            sendEmptyMessageDelayed(0, 3000)
                        }
                    }
                    1 -> {
                        handleBottomView()
                    }
                    else -> {
                        // Updates the elapsed recording time every 100 ms until the progress count
                        // reaches the limit.
                        if (recordAudioProgress <= recordAudioCount && recordAudioTimerStarted) {
                            val timeStamp = Date(System.currentTimeMillis() - recordAudioStartTime)
                            val tz = TimeZone.getTimeZone("UTC")
                            // The pattern formats an elapsed duration, not a clock time. The UTC
                            // zone keeps the local offset out, e.g. 83450 ms shows as "1:23.45".
                            // Durations of an hour or more wrap because the hour is not printed.
                            val df = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                            df.timeZone = tz
                            val time = df.format(timeStamp)
                            chatViewHolder.recordTimeView.text = time
                            recordAudioProgress++
                            recordAudioHandler?.sendEmptyMessageDelayed(0, 100)
                        }
                        // At the limit, a synthetic ACTION_UP on the send layout ends the
                        // recording as if the user released the button.
                        if (recordAudioProgress >= recordAudioCount) {
                            try {
                                val motionEvent = MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis() + 100,
                                    MotionEvent.ACTION_UP,
                                    0F,
                                    0F,
                                    0
                                )
                                chatViewHolder.sendLayout.dispatchTouchEvent(motionEvent)
                            } catch (e: Exception) {
                                LiveChatUtil.log(e)
                            }
                        }
                    }
                }
            }
        }
    }
}
