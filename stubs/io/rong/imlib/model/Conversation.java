package io.rong.imlib.model;

import java.util.Locale;

/**
 * Stand-in for the Rong IM SDK's conversation model (the SDK can't be had here): the conversation
 * types. getName is the lower-case name used in rong:// paths and query keys.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
