package com.zoho.livechat.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrolin.app.R;
import com.zoho.livechat.android.VisitorChat;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey;
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource;
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepositoryMappers;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation;

import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper;
import com.zoho.livechat.android.ui.FeedbackDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The module's shared helpers.
 */
public final class LiveChatUtil {
    private static final String TAG = "SalesIQ";
    private static final String FORM_CONTEXT_STARTED = "form_context_started";
    private static final String PROACTIVE_FORM_CONTEXT_STARTED = "proactive_form_context_started";

    /** The visitor's language, which a trigger's initiation tells the server: the device's. */
    public static String getLanguage() {
        // This is the language code only, without a country: "en" for both US and UK English.
        return Locale.getDefault().getLanguage();
    }

    /** The value as a string; null stays null. */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a long: a number, or a number's text; 0 for anything else. */
    public static long getLong(Object value) {
        if (value instanceof Number) {
            // Fractions are truncated: 4.9 becomes 4.
            return ((Number) value).longValue();
        }
        try {
            // The text is trimmed, so " 42 " gives 42. "4.5", "" or a number beyond the long range
            // gives 0.
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The value as an int: a number, or a number's text; 0 for anything else. */
    public static int getInteger(Object value) {
        // Narrowing keeps the low 32 bits, so 4294967297 becomes 1.
        return (int) getLong(value);
    }

    /** The value as a boolean: true, or the text "true" in any case; false for anything else. */
    public static boolean getBoolean(Object value) {
        // Only "true" in any case counts as true; "yes" and "1" are false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /** The text with the HTML entities that the server escapes turned back into characters. */
    public static String unescapeHtml(String text) {
        // "&amp;" is replaced last, so only one level is undone: "&amp;lt;" becomes "&lt;", not
        // "<".
        return text == null ? null : text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Tells the app's chat listener of a chat event; this app registers none, so it is logged. */
    public static void triggerChatListener(String event, SalesIQChat chat) {
        Log.i(TAG, event + " " + (chat == null ? null : chat.getConvID()));
    }

    private static Channel getChannel() {
        // A new data source on each call reads the stored channel afresh rather than a cached
        // copy.
        return new CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).getChannel();
    }

    /** Chat is enabled unless the brand's channel turns it off. */
    public static boolean isChatEnabled() {
        Channel channel = getChannel();
        // A missing channel or a null flag counts as enabled; only an explicit false turns chat
        // off.
        return channel == null || !Boolean.FALSE.equals(channel.getEnabled());
    }

    /** Whether the brand allows one open chat at a time only. */
    public static boolean isMultipleChatsDisabled() {
        Channel channel = getChannel();
        // A null flag counts as allowing many chats.
        return channel != null && Boolean.FALSE.equals(channel.getAllowMultipleLiveChat());
    }

    /** Whether an operator of any of the brand's chat departments is online. */
    public static boolean isEmbedOnline() {
        Channel channel = getChannel();
        if (channel == null || channel.getChatDepartments() == null) {
            return false;
        }
        for (Channel.Department department : channel.getChatDepartments()) {
            // A department whose isOnline is null counts as offline.
            if (Boolean.TRUE.equals(department.isOnline())) {
                return true;
            }
        }
        return false;
    }

    /** A chat can start while no operator is online unless the brand hides chat then. */
    public static boolean enableChatInOfflineMode() {
        Channel channel = getChannel();
        // With no channel stored, chat stays available.
        return isEmbedOnline() || channel == null || !Boolean.TRUE.equals(channel.getHideWhenOffline());
    }

    /** How long, in seconds, a visitor waits for an operator before the chat is missed; 0 for no limit. */
    public static long getChatWaitingTime() {
        // A waiting time held in memory takes precedence over the channel's.
        Long time = CommonPreferencesInMemoryDataSource.instance.getChatWaitingTime();
        if (time != null) {
            return time;
        }
        Channel channel = getChannel();
        Channel.WaitingTimeConfig config = channel == null ? null : channel.getWaitingTimeConfig();
        // No channel, no config or no Android value all give 0, meaning no limit.
        return config == null || config.getAndroid() == null ? 0 : config.getAndroid();
    }

    /** Whether the visitor has started answering the pre-chat form in the chat. */
    public static boolean isFormContextStarted() {
        return DataModule.INSTANCE.getSharedPreferences().getBoolean(FORM_CONTEXT_STARTED, false);
    }

    /** The visitor has started answering the pre-chat form in the chat. */
    public static void setFormContextStarted() {
        // apply writes to disk in the background, but readers in this process see the new value at
        // once.
        DataModule.INSTANCE.getSharedPreferences().edit().putBoolean(FORM_CONTEXT_STARTED, true).apply();
    }

    /** The visitor has answered the pre-chat form, or it needs no more answers. */
    public static void setFormContextCompleted() {
        // The key is removed rather than set false; the getter's default of false reads the same.
        DataModule.INSTANCE.getSharedPreferences().edit().remove(FORM_CONTEXT_STARTED).apply();
    }

    /**
     * Whether the visitor may not start another chat now: the brand allows one open chat at a time
     * only, and one is open.
     */
    public static boolean isMultipleChatRestricted() {
        // Only chats of type Chat are counted, so an open call does not restrict a new chat.
        return isMultipleChatsDisabled() && !getAllOpenChatIds(SalesIQChat.Type.Chat).isEmpty();
    }

    /** Whether the name is missing or the one the server gives anonymous visitors ("Visitor 123"). */
    public static boolean isAnnonVisitorbyName(String name) {
        // The match is on the whole string: "Visitor 42" matches, but "visitor 42" and " Visitor
        // 42" do not.
        return name == null || name.trim().isEmpty() || name.matches("Visitor \\d+");
    }

    /** A stored chat as the SDK's older callbacks hand it to the app. */
    public static VisitorChat getVisitorChatObject(SalesIQChat chat) {
        // The index is the status code. 0 has no name, 1 and 5 both map to WAITING, and a code out
        // of range gives null.
        String[] statuses = {null, "WAITING", "CONNECTED", "MISSED", "CLOSED", "WAITING", "TRIGGERED", "PROACTIVE"};
        int status = chat.getStatus();
        // Ratings 1 to 3 map to names; 0 and any other value give null.
        String[] ratings = {null, "sad", "neutral", "happy"};
        int rating = chat.getRating();
        return new VisitorChat(chat.getConvID(), chat.getVisitorid(), chat.getQuestion(),
                status >= 0 && status < statuses.length ? statuses[status] : null, chat.getDepartmentName(),
                chat.getAttenderName(), chat.getAttenderEmail(), chat.getAttenderid(), chat.isBotAttender(),
                chat.getUnreadCount(), chat.getQueuePosition(), chat.getFeedback(),
                rating >= 0 && rating < ratings.length ? ratings[rating] : null);
    }

    /** The module's latest log lines, oldest first, at most LOG_LINES of them. */
    private static final ArrayList<String> logLines = new ArrayList<>();
    private static final int LOG_LINES = 200;

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        keepLogLine(String.valueOf(throwable));
    }

    public static void log(String message) {
        Log.d(TAG, message);
        keepLogLine(message);
    }

    private static void keepLogLine(String line) {
        // The list is the lock for both keepLogLine and getLogLines, so lines are not lost when
        // logged from several threads.
        synchronized (logLines) {
            // Once the list is full, the oldest line goes first, so it never holds more than
            // LOG_LINES.
            if (logLines.size() == LOG_LINES) {
                logLines.remove(0);
            }
            // Each line is the time in milliseconds, a space, the text and a newline, as
            // requestlogstring promises.
            logLines.add(System.currentTimeMillis() + " " + line + "\n");
        }
    }

    /** The account's screen name that the server's paths name, as stored at init; null before. */
    public static String getScreenName() {
        return CommonPreferencesLocalDataSource.getInstance().getScreenName();
    }

    /** A copy of the module's latest log lines, oldest first, each ending its line. */
    public static ArrayList<String> getLogLines() {
        synchronized (logLines) {
            // A copy is returned so callers can walk it without holding the lock.
            return new ArrayList<>(logLines);
        }
    }

    /** How the brand asks for the visitor's consent to its chat terms: 2 asks before a chat, 1 only tells; 0 not at all. */
    public static int getChatConsentConfig() {
        Channel channel = getChannel();
        // A missing channel, missing terms or a null code all read as 0.
        Integer code = channel == null || channel.getNotifyTerms() == null ? null : channel.getNotifyTerms().getCode();
        return code == null ? 0 : code;
    }

    /** Syncs the brand's pre-chat form for the chat's present app status afresh, then runs onComplete on the main thread. */
    public static void syncFormConfiguration(boolean isTriggered, Runnable onComplete) {
        BrandHelper.syncChatFormAsync(isTriggered, onComplete);
    }

    /** Opens the feedback dialog of the chat with the rating (1 to 3; another value chooses none) chosen. */
    public static void showFeedbackDialog(Context context, SalesIQChat chat, int rating) {
        FeedbackDialog.show(context, chat, rating);
    }

    /**
     * This matches 13 to 19 digits, each pair separated by at most one space or hyphen. \b keeps
     * it from matching inside a longer run of letters or digits.
     */
    private static final Pattern CARD_NUMBER = Pattern.compile("\\b(?:\\d[ -]?){12,18}\\d\\b");

    /** The text with each card number in it masked but for its last four digits. */
    public static String getMaskedMessage(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CARD_NUMBER.matcher(text);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            // Separators are dropped, so "4111 1111 1111 1111" becomes "************1111".
            String digits = matcher.group().replaceAll("[ -]", "");
            StringBuilder replacement = new StringBuilder();
            for (int i = 0; i < digits.length() - 4; i++) {
                replacement.append('*');
            }
            replacement.append(digits.substring(digits.length() - 4));
            // The replacement holds only '*' and digits, so appendReplacement finds no '$' or '\'
            // to interpret.
            matcher.appendReplacement(masked, replacement.toString());
        }
        matcher.appendTail(masked);
        return masked.toString();
    }

    /**
     * Tells the app of an SDK event; this app registers no SalesIQ listener, so the event is
     * logged.
     */
    public static void triggerSalesIQListener(String event, Object data, Object extra) {
        Log.i(TAG, event);
    }

    /** The conversation with this chat id (CHATID), or null. */
    public static SalesIQChat getChat(String chid) {
        if (chid == null) {
            return null;
        }
        return CursorUtility.getChat(ChatConversation.CHATID + "=?", new String[]{chid});
    }

    /** The conversation with this conversation id (CONVID, the acknowledgement key), or null. */
    public static SalesIQChat getChatFromConvID(String convId) {
        if (convId == null) {
            return null;
        }
        return CursorUtility.getChat(ChatConversation.CONVID + "=?", new String[]{convId});
    }

    /**
     * The conversation that has this id as its conversation id, chat id or visitor id, tried in
     * that order; null when none has.
     */
    public static SalesIQChat getChatWithAnyId(String id) {
        if (id == null) {
            return null;
        }
        // The lookups run in this order, so an id that matches one conversation's CONVID wins over
        // another's CHATID or VISITORID.
        SalesIQChat chat = getChatFromConvID(id);
        if (chat == null) {
            chat = getChat(id);
        }
        if (chat == null) {
            chat = CursorUtility.getChat(ChatConversation.VISITORID + "=?", new String[]{id});
        }
        return chat;
    }

    /**
     * The local chat id for a chat id that the messaging socket names (RCHATID); the id itself when
     * it already is a local chat id or no conversation has it.
     */
    public static String getChatid(String chid) {
        if (chid == null) {
            return null;
        }
        SalesIQChat chat = CursorUtility.getChat(ChatConversation.RCHATID + "=?", new String[]{chid});
        // A matching conversation with no chid also gives back the input.
        return chat != null && chat.getChid() != null ? chat.getChid() : chid;
    }

    /**
     * The chat ids of the open conversations, chats and calls: connected ones (status 2) and
     * waiting ones (1, 5) that the server has created (with a visitor id). Missed (3), closed (4),
     * triggered (6) and proactive (7) ones are not open.
     */
    public static ArrayList<String> getAllOpenChatIds() {
        ArrayList<String> args = new ArrayList<>();
        // openChatsSelection adds one argument per placeholder, in order, so args line up with the
        // "?"s.
        String selection = openChatsSelection(args);
        return CursorUtility.getChatIds(selection, args.toArray(new String[0]));
    }

    /** The chat ids of the open conversations of this type; see getAllOpenChatIds(). */
    public static ArrayList<String> getAllOpenChatIds(SalesIQChat.Type type) {
        ArrayList<String> args = new ArrayList<>();
        String selection = openChatsSelection(args) + " AND " + ChatConversation.TYPE + "=?";
        // The type is added after the status arguments because its "?" comes last in the
        // selection.
        args.add(type.name());
        return CursorUtility.getChatIds(selection, args.toArray(new String[0]));
    }

    /** The chat ids of the connected conversations (status 2). */
    public static ArrayList<String> getConnectedChatIds() {
        return CursorUtility.getChatIds(ChatConversation.STATUS + "=?", new String[]{"2"});
    }

    /** The most recently changed chat (not call), whatever its status; null when there is none. */
    public static SalesIQChat getRecentChat() {
        return CursorUtility.getChat(ChatConversation.TYPE + "=?", new String[]{SalesIQChat.Type.Chat.name()});
    }

    /** Whether a triggered chat (status 6) waits that the server has not created yet. */
    public static boolean isTriggerChatAvailable() {
        // A null VISITORID marks a triggered chat that the server has not created yet.
        return CursorUtility.getChat(ChatConversation.STATUS + "=? AND " + ChatConversation.VISITORID + " IS NULL", new String[]{"6"}) != null;
    }

    /** Deletes the triggered chats (status 6) that the server has not created yet. */
    public static void deleteTriggerChat() {
        CursorUtility.delete(null, ChatConversation.contenturi,
                ChatConversation.STATUS + "=? AND " + ChatConversation.VISITORID + " IS NULL", new String[]{"6"});
    }


    private static final String CHAT_GDPR_CONSENT = "chat_gdpr_consent";
    private static final String CURRENT_CHAT_ID = "current_chat_id";

    /** Opens the link in the app that views it, from the activity in front when there is one. */
    public static void openUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            Activity activity = SalesIQApplicationManager.currentActivity;
            // Without a foreground activity, the application context starts the viewer.
            Context context = activity != null ? activity : MobilistenInitProvider.application();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (activity == null) {
                // Starting an activity from a context that is not an activity needs NEW_TASK, or
                // Android throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            log(e);
        }
    }

