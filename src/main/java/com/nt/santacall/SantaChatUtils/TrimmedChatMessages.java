package com.nt.santacall.SantaChatUtils;

/**
 * The part of a chat message sent to the chat API. Gson writes a list of these as the
 * inputMessages field: [{"role": "...", "content": "..."}].
 */
public class TrimmedChatMessages {
    private final String role;
    private final String content;

    public TrimmedChatMessages(String role, String content) {
        this.role = role;
        this.content = content;
    }
}
