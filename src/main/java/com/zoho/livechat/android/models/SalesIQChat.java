package com.zoho.livechat.android.models;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType;

/**
 * A conversation (a chat or a call) as the module keeps it in its local store, SIQ_CONVERSATIONS.
 * <p>
 * Its ids: convID is the acknowledgement key the app created it under (CONVID), chid the chat id
 * (CHATID: the key itself, or a placeholder such as "temp_chid", until the server gives one),
 * rchatid the messaging socket's chat id, visitorid the server's conversation id (null until the
 * server has created it) and visitid the number shown to the visitor.
 * <p>
 * Status: 1 waiting, 2 connected, 3 missed, 4 closed, 5 waiting with an intro message, 6 triggered,
 * 7 proactive.
 */
public class SalesIQChat {

    /**
     * Stored with the row. The constructor and setType both turn a null into Chat, so getType
     * never returns null.
     */
    public enum Type {
        Chat,
        Call
    }

    private String convID;
    private String chid;
    private String rchatid;
    private String visitorid;
    private String visitid;
    private Type type = Type.Chat;
    private int status;
    private String statusKey;
    private String question;
    private String deptid;
    private String departmentName;
    private long lastmsgtime;
    private Long chatLastInitiatedTime;
    private Long missedTime;
    private String attenderid;
    private String attenderName;
    private String attenderEmail;
    private String attenderImgkey;
    private boolean botAttender;
    private int unreadCount;
    private long timerStartTime;
    private int timerEndTime;
    private boolean showQueue;
    /**
     * -1 means out of the queue. The call subtitle counts only a position above 0 as queued.
     */
    private int queuePosition = -1;
    private long queueStartTime;
    private long queueEndTime;
    private long waitingTimerStartTime;
    private String draft;
    private String feedback;
    private int rating;
    private boolean triggeredChat;
    private TriggerData triggerData;
    private Media media;
    private Extras extras;
    private Message lastMessage;

    /**
     * lmtime becomes lastmsgtime, in milliseconds, and a null type becomes Chat. Everything else
     * starts unset: no queue place (-1), no timers (0) and no rating (0).
     */
    public SalesIQChat(String convID, String chid, String visitorid, long lmtime, int status, Type type) {
        this.convID = convID;
        this.chid = chid;
        this.visitorid = visitorid;
        this.lastmsgtime = lmtime;
        this.status = status;
        this.type = type != null ? type : Type.Chat;
    }

    public String getConvID() {
        return convID;
    }

