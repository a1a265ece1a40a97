/*
 * onCreate reads the launch extras and builds one Field per stored form field. It adds the
 * optional code block and location row, restores answers from saved state or a stored draft, then
 * applies the branching rules. Every input reports changes to one RulesListener, which runs
 * applyRules again to show or hide fields. value and setValue convert between widgets and JSON
 * values. collect gathers the shown answers, and submit validates them, scores points, replaces
 * any earlier copy in the database and starts the upload service. Drafts and saved instance state
 * use one JSON shape holding "data" and "code_data".
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.CodeSearchValuesBean;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * The screen behind the four form activities. Builds the form "nid" from its stored definition,
 * keeps a draft and queues the submission for ConnectionPushDataToSever in the shape
 * {"data":{"data":{fieldId: value}, "guid", "due_date", "cust_guid"[, "code_data"][, "points_data"]}}.
 */
public abstract class BaseFormActivity extends AppCompatActivity {

    /**
     * One code for the camera result and one for every permission request.
     * onRequestPermissionsResult tells permissions apart by name, not by code.
     */
    private static final int REQUEST_MEDIA = 101, REQUEST_PERMISSION = 102;
    private InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * pendingPath is the file the camera was asked to write. recordingName is the bare name of the
     * voice file being recorded.
     */
    private String nid, rid, rdid, gps, dueDate, custGuid, accountName, pendingPath, recordingName;
    /**
     * draftId 0 means no stored draft yet, and submissionId 0 means a new submission rather than
     * an edit. The mandatory flags count as required only when they equal 1.
     */
    private int draftId, submissionId, gpsMandatory, revenueMandatory, discountMandatory, commentMandatory;
    /**
     * Index in fields of the photo or video field awaiting a camera result, or -1. It and
     * pendingPath are kept through recreation by onSaveInstanceState.
     */
    private int pendingField = -1;
    private LinearLayout container, codeList;
    /**
     * Kept in the order the fields were added, which is also their order in container.
     */
    private final List<Field> fields = new ArrayList<>();
    /**
     * branching stays null outside branch forms, which makes applyRules return at once. codeData
     * holds one JSON object per added code.
     */
    private JSONArray branching, codeData = new JSONArray();
    private Location location;
    private TextView locationText, codeInfo;
    private MediaRecorder recorder;
    private Field recordingField;
    private EditText codeEdit, revenueEdit, volumeEdit, discountEdit, commentEdit;
    /**
     * One listener shared by every input, so any change of an answer runs the rules again.
     */
    private final RulesListener rulesListener = new RulesListener();
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Only the latest fix is kept. submit reads it for the coordinates.
            location = fix;
            locationText.setText(location.getLatitude() + ", " + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Branch variants: a field named in a "branching" rule of the form shows only while a rule matches. */
    protected boolean isBranchForm() {
        return false;
    }

    /** SalesCapture variants: adds the code-search block (code, revenue, volume, discount, comment). */
    protected boolean isSalesCapture() {
        return false;
    }

    /**
     * Per-field state. addField sets at most one of edit, spinner, radios, boxes or button with
     * valueText, and value() picks the widget by that. f.value holds the answer of hidden, date,
     * media and voice fields. shown follows the branching rules, and input is false for rows that
     * only display text.
     */
    private static class Field {
        WebformBean bean;
        String type, value = "";
        boolean input = true, shown = true;
        LinearLayout row;
        EditText edit;
        Spinner spinner;
        RadioGroup radios;
        List<CheckBox> boxes;
        List<WebformKeyValueBean> options;
        Button button;
        TextView valueText;
    }

    /** Re-applies the branching rules whenever an answer changes. */
    private class RulesListener implements TextWatcher, CompoundButton.OnCheckedChangeListener,
            RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged fires once per edit, after the text is final.
            applyRules();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            applyRules();
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            applyRules();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            applyRules();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        Intent intent = getIntent();
        nid = intent.getStringExtra("nid");
        rid = intent.getStringExtra("rid");
        rdid = intent.getStringExtra("rdid");
        // String.valueOf turns a missing extra into "null", so only an explicit "1" adds the
        // location row.
        gps = String.valueOf(intent.getStringExtra("gps"));
        // Without a due date extra, the time of opening is used. Without cust_guid, the form is
        // filed under account "0".
        dueDate = intent.getStringExtra("duedate") != null ? intent.getStringExtra("duedate") : InfogeonUtil.getUnixTime();
        custGuid = intent.getStringExtra("cust_guid") != null ? intent.getStringExtra("cust_guid") : "0";
        accountName = intent.getStringExtra("account_name") != null ? intent.getStringExtra("account_name") : "";
        // draft_id asks for one specific draft. submission_id is set when an earlier submission is
        // reopened for editing.
        draftId = intent.getIntExtra("draft_id", 0);
        submissionId = intent.getIntExtra("submission_id", 0);
        gpsMandatory = intent.getIntExtra("gps_mandatory", 0);
        String title = String.valueOf(intent.getStringExtra("title"));
        setTitle(title);
        ((TextView) findViewById(R.id.form_title)).setText(accountName.isEmpty() ? title : title + "\n" + accountName);
        container = (LinearLayout) findViewById(R.id.form_container);

        // No stored fields for nid: the screen shows a toast and closes before building anything.
        List<WebformBean> beans = infogeonDatabaseHandler.retrieveWebfromFields(nid, "");
        if (beans.isEmpty()) {
            InfogeonUtil.showToast(this, getString(R.string.form_not_found));
            finish();
            return;
        }
        if (isBranchForm()) {
            List<ReportListBean> reports = infogeonDatabaseHandler.getReportListFromNid(nid);
            try {
                // Rules text that is not JSON, or an empty report list, throws here and is caught.
                // branching then stays null and every field stays visible.
                branching = new JSONObject(reports.get(0).getRules()).optJSONArray("branching");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (WebformBean bean : beans) { // in weight order
            addField(bean);
        }
        // The code block and the location row are added after all fields, so they sit at the
        // bottom of container.
        if (isSalesCapture()) {
            addCodeBlock(intent);
        }
        if (gps.equals("1")) {
            addLocationRow();
        }

        String values;
        // After recreation, the saved-state copy wins over the database draft because it holds
        // unsaved edits. draftId is carried over so a later save replaces the same draft.
        if (savedInstanceState != null) {
            values = savedInstanceState.getString("values");
            pendingField = savedInstanceState.getInt("pending_field", -1);
            pendingPath = savedInstanceState.getString("pending_path");
            draftId = savedInstanceState.getInt("draft_id", draftId);
        } else {
            values = loadDraft();
        }
        if (values != null) {
            prefill(values);
        }
        String codeJson = intent.getStringExtra("code_json");
        // code_json from the intent applies only on first creation and only when it starts like an
        // array. Coming after prefill, it replaces any code_data restored from the draft.
        if (savedInstanceState == null && codeJson != null && codeJson.startsWith("[")) {
            try {
                codeData = new JSONArray(codeJson);
                showCodes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Run once after prefill so rule-controlled fields start hidden or shown according to the
        // restored answers.
        applyRules();

        findViewById(R.id.form_save_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
            }
        });
        findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    //<editor-fold desc="Building the fields">
    private void addField(WebformBean bean) {
        final Field f = new Field();
        f.bean = bean;
        // Lower-cased with a fixed locale, so the type matches the case labels whatever the device
        // language.
        f.type = bean.getFieldType() == null ? "" : bean.getFieldType().toLowerCase(Locale.US);
        // A default value starting with "%" is dropped, so such a field starts empty.
        String def = bean.getDefaultValue() == null || bean.getDefaultValue().startsWith("%") ? "" : bean.getDefaultValue();
        f.row = new LinearLayout(this);
        f.row.setOrientation(LinearLayout.VERTICAL);
        f.row.setPadding(0, 16, 0, 16);
        TextView label = new TextView(this);
        // Mandatory fields get a trailing " *" on their label.
        label.setText(bean.getIsMandatory() == 1 ? bean.getFieldName() + " *" : bean.getFieldName());
        f.row.addView(label);
        switch (f.type) {
            case "markup":
            case "fieldset":
            case "pagebreak":
                // Display-only rows are never validated. A non-empty default replaces the label
                // with its HTML rendering.
                f.input = false;
                if (!def.isEmpty()) {
                    label.setText(Html.fromHtml(def));
                }
                break;
            case "hidden":
                // Kept out of view but carrying its default as value, so collect sends it whenever
                // the default is not empty.
                f.input = false;
                f.value = def;
                f.row.setVisibility(View.GONE);
                break;
            case "select":
                addChoices(f);
                break;
            // These fields keep their answer in f.value and show it in valueText. value() reaches
            // f.value for them because edit, spinner, radios and boxes stay null.
            case "date":
            case "photo":
            case "video":
            case "voice":
                f.button = new Button(this);
                f.button.setText(f.type.equals("date") ? R.string.form_pick_date : f.type.equals("photo") ? R.string.form_take_photo
                        : f.type.equals("video") ? R.string.form_record_video : R.string.form_record_voice);
                f.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (f.type.equals("date")) {
                            pickDate(f);
                        } else if (f.type.equals("voice")) {
                            recordVoice(f);
                        } else {
                            captureMedia(f);
                        }
                    }
                });
                f.valueText = new TextView(this);
                f.row.addView(f.button);
                f.row.addView(f.valueText);
                break;
            // Any other type gets an EditText whose keyboard follows the type; an unknown type
            // gets plain text input.
            default:
                f.edit = new EditText(this);
                if (f.type.equals("textarea")) {
                    f.edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    f.edit.setMinLines(3);
                } else if (f.type.equals("number")) {
                    f.edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                } else if (f.type.equals("email")) {
                    f.edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    f.edit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                f.edit.setText(def);
                // The default is set before the listener is attached, so filling it in does not
                // trigger applyRules.
                f.edit.addTextChangedListener(rulesListener);
                f.row.addView(f.edit);
        }
        container.addView(f.row);
        fields.add(f);
    }

    /** A select field: a spinner when shown as a list, checkboxes when multiple, radio buttons otherwise. */
    private void addChoices(final Field f) {
        // The options list is copied, and its order defines the mapping: checkbox i, radio child i
        // and spinner position i+1 all stand for options.get(i).
        f.options = new ArrayList<>(infogeonDatabaseHandler.retrieveWebfromFieldskeyValueOptions(nid, String.valueOf(f.bean.getFieldId())));
        if (f.bean.isMultipleSelect()) {
            f.boxes = new ArrayList<>();
            for (WebformKeyValueBean option : f.options) {
                CheckBox box = new CheckBox(this);
                box.setText(option.getValue());
                box.setOnCheckedChangeListener(rulesListener);
                f.boxes.add(box);
                f.row.addView(box);
            }
        } else if (f.bean.isAsList()) {
            List<String> labels = new ArrayList<>();
            // Position 0 is a prompt, so the spinner starts unanswered. value() subtracts one from
            // the selected position.
            labels.add(getString(R.string.form_select));
            for (WebformKeyValueBean option : f.options) {
                labels.add(option.getValue());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            f.spinner = new Spinner(this);
            f.spinner.setAdapter(adapter);
            f.spinner.setOnItemSelectedListener(rulesListener);
            f.row.addView(f.spinner);
        } else {
            f.radios = new RadioGroup(this);
            for (WebformKeyValueBean option : f.options) {
                RadioButton radio = new RadioButton(this);
                // Each radio gets its own id so the group can report which one is checked.
                radio.setId(View.generateViewId());
                radio.setText(option.getValue());
                f.radios.addView(radio);
            }
            f.radios.setOnCheckedChangeListener(rulesListener);
            f.row.addView(f.radios);
        }
    }

    private void addLocationRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, 16, 0, 16);
        TextView label = new TextView(this);
        label.setText(gpsMandatory == 1 ? getString(R.string.form_location) + " *" : getString(R.string.form_location));
        locationText = new TextView(this);
        locationText.setText(R.string.form_location_none);
        row.addView(label);
        row.addView(locationText);
        container.addView(row);
        // Without the permission, this call only starts the request and the row shows no location.
        // A grant later reaches onRequestPermissionsResult, which reads the location.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            readLocation();
        }
    }

    /** The code-search block of the sales capture forms; each flag extra shows its input. */
    private void addCodeBlock(Intent intent) {
        revenueMandatory = intent.getIntExtra("revenue_mandatory", 0);
        discountMandatory = intent.getIntExtra("discount_mandatory", 0);
        commentMandatory = intent.getIntExtra("comment_mandatory", 0);
        // A flag counts as on when it is greater than zero. Volume and discount are read as floats
        // and the rest as ints, matching how AccountSelectActivity puts them.
        boolean barcode = intent.getIntExtra("barcode", 0) > 0, revenue = intent.getIntExtra("revenue", 0) > 0,
                volume = intent.getFloatExtra("volume", 0) > 0, discount = intent.getFloatExtra("discount", 0) > 0,
                comment = intent.getIntExtra("comment", 0) > 0;
        // With every flag off there is no block. codeEdit then stays null, and submit skips all
        // code checks.
        if (!(barcode || revenue || volume || discount || comment)) {
            return;
        }
        LinearLayout block = new LinearLayout(this);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setPadding(0, 16, 0, 16);
        TextView label = new TextView(this);
        label.setText(R.string.form_products);
        block.addView(label);
        LinearLayout line = new LinearLayout(this);
        // The code box shares one line with the optional search button and takes the spare width
        // through weight 1.
        codeEdit = codeInput(line, R.string.form_code, InputType.TYPE_CLASS_TEXT, 0);
        codeEdit.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (barcode) {
            Button search = new Button(this);
            search.setText(R.string.form_search);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchCode();
                }
            });
            line.addView(search);
        }
        block.addView(line);
        codeInfo = new TextView(this);
        block.addView(codeInfo);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        // Inputs whose flag is off stay null. codeValue and the clearing loop in addCode skip null
        // inputs.
        revenueEdit = revenue ? codeInput(block, R.string.form_revenue, number, revenueMandatory) : null;
        volumeEdit = volume ? codeInput(block, R.string.form_volume, number, 0) : null;
        discountEdit = discount ? codeInput(block, R.string.form_discount, number, discountMandatory) : null;
        commentEdit = comment ? codeInput(block, R.string.form_comment, InputType.TYPE_CLASS_TEXT, commentMandatory) : null;
        Button add = new Button(this);
        add.setText(R.string.form_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode();
            }
        });
        block.addView(add);
        codeList = new LinearLayout(this);
        codeList.setOrientation(LinearLayout.VERTICAL);
        block.addView(codeList);
        container.addView(block);
    }

    /**
     * Adds a text box to parent with the label as hint, marked " *" when mandatory is 1.
     */
    private EditText codeInput(LinearLayout parent, int hint, int inputType, int mandatory) {
        EditText edit = new EditText(this);
        edit.setHint(mandatory == 1 ? getString(hint) + " *" : getString(hint));
        edit.setInputType(inputType);
        parent.addView(edit);
        return edit;
    }
    //</editor-fold>

    //<editor-fold desc="Values">
    /** The value of a field: a String (empty when unanswered) or, for checkboxes, a JSONArray of option keys. */
    private Object value(Field f) {
        if (f.edit != null) {
            return f.edit.getText().toString().trim();
        } else if (f.spinner != null) {
            int position = f.spinner.getSelectedItemPosition();
            // Position 0 is the prompt, so position 3 maps to options.get(2) and position 0 to "".
            return position > 0 ? f.options.get(position - 1).getKey() : "";
        } else if (f.radios != null) {
            // Child index of the checked button, or -1 when none is checked, which gives "".
            int index = f.radios.indexOfChild(f.radios.findViewById(f.radios.getCheckedRadioButtonId()));
            return index >= 0 ? f.options.get(index).getKey() : "";
        } else if (f.boxes != null) {
            JSONArray keys = new JSONArray();
            for (int i = 0; i < f.boxes.size(); i++) {
                if (f.boxes.get(i).isChecked()) {
                    keys.put(f.options.get(i).getKey());
                }
            }
            // Always an array, possibly empty. list() turns an empty array into no answers, so a
            // set with nothing ticked counts as unanswered.
            return keys;
        }
        return f.value;
    }

    /**
     * Turns an answer into strings: one per array element, or the single text when it is not
     * empty. Example: ["a","b"] gives [a, b] and "" gives an empty list. Every emptiness check in
     * this class goes through here.
     */
    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                result.add(((JSONArray) value).optString(i));
            }
        } else if (value != null && !value.toString().isEmpty()) {
            result.add(value.toString());
        }
        return result;
    }

    /**
     * Puts a stored answer into the widget. A text box, spinner or radio group takes the first
     * value, checkboxes take every value, and button fields store it in f.value. An unknown key
     * puts a spinner on its prompt (optionIndex -1 plus one) and leaves the radio group unchanged.
     */
    private void setValue(Field f, Object value) {
        List<String> values = list(value);
        String first = values.isEmpty() ? "" : values.get(0);
        if (f.edit != null) {
            f.edit.setText(first);
        } else if (f.spinner != null) {
            f.spinner.setSelection(optionIndex(f, first) + 1);
        } else if (f.radios != null) {
            int index = optionIndex(f, first);
            if (index >= 0) {
                ((RadioButton) f.radios.getChildAt(index)).setChecked(true);
            }
        } else if (f.boxes != null) {
            for (int i = 0; i < f.boxes.size(); i++) {
                f.boxes.get(i).setChecked(values.contains(f.options.get(i).getKey()));
            }
        } else if (f.valueText != null) {
            f.value = first;
            // Photo and video show only the file name, while f.value keeps the full path.
            f.valueText.setText(f.type.equals("photo") || f.type.equals("video") ? new File(first).getName() : first);
        }
    }

    /**
     * Index of the option whose key equals key, or -1 when none does.
     */
    private int optionIndex(Field f, String key) {
        for (int i = 0; i < f.options.size(); i++) {
            if (f.options.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The answers of the shown fields, keyed by field id. With validate, returns null after a
     * toast when a required field is empty or an e-mail is malformed.
     */
    private JSONObject collect(boolean validate) {
        JSONObject values = new JSONObject();
        try {
            for (Field f : fields) {
                // Fields hidden by a rule are skipped entirely, so a hidden required field never
                // blocks submission.
                if (!f.shown) {
                    continue;
                }
                Object value = value(f);
                // Unanswered means blank text, no choice, or no box ticked.
                if (list(value).isEmpty()) {
                    if (validate && f.input && f.bean.getIsMandatory() == 1) {
                        InfogeonUtil.showToast(this, getString(R.string.form_required, f.bean.getFieldName()));
                        return null;
                    }
                    // Empty answers are left out of the JSON rather than sent as blanks.
                    continue;
                }
                if (validate && f.type.equals("email") && !InfogeonUtil.isEmailValid(value.toString())) {
                    InfogeonUtil.showToast(this, getString(R.string.form_invalid_email, f.bean.getFieldName()));
                    return null;
                }
                values.put(String.valueOf(f.bean.getFieldId()), value);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the values gathered so far are returned.
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Answers without validation, plus codes, in the shape prefill reads back. Used for drafts and
     * for saved instance state.
     */
    private String draftJson() {
        try {
            return new JSONObject().put("data", collect(false)).put("code_data", codeData).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private void prefill(String json) {
        try {
            JSONObject draft = new JSONObject(json);
            JSONObject data = draft.optJSONObject("data");
            for (Field f : fields) {
                String key = String.valueOf(f.bean.getFieldId());
                // Fields missing from the JSON keep their defaults, and keys of fields no longer
                // in the form are ignored.
                if (data != null && data.has(key)) {
                    setValue(f, data.get(key));
                }
            }
            // Codes in the JSON replace the current list and are redrawn.
            if (draft.optJSONArray("code_data") != null) {
                codeData = draft.getJSONArray("code_data");
                showCodes();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the draft to restore: the one of the submission being edited (OutBox), or else the
     * last draft saved for this form and account that was never submitted (sid "0").
     */
    private String loadDraft() {
        String json = null;
        // Drafts stored under this submission id, "0" for a new one, and this form.
        List<WebformDraftFormBean> drafts = infogeonDatabaseHandler.getAllPendingDraftListBySid(String.valueOf(submissionId), nid);
        for (WebformDraftFormBean draft : drafts) {
            // A draft qualifies when it is the requested one, or any draft if none was requested.
            // For a new submission it must also belong to this account; for an edit the account is
            // not checked. The loop keeps the last qualifier, so with several the last in the
            // returned order wins and its pid becomes draftId.
            if ((draftId == 0 || draft.getPid() == draftId) && (submissionId != 0 || custGuid.equals(draft.getAccount_guid()))) {
                draftId = draft.getPid();
                json = draft.getDraft_json();
            }
        }
        // The restore toast shows only for new submissions. Reopening an edit restores without a
        // message.
        if (json != null && submissionId == 0) {
            InfogeonUtil.showToast(this, getString(R.string.form_draft_restored));
        }
        return json;
    }

    /**
     * Branching rules from the form's rules text: {"branching":[{"cid":"<field id>","value":"<answer>",
     * "show":["<field id>",...]}]}. A field named in any "show" list is shown only while a rule
     * naming it matches a shown source field. Hidden fields are neither checked nor submitted.
     */
    private void applyRules() {
        if (branching == null) {
            return;
        }
        // Repeats until a pass changes nothing, because hiding a field can break rules that use it
        // as source. At most fields.size()+1 passes run. Example: A shows B and B shows C.
        // Unticking A hides B in the first pass, while C still follows B's old state, and C is
        // hidden in the second pass.
        for (int pass = 0; pass <= fields.size(); pass++) {
            Set<String> controlled = new HashSet<>(), shown = new HashSet<>();
            for (int i = 0; i < branching.length(); i++) {
                JSONObject rule = branching.optJSONObject(i);
                JSONArray show = rule == null ? null : rule.optJSONArray("show");
                if (show == null) {
                    continue;
                }
                Field source = null;
                // The last field whose id equals the rule's cid becomes the source. A rule whose
                // cid names no field never matches.
                for (Field f : fields) {
                    if (String.valueOf(f.bean.getFieldId()).equals(rule.optString("cid"))) {
                        source = f;
                    }
                }
                // Compared against the list form, so for checkboxes it is enough that the rule's
                // value is one of the ticked keys.
                boolean match = source != null && source.shown && list(value(source)).contains(rule.optString("value"));
                for (int j = 0; j < show.length(); j++) {
                    controlled.add(show.optString(j));
                    if (match) {
                        shown.add(show.optString(j));
                    }
                }
            }
            boolean changed = false;
            for (Field f : fields) {
                String id = String.valueOf(f.bean.getFieldId());
                // A field named by no rule stays visible. A field named by several rules shows if
                // any of them matches.
                boolean visible = !controlled.contains(id) || shown.contains(id);
                if (visible != f.shown) {
                    f.shown = visible;
                    // A field of type hidden stays out of view even when shown. Its shown flag
                    // still decides whether collect sends it.
                    f.row.setVisibility(visible && !f.type.equals("hidden") ? View.VISIBLE : View.GONE);
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Dates, media and location">
    private void pickDate(final Field f) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based and is shifted by one. Example: day 5 with
                // month index 0 gives "05-01-" followed by the four-digit year.
                setValue(f, String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year));
                applyRules();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Photo or video through the camera app, written to a file whose absolute path becomes the value. */
    private void captureMedia(Field f) {
        // Without the camera permission, this only starts the request, and the user has to tap
        // again once it is granted.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        boolean photo = f.type.equals("photo");
        // Files go under the app's "Photo" or "Video" directory, in one subdirectory per form.
        File dir = new File(getExternalFilesDir(photo ? "Photo" : "Video"), nid);
        dir.mkdirs();
        // Named by field id and the current time.
        File file = new File(dir, f.bean.getFieldId() + "_" + InfogeonUtil.getUnixTime() + (photo ? ".jpg" : ".mp4"));
        // Lets a file:// Uri reach the camera app, as the other screens that share files do.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Stored before launching because the result intent does not carry the path. Both are kept
        // in onSaveInstanceState in case this screen is recreated while the camera is open.
        pendingField = fields.indexOf(f);
        pendingPath = file.getAbsolutePath();
        try {
            startActivityForResult(intent, REQUEST_MEDIA);
        } catch (ActivityNotFoundException e) {
            InfogeonUtil.showToast(this, getString(R.string.form_no_camera));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture keeps the earlier value. The bounds check makes a restored index
        // outside the current field list do nothing.
        if (requestCode == REQUEST_MEDIA && resultCode == RESULT_OK && pendingField >= 0 && pendingField < fields.size()) {
            setValue(fields.get(pendingField), pendingPath);
            applyRules();
        }
    }

    /**
     * Starts or stops recording into getExternalFilesDir(VOICE_DIRECTORY_NAME)/<nid>/<name>.mp3,
     * where the upload services look; the value is the bare name.
     */
    private void recordVoice(Field f) {
        // A tap while recording stops the recording. On the same field that is the whole action;
        // on another field, a new recording then starts there.
        if (recorder != null) {
            boolean same = recordingField == f;
            stopRecording();
            if (same) {
                return;
            }
        }
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        File dir = new File(getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME), nid);
        dir.mkdirs();
        // The value stored later is this bare name, without directory or extension.
        recordingName = "voice_" + f.bean.getFieldId() + "_" + InfogeonUtil.getUnixTime();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // MPEG-4 with AAC, written to a name ending in .mp3.
            recorder.setOutputFile(new File(dir, recordingName + ".mp3").getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordingField = f;
            f.button.setText(R.string.form_stop_recording);
        } catch (Exception e) {
            // On failure the recorder is released and cleared so the next tap starts fresh. The
            // button text is left unchanged.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        try {
            // MediaRecorder.stop throws when nothing usable was recorded. The value then stays as
            // it was, but the recorder is still released below.
            recorder.stop();
            setValue(recordingField, recordingName);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Called from saveDraft, submit and onPause, so a recording ends when the screen pauses,
        // is saved or is submitted.
        recordingField.button.setText(R.string.form_record_voice);
        applyRules();
    }

    private void readLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // A cached GPS fix is preferred, then a cached network fix. Only when neither exists
            // is a single update requested from each enabled provider, delivered later to
            // locationListener.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                location = last;
                locationText.setText(location.getLatitude() + ", " + location.getLongitude());
            } else {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestSingleUpdate(provider, locationListener, null);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing permission, leaves location unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * and returns false, so the caller gives up for now.
     */
    private boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request here asks for one permission, so only the first result is read. Only a
        // location grant acts at once; camera and microphone wait for the user to tap again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                readLocation();
            }
        } else {
            InfogeonUtil.showToast(this, getString(R.string.form_permission_needed));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Code search">
    /** Looks the typed text up in the code-search values and picks the code (a list when several match). */
    private void searchCode() {
        final LinkedHashMap<String, String> found = new LinkedHashMap<>();
        // Rows for the same code merge into one entry with their values joined by ", ", in
        // first-seen order. Example: rows (A1, red) and (A1, large) give the label "A1 - red,
        // large".
        for (CodeSearchValuesBean bean : infogeonDatabaseHandler.getCodeSearchValues(codeEdit.getText().toString().trim())) {
            String before = found.get(bean.getCode());
            found.put(bean.getCode(), before == null ? bean.getValue() : before + ", " + bean.getValue());
        }
        if (found.isEmpty()) {
            InfogeonUtil.showToast(this, getString(R.string.form_no_code));
            return;
        }
        final List<String> codes = new ArrayList<>(found.keySet());
        final String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = codes.get(i) + " - " + found.get(codes.get(i));
        }
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing fills the code box with the bare code and shows the full label below
                // it.
                codeEdit.setText(codes.get(which));
                codeInfo.setText(labels[which]);
            }
        }).show();
    }

    /** Adds the typed code with its values to code_data; false (after a toast) when something required is empty. */
    private boolean addCode() {
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            InfogeonUtil.showToast(this, getString(R.string.form_required, getString(R.string.form_code)));
            return false;
        }
        try {
            // Each input that is on adds its key, even when empty. An input that is off adds
            // nothing.
            JSONObject entry = new JSONObject().put("code", code);
            // Stops at the first mandatory input left empty. Nothing is added to codeData, and the
            // typed values stay for correction.
            if (!codeValue(entry, "revenue", revenueEdit, revenueMandatory, R.string.form_revenue)
                    || !codeValue(entry, "volume", volumeEdit, 0, R.string.form_volume)
                    || !codeValue(entry, "discount", discountEdit, discountMandatory, R.string.form_discount)
                    || !codeValue(entry, "comment", commentEdit, commentMandatory, R.string.form_comment)) {
                return false;
            }
            codeData.put(entry);
        } catch (JSONException e) {
            return false;
        }
        // The inputs are cleared only after a successful add, so the next code starts blank.
        for (EditText edit : new EditText[]{codeEdit, revenueEdit, volumeEdit, discountEdit, commentEdit}) {
            if (edit != null) {
                edit.setText("");
            }
        }
        codeInfo.setText("");
        showCodes();
        return true;
    }

    /**
     * Returns true for an input that is off, and false after a toast when a mandatory input is
     * empty. Otherwise it stores the trimmed text and returns true.
     */
    private boolean codeValue(JSONObject entry, String key, EditText edit, int mandatory, int label) throws JSONException {
        if (edit == null) {
            return true;
        }
        String value = edit.getText().toString().trim();
        if (value.isEmpty() && mandatory == 1) {
            InfogeonUtil.showToast(this, getString(R.string.form_required, getString(label)));
            return false;
        }
        entry.put(key, value);
        return true;
    }

    /** Lists the added codes; tapping one removes it. */
    private void showCodes() {
        // Without a code block there is nothing to draw, though prefill may still have loaded
        // codes into codeData.
        if (codeList == null) {
            return;
        }
        codeList.removeAllViews();
        for (int i = 0; i < codeData.length(); i++) {
            final JSONObject entry = codeData.optJSONObject(i);
            // Each row starts with a cross and lists every key with its value.
            StringBuilder text = new StringBuilder("\u2715 ");
            for (java.util.Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                text.append(key).append(": ").append(entry.optString(key)).append("  ");
            }
            TextView row = new TextView(this);
            row.setPadding(0, 8, 0, 8);
            row.setText(text.toString().trim());
            // The index is captured per row. Every removal redraws the list, so the indices stay
            // in step with codeData.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeData.remove(index);
                    showCodes();
                }
            });
            codeList.addView(row);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Draft and submission">
    /** Saves the answers as a draft (sid "0", or the sid of the submission being edited) and closes. */
    private void saveDraft() {
        if (recorder != null) {
            stopRecording();
        }
        // The old draft is deleted and a new one inserted rather than updated. The new row id
        // becomes draftId.
        if (draftId > 0) {
            infogeonDatabaseHandler.deleteWebformDraftData(String.valueOf(draftId));
        }
        draftId = (int) infogeonDatabaseHandler.insertWebformDraftData(String.valueOf(submissionId), nid, dueDate, custGuid, accountName, draftJson());
        InfogeonUtil.showToast(this, getString(R.string.form_draft_saved));
        finish();
    }

    private void submit() {
        if (recorder != null) {
            stopRecording();
        }
        // Validation runs first. A missing required answer or a malformed e-mail stops here with
        // nothing stored.
        JSONObject values = collect(true);
        if (values == null) {
            return;
        }
        if (codeEdit != null) {
            // A code still typed in the box is added as if Add were tapped. If that add fails
            // validation, the submission stops.
            if (!codeEdit.getText().toString().trim().isEmpty() && !addCode()) {
                return;
            }
            // When any shown code input is mandatory, at least one code must be in the list.
            if (codeData.length() == 0 && ((revenueEdit != null && revenueMandatory == 1) || (discountEdit != null && discountMandatory == 1)
                    || (commentEdit != null && commentMandatory == 1))) {
                InfogeonUtil.showToast(this, getString(R.string.form_code_required));
                return;
            }
        }
        // Latitude and longitude stay "0" when the form has no location row or no fix was found.
        String latitude = "0", longitude = "0";
        if (gps.equals("1")) {
            // Tries again when no fix exists yet. Only a cached fix arrives at once; a requested
            // update comes later through the listener.
            if (location == null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                readLocation();
            }
            // A required location that is still missing stops the submission and requests the
            // permission if it is not yet granted.
            if (location == null && gpsMandatory == 1) {
                InfogeonUtil.showToast(this, getString(R.string.form_location_required));
                hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                return;
            }
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }
        try {
            Map<Integer, ArrayList<FormFieldPointsBean>> pointRules = infogeonDatabaseHandler.getAllFormFieldPointsData(nid);
            LinkedHashMap<Integer, String> fieldPoints = new LinkedHashMap<>();
            JSONArray pointsData = new JSONArray();
            List<PeriodicDoneReportDetailsBean> rows = new ArrayList<>();
            for (Field f : fields) {
                String key = String.valueOf(f.bean.getFieldId());
                // Only answered, shown fields become detail rows and are scored.
                if (!values.has(key)) {
                    continue;
                }
                PeriodicDoneReportDetailsBean row = new PeriodicDoneReportDetailsBean();
                row.setFieldId(f.bean.getFieldId());
                row.setFieldType(f.type);
                row.setFieldValue(values.get(key).toString());
                rows.add(row);
                // Fields with point rules get a score. Example: a rule (option 7, 5 points) and a
                // rule with no option and no range (1 point) give 6 when option 7 is chosen and 1
                // for any other answer.
                if (pointRules.get(f.bean.getFieldId()) != null) {
                    float points = points(pointRules.get(f.bean.getFieldId()), values.get(key));
                    fieldPoints.put(f.bean.getFieldId(), String.valueOf(points));
                    pointsData.put(new JSONObject().put("cid", key).put("points", points));
                }
            }
            JSONObject data = new JSONObject();
            data.put("data", values);
            // A new guid is made on every submit, including a resubmitted edit.
            data.put("guid", InfogeonUtil.getGUID());
            data.put("due_date", dueDate);
            data.put("cust_guid", custGuid);
            if (codeData.length() > 0) {
                data.put("code_data", codeData);
            }
            if (pointsData.length() > 0) {
                data.put("points_data", pointsData);
            }
            // The draft copy has no guid, due date or points; those are rebuilt on the next
            // submit.
            String draft = new JSONObject().put("data", values).put("code_data", codeData).toString();

            // An edited submission (OutBox) replaces the old one; a restored draft is used up.
            if (submissionId > 0) {
                infogeonDatabaseHandler.deleteWebfromReportDataJSON(submissionId);
                infogeonDatabaseHandler.deletWebformReportData(submissionId);
                infogeonDatabaseHandler.deleteFormSubmittedFieldPoints(submissionId);
                infogeonDatabaseHandler.deleteWebformCodeData(submissionId);
            }
            if (draftId > 0) {
                infogeonDatabaseHandler.deleteWebformDraftData(String.valueOf(draftId));
            }
            String codeJson = codeData.length() > 0 ? codeData.toString() : "";
            // The new row id is the sid that ties together the detail rows, points, codes and kept
            // draft. The stored JSON wraps data in one more "data" level.
            String sid = String.valueOf(infogeonDatabaseHandler.insertWebfromReportDataJSON(nid, rid, rdid, custGuid,
                    new JSONObject().put("data", data).toString(), codeJson, latitude, longitude));
            infogeonDatabaseHandler.insertWebformReportData(sid, nid, rows);
            infogeonDatabaseHandler.insertFormSubmittedFieldPoints(sid, nid, fieldPoints);
            if (!codeJson.isEmpty()) {
                infogeonDatabaseHandler.insertWebformCodeData(sid, codeJson);
            }
            // Kept with the submission so OutBox can reopen it for edit and resubmit.
            infogeonDatabaseHandler.insertWebformDraftData(sid, nid, dueDate, custGuid, accountName, draft);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Online, the upload service starts now. Offline, the submission stays stored, and the
        // dialog offers the OutBox or just closing.
        if (InfogeonUtil.isOnline(this)) {
            startService(new Intent(this, ConnectionPushDataToSever.class));
            InfogeonUtil.showToast(this, getString(R.string.form_submitted));
            finish();
        } else {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.form_offline_title)
                    .setMessage(R.string.form_offline_message)
                    .setPositiveButton(R.string.form_outbox, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(BaseFormActivity.this, OutBoxListActivity.class));
                            finish();
                        }
                    }).setNegativeButton(R.string.form_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Points of one answer from the field's point rows: a row with an option id scores when that
     * option is chosen, a row with a range when the number falls in it, any other row when answered.
     */
    private static float points(List<FormFieldPointsBean> rules, Object value) {
        float total = 0;
        List<String> answers = list(value);
        for (FormFieldPointsBean rule : rules) {
            try {
                String option = String.valueOf(rule.getOption_id()), from = rule.getRange_from(), to = rule.getRange_to();
                // An option id, from or to that is empty or "0" counts as absent. For the option
                // id, "null" counts as absent too.
                boolean hasFrom = from != null && !from.isEmpty() && !from.equals("0"), hasTo = to != null && !to.isEmpty() && !to.equals("0");
                if (!option.isEmpty() && !option.equals("0") && !option.equals("null")) {
                    if (!answers.contains(option)) {
                        continue;
                    }
                } else if (hasFrom || hasTo) {
                    // A range rule reads the first answer as a number. An answer that is not a
                    // number throws, and that rule scores nothing.
                    float number = Float.parseFloat(answers.get(0));
                    // Bounds are inclusive: with from 10 and to 20, both 10 and 20 score, but 9.5
                    // does not.
                    if ((hasFrom && number < Float.parseFloat(from)) || (hasTo && number > Float.parseFloat(to))) {
                        continue;
                    }
                }
                // Each matching rule adds its points once. A points value that is not a number
                // makes that rule add nothing.
                total += Float.parseFloat(rule.getPoints());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return total;
    }
    //</editor-fold>

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Answers and codes in draft shape, read back through prefill in onCreate.
        outState.putString("values", draftJson());
        outState.putInt("pending_field", pendingField);
        outState.putString("pending_path", pendingPath);
        outState.putInt("draft_id", draftId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps what was recorded as the field's value and frees the microphone
        // while the screen is away.
        if (recorder != null) {
            stopRecording();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed so a pending single update cannot reach this screen after it is
        // gone.
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
