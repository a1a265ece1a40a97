/*
 * Shows one open lead, found by the guid in the "leadId" extra, and offers actions on it. onCreate
 * looks the lead up among the open leads and finishes at once when it is not there, so every later
 * method can rely on lead being set. Pins live in the local database and are re-read on each
 * toggle. The reminder runs a date picker, then a time picker, then setReminder. A saved action is
 * written to the pending queue, and sendPendingLeadData, which LeadsActivity also calls, starts
 * the upload service when online.
 */
package garmevo.infogeonlib.Activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.json.JSONObject;

import java.util.Calendar;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * The lead with extra "leadId" (its lead_m_guid): its details, call / e-mail, pin (type "4"),
 * a follow-up reminder (AlarmBroadcastReceiver) and actions queued for leads_action_data/upload.
 */
public class LeadDetailsActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String leadId;
    LeadsBean lead;
    Button pinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // May be null when the extra is missing; the lookup below then finds nothing and the
        // screen closes.
        leadId = getIntent().getStringExtra("leadId");
        // Scans all open leads (empty name filter) without stopping at a match, so if two leads
        // share a guid the later one is kept.
        for (LeadsBean openLead : LeadsActivity.getOpenLeads(infogeonDatabaseHandler, "")) {
            if (openLead.getLead_m_guid().equals(leadId)) {
                lead = openLead;
            }
        }
        // A lead that was closed or removed since the list was shown ends here. The return stops
        // the rest of onCreate, which dereferences lead.
        if (lead == null) {
            InfogeonUtil.showCustomToast(this, "This lead is no longer open.", "Lead");
            finish();
            return;
        }
        getSupportActionBar().setTitle(lead.getLead_c_name());

        ViewGroup container = (ViewGroup) findViewById(R.id.info_container);
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_name), lead.getLead_c_name());
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_email), lead.getLead_c_email_id());
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_mobile), lead.getLead_c_mobile());
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_city), lead.getLead_c_city());
        String closure = lead.getLead_c_closure();
        // Only a positive whole number without a leading zero is formatted as a date; e.g. "0", ""
        // or "12a" give an empty row.
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_closure),
                closure == null || !closure.matches("[1-9][0-9]*") ? "" : InfogeonUtil.getDate(closure));
        AccountInformationActivity.addRow(container, getString(R.string.lead_label_notes), lead.getLead_c_notes());

        findViewById(R.id.lead_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial intent only fills in the number; the user still places the call.
                open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lead.getLead_c_mobile())), lead.getLead_c_mobile());
            }
        });
        findViewById(R.id.lead_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + lead.getLead_c_email_id())), lead.getLead_c_email_id());
            }
        });
        pinButton = (Button) findViewById(R.id.lead_pin);
        showPinState();
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on the stored state, then redraws the label from the database
                // rather than flipping it locally.
                if (isPinned()) {
                    infogeonDatabaseHandler.deleteMyPinsData(leadId, "4");
                } else {
                    infogeonDatabaseHandler.insertMyPinsData(leadId, "4");
                }
                showPinState();
            }
        });
        findViewById(R.id.lead_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickReminderTime();
            }
        });
        findViewById(R.id.lead_action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
    }

    /**
     * Refuses an empty address before starting anything. It also swallows a failed start, e.g.
     * when no app handles the dial or mailto intent, so the screen stays open.
     */
    private void open(Intent intent, String address) {
        if (!AccountsOverviewActivity.notEmpty(address)) {
            InfogeonUtil.showCustomToast(this, "No contact details for this lead.", "Lead");
            return;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPinned() {
        // Reads the type "4" pins from the database on each call, so the state shown follows the
        // last insert or delete.
        return infogeonDatabaseHandler.getContentPinInfo("4").get(leadId) != null;
    }

    private void showPinState() {
        pinButton.setText(isPinned() ? R.string.lead_unpin : R.string.lead_pin);
    }

    private void pickReminderTime() {
        // The pickers open on the current date and time, and the chosen values overwrite this
        // calendar in two steps.
        final Calendar when = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                when.set(year, month, day);
                // The time picker opens only after a date is set; the false argument selects the
                // 12-hour clock.
                new TimePickerDialog(LeadDetailsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        when.set(Calendar.HOUR_OF_DAY, hour);
                        when.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed so the alarm fires at the start of the chosen minute.
                        when.set(Calendar.SECOND, 0);
                        setReminder(when.getTimeInMillis());
                    }
                }, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), false).show();
            }
        }, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** One alarm per lead (a new time replaces the old); AlarmBroadcastReceiver shows "msg". */
    void setReminder(long timeMillis) {
        // Rejects now and the past. For example, picking today at 9:00 when it is already 10:00
        // shows the message and sets nothing.
        if (timeMillis <= System.currentTimeMillis()) {
            InfogeonUtil.showCustomToast(this, "Please pick a time in the future.", "Reminder");
            return;
        }
        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
        intent.putExtra("msg", "Follow up with " + lead.getLead_c_name());
        // The lead id's hash is the request code and FLAG_UPDATE_CURRENT refreshes the extras. The
        // same PendingIntent is therefore reused for a lead, and AlarmManager replaces its earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, leadId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        // Milliseconds are divided down to whole seconds before being formatted for the message.
        InfogeonUtil.showCustomToast(this, "Reminder set for " + InfogeonUtil.getDateAndTime(String.valueOf(timeMillis / 1000)), "Reminder");
    }

    /** Queues the action as one item of the {"data":[…]} batch of leads_action_data/upload. */
    private void saveAction() {
        EditText actionText = (EditText) findViewById(R.id.lead_action_text);
        String text = actionText.getText().toString().trim();
        // The text is trimmed first, so input of only spaces also counts as empty.
        if (text.isEmpty()) {
            InfogeonUtil.showCustomToast(this, "Please enter what was done.", "Error");
            return;
        }
        try {
            // One timestamp serves as both the action's creation time and the queue entry's time.
            String now = InfogeonUtil.getUnixTime();
            JSONObject action = new JSONObject();
            action.put("lead_guid", leadId);
            action.put("lead_act_created", now);
            action.put("lead_act_text", text);
            // The action name is the spinner's current item; the type is always "note" and the set
            // value empty.
            action.put("lead_act_name", ((Spinner) findViewById(R.id.lead_action_name)).getSelectedItem().toString());
            action.put("lead_act_type", "note");
            action.put("lead_act_setvalue", "");
            AccountPendingBean pendingBean = new AccountPendingBean();
            pendingBean.setAcc_name(lead.getLead_c_name());
            pendingBean.setJson(action.toString());
            pendingBean.setTime(now);
            pendingBean.setUpload_status("0");
            pendingBean.setGuid(leadId);
            // Stored in the lead-action queue before any network use, so the action is kept while
            // offline.
            infogeonDatabaseHandler.insertLeadActionPendingData(pendingBean);
            // Cleared only after the insert succeeds. An exception above leaves the text in place
            // and shows no message.
            actionText.setText("");
            sendPendingLeadData(this, "You have successfully saved the action.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts the upload of the queued lead data when online, else says it will be sent later. */
    static void sendPendingLeadData(Context context, String successMessage) {
        // When offline, nothing is started and the queued rows wait. When online, the service is
        // started again on each save.
        if (InfogeonUtil.isOnline(context)) {
            context.startService(new Intent(context, ConnectionPushDataToSever.class));
            InfogeonUtil.showCustomToast(context, successMessage, "Success");
        } else {
            InfogeonUtil.showCustomToast(context, "Hi! Looks like you are not connected. We will send it to the server the next time you connect.", "No Internet");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
