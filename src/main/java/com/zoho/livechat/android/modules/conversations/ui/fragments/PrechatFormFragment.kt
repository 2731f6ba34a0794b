/*
 * Builds one input per form question into a LinearLayout and keeps each question with its view in
 * answerViews. The start button reads them back in the same order and checks them, then hands a
 * new chat and its question message to PreChatFormViewModel. A chat starts through
 * initiateNewChat, whose callback opens the chat window. A call goes to initiateNewChatCall and
 * may close the activity at once. The view model lives in a store owned by this fragment, so it is
 * created lazily on first use and cleared in onDestroy.
 */
package com.zoho.livechat.android.modules.conversations.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.ui.newChatWithQuestion
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.NewConversationFormField
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.saveVisitorDetails
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ChatActivity

/**
 * The pre-chat form of the traditional type: the visitor's question and every question of the
 * form for the present app status at once (a department question as a choice of the brand's chat
 * departments). The start button checks the answers (one that can't be skipped is given, an email
 * has an @), keeps them as the visitor's and starts the chat with them; the chat window of the
 * started chat then opens in place of the form.
 */
class PrechatFormFragment : Fragment() {
    /**
     * A private store, so the view model lives exactly as long as this fragment instance and no
     * other owner shares it.
     */
    private val viewModelStore = ViewModelStore()

    private val viewModel: PreChatFormViewModel by lazy {
        // Built on first use, in start or onStarted, after the fragment is attached, so
        // requireActivity does not fail here.
        ViewModelProvider.create(viewModelStore, viewModelFactory { initializer { PreChatFormViewModel(requireActivity().application) } })[PreChatFormViewModel::class]
    }

    /**
     * Missing arguments or a missing flag both mean a chat.
     */
    private val isCall get() = arguments?.getBoolean("requested_for_call_type_chat") == true

