package com.nt.santacall.SantaChatUtils.DatabaseUtils;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.nt.santacall.SantaChatUtils.ChatMessage;

import java.util.List;

/**
 * Saved chat history. Calls block, so callers run them off the main thread.
 */
@Dao
public interface ChatMessageDao {

    @Insert
    void insertMessage(ChatMessage chatMessage);

    /**
     * Oldest first, in the order the messages were inserted.
     */
    @Query("SELECT * FROM chat_messages ORDER BY id ASC")
    List<ChatMessage> getAllMessages();

    @Query("DELETE FROM chat_messages")
    void deleteAllMessages();
}
