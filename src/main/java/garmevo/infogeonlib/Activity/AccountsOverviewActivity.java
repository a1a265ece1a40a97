/*
 * Shows every stored account in a searchable list. onResume rebuilds allAccounts from the
 * database, sorted by name ignoring case. filterAccounts then copies the matching accounts into
 * shownAccounts, the list the adapter reads, and every keystroke in the search box runs it again.
 * A tap goes to onAccountClicked, which subclasses override. The add button opens
 * AddAccountsActivity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.R;

/**
 * The stored accounts by name, with a search box; a tap opens the account, "+" adds one.
 * AccountsNewActivity and AccountSelectActivity are this screen (the latter picks an account for a form).
 */
public class AccountsOverviewActivity extends AppCompatActivity {

    /** Set by AddAccountsActivity when an account was added, so the list is read again on return. */
    public static boolean accountClicked;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Every stored account, sorted. It is refilled only in onResume.
     */
    final List<AccountsDetailsBean> allAccounts = new ArrayList<>();
    /**
     * The filtered subset the adapter binds. It is cleared and refilled in place, so the adapter
     * always reads this same list object.
     */
    final List<AccountsDetailsBean> shownAccounts = new ArrayList<>();
    EditText searchText;
    TextView emptyView;
    RecyclerView.Adapter<AccountHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_overview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.accounts_title);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        emptyView = (TextView) findViewById(R.id.accounts_empty);
        searchText = (EditText) findViewById(R.id.account_search);
        // Filters again on every edit of the search text. The other two callbacks do nothing.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterAccounts();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountsOverviewActivity.this, AddAccountsActivity.class));
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.accounts_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<AccountHolder>() {
            @Override
            public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AccountHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(AccountHolder holder, int position) {
                // Bound per position from shownAccounts. The click listener captures this account,
                // and each rebind after a filter change sets a new listener for the account now at
                // that position.
                final AccountsDetailsBean account = shownAccounts.get(position);
                holder.name.setText(account.getAccount_name());
                // The second line shows the master account name, or the first address line when
                // notEmpty rejects the master name.
                holder.details.setText(notEmpty(account.getAccount_master_name()) ? account.getAccount_master_name() : account.getAccount_address_one());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAccountClicked(account);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return shownAccounts.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    // Read again on every return: an account may have been added, uploaded or downloaded meanwhile.
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, because this reload already picks up any account added
        // meanwhile.
        accountClicked = false;
        allAccounts.clear();
        // One read per guid from the guid-to-name map. Every row each read returns is listed.
        for (String guid : infogeonDatabaseHandler.getAllAccountsGuidsNames().keySet()) {
            allAccounts.addAll(infogeonDatabaseHandler.getAllAccountsData(guid));
        }
        Collections.sort(allAccounts, new Comparator<AccountsDetailsBean>() {
            @Override
            public int compare(AccountsDetailsBean a, AccountsDetailsBean b) {
                // String.valueOf turns a null name into "null", so the comparator cannot throw.
                // Case is ignored, so "alpha" sorts before "Beta".
                return String.valueOf(a.getAccount_name()).compareToIgnoreCase(String.valueOf(b.getAccount_name()));
            }
        });
        // Applies the current search text to the fresh list, so a search typed before leaving
        // still holds on return.
        filterAccounts();
    }

    /** Accounts whose name, account id or master account contains the search text. */
    void filterAccounts() {
        // Trimmed and lower-cased with the device locale, like the text it is compared with. A
        // blank query matches every account.
        String query = searchText.getText().toString().trim().toLowerCase(Locale.getDefault());
        shownAccounts.clear();
        for (AccountsDetailsBean account : allAccounts) {
            // The three parts are joined with spaces before matching. Example: name "Acme", id
            // "C12" and master "North" give "acme c12 north", which contains the query "c12 n".
            String text = account.getAccount_name() + " " + account.getAccount_cust_id() + " " + account.getAccount_master_name();
            if (text.toLowerCase(Locale.getDefault()).contains(query)) {
                shownAccounts.add(account);
            }
        }
        // The empty message shows both when no accounts are stored and when none match the search.
        emptyView.setVisibility(shownAccounts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * By default a tap opens the account details for its guid. AccountSelectActivity overrides
     * this to open a form instead.
     */
    protected void onAccountClicked(AccountsDetailsBean account) {
        Intent intent = new Intent(this, AccountDetailsActivityParallaxView.class);
        intent.putExtra("guid", account.getGuid());
        startActivity(intent);
    }

    /**
     * Treats null, whitespace-only text and the literal text "null" as empty.
     */
    static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty() && !value.equals("null");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the two text views of one list row, found once when the row is created.
     */
    static class AccountHolder extends RecyclerView.ViewHolder {
        TextView name, details;

        AccountHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.account_item_name);
            details = (TextView) view.findViewById(R.id.account_item_details);
        }
    }
}
