/*
 * Shows the modules whose chat status is "1", with those that have unread messages ahead of the
 * rest. Each of the two groups keeps the database order. loadModules refills the modules list and
 * the unreadCount map that the adapter reads. It runs on every onResume and whenever the receiver
 * gets a Success extra of 1. The receiver is registered in onCreate and removed in onDestroy.
 * Tapping a row opens that module's chat room with its ids and names.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The modules with a discussion, those with unread messages first, each with its unread count. It
 * refreshes when the chat sync reports new messages (DATA_PROCESS_CHAT_COUNT_RESPONSE); a tap opens
 * the module's chat room.
 */
public class PendingChatModuleListActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Shared with the adapter and refilled in place by loadModules, so notifyDataSetChanged sees
     * the new order.
     */
    ArrayList<ModulesDataBean> modules = new ArrayList<>();
    /**
     * Keyed by firebase id. A module missing from the map counts as 0 unread.
     */
    HashMap<String, Integer> unreadCount = new HashMap<>();
    ChatModuleAdapter adapter;
    ChatCountReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_chat_module_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chat_discussions);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatModuleAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.noDiscussionsTv));

        receiver = new ChatCountReceiver();
        IntentFilter filter = new IntentFilter(ChatCountReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
    }

    // Counts change while a chat room is open, so the list is rebuilt on every return.
    @Override
    protected void onResume() {
        super.onResume();
        loadModules();
    }

    private void loadModules() {
        unreadCount = infogeonDatabaseHandler.getModuleChatUnreadCount("");
        modules.clear();
        ArrayList<ModulesDataBean> read = new ArrayList<>();
        for (ModulesDataBean module : infogeonDatabaseHandler.getAllFirebaseModulesList()) {
            // Modules with any other chat status, including null, are left out.
            if ("1".equals(module.getChatStatus())) {
                (unread(module) > 0 ? modules : read).add(module);
            }
        }
        // For example, with counts {B: 2} and modules A, B and C in that order, the list becomes
        // B, A, C.
        modules.addAll(read);
        adapter.notifyDataSetChanged();
    }

    private int unread(ModulesDataBean module) {
        Integer count = unreadCount.get(module.getFirebaseId());
        return count == null ? 0 : count;
    }

    public class ChatCountReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_CHAT_COUNT_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without Success equal to 1, including one with no such extra, leaves the
            // list unchanged.
            if (intent.getIntExtra("Success", 0) == 1) {
                loadModules();
            }
        }
    }

    class ChatModuleAdapter extends RecyclerView.Adapter<ChatModuleAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView chatName, moduleName, unreadCount;

            ViewHolder(View itemView) {
                super(itemView);
                chatName = (TextView) itemView.findViewById(R.id.chatName);
                moduleName = (TextView) itemView.findViewById(R.id.moduleName);
                unreadCount = (TextView) itemView.findViewById(R.id.unreadCount);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_chat_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ModulesDataBean module = modules.get(position);
            // A chat with a null or empty name shows the module name instead.
            String chatName = module.getChatName() == null || module.getChatName().isEmpty() ? module.getModule_name() : module.getChatName();
            holder.chatName.setText(chatName);
            holder.moduleName.setText(module.getModule_name());
            int count = unread(module);
            // The badge is hidden at zero, but its text is still set, so a recycled holder does
            // not keep an old count.
            holder.unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.unreadCount.setText(String.valueOf(count));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PendingChatModuleListActivity.this, ModuleChatRoomActivity.class);
                    intent.putExtra("firebaseId", module.getFirebaseId());
                    // Every row from this list passes the fixed chat type "channels".
                    intent.putExtra("chat_type", "channels");
                    intent.putExtra("chid", module.getChid());
                    // The raw chat name is passed rather than the fallback shown in the row, so it
                    // may be null or empty.
                    intent.putExtra("chatName", module.getChatName());
                    intent.putExtra("mid", module.getMid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