    private lateinit var questionView: EditText
    private lateinit var errorView: TextView
    /**
     * Filled in form order in onCreateView and read back by answers; this order decides which
     * wrong answer is reported first.
     */
    private val answerViews = mutableListOf<Pair<Form.Message, View>>()
    /**
     * The spinner's items and the lookup by selected position both use this list, so spinner
     * position N is departments[N].
     */
    private var departments: List<Channel.Department> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.siq_fragment_prechat_form, container, false)
        questionView = view.requireViewById(R.id.siq_prechat_question)
        errorView = view.requireViewById(R.id.siq_prechat_error)
        val fields = view.requireViewById<LinearLayout>(R.id.siq_prechat_fields)
        val channel = CommonUtil.getChannel()
        // A call takes the channel's call departments and a chat its chat departments; no channel
        // gives an empty list.
        departments = (if (isCall) channel?.callDepartments else channel?.chatDepartments).orEmpty()
        // For a call the status depends only on whether any call department is online; an isOnline
        // of null counts as offline.
        val appStatus = when {
            !isCall -> BrandHelper.getChatAppStatus(null, null, false)
            departments.any { it.isOnline == true } -> AppStatus.CallOnline
            else -> AppStatus.CallOffline
        }
        CommonUtil.getForm(appStatus)?.messages.orEmpty()
            .filterNot { Form.Message.hasOnlySingleDepartment(it, null) }
            .forEach { message -> answerViews += message to addField(inflater, fields, message) }
        view.requireViewById<Button>(R.id.siq_prechat_start).setOnClickListener { start() }
        return view
    }

    private fun addField(inflater: LayoutInflater, fields: LinearLayout, message: Form.Message): View {
        fields.addView(TextView(requireContext()).apply { text = message.message })
        // A department question becomes a spinner of department names. Any other question becomes
        // a text field whose keyboard follows its input card type: email questions get the email
        // variation of text input, phone questions the phone class.
        val input: View = if (message.isDepartmentField) {
            Spinner(requireContext()).apply {
                adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, departments.map { it.name })
            }
        } else {
            EditText(requireContext()).apply {
                inputType = when (message.meta?.inputCard?.type) {
                    Form.Message.Meta.InputCard.Type.VisitorEmail -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                    Form.Message.Meta.InputCard.Type.VisitorPhone -> InputType.TYPE_CLASS_PHONE
                    else -> InputType.TYPE_CLASS_TEXT
                }
            }
        }
        fields.addView(input)
        return input
    }

    /** The visitor's answers, or the first question that the answers don't suit. */
    private fun answers(): Pair<List<NewConversationFormField>, Form.Message?> {
        // A spinner answer is the selected department's id, or null when nothing is selected
        // (position -1 falls outside the list). A text answer is trimmed, and an empty one counts
        // as no answer.
        val answers = answerViews.map { (message, input) ->
            val value = when (input) {
                is Spinner -> departments.getOrNull(input.selectedItemPosition)?.id
                else -> (input as EditText).text.toString().trim().takeIf { it.isNotEmpty() }
            }
            // The field name comes from the question's meta; a question without meta gives a null
            // name, which saveVisitorDetails skips.
            message to NewConversationFormField(message.meta?.fieldName, value)
        }
        // A question fails when it has no answer and isn't marked skippable (a null isSkippable
        // counts as required), or when it is an email question whose answer lacks '@'. For
        // example, "a.b" fails, "a@b" passes, and an empty optional email passes.
        val wrong = answers.firstOrNull { (message, field) ->
            val value = field.value
            (value == null && message.meta?.isSkippable != true) ||
                (value != null && message.meta?.inputCard?.type == Form.Message.Meta.InputCard.Type.VisitorEmail && '@' !in value)
        }?.first
        // All answers are returned even when one is wrong; start uses them only when wrong is
        // null.
        return answers.map { it.second } to wrong
    }

    private fun start() {
        val question = questionView.text.toString().trim()
        val (fields, wrong) = answers()
        when {
            // The question is checked before the form's answers, so only one error shows at a
            // time.
            question.isEmpty() -> errorView.setText(R.string.livechat_prechat_question_needed)
            wrong != null -> errorView.text = getString(R.string.livechat_prechat_answer_needed, wrong.message)
            else -> {
                errorView.text = null
                saveVisitorDetails(fields)
                // The department question's answer is the id picked in the spinner; without one,
                // newChat falls back on its own.
                val departmentId = fields.firstOrNull { it.fieldName == Form.Message.DEPARTMENT_FIELD_NAME }?.value
                val (chat, message) = newChat(question, departmentId)
                if (isCall) {
                    // A call does not wait for a result, because the view model launches the start
                    // and this fragment gets no callback.
                    viewModel.initiateNewChatCall(chat, message)
                    // The activity finishes at once only when the caller asked for it; otherwise
                    // the form stays open.
                    if (arguments?.getBoolean("can_finish_activity_on_call") == true) requireActivity().finish()
                } else {
                    // onError shows a message only when it gets an Int string resource; any other
                    // value is ignored, and onStarted(null) then fills the error view.
                    viewModel.initiateNewChat(requireContext(), chat, message, fields, { started -> onStarted(started) }) { error ->
                        (error as? Int)?.let { errorView.setText(it) }
                    }
                }
            }
        }
    }

    /** A new chat under a new acknowledgement key, in the department asked (else an online one, else the first). */
    private fun newChat(question: String, departmentId: String?): Pair<SalesIQChat, Message> {
        // Falls back from the asked department to the first online one, then to the first in the
        // list; with no departments it is null. For example, with the asked id absent and
        // departments [A offline, B online], B is picked.
        val department = departments.firstOrNull { it.id == departmentId } ?: departments.firstOrNull { it.isOnline == true } ?: departments.firstOrNull()
        return newChatWithQuestion(if (isCall) SalesIQChat.Type.Call else SalesIQChat.Type.Chat, question, department)
    }

    private fun onStarted(chat: SalesIQChat?) {
        // The callback may arrive after the fragment is detached, and then nothing is done.
        val activity = activity ?: return
        if (chat == null) {
            // An error already shown by onError is kept; otherwise the view model's server message
            // is shown, else a general failure text.
            if (errorView.text.isNullOrEmpty()) errorView.text = viewModel.mandatoryFieldError.value ?: getString(R.string.mobilisten_general_failure_error)
            return
        }
        // Opens the started chat by its key, using the key as the chat id when chid is null, then
        // closes the form's activity.
        activity.startActivity(
            Intent(activity, ChatActivity::class.java).putExtra("acknowledgement_key", chat.convID).putExtra("chid", chat.chid ?: chat.convID)
        )
        activity.finish()
    }

    override fun onDestroy() {
        // Clearing the private store is the only thing that ends the view model and cancels its
        // viewModelScope, since nothing else owns it.
        viewModelStore.clear()
        super.onDestroy()
    }
}
