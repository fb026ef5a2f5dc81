package quiz.core.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message as the chat hands it on in the "chat_message_receive_intent_action" broadcast.
 */
public class ChatMessage implements Parcelable {
    public final long chatRoomId;
    public final String text;

    public ChatMessage(long chatRoomId, String text) {
        this.chatRoomId = chatRoomId;
        this.text = text;
    }

    public long getChatRoomId() {
        return chatRoomId;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source.readLong(), source.readString());
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(chatRoomId);
        dest.writeString(text);
    }
}
