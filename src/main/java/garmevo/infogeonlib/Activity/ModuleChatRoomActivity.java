/*
 * Keeps a Firebase room and the local chat table in step and draws the table. onStart registers
 * the upload receiver, draws the stored rows and subscribes to the room; onStop removes both
 * subscriptions. Each room snapshot is first written to the table by storeRoom and then redrawn by
 * loadChat. loadChat rebuilds the shared messages list, the replies map and the like sets, which
 * the adapter reads on every bind. Sending only writes a queued row and may start the push
 * service, while likes and deletes are written to the room and come back through the listener.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discussion of a module (or the comments of a document) in the Firebase room
 * channels/<firebaseId>: messages, their replies and likes. It shows the rows stored locally and
 * stores what the room holds while the screen is open. New messages and replies go into the local
 * queue (status "1") that ConnectionPushDataToSever and JobIntentConnectionService push; they
 * report each Firebase key with DATA_PROCESS_MODULE_CHAT_RESPONSE and the row is re-keyed here.
 * Likes and deletes are written to the room directly. The sender is the "chat_profile" user.
 */
public class ModuleChatRoomActivity extends AppCompatActivity {

    /** Key of the newest top-level message pushed to a room (by the upload services) or shown here. */
    public static String lastAccessKey = "";

    /**
     * Created in onCreate and used by every read and write of chat rows on this screen.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String firebaseId, senderId, senderName;
    DatabaseReference roomReference;
    ValueEventListener roomListener;
    /**
     * Replaced as a whole by loadChat; the adapter indexes it by position, so notifyDataSetChanged
     * must follow each replacement.
     */
    ArrayList<ModuleChatDataBean> messages = new ArrayList<>();
    /**
     * Replies grouped by their messageId, the Firebase key of the message they answer; a reply
     * whose parent is not in messages is kept here but never drawn.
     */
    HashMap<String, ArrayList<ModuleChatDataBean>> replies = new HashMap<>();
    /**
     * Like count per message key; loadChat clears and refills it from the table together with
     * likedByMe.
     */
    HashMap<String, Integer> likeCount = new HashMap<>();
    /**
     * Keys of messages liked by senderId; like() also adds to it at once, so a second tap before
     * the room echoes the like back does nothing.
     */
    HashSet<String> likedByMe = new HashSet<>();
    /**
     * The message being answered, or null for a top-level send; set through setReplyTo so the
     * reply banner follows it.
     */
    ModuleChatDataBean replyTo;
    ChatAdapter adapter;
    RecyclerView recyclerView;
    EditText messageEt;
    View replyLL;
    TextView replyTv;
    /**
     * Registered in onStart and unregistered in onStop, so it only re-keys rows while the screen
     * is visible.
     */
    ChatUploadReceiver receiver = new ChatUploadReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_chat_room);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("chatName"));
        getSupportActionBar().setSubtitle("ModuleDocuments".equals(getIntent().getStringExtra("chat_type")) ? R.string.chat_comments : R.string.chat_discussion);
        // Names the room path and filters every table query on this screen, so the caller must
        // pass it.
        firebaseId = getIntent().getStringExtra("firebaseId");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        SharedPreferences sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        senderId = sharedPreferences.getString("uid", "");
        // The trim drops the joining space when a part is empty, e.g. first "Ann" and last "" give
        // "Ann".
        senderName = (sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "")).trim();
        try {
            // A missing profile parses "{}", so optString keeps the preference values; malformed
            // JSON throws before either assignment and leaves them too.
            JSONObject profile = new JSONObject(sharedPreferences.getString("chat_profile", "{}"));
            senderId = profile.optString("uid", senderId);
            senderName = profile.optString("name", senderName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter();
        recyclerView.setAdapter(adapter);
        messageEt = (EditText) findViewById(R.id.messageEt);
        replyLL = findViewById(R.id.replyLL);
        replyTv = (TextView) findViewById(R.id.replyTv);
        findViewById(R.id.replyCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplyTo(null);
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Only built here; the listener is attached in onStart, so no snapshot arrives before the
        // screen is started.
        roomReference = FirebaseDatabase.getInstance().getReference().child("channels").child(firebaseId);
        roomListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is stored first so that loadChat, which reads only the table, draws
                // what just arrived.
                storeRoom(dataSnapshot);
                loadChat();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    // The room is followed, and messages count as read, only while the screen is visible.
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ChatUploadReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
        // Drawn from the table before subscribing, so stored rows show even offline, before the
        // first snapshot.
        loadChat();
        roomReference.addValueEventListener(roomListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once removed, storeRoom stops writing and loadChat stops marking the room as read while
        // the screen is hidden.
        roomReference.removeEventListener(roomListener);
        // Broadcasts sent while stopped are not applied to the in-memory rows; onStart rebuilds
        // them from the table with loadChat.
        unregisterReceiver(receiver);
    }

    /** Stores the room's messages, replies and likes, then applies its deletes. */
    private void storeRoom(DataSnapshot room) {
        // Texts of queued rows from every room; an own pushed row is skipped whenever any queued
        // row has the same text.
        HashSet<String> pendingTexts = new HashSet<>();
        for (ModuleChatDataBean row : infogeonDatabaseHandler.getAllPendingUploadChatList()) {
            pendingTexts.add(row.getText());
        }
        ArrayList<ModuleChatDataBean> rows = new ArrayList<>();
        ArrayList<DataSnapshot> deletes = new ArrayList<>();
        // Only the children named messages, replies, likes and deletes are read; any other child
        // is ignored.
        for (DataSnapshot node : room.getChildren()) {
            String kind = node.getKey();
            for (DataSnapshot data : node.getChildren()) {
                if (kind.equals("deletes")) {
                    deletes.add(data);
                } else if (kind.equals("messages") || kind.equals("replies") || kind.equals("likes")) {
                    // Kind, key and room come from where the node sits rather than from its
                    // fields, so they are set after mapping; status "0" marks the row as synced.
                    ModuleChatDataBean row = data.getValue(ModuleChatDataBean.class);
                    // An own row still queued gets its key from the upload service; storing the
                    // pushed copy as well would duplicate it.
                    if (!kind.equals("likes") && senderId.equals(row.getSenderId()) && pendingTexts.contains(row.getText())) {
                        continue;
                    }
                    row.setIsLike(kind.equals("likes") ? "1" : "0");
                    row.setIsReply(kind.equals("replies") ? "1" : "0");
                    row.setStatus("0");
                    row.setKeyId(data.getKey());
                    row.setFirebaseId(firebaseId);
                    rows.add(row);
                }
            }
        }
        // No insert call is made when the snapshot holds only deletes or nothing.
        if (!rows.isEmpty()) {
            infogeonDatabaseHandler.insertModuleChatData(rows);
        }
        // Deletes run after the inserts, so if the same snapshot holds message K and a delete for
        // K, K is first inserted and then removed.
        for (DataSnapshot delete : deletes) {
            // The delete's own key is stored with an empty time, the reverse of loadChat, which
            // stores a time with an empty key.
            infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId, delete.getKey(), "");
            // The deletes entry carries the removed row's key under messageId, as confirmDelete
            // writes it.
            infogeonDatabaseHandler.deleteModuleChatData(firebaseId, delete.getValue(ModuleChatDataBean.class).getMessageId());
        }
    }

    /** Synced messages in key (time) order, then the queued ones; replies and likes per message. */
    private void loadChat() {
        // The second argument selects the kind used below: 0 for messages, 1 for replies, 2 for
        // likes.
        messages = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId, 0);
        if (!messages.isEmpty()) {
            // Taken before queued rows are appended, so it is the key of the last synced message,
            // not a local GUID.
            lastAccessKey = messages.get(messages.size() - 1).getKeyId();
        }
        ArrayList<ModuleChatDataBean> replyRows = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId, 1);
        // Queued rows are read for all rooms and filtered to this one; appended after the synced
        // rows, they sit at the bottom.
        for (ModuleChatDataBean row : infogeonDatabaseHandler.getAllPendingUploadChatList()) {
            if (firebaseId.equals(row.getFirebaseId())) {
                ("1".equals(row.getIsReply()) ? replyRows : messages).add(row);
            }
        }
        // Rebuilt from scratch so removed replies vanish; a queued reply carries its parent's
        // Firebase key, so it groups with that message's synced replies.
        replies.clear();
        for (ModuleChatDataBean reply : replyRows) {
            if (!replies.containsKey(reply.getMessageId())) {
                replies.put(reply.getMessageId(), new ArrayList<ModuleChatDataBean>());
            }
            replies.get(reply.getMessageId()).add(reply);
        }
        likeCount.clear();
        likedByMe.clear();
        // Example: two like rows for message A, one of them by senderId, give likeCount {A: 2} and
        // likedByMe {A}.
        for (ModuleChatDataBean like : infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId, 2)) {
            Integer count = likeCount.get(like.getMessageId());
            likeCount.put(like.getMessageId(), count == null ? 1 : count + 1);
            if (senderId.equals(like.getSenderId())) {
                likedByMe.add(like.getMessageId());
            }
        }
        // Everything up to now is read (the unread counts compare message times with this).
        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId, "", InfogeonUtil.getUnixTime());
        adapter.notifyDataSetChanged();
        findViewById(R.id.noMessagesTv).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        if (!messages.isEmpty()) {
            // Jumps to the newest message after every reload, including one caused only by a new
            // like.
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    /** Queues the typed message (or reply) under a local key; it is pushed now when online, else later. */
    private void sendMessage() {
        String text = messageEt.getText().toString().trim();
        // Input that is only whitespace is dropped: nothing is queued and the field is not
        // cleared.
        if (text.isEmpty()) {
            return;
        }
        ModuleChatDataBean row = new ModuleChatDataBean();
        // The local GUID is the row's key until the push; the receiver matches it as oldKey and
        // replaces it with the Firebase key.
        row.setKeyId(InfogeonUtil.getGUID());
        row.setFirebaseId(firebaseId);
        row.setText(text);
        row.setSenderId(senderId);
        row.setSenderName(senderName);
        row.setTimestamp(InfogeonUtil.getUnixTime());
        row.setIsLike("0");
        row.setIsReply(replyTo == null ? "0" : "1");
        if (replyTo != null) {
            // A reply points at its parent by the parent's Firebase key, which is why replying is
            // only offered for a sent message (isSent).
            row.setMessageId(replyTo.getKeyId());
        }
        // Status "1" puts the row in the upload queue and shows "sending" until the receiver sets
        // "0".
        row.setStatus("1");
        infogeonDatabaseHandler.insertModuleChatData(Collections.singletonList(row));
        messageEt.setText("");
        setReplyTo(null);
        // Redrawn before any push, so the new row shows at once with its sending label.
        loadChat();
        // Only starting the push depends on connectivity; the row is already stored either way.
        if (InfogeonUtil.isOnline(this)) {
            startService(new Intent(this, ConnectionPushDataToSever.class));
        } else {
            InfogeonUtil.showToast(this, "You are offline. Your message will be sent when you are back online.");
        }
    }

    /**
     * Null leaves reply mode and hides the banner; a message shows the banner with its sender's
     * name and focuses the input.
     */
    private void setReplyTo(ModuleChatDataBean message) {
        replyTo = message;
        replyLL.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            replyTv.setText(getString(R.string.chat_replying_to, message.getSenderName()));
            messageEt.requestFocus();
        }
    }

    /** Replies and likes need the message's Firebase key, which a queued message does not have yet. */
    private boolean isSent(ModuleChatDataBean message) {
        // Any status other than "0", null included, counts as not yet sent.
        if (!"0".equals(message.getStatus())) {
            InfogeonUtil.showToast(this, "Please wait until the message is sent.");
            return false;
        }
        return true;
    }

    /**
     * There is no unlike: a message already in likedByMe is ignored. push() adds a child under a
     * generated key; the count rises only when the snapshot comes back through storeRoom and
     * loadChat.
     */
    private void like(ModuleChatDataBean message) {
        if (likedByMe.contains(message.getKeyId()) || !isSent(message)) {
            return;
        }
        HashMap<String, Object> like = new HashMap<>();
        like.put("messageId", message.getKeyId());
        like.put("senderId", senderId);
        like.put("senderName", senderName);
        like.put("timestamp", InfogeonUtil.getUnixTime());
        // Marked before the write, so quick repeated taps send only one like.
        likedByMe.add(message.getKeyId());
        roomReference.child("likes").push().setValue(like);
    }

    /** An own message or reply: a sent one is removed from the room and announced under "deletes". */
    private void confirmDelete(final ModuleChatDataBean message) {
        new AlertDialog.Builder(this).setIcon(R.drawable.appicon).setTitle("Delete")
                .setMessage("Delete this message?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A queued row has no room node yet, so only its local row goes; a sent
                        // row gets a deletes entry, which storeRoom applies wherever the room is
                        // read, and its node is removed from replies or messages.
                        if ("0".equals(message.getStatus())) {
                            HashMap<String, Object> delete = new HashMap<>();
                            delete.put("messageId", message.getKeyId());
                            roomReference.child("deletes").push().setValue(delete);
                            roomReference.child("1".equals(message.getIsReply()) ? "replies" : "messages").child(message.getKeyId()).removeValue();
                        }
                        // Runs in both cases, keyed by the row's current key: the GUID for a
                        // queued row, the Firebase key for a sent one.
                        infogeonDatabaseHandler.deleteModuleChatData(firebaseId, message.getKeyId());
                        loadChat();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /** The upload services pushed a queued row: it now has its Firebase key. */
    public class ChatUploadReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only in-memory rows are re-keyed. Example: a queued message with key G and a
            // broadcast with oldKey G and newKey F leaves it with key F and status "0", so its
            // sending label goes and it can be liked or answered.
            String oldKey = intent.getStringExtra("oldKey");
            // Messages and every reply list are gathered into one list so that a single pass
            // covers both kinds.
            ArrayList<ModuleChatDataBean> rows = new ArrayList<>(messages);
            for (ArrayList<ModuleChatDataBean> list : replies.values()) {
                rows.addAll(list);
            }
            for (ModuleChatDataBean row : rows) {
                if (row.getKeyId().equals(oldKey)) {
                    row.setKeyId(intent.getStringExtra("newKey"));
                    row.setStatus("0");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView senderName, messageTime, messageText, sendingTv, likeTv, replyButton, deleteTv;
            LinearLayout repliesLL;

            ViewHolder(View itemView) {
                super(itemView);
                senderName = (TextView) itemView.findViewById(R.id.senderName);
                messageTime = (TextView) itemView.findViewById(R.id.messageTime);
                messageText = (TextView) itemView.findViewById(R.id.messageText);
                sendingTv = (TextView) itemView.findViewById(R.id.sendingTv);
                likeTv = (TextView) itemView.findViewById(R.id.likeTv);
                replyButton = (TextView) itemView.findViewById(R.id.replyButton);
                deleteTv = (TextView) itemView.findViewById(R.id.deleteTv);
                repliesLL = (LinearLayout) itemView.findViewById(R.id.repliesLL);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ModuleChatDataBean message = messages.get(position);
            bindText(message, holder.senderName, holder.messageText, holder.messageTime, holder.sendingTv);
            // Counted under the message's key; a queued message still has its GUID, so it shows 0
            // likes.
            Integer likes = likeCount.get(message.getKeyId());
            holder.likeTv.setText(getString(likedByMe.contains(message.getKeyId()) ? R.string.chat_liked : R.string.chat_like, likes == null ? 0 : likes));
            holder.likeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(message);
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply banner opens only for a sent message; otherwise isSent shows a
                    // wait message.
                    if (isSent(message)) {
                        setReplyTo(message);
                    }
                }
            });
            // Delete is offered only on rows whose sender id equals this user's.
            holder.deleteTv.setVisibility(senderId.equals(message.getSenderId()) ? View.VISIBLE : View.GONE);
            holder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(message);
                }
            });
            // Reply views are rebuilt on each bind because the recycled row may still hold another
            // message's replies.
            holder.repliesLL.removeAllViews();
            ArrayList<ModuleChatDataBean> messageReplies = replies.get(message.getKeyId());
            for (int i = 0; messageReplies != null && i < messageReplies.size(); i++) {
                final ModuleChatDataBean reply = messageReplies.get(i);
                View replyView = getLayoutInflater().inflate(R.layout.module_chat_reply_item, holder.repliesLL, false);
                bindText(reply, (TextView) replyView.findViewById(R.id.senderName), (TextView) replyView.findViewById(R.id.messageText),
                        (TextView) replyView.findViewById(R.id.messageTime), (TextView) replyView.findViewById(R.id.sendingTv));
                // An own reply is deleted with a long press.
                if (senderId.equals(reply.getSenderId())) {
                    replyView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            confirmDelete(reply);
                            return true;
                        }
                    });
                }
                holder.repliesLL.addView(replyView);
            }
        }

        private void bindText(ModuleChatDataBean row, TextView name, TextView text, TextView time, TextView sending) {
            name.setText(row.getSenderName());
            // A row with no text but a photo URL shows the photo label instead of an empty line.
            boolean photoOnly = (row.getText() == null || row.getText().isEmpty()) && row.getPhotoURL() != null && !row.getPhotoURL().isEmpty();
            text.setText(photoOnly ? getString(R.string.chat_photo) : row.getText());
            // A row without a timestamp shows no time rather than being formatted.
            time.setText(row.getTimestamp() == null ? "" : InfogeonUtil.getDateAndTime(row.getTimestamp()));
            // The sending label shows for any status other than "0".
            sending.setVisibility("0".equals(row.getStatus()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
