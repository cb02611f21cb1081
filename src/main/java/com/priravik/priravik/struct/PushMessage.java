package com.priravik.priravik.struct;

import android.app.PendingIntent;

import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;

/**
 * A message from the server, by push or over the WebSocket: its type (e.g. CLI_ORD, CLI_CHAT,
 * HELLO, ADD_HOST, LOGIN), text and the params that say how to show it. Inbox messages are kept
 * (uuid) and can be read or removed.
 */
public class PushMessage extends JsonParcelable {

    /** How the message came. */
    public enum Source { Push, Socket, Server }

    /** What the message is, when it does not come as a plain push. */
    public enum Type { Notification, Dialogue }

    /** What the app reports back about a message. */
    public enum Status {
        Received("received"),
        Delivered("delivered"),
        Read("read");

        private final String code;

        Status(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        public static String delivered() {
            return Delivered.code;
        }
    }

    public String id;
    public String uuid;
    public String messageId;
    public String type;
    public String messageType;
    public String code;
    public String title;
    public String text;
    public String orderId;
    public String statusId;
    public Long deliveryTimestamp;
    public PushMsgParams params;
    public Source source;
    private boolean notification;
    private boolean persistent;
    private boolean read;
    public boolean active = true;
    /** What a tap on its notification opens, when not the app's start (not stored). */
    private transient PendingIntent contentIntent;

    public PushMessage() {
    }

    /** A message from a push's data: its fields by name, params as JSON. */
    public PushMessage(Map<String, String> data) {
        id = data.get("id");
        uuid = data.get("uuid");
        messageId = data.get("messageId");
        type = data.get("type");
        messageType = data.get("messageType");
        code = data.get("code");
        title = data.get("title");
        text = data.get("text");
        orderId = data.get("orderId");
        statusId = data.get("statusId");
        notification = "1".equals(data.get("notification")) || "true".equals(data.get("notification"));
        persistent = "1".equals(data.get("persistent")) || "true".equals(data.get("persistent"));
        String json = data.get("params");
        if (json != null) {
            try {
                params = new Gson().fromJson(json, PushMsgParams.class);
            } catch (RuntimeException e) {
                params = null;
            }
        }
    }

    public String id() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String code() {
        return code;
    }

    /** Where it came from; a message with no source came by push. */
    public Source channel() {
        return source == null ? Source.Push : source;
    }

    public PushMsgParams params() {
        return params;
    }

    public PushMsgParams getParams() {
        return params;
    }

    /** Shown as a notification (else only in the app). */
    public boolean isNotification() {
        return notification;
    }

    /** A notification the user cannot swipe away. */
    public boolean isPersistent() {
        return persistent;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Inbox messages are kept in the notifications list. */
    public boolean shouldBeSaved() {
        return params != null && params.inbox() != null && params.inbox() == 1;
    }

    /** A notification is shown unless its mode is 0. */
    public boolean shouldNotify() {
        return params == null || params.getNotificationMode() == null || params.getNotificationMode() != 0;
    }

    /** Gives a kept message a uuid when it has none. */
    void ensureUuid() {
        if (uuid == null || uuid.isEmpty()) uuid = UUID.randomUUID().toString();
    }

    public static final Creator<PushMessage> CREATOR = new Creator<>(PushMessage.class);
}