    public void setConvID(String convID) {
        this.convID = convID;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getRchatid() {
        return rchatid;
    }

    public void setRchatid(String rchatid) {
        this.rchatid = rchatid;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public String getVisitid() {
        return visitid;
    }

    public void setVisitid(String visitid) {
        this.visitid = visitid;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type != null ? type : Type.Chat;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's word for how a closed chat ended: "open" when it closed unanswered. */
    public String getStatusKey() {
        return statusKey;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /** When the conversation last changed (LMTIME), in milliseconds. */
    public long getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(long lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    /** When the conversation was last started (LAST_INITIATED_TIME); null when unknown. */
    public Long getChatLastInitiatedTime() {
        return chatLastInitiatedTime;
    }

    public void setChatLastInitiatedTime(Long chatLastInitiatedTime) {
        this.chatLastInitiatedTime = chatLastInitiatedTime;
    }

    /** When the conversation was missed (MISSED_TIME); null when it was not. */
    public Long getMissedTime() {
        return missedTime;
    }

    public void setMissedTime(Long missedTime) {
        this.missedTime = missedTime;
    }

    public String getAttenderid() {
        return attenderid;
    }

    public void setAttenderid(String attenderid) {
        this.attenderid = attenderid;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public void setAttenderEmail(String attenderEmail) {
        this.attenderEmail = attenderEmail;
    }

    public String getAttenderImgkey() {
        return attenderImgkey;
    }

    public void setAttenderImgkey(String attenderImgkey) {
        this.attenderImgkey = attenderImgkey;
    }

    public boolean isBotAttender() {
        return botAttender;
    }

    public void setIsBotAttender(boolean botAttender) {
        this.botAttender = botAttender;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** When the end-chat timer started, in milliseconds; 0 when no timer runs. */
    public long getTimerStartTime() {
        return timerStartTime;
    }

    public void setTimerStartTime(long timerStartTime) {
        this.timerStartTime = timerStartTime;
    }

    /** The end-chat timer's length in seconds; 0 when no timer runs. */
    public int getTimerEndTime() {
        return timerEndTime;
    }

    public void setTimerEndTime(int timerEndTime) {
        this.timerEndTime = timerEndTime;
    }

    /** Seconds left on the end-chat timer; 0 when none runs or it has run out. */
    public int getRemainingTime() {
        // A start or a length of 0 or below means no timer runs.
        if (timerStartTime <= 0 || timerEndTime <= 0) {
            return 0;
        }
        // Elapsed time counts whole seconds, rounded down. A timer started 30.9 s ago with a
        // length of 120 gives an elapsed 30 and 90 left. Once the length has passed, the result is
        // clamped at 0.
        long elapsed = (System.currentTimeMillis() - timerStartTime) / 1000L;
        return (int) Math.max(0L, timerEndTime - elapsed);
    }

    /** Whether the server has put the conversation in its queue (SHOW_QUEUE). */
    public boolean canShowQueue() {
        return showQueue;
    }

    /**
     * This flag alone does not make the subtitle show the queue; that also needs a queue position
     * above 0.
     */
    public void showQueue(boolean showQueue) {
        this.showQueue = showQueue;
    }

    /** The place in the queue; -1 when out of it. */
    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    /** When the queue position last came, in milliseconds. */
    public long getQueueStartTime() {
        return queueStartTime;
    }

    public void setQueueStartTime(long queueStartTime) {
        this.queueStartTime = queueStartTime;
    }

    /** The expected wait for each place in the queue, in seconds. */
    public long getQueueEndTime() {
        return queueEndTime;
    }

    public void setQueueEndTime(long queueEndTime) {
        this.queueEndTime = queueEndTime;
    }

    /** When the wait for an operator started, in milliseconds; 0 when none runs. */
    public long getWaitingTimerStartTime() {
        return waitingTimerStartTime;
    }

    public void setWaitingTimerStartTime(long waitingTimerStartTime) {
        this.waitingTimerStartTime = waitingTimerStartTime;
    }

    /** The text the visitor left unsent in the input field. */
    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /** The visitor's rating: 1 sad, 2 neutral, 3 happy, 0 none. */
    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /** Whether a trigger started the conversation; a chat in status 6 always counts. */
    public boolean isTriggeredChat() {
        // Status 6 counts as triggered even when the flag was never set, and clearing the flag
        // does not change that.
        return triggeredChat || status == 6;
    }

    public void setTriggeredChat(boolean triggeredChat) {
        this.triggeredChat = triggeredChat;
    }

    public TriggerData getTriggerData() {
        return triggerData;
    }

    public void setTriggerData(TriggerData triggerData) {
        this.triggerData = triggerData;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /** The conversation's last message, for the conversation list; not stored with the row. */
    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * The call row's subtitle: how the call went, with its length once it ended after being
     * answered.
     */
    public String getLastMessageContentForCall(Context context) {
        // Without media there is no media status, so the chat's own status decides.
        Media.Status mediaStatus = media != null ? media.getStatus() : null;
        // The order matters. Cancelled wins over everything, and missed (media MISSED or status 3)
        // comes before ended. So a status 4 chat whose media is MISSED reads "Missed call".
        if (mediaStatus == Media.Status.CANCELLED) {
            return "Call cancelled";
        }
        if (mediaStatus == Media.Status.MISSED || status == 3) {
            return "Missed call";
        }
        if (mediaStatus == Media.Status.ENDED || status == 4) {
            Long connectedTime = media != null ? media.getConnectedTime() : null;
            Long endTime = media != null ? media.getEndTime() : null;
            // The length shows only when the call connected and ended after that. Connected at
            // 1,000 ms and ended at 126,000 ms gives 125 s, shown as "02:05".
            if (connectedTime != null && endTime != null && connectedTime > 0 && endTime > connectedTime) {
                return "Call ended · " + DateUtils.formatElapsedTime((endTime - connectedTime) / 1000L);
            }
            return "Call ended";
        }
        // Statuses 1 and 5 are both waiting. The queue wording needs both the server's queue flag
        // and a position above 0.
        if (status == 1 || status == 5) {
            return showQueue && queuePosition > 0 ? "Waiting in queue" : "Waiting for an operator";
        }
        // With no media status, the visitor's question is shown. The result is never null: it is
        // empty when there is no question.
        if (mediaStatus == null) {
            return question != null ? question : "";
        }
        switch (mediaStatus) {
            case INVITED:
                return "Incoming call";
            case INITIATED:
                return "Calling";
            case OUTGOING:
                return "Outgoing call";
            // ENDED, MISSED and CANCELLED returned above, so this covers CONNECTED and ACCEPTED.
            default:
                return "Ongoing call";
        }
    }

    /**
     * A call's media as the server gives it; Gson reads it from the server's media JSON, in either
     * field naming.
     */
    public static class Media {
        /**
         * Gson reads each field under either name and writes the first one. When both names appear
         * in one object, the last one read is kept.
         */
        @SerializedName("id")
        private String id;
        @SerializedName(value = "endTime", alternate = {"end_time"})
        private Long endTime;
        @SerializedName(value = "initiatedBy", alternate = {"initiated_by"})
        private UserType initiatedBy;
        @SerializedName(value = "pickupTime", alternate = {"pickup_time"})
        private Long pickupTime;
        @SerializedName(value = "connectedTime", alternate = {"connected_time"})
        private Long connectedTime;
        @SerializedName("status")
        private Status status;
        @SerializedName(value = "endedBy", alternate = {"ended_by"})
        private UserType endedBy;
        @SerializedName("type")
        private String type;
        @SerializedName(value = "createdTime", alternate = {"created_time"})
        private Long createdTime;

        public String getId() {
            return id;
        }

        public Long getEndTime() {
            return endTime;
        }

        public UserType getInitiatedBy() {
            return initiatedBy;
        }

        public Long getPickupTime() {
            return pickupTime;
        }

        public Long getConnectedTime() {
            return connectedTime;
        }

        public Status getStatus() {
            return status;
        }

        public UserType getEndedBy() {
            return endedBy;
        }

        /** The media's kind, as the server names it (for example "audio"). */
        public String getType() {
            return type;
        }

        public Long getCreatedTime() {
            return createdTime;
        }

        /**
         * Either case of each name reads; an unknown value reads as null.
         */
        public enum UserType {
            @SerializedName(value = "VISITOR", alternate = {"visitor"})
            VISITOR,
            @SerializedName(value = "OPERATOR", alternate = {"operator"})
            OPERATOR
        }

        /**
         * "miss" also reads as MISSED. As with UserType, any other string reads as null, which the
         * subtitle treats as having no media status.
         */
        public enum Status {
            @SerializedName(value = "ENDED", alternate = {"ended"})
            ENDED,
            @SerializedName(value = "MISSED", alternate = {"missed", "miss"})
            MISSED,
            @SerializedName(value = "CANCELLED", alternate = {"cancelled"})
            CANCELLED,
            @SerializedName(value = "CONNECTED", alternate = {"connected"})
            CONNECTED,
            @SerializedName(value = "INVITED", alternate = {"invited"})
            INVITED,
            @SerializedName(value = "INITIATED", alternate = {"initiated"})
            INITIATED,
            @SerializedName(value = "ACCEPTED", alternate = {"accepted"})
            ACCEPTED,
            @SerializedName(value = "OUTGOING", alternate = {"outgoing"})
            OUTGOING
        }
    }

    /**
     * What the conversation carries besides its columns; stored as JSON in EXTRAS.
     */
    public static class Extras {
        @SerializedName("attributes")
        private Attributes attributes;
        /** The call's own extra data as the server gave it. */
        @SerializedName("call")
        private JsonElement call;

        /**
         * Gson builds the object through this constructor when reading. Absent keys leave
         * attributes and call null.
         */
        public Extras() {
        }

        public Extras(Attributes attributes) {
            this.attributes = attributes;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }

        /**
         * There is no setter, so call only gets a value from JSON that Gson reads, never from code
         * here.
         */
        public JsonElement getCall() {
            return call;
        }

        /**
         * The attributes the app gave the conversation. The secret info goes to the server with
         * the start request only: it is never written to the store.
         */
        public static class Attributes {
            @SerializedName("name")
            private String name;
            @SerializedName("additional_info")
            private String additionalInfo;
            /** The display picture, Base64 encoded. */
            @SerializedName("display_picture")
            private String displayPicture;
            /**
             * Being transient, this field is skipped by Gson both ways. It never reaches the
             * stored JSON, and any Attributes read back from EXTRAS has it null.
             */
            private transient Object secretInfo;

            public Attributes() {
            }

            public Attributes(String name, String additionalInfo, String displayPicture, Object secretInfo) {
                this.name = name;
                this.additionalInfo = additionalInfo;
                this.displayPicture = displayPicture;
                this.secretInfo = secretInfo;
            }

            public String getName() {
                return name;
            }

            public String getAdditionalInfo() {
                return additionalInfo;
            }

            public String getDisplayPicture() {
                return displayPicture;
            }

            public void setDisplayPicture(String displayPicture) {
                this.displayPicture = displayPicture;
            }

            public Object getSecretInfo() {
                return secretInfo;
            }

            public void setSecretInfo(Object secretInfo) {
                this.secretInfo = secretInfo;
            }
        }
    }

    /**
     * What a trigger started the conversation with, sent again with the request that opens it;
     * stored as JSON in TRIGGER_DATA.
     */
    public static class TriggerData {
        @SerializedName("encrypted_object")
        private String encryptedObject;
        /** The visitor tracking trigger's parameters, as JSON text. */
        @SerializedName("vts_params")
        private String vtsParams;
        /** The trigger's parameters, as JSON text. */
        @SerializedName("params")
        private String params;
        /** The trigger's delay. */
        @SerializedName("delay")
        private Long delay;
        @SerializedName("action_type")
        private ActionType actionType;

        /**
         * Any field may be null. Because delay is a Long, an absent delay reads as null, not 0.
         */
        public TriggerData(String encryptedObject, String vtsParams, String params, Long delay, ActionType actionType) {
            this.encryptedObject = encryptedObject;
            this.vtsParams = vtsParams;
            this.params = params;
            this.delay = delay;
            this.actionType = actionType;
        }

        public String getEncryptedObject() {
            return encryptedObject;
        }

        public String getVtsParams() {
            return vtsParams;
        }

        public String getParams() {
            return params;
        }

        public Long getDelay() {
            return delay;
        }

        public ActionType getActionType() {
            return actionType;
        }
    }
}
