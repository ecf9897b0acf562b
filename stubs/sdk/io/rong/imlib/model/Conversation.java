// Stand-in for the RongCloud IM SDK's Conversation: only its kinds are used.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP
    }
}
