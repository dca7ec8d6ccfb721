package com.nt.santacall.SantaChatUtils;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One chat row: who wrote it ("user" or "assistant") and its text. typing marks the assistant
 * placeholder shown while a reply is awaited; shouldAnimate marks a reply to be typed out. Stored
 * by ChatDatabase in insertion order.
 */
@Entity(tableName = "chat_messages")
public class ChatMessage {

    @PrimaryKey(autoGenerate = true)
    public int id;

    private String role;
    private String content;
    private boolean typing;
    private boolean shouldAnimate;

    public ChatMessage(String role, String content, boolean typing, boolean shouldAnimate) {
        this.role = role;
        this.content = content;
        this.typing = typing;
        this.shouldAnimate = shouldAnimate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public boolean isShouldAnimate() {
        return shouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }
}
