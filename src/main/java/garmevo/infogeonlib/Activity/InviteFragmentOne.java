/*
 * Runs the first page of a user-invite form. onCreateView inflates the layout, finds the fixed
 * fields and attaches watchers that gray or color the Next button. onActivityCreated then adds one
 * labelled input per attribute from UserSearchActivity.allAttributes, fills the role spinner and
 * restores earlier entries; it reads scale and allViews, which onCreateView sets, so that call
 * order is required. Tapping Next (a button held by InviteUserActivity) checks the name, email and
 * mobile fields and copies them and each attribute value into static fields of UserSearchActivity.
 * If the checks pass, it replaces this fragment with InviteFragmentTwo. A contact picker can
 * prefill the form and opens a choice dialog when the contact has several numbers or emails.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class InviteFragmentOne extends Fragment {

    /**
     * The Next button lives outside this fragment's layout, so its text color and click listener
     * are set from here.
     */
    TextView next;
    /**
     * Fixed form inputs. The four text watchers read them to flag each field as filled or valid,
     * and the Next handler reads them to validate and copy the values out.
     */
    CustomFontEditTextView firstName,lastName,EmailId,mobileNo;
    /**
     * Request code that startActivityForResult passes for the contact picker; onActivityResult
     * only handles results carrying this code.
     */
    static final int PICK_CONTACT = 1;
    ImageView chooseContact;
    CountryCodePicker countryCodePicker;
    LinearLayout allAttributesLL;
    ScrollView scrollView;
    /**
     * Static, so the last submitted values and role outlive this fragment instance and are still
     * there when a new instance is created after navigating back.
     */
    static String fName,lastname,emailId,mobNo,roleString,roleId;
    Spinner spinnerRoles;
    Fragment fragment;
    /**
     * Set by the Next handler to 1 when every required-field check passes and 0 at the first
     * failure; only 1 lets the handler move to InviteFragmentTwo.
     */
    int nextflag=1;
    /**
     * Hold what the contact dialog will write into the form. The picker result fills them, the
     * radio groups overwrite the phone and email choices, and the Select button or the
     * single-choice path copies them into the fields.
     */
    String mobileText="",emailText="", firstname="", lastnameString="";
    /**
     * Position of the role picked on the last Next tap, or -1 if none has been recorded yet; used
     * to reselect the role when the form is rebuilt.
     */
    static int roleIndex = -1;

    /**
     * Each flag is 0 or 1. The watchers add up the four validity flags and color Next as active
     * only when the sum is 4.
     */
    int canGoNext = 0,firstNameValid=0,mobileValid=0,lastNameValid=0,emailValid=0;

    /**
     * Dynamic attribute inputs (EditText or Spinner), in the same order their headings were added,
     * one entry per attribute; created fresh in onCreateView.
     */
    ArrayList<View> allViews;

    /**
     * Attribute name mapped to its option map. A single is_options entry makes the attribute free
     * text, and any other map lists the spinner choices.
     */
    static HashMap<String, HashMap<String,String>> parentHashMap;
    /**
     * Filled on each Next tap with the non-empty attribute values and their headings, index for
     * index.
     */
    static ArrayList<String> allAttrStrings, allAttrHead;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        next = (TextView)getActivity().findViewById(R.id.nextButton);

        // The static button held by InviteUserActivity replaces the result of the findViewById
        // lookup above, so the listener below attaches to that instance, if it exists.
        next = InviteUserActivity.nextButton;

        allAttrStrings = new ArrayList<>();
        allAttrHead = new ArrayList<>();

        if(next!=null)
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the soft keyboard before validation so error popups and the next fragment
                // are not covered.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // With no connection nothing is validated or copied; only a toast is shown. The
                // role capture at the end of the handler still runs.
                if (InfogeonUtil.isOnline(getActivity())){


                    fName = firstName.getText().toString().trim();
                    lastname = lastName.getText().toString().trim();
                    emailId = EmailId.getText().toString().trim();
                    mobNo = mobileNo.getText().toString().trim();

                    // Copies the trimmed values into UserSearchActivity's static fields, which
                    // onActivityCreated reads back into the fields when the form is rebuilt.
                    UserSearchActivity.fName = fName;
                    UserSearchActivity.lastname = lastname;
                    UserSearchActivity.emailId = emailId;
                    UserSearchActivity.mobNo = mobNo;
                    UserSearchActivity.countryCode = countryCodePicker.getSelectedCountryCode().toString().trim();

                    // Checks run in a fixed order and stop at the first failure, so only one field
                    // shows an error per tap. Example: blank first and last name marks only the
                    // first name. Email may be empty unless validateEmail is "1", but a non-empty
                    // email must always pass isEmailValid.
                    int count =0;
                    if(fName.trim().equals("")){
                        firstName.setError(getString(R.string.name_error));
                        nextflag = 0;
                    }else if(lastname.trim().equals("")){
                        lastName.setError(getString(R.string.lname_error));
                        nextflag= 0;
                    }else if(emailId.trim().equals("") && UserSearchActivity.validateEmail.equalsIgnoreCase("1")){
                        EmailId.setError(getString(R.string.email_error));
                        nextflag = 0;
                    }
                    else if(!emailId.trim().equals("") && !InfogeonUtil.isEmailValid(emailId.trim())){
                        EmailId.setError(getString(R.string.email_invalid));
                        nextflag = 0;
                    }
                    else if(mobNo.trim().equals("")){
                        mobileNo.setError(getString(R.string.contactno_error));
                        nextflag = 0;
                    }
                    else
                    {
                        nextflag = 1;
                    }

                    // Attribute values are collected on every online tap, whether or not
                    // validation passed, so the shared map stays current.
                    allAttrStrings.clear();
                    allAttrHead.clear();
                    // The index into allViews is also used as the index into
                    // UserSearchActivity.allAttrStringsHeading, so that list must hold headings in
                    // the same sorted order the views were created in.
                    for(count=0;count<allViews.size();count++){
                        View currentView = allViews.get(count);

                        if(currentView instanceof Spinner){
                            String value = ((Spinner)currentView).getSelectedItem().toString();
                            // Spinners still on the placeholder are skipped. For a chosen option,
                            // the value stored for submission is the one allAttributesValueAsKey
                            // maps the displayed text to, not the text itself.
                            if(!value.equals("Select an option") ){
                                allAttrStrings.add(value);
                                allAttrHead.add(UserSearchActivity.allAttrStringsHeading.get(count));

                                UserSearchActivity.attributesForSubmission.put(UserSearchActivity.allAttrStringsHeading.get(count), UserSearchActivity.allAttributesValueAsKey.get(value));
                            }
                        }else if(currentView instanceof EditText){
                            // Free-text attributes are added to the summary lists only when
                            // non-empty, but are always written to attributesForSubmission, so an
                            // empty entry overwrites any earlier value for that heading.
                            String value = ((EditText)currentView).getText().toString().trim();
                            if(!value.trim().equalsIgnoreCase("")){
                                allAttrStrings.add(value);
                                allAttrHead.add(UserSearchActivity.allAttrStringsHeading.get(count));
                            }

                            UserSearchActivity.attributesForSubmission.put(UserSearchActivity.allAttrStringsHeading.get(count), value);

                        }

                        // Hands this fragment's view list to UserSearchActivity; the next instance
                        // reads it in onActivityCreated to copy the selections and text back.
                        UserSearchActivity.allViews = allViews;
                    }

                    // The new fragment goes on the back stack, so Back returns here and this
                    // fragment's views and listeners are rebuilt.
                    if(nextflag == 1 )
                    {
                        fragment = new InviteFragmentTwo();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations( R.animator.left_in, R.animator.left_out );
                        fragmentTransaction.replace(R.id.fragment_place,fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }

                }else{
                    InfogeonUtil.showCustomToast(getActivity(),"Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
                }

                // The role is captured on every tap, even offline or after a failed check.
                // rolesIdArray must line up with the spinner's adapter list, because the same
                // position indexes both.
                if(spinnerRoles.getSelectedItem()!=null){
                    roleString = spinnerRoles.getSelectedItem().toString();
                    roleId= UserSearchActivity.rolesIdArray.get(spinnerRoles.getSelectedItemPosition());
                    roleIndex = spinnerRoles.getSelectedItemPosition();
                }
            }
        });



        // After the second assignment parentHashMap refers to the map held by UserSearchActivity,
        // and InviteUserActivity receives that same reference.
        parentHashMap = new HashMap<>();
        parentHashMap = UserSearchActivity.allAttributes;
        InviteUserActivity.allAttributes = parentHashMap;

        ArrayList<String> allParents=null;

        try{
            Set<String> allKeys = parentHashMap.keySet();

            allParents = new ArrayList<String>();

            // Copies the keys into a list so they can be sorted; HashMap iteration order is not
            // stable enough to lay out the form.
            for(String s : allKeys){
                allParents.add(s);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Sorting decides the on-screen order of attributes, and with it the index every later
        // loop uses to pair views with headings.
        Collections.sort(allParents, new SpaceInsensitiveComparator());


        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int first_padding_in_dp= 10;
        // Converts 10 dp to pixels, rounding to nearest. Example: at density 2.0, 10 * 2 + 0.5 =
        // 20.5, which casts to 20 px. scale is set in onCreateView, which runs before this method.
        int padding_in_px = (int) (first_padding_in_dp * scale + 0.5f);


        // Each attribute adds exactly two children to allAttributesLL, a heading then an input (an
        // EditText, or a LinearLayout wrapping a Spinner). Attribute k therefore has its input at
        // child 2k+1.
        for(int count=0; count<parentHashMap.size();count++)
        {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(ll_params);
            // These padding values are raw pixels, unlike the dp-based padding used for the
            // inputs.
            tv.setPadding(0,15,0,0);
            tv.setTextColor(getResources().getColor(R.color.PnameGray));
            tv.setText(allParents.get(count)+" : ");
            allAttributesLL.addView(tv);


            HashMap<String, String> tempHM = parentHashMap.get(allParents.get(count));


            // A one-entry map whose key is is_options becomes a single-line text field. Any other
            // one-entry map, or a larger map, becomes a spinner of its values.
            if(tempHM.size()==1){

                if(tempHM.containsKey("is_options")){

                    CustomFontEditTextView cftv = new CustomFontEditTextView(getActivity());
                    cftv.setLayoutParams(ll_params);
                    cftv.setTextSize(14);
                    cftv.setBackground(getResources().getDrawable(R.drawable.chat_like_shape));
                    cftv.setPadding(2*padding_in_px,padding_in_px,2*padding_in_px,padding_in_px);
                    cftv.setSingleLine(true);

                    allAttributesLL.addView(cftv);
                    allViews.add(cftv);

                }else{

                    // Option order follows the map's key iteration order after the placeholder at
                    // position 0. The restore code treats position 0 as no selection.
                    Set<String> allKeys = tempHM.keySet();
                    ArrayList<String> spinnerOptions = new ArrayList<>();
                    spinnerOptions.add(getString(R.string.select_text));
                    for(String str: allKeys){
                        spinnerOptions.add(tempHM.get(str));
                    }



                    // The spinner is wrapped in a LinearLayout that carries the rounded
                    // background, so the restore code must look inside the wrapper (getChildAt(0))
                    // to reach the spinner.
                    LinearLayout lL = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    lL.setLayoutParams(lLParams);
                    Spinner attributeSpinner = new Spinner(getActivity());
                    lL.setBackground(getResources().getDrawable(R.drawable.chat_like_shape));
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_list_item, spinnerOptions);
                    attributeSpinner.setLayoutParams(lLParams);
                    attributeSpinner.setAdapter(spinnerAdapter);

                    lL.addView(attributeSpinner);
                    allAttributesLL.addView(lL);
                    allViews.add(attributeSpinner);

                }

            }else{

                // Multi-option attributes get the same placeholder-first spinner as the one-option
                // case above.
                Set<String> allKeys = tempHM.keySet();
                ArrayList<String> spinnerOptions = new ArrayList<>();
                spinnerOptions.add(getString(R.string.select_text));
                for(String str: allKeys){
                    spinnerOptions.add(tempHM.get(str));
                }

                LinearLayout lL = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lLparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,1);
                lL.setLayoutParams(lLparams);
                Spinner attributeSpinner = new Spinner(getActivity());
                lL.setBackground(getResources().getDrawable(R.drawable.chat_like_shape));
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_list_item, spinnerOptions);
                attributeSpinner.setLayoutParams(lLparams);
                attributeSpinner.setAdapter(spinnerAdapter);

                lL.addView(attributeSpinner);
                allAttributesLL.addView(lL);
                allViews.add(attributeSpinner);

            }

        }


        // Role names come from UserSearchActivity.rolesArray; their positions must match
        // rolesIdArray, which the Next handler indexes by the selected position.
        ArrayList<String> roleSet = UserSearchActivity.rolesArray;
        ArrayAdapter<String> rolesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_list_item, roleSet);
        spinnerRoles.setAdapter(rolesAdapter);

        // Reselects the role from the last Next tap. The position is only valid if the role list
        // has not shrunk since then.
        if(roleIndex!=-1){
            spinnerRoles.setSelection(roleIndex);
        }

        // Copies each selection or text from the previous instance's views into the matching new
        // views, so answers survive navigating back from InviteFragmentTwo.
        if(UserSearchActivity.allViews.size()!=0){

            for(int count=0;count<UserSearchActivity.allViews.size();count++){
                View currentView = UserSearchActivity.allViews.get(count);
                // every attribute adds a heading followed by its input view
                View viewToSet = allAttributesLL.getChildAt( (count*2) +1);

                if(currentView instanceof Spinner){
                    int POS = ((Spinner)currentView).getSelectedItemPosition();

                    // Position 0 is the placeholder, so the new spinner is changed only when a
                    // real option was chosen.
                    if(POS != 0){

                        Spinner spinner = (Spinner)((LinearLayout)viewToSet).getChildAt(0);
                        spinner.setSelection(POS);
                    }
                }else if(currentView instanceof EditText){
                    String value = ((EditText)currentView).getText().toString().trim();
                    if(!value.trim().equalsIgnoreCase("")){

                        ((EditText)viewToSet).setText(value);

                    }

                }

            }
        }

        // Calling setText fires the text watchers attached in onCreateView, so restoring these
        // values also recomputes the validity flags and the Next button color.
        firstName.setText(UserSearchActivity.fName);
        lastName.setText(UserSearchActivity.lastname);
        mobileNo.setText(UserSearchActivity.mobNo);
        EmailId.setText(UserSearchActivity.emailId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Display density (pixels per dp), set in onCreateView and used for every dp-to-pixel
     * conversion.
     */
    float scale;

   CustomFontTextView tvFName,tvMobileNo,tvLName,tvEmailId,tvRole;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Builds the fixed views and listeners; onActivityCreated relies on allViews, scale,
        // spinnerRoles and allAttributesLL being assigned here.
        View rootVw = inflater.inflate(R.layout.fragment_one, container, false);
        allViews = new ArrayList<>();

        firstName = (CustomFontEditTextView)rootVw.findViewById(R.id.firstName);
        mobileNo = (CustomFontEditTextView)rootVw.findViewById(R.id.mobileNo);
        lastName = (CustomFontEditTextView)rootVw.findViewById(R.id.lastName);
        EmailId = (CustomFontEditTextView)rootVw.findViewById(R.id.emailId);

        tvFName = (CustomFontTextView)rootVw.findViewById(R.id.tvFname);
        tvLName = (CustomFontTextView)rootVw.findViewById(R.id.tvLName);
        tvEmailId = (CustomFontTextView)rootVw.findViewById(R.id.tvEmailId);
        tvMobileNo = (CustomFontTextView)rootVw.findViewById(R.id.tvMobileNo);
        tvRole = (CustomFontTextView)rootVw.findViewById(R.id.tvRole);

        // Required fields get a red asterisk through an HTML font tag.
        tvFName.setText(Html.fromHtml("First Name"+"<font color="+"#FF0000"+"> *</font> :"));
        tvLName.setText(Html.fromHtml("Last Name"+"<font color="+"#FF0000"+"> *</font> :"));
        tvMobileNo.setText(Html.fromHtml("Contact No"+"<font color="+"#FF0000"+"> *</font> :"));


        try {
            // Email is marked required only when validateEmail is "1", the same condition the Next
            // handler and the email watcher use.
            if (UserSearchActivity.validateEmail.equalsIgnoreCase("1")) {
                tvEmailId.setText(Html.fromHtml("Email Id" + "<font color=" + "#FF0000" + "> *</font> :"));
            }else {
                tvEmailId.setText(Html.fromHtml("Email Id" + " : "));
            }
            tvRole.setText(Html.fromHtml("Role"+"<font color="+"#FF0000"+"> *</font> :"));
        }catch (Exception e){
            e.printStackTrace();
        }


        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the error set by the Next handler.
                firstName.setError(null);

                if(charSequence.toString().trim().equals("")){
                    firstNameValid = 0;
                }else{
                    firstNameValid = 1;
                }

                // Next turns active only when all four flags are 1; each watcher repeats this test
                // after updating its own flag.
                if((firstNameValid+mobileValid+lastNameValid+emailValid)!=4){

                    next.setTextColor(getResources().getColor(R.color.pGray));

                }else{
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mobileNo.setError(null);
                // Only emptiness is checked here; the number's format is not validated.
                if(charSequence.toString().trim().equals("")){
                    mobileValid = 0;
                }else{
                    mobileValid = 1;
                }

                if((firstNameValid+mobileValid+lastNameValid+emailValid)!=4){

                    next.setTextColor(getResources().getColor(R.color.pGray));

                }else{
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastName.setError(null);
                if(charSequence.toString().trim().equals("")){
                    lastNameValid = 0;
                }else{
                    lastNameValid = 1;
                }

                if((firstNameValid+mobileValid+lastNameValid+emailValid)!=4){

                    next.setTextColor(getResources().getColor(R.color.pGray));

                }else{
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EmailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EmailId.setError(null);
                // An empty email counts as valid unless email is required, and a non-empty email
                // is valid only if isEmailValid accepts it. Example: validateEmail "0" with a
                // blank field gives emailValid 1.
                if(charSequence.toString().trim().equals("") && UserSearchActivity.validateEmail.equalsIgnoreCase("1") ){
                    emailValid =0;
                }else if(!charSequence.toString().trim().equals("") && !InfogeonUtil.isEmailValid(charSequence.toString().trim())){
                    emailValid =0;
                }else{
                    emailValid = 1;
                }

                if((firstNameValid+mobileValid+lastNameValid+emailValid)!=4){

                    next.setTextColor(getResources().getColor(R.color.pGray));

                }else{
                    next.setTextColor(getResources().getColor(R.color.testColor));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        allAttributesLL = (LinearLayout)rootVw.findViewById(R.id.allAttributesLL);
        scrollView = (ScrollView)rootVw.findViewById(R.id.scrollView);
        chooseContact = (ImageView)rootVw.findViewById(R.id.chooseContact);
        chooseContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS this tap only requests the permission (request code 125);
                // the picker opens on a later tap once it is granted.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},125);
                }else {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                }
            }
        });

        // Density must be read before the conversions below and before onActivityCreated converts
        // attribute padding.
        scale = getResources().getDisplayMetrics().density;
        countryCodePicker= (CountryCodePicker)rootVw.findViewById(R.id.spinner1);

        int first_padding_in_dp = 13;
        // 13 dp converted with rounding, e.g. 13 * 2.0 + 0.5 = 26.5, which casts to 26, then
        // passed as the picker's text size.
        int padding_in_px = (int) (first_padding_in_dp * scale + 0.5f);
        countryCodePicker.setTextSize(padding_in_px);

        spinnerRoles = (Spinner)rootVw.findViewById(R.id.spinnerRole);

        return rootVw;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == PICK_CONTACT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Reads the picked contact's id, then queries its emails, phone numbers and
                // structured name separately, keyed by that id.
                Uri contactData = data.getData();
                Cursor cur = getActivity().managedQuery(contactData, null, null, null,
                        null);

                // If the picked URI returns no row, the form is left unchanged.
                if (cur.moveToFirst()) {
                    String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    ContentResolver cr = getActivity().getContentResolver();
                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                    // Emails are stored under keys 0..n-1 in query order, so the loops below can
                    // walk them by index like a list.
                    HashMap<Integer, String> emailMap = new HashMap<>();
                    int emailMapIndex = 0;

                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        Log.e("email==>", email);
                        emailMap.put(emailMapIndex,email);
                        emailMapIndex++;
                    }
                    emailCur.close();

                    String column = ContactsContract.CommonDataKinds.Phone.NUMBER;
                    String column2 = ContactsContract.CommonDataKinds.Phone.TYPE;

                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                    int phoneColumnIndex = phones.getColumnIndex(column);
                    int phoneTypeIndex = phones.getColumnIndex(column2);

                    // Phone numbers use the same 0..n-1 keying as the emails.
                    HashMap<Integer, String> phnNumMap = new HashMap<>();
                    int phnNumMapCount = 0;
                    int number_of_phones = phones.getCount();
                    if(number_of_phones>0){

                        while (phones.moveToNext()){

                            String contactNumber = phones.getString(phoneColumnIndex);
                            phones.getString(phoneTypeIndex);
                            phnNumMap.put(phnNumMapCount,contactNumber);
                            phnNumMapCount++;

                        }
                    }
                    phones.close();

                    Uri rawContactUri = ContactsContract.Contacts.CONTENT_URI;
                    // Builds the contact's data directory URI (contact URI plus id plus the data
                    // path) and filters it to structured-name rows. If several rows match, the
                    // last one sets the first and last name.
                    Uri entityUri = Uri.withAppendedPath(
                            ContentUris.withAppendedId(rawContactUri, Integer.parseInt(id)),
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                    Cursor c = getActivity().getContentResolver().query(
                            entityUri,
                            null,
                            ContactsContract.RawContacts.Entity.MIMETYPE + "=?",
                            new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            null);
                    while (c.moveToNext()) {
                        firstname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastnameString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }
                    c.close();


                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.contact_dialog);

                    RadioGroup radioGroup1 = (RadioGroup)dialog.findViewById(R.id.phoneGroup);
                    RadioGroup radioGroup2 = (RadioGroup)dialog.findViewById(R.id.emailGroup);

                    final TextView emailHeading = (TextView)dialog.findViewById(R.id.tvEmail);
                    final TextView mobileHeading = (TextView)dialog.findViewById(R.id.tvMobile);


                    TextView selectBtn = (TextView)dialog.findViewById(R.id.selectTv);
                    TextView cancelBtn = (TextView)dialog.findViewById(R.id.cancelTv);

                    // Resets the choices from any earlier pick, so a field with no match is
                    // cleared when the form is filled.
                    mobileText="";
                    emailText="";

                    // With exactly one number it is taken as is. With none or several, a radio
                    // button is added per number and mobileText stays empty until one is checked.
                    if(phnNumMap.size() == 1){

                        mobileText = phnNumMap.get(0);

                    }else{

                        for(int count=0; count<phnNumMap.size(); count++){

                            RadioButton rB = new RadioButton(getActivity());
                            rB.setText(phnNumMap.get(count));

                            radioGroup1.addView(rB);
                        }
                    }

                    // The phone heading is shown only when there is a choice to make.
                    if(phnNumMap.size()==0 || phnNumMap.size()==1){
                        mobileHeading.setVisibility(View.GONE);
                    }else{
                        mobileHeading.setVisibility(View.VISIBLE);
                    }




                    // Same rule for emails: one email is taken directly, otherwise a radio button
                    // is added per address.
                    if(emailMap.size()==1){

                        emailText = emailMap.get(0);

                    }else{

                        for(int count = 0;count<emailMap.size();count++){
                            RadioButton rB = new RadioButton(getActivity());
                            rB.setText(emailMap.get(count));
                            radioGroup2.addView(rB);
                        }

                    }

                    if(emailMap.size()==0 || emailMap.size()==1){
                        emailHeading.setVisibility(View.GONE);
                    }else{
                        emailHeading.setVisibility(View.VISIBLE);
                    }


                    dialog.setCancelable(false);

                    // The dialog appears only when phones or emails offer a choice; otherwise the
                    // fields are filled at once. Example: two numbers and one email show the
                    // dialog with emailText already set to that email.
                    if(phnNumMap.size() > 1 || emailMap.size() > 1){
                        dialog.show();
                    }else{
                        mobileNo.setText(mobileText);
                        EmailId.setText(emailText);
                        firstName.setText(firstname);
                        lastName.setText(lastnameString);
                    }


                    radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            RadioButton radioButton;
                            radioButton = (RadioButton)group.findViewById(checkedId);
                            // Spaces are stripped from the checked value, so "98 76 54" becomes
                            // "987654"; values taken directly in the single-choice case keep their
                            // spaces.
                            mobileText = radioButton.getText().toString().replace(" ","");

                        }
                    });

                    radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                            RadioButton radioButton;

                            radioButton = (RadioButton)group.findViewById(checkedId);
                            emailText = radioButton.getText().toString().replace(" ","");

                        }
                    });

                    selectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Writes the chosen number and email and the contact's name into the
                            // form; the watchers then update the Next button.
                            mobileNo.setText(mobileText);
                            EmailId.setText(emailText);
                            firstName.setText(firstname);
                            lastName.setText(lastnameString);
                            dialog.dismiss();
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Closes without touching the form; the dialog cannot be dismissed any
                            // other way because it is not cancelable.
                            dialog.dismiss();

                        }
                    });

                }
            }
        }
    }

    static int BtoA;

    public class SpaceInsensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            // Sorts attribute names ignoring case and surrounding spaces. Example: " beta" and
            // "Alpha" compare as "beta" and "alpha", so "Alpha" comes first.
            return String.CASE_INSENSITIVE_ORDER.compare(s1.trim(), s2.trim());
        }
    }
}
