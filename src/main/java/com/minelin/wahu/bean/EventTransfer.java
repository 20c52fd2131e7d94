/*
 * Immutable: the message is fixed at construction, and subscribers read it through getChatMessage.
 */
package com.minelin.wahu.bean;

import com.minelin.wahu.bean.message.ChatMessage;

/**
 * Posted on EventBus when a transfer is paid, with the chat message that tells of it.
 */
public class EventTransfer {

    private final ChatMessage chatMessage;

    public EventTransfer(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