    /** The messaging session's id that connecting gave; null before the visitor connects. */
    public static String getSID() {
        return DataModule.INSTANCE.getSharedPreferences().getString("sid", null);
    }

    /** The visitor's messaging id: the sender of the visitor's own messages. */
    public static String getAnnonID() {
        return new CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).getVisitorWmsId();
    }

    /** Tells the app how many unread chat messages there are. */
    public static void updateBadgeListener(int badgeCount) {
        triggerSalesIQListener("UNREAD_COUNT_CHANGED", badgeCount, null);
    }

    /** Records which chat the window shows now; null when it shows none. */
    public static void setCurrentChatID(String chatId) {
        DataModule.INSTANCE.getSharedPreferences().edit().putString(CURRENT_CHAT_ID, chatId).apply();
    }

    /** The window shows no chat any more. */
    public static void removeCurrentChatPKID() {
        DataModule.INSTANCE.getSharedPreferences().edit().remove(CURRENT_CHAT_ID).apply();
    }

    /** Whether the brand asks for the visitor's consent before a chat (code 2) and it is not given yet. */
    public static boolean requireChatGDPRConsent() {
        Channel channel = getChannel();
        Integer code = channel == null || channel.getNotifyTerms() == null ? null : channel.getNotifyTerms().getCode();
        // Code 1 only informs the visitor, so consent is required only for code 2.
        return code != null && code == 2 && !DataModule.INSTANCE.getSharedPreferences().getBoolean(CHAT_GDPR_CONSENT, false);
    }

    /** The visitor has agreed to the brand's chat terms. */
    public static void setChatConsentAccepted() {
        DataModule.INSTANCE.getSharedPreferences().edit().putBoolean(CHAT_GDPR_CONSENT, true).apply();
    }

    /** Whether the visitor may see past conversations; the brand can keep them to itself. */
    public static boolean isConversationAllowedFromSalesIQ() {
        Channel channel = getChannel();
        return channel == null || !Boolean.FALSE.equals(channel.getViewConversation());
    }

    /** How the brand tells of translated messages: 2 asks the visitor to accept, 1 only tells; 0 not at all. */
    public static int getGoogleTranslateConsentConfig() {
        Channel channel = getChannel();
        Integer code = channel == null || channel.getNotifyGoogletranslatorUsage() == null ? null : channel.getNotifyGoogletranslatorUsage().getCode();
        return code == null ? 0 : code;
    }

    /** The translation service's policy that the consent links to; null when none is given. */
    public static String getGoogleTranslateConsentPolicyUrl() {
        Channel channel = getChannel();
        return channel == null || channel.getNotifyGoogletranslatorUsage() == null ? null : channel.getNotifyGoogletranslatorUsage().getUrl();
    }

    /** Puts the text on the clipboard, as a message's copy action does. */
    public static void copyText(String text) {
        Context context = MobilistenInitProvider.application();
        // Without an application or a clipboard service, nothing is copied.
        ClipboardManager clipboard = context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The STATUS clause of the open conversations, one fragment for each status that is left out;
     * waiting statuses 1 and 5 are left out only while the server has not created the chat.
     */
    private static String openChatsSelection(ArrayList<String> args) {
        StringBuilder selection = new StringBuilder();
        // Status 2 is not in the list, so connected conversations always pass.
        for (int status : new int[]{1, 3, 4, 5, 6, 7}) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // Each fragment must hold exactly one "?", filled by the status added to args next.
            selection.append(ConversationsRepositoryMappers.Companion.getSTATUS_SELECTION().invoke(status));
            args.add(String.valueOf(status));
        }
        // The parentheses keep an appended " AND TYPE=?" applying to the whole status clause.
        return "(" + selection + ")";
    }
    /** Whether the brand hides chat while no operator is online, and none is. */
    public static boolean isHideWhenOffline() {
        Channel channel = getChannel();
        // This is true only when the brand asks to hide chat and no department is online.
        return channel != null && Boolean.TRUE.equals(channel.getHideWhenOffline()) && !isEmbedOnline();
    }

    /** Whether the brand offers conversations (chat or calls): it lists no components, or one of them. */
    public static boolean isConversationEnabled() {
        Channel channel = getChannel();
        // A null component list enables conversations, though isArticlesEnabled treats the same
        // null as off.
        return channel == null || channel.getComponents() == null
                || channel.getComponents().contains("chat") || channel.getComponents().contains("call");
    }

    /** Whether the brand offers the knowledge base's articles, which it names among its components. */
    public static boolean isArticlesEnabled() {
        Channel channel = getChannel();
        return channel != null && channel.getComponents() != null && channel.getComponents().contains("articles");
    }

    /** A stored chat shows its stored messages without a network; a new one needs the server. */
    public static boolean canAllowOpenChatActivityInOfflineState(SalesIQChat chat) {
        // "temp_chid" marks a chat that the server has not created yet, so it has nothing stored
        // to show offline.
        return chat != null && chat.getChid() != null && !"temp_chid".equals(chat.getChid());
    }

    /** The seconds left of a limit of that many seconds that started at the time; 0 when it has run out. */
    public static int getTimeRemaining(long startTime, int limitInSeconds) {
        // The server's clock is used, so a skewed device clock does not shift the countdown. For a
        // start 90 000 ms ago with a limit of 120, elapsed is 90 and 30 is left.
        long elapsed = (LDChatConfig.INSTANCE.getServerTime() - startTime) / 1000;
        // An overrun is clamped to 0 rather than going negative.
        return (int) Math.max(0, limitInSeconds - elapsed);
    }

    /** Whether the visitor has started answering a proactive chat's form. */
    public static boolean isProActiveFormContextStarted() {
        return DataModule.INSTANCE.getSharedPreferences().getBoolean(PROACTIVE_FORM_CONTEXT_STARTED, false);
    }

    /** The time's date, as the list shows a conversation older than a week. */
    public static String getDateDifference(Context context, Long time) {
        // A null time gives "". The date uses the device's short date format.
        return time == null ? "" : android.text.format.DateFormat.getDateFormat(context).format(new java.util.Date(time));
    }

    /** Whether the chat shows its operators' pictures; the app may turn them off. */
    public static boolean canShowOperatorImageInChat() {
        return SalesIQPreferences.INSTANCE.getBoolean(PreferenceKey.ChatOperatorImageVisibility, true);
    }

    /** The text that answers a rating: the brand's label for it, else the rating out of five. */
    public static String getRatingResponse(Context context, int rating) {
        // The rating is the format argument of the string resource.
        return context.getString(R.string.livechat_conversation_rating_response, rating);
    }

    /** The text that answers a written feedback. */
    public static String getFeedbackResponse(SalesIQChat chat, Context context) {
        return context.getString(R.string.livechat_conversation_feedback_response);
    }

    /** The brand's thanks for a feedback, else the module's own. */
    public static String getThankingResponse(SalesIQChat chat, Context context) {
        Channel channel = getChannel();
        String thanks = channel == null || channel.getChat() == null ? null : channel.getChat().getThankingMessage();
        // An empty thanking message counts as none, so the module's own text is used.
        return thanks != null && !thanks.isEmpty() ? thanks : context.getString(R.string.livechat_conversation_thanks_response);
    }

}
