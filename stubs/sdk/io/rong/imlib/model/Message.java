// Stand-in for the RongCloud IM SDK's Message: a content with the time it was sent.
package io.rong.imlib.model;

public class Message {
    private final MessageContent content;
    private final long sentTime;

    public Message(MessageContent content, long sentTime) {
        this.content = content;
        this.sentTime = sentTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
