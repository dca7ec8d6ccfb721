/*
 * Room database whose only table holds ChatMessage rows, reached through chatMessageDao.
 * getDatabase builds it on first use and hands every later caller that same instance.
 */
package com.nt.santacall.SantaChatUtils.DatabaseUtils;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.nt.santacall.SantaChatUtils.ChatMessage;

/**
 * The on-device chat history store, one instance per process.
 */
@Database(entities = {ChatMessage.class}, version = 1, exportSchema = false)
public abstract class ChatDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "santa_chat_database";
    private static volatile ChatDatabase instance;

    public abstract ChatMessageDao chatMessageDao();

    // Double-checked locking: volatile lets later calls skip the lock, and the inner null check
    // stops two racing threads from both building. The application context keeps the database from
    // holding an activity.
    public static ChatDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (ChatDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            ChatDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }
}
