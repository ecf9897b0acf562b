// Stand-in for the RongCloud IM SDK's RongIMClient: an in-process client; what is sent to the connected user's own id comes back to it, what is sent to a group goes to each of its members but the sender (a send from one not among them fails), and what is sent to a user not connected is kept and handed over, in order, when that user connects.
/*
 * The user id of a connection is its token up to the first '@' (the backend stand-in makes tokens "userId@random"). Every answer is posted to the main looper.
 * Messages travel as the bytes of encode() and come back through the type's (byte[]) constructor.
 * disconnect() reports nothing to the status listener.
 * Stand-in only: kickOffline() makes the status listener report KICKED_OFFLINE_BY_OTHER_CLIENT; push() is the backend's send to a user;
 * groupMembers() is the backend telling the IM a group's members.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {
    private static RongIMClient instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastMessageId = new AtomicInteger();
    /** What was sent to users while they were not connected, per target user id, kept in memory (touched on the main looper only). */
    private final Map<String, List<Message>> kept = new HashMap<>();
    /** The members of each group, per group id (touched on the main looper only). */
    private final Map<String, List<String>> groups = new HashMap<>();
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private String userId;

    public static void init(Context context) {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.receiveListener = listener;
    }

    /** Any content type travels here; the app's own types need no setting up. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = instance;
        client.main.post(() -> {
            if (token == null || token.isEmpty()) {
                callback.onTokenIncorrect();
                return;
            }
            client.userId = token.split("@")[0];
            client.status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            callback.onSuccess(client.userId);
            final String me = client.userId;
            List<Message> waiting = client.kept.remove(me);
            if (waiting != null) {
                for (Message m : waiting) {
                    client.main.post(() -> client.deliver(me, m.getContent(), m.getSentTime()));
                }
            }
        });
        return client;
    }

    public void disconnect() {
        main.post(() -> userId = null);
    }

    /** Stand-in only: the account has logged in elsewhere; the connection ends and the status listener is told. */
    public static void kickOffline() {
        final RongIMClient client = instance;
        client.main.post(() -> {
            client.userId = null;
            client.status(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        });
    }

    /** Stand-in only: a message the backend sends (its server API) from the system to a user; received when that user is the connected one, else kept for them. */
    public static void push(final String targetId, final MessageContent content) {
        final RongIMClient client = instance;
        if (client == null) {
            return;
        }
        final long sentTime = System.currentTimeMillis();
        client.main.post(() -> client.deliver(targetId, content, sentTime));
    }

    /** Stand-in only: the backend tells the IM a group's members (none once it is dismissed). */
    public static void groupMembers(final String groupId, Collection<String> userIds) {
        final RongIMClient client = instance;
        if (client == null) {
            return;
        }
        final List<String> members = new ArrayList<>(userIds);
        client.main.post(() -> client.groups.put(groupId, members));
    }

    public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        final Integer id = lastMessageId.incrementAndGet();
        final long sentTime = System.currentTimeMillis();
        main.post(() -> {
            if (userId == null) {
                callback.onError(id, ErrorCode.NOT_CONNECTED);
                return;
            }
            if (!reaches(type, targetId)) {
                callback.onError(id, ErrorCode.NOT_IN_GROUP);
                return;
            }
            callback.onSuccess(id);
            send(type, targetId, content, sentTime);
        });
    }

    /** The image is "uploaded" in place: its remote address becomes its local one. */
    public void sendImageMessage(Conversation.ConversationType type, final String targetId, final ImageMessage content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message message = new Message(content, System.currentTimeMillis());
        main.post(() -> {
            callback.onAttached(message);
            if (userId == null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
                return;
            }
            if (!reaches(type, targetId)) {
                callback.onError(message, ErrorCode.NOT_IN_GROUP);
                return;
            }
            callback.onProgress(message, 100);
            content.setRemoteUri(content.getLocalUri());
            callback.onSuccess(message);
            send(type, targetId, content, message.getSentTime());
        });
    }

    /** Whether the connected user may send there: to any user, to a group only as one of its members. */
    private boolean reaches(Conversation.ConversationType type, String targetId) {
        return type != Conversation.ConversationType.GROUP
                || groups.getOrDefault(targetId, Collections.<String>emptyList()).contains(userId);
    }

    /** Hands a sent message to whom it reaches: a group's members but the sender, else the target user. */
    private void send(Conversation.ConversationType type, String targetId, MessageContent content, long sentTime) {
        if (type != Conversation.ConversationType.GROUP) {
            deliver(targetId, content, sentTime);
            return;
        }
        for (String member : groups.get(targetId)) {
            if (!member.equals(userId)) {
                deliver(member, content, sentTime);
            }
        }
    }

    private void deliver(String targetId, MessageContent content, long sentTime) {
        if (receiveListener == null || !targetId.equals(userId)) {
            kept.computeIfAbsent(targetId, k -> new ArrayList<>()).add(new Message(content, sentTime));
            return;
        }
        MessageContent received;
        try {
            received = content.getClass().getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(content.getClass().getName() + " cannot be decoded", e);
        }
        receiveListener.onReceived(new Message(received, sentTime), 0);
    }

    private void status(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public enum ErrorCode {
        NOT_CONNECTED, NOT_IN_GROUP
    }
}
