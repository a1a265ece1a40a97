/*
 * Fills one row of an expandable alert list from an InstantAlertDataBean and wires its taps to
 * calls, text messages, maps, a media viewer and deletion. The constructor caches the row's views,
 * the user id and the request cookie and token; bind then rebuilds the llExceptions container on
 * every call. An "exceptions" message becomes one line per contact with a tappable number, while
 * an "Alert" message is a JSON array of answers, one block per entry. Each bind ends with a time
 * stamp and a delete handler that removes the entry from Firebase and from the local database.
 */
package garmevo.infogeonlib.InstantAlert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.Activity.InstantAlertDataActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatesViewHolder extends ChildViewHolder {

    private TextView mMoviesTextView;
    private TextView notSubmittedText;
    private ImageView profileImage;
    private ImageView deleteIcon;
    /**
     * Created again each time the delete dialog is shown, so it is only set once
     * showConfirmDeletePopup has run.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Container that bind empties and refills with generated rows, separators and the time stamp.
     */
    LinearLayout llExceptions;

    /**
     * Read once when the holder is built, so a recycled holder keeps the uid stored at that
     * moment; it forms part of the Firebase delete path.
     */
    String uid = "";
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    Context context;
    /**
     * Request code passed with the CALL_PHONE permission request, so the activity's permission
     * result can be matched to this row's call.
     */
    public static int REQUEST_PHONE_CALL = 99;
    public static int REQUEST_PHONE_SMS = 100;

    /**
     * Static and shared by all holders. Holds the last number the user chose to call or message;
     * the screen dials it once the call permission is granted.
     */
    public static String clickedNumber = "0";
    /**
     * Static, so every new holder overwrites the values for all holders; the media link click uses
     * whatever was loaded last.
     */
    private static String cookie, token;

    public DatesViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        mMoviesTextView = itemView.findViewById(R.id.textView);
        notSubmittedText = itemView.findViewById(R.id.notSubmittedText);
        profileImage = itemView.findViewById(R.id.user_image);
        deleteIcon = itemView.findViewById(R.id.deleteIcon);
        llExceptions = itemView.findViewById(R.id.llExceptions);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = itemView.getContext().getSharedPreferences("infogeon", 0);
        uid = sharedPreferences.getString("uid", "");
        editSharedPreferences = sharedPreferences.edit();

        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(context);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

    }

    /**
     * Starts the call straight away, so CALL_PHONE must already be granted; bind checks it before
     * calling here.
     */
    @SuppressLint("MissingPermission")
    public static void callUser(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL); //use ACTION_CALL class
        callIntent.setData(Uri.parse("tel:" + number));    //this is the phone number calling
        context.startActivity(callIntent);  //call activity and make phone call
    }

    @SuppressLint("MissingPermission")
    public static void sendSMSUser(Context context, String number) {

        String phone = number;
        // ACTION_VIEW with an sms: URI only opens a messaging app with the number and prefilled
        // text, and the user still sends it.
        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + phone));
        smsIntent.putExtra("sms_body", "You haven't submitted attendance for today");
        context.startActivity(smsIntent);  //open the messaging app with the prefilled text


    }

    //for click to call {"type":"exceptions","message":"Head house master - 5550100000\nHead forms master - 5550100000\nClass master - 5550100000\nSubject Teacher : \nStudent Help Desk Head - 5550100000"}
    public void bind(final InstantAlertDataBean movies) {


        // Turns literal backslash-n pairs into real line breaks before splitting, so "A - 1\\nB -
        // 2" gives two lines, "A - 1" and "B - 2".
        final String[] splitMessage = movies.getMessage().replace("\\n", "\n").split("\n");
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 10, 0, 5);
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(5, 0, 0, 5);
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(60, 60);
        // Holders are reused, so the old generated views must be cleared or rows from earlier
        // items would pile up.
        llExceptions.removeAllViews();
        mMoviesTextView.setText(movies.getMessage());

        // "exceptions" matches in any letter case, "Alert" only exactly; any other type adds no
        // rows, only the time stamp.
        if (movies.getType().equalsIgnoreCase("exceptions")) {
            profileImage.setVisibility(View.GONE);
            notSubmittedText.setVisibility(View.VISIBLE);
            for (int i = 0; i < splitMessage.length; i++) {

                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linearLayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(linearLayout1);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Splits on every hyphen but only parts 0 and 1 are shown, e.g. "Class master -
                // 123" gives "Class master " and " 123", so the number keeps its leading space.
                final String[] splitmessage = splitMessage[i].split("-");

                TextView textView = new TextView(context);
                textView.setText(splitmessage[0] + " - ");

                textView.setTextSize(15);
                textView.setLayoutParams(params);

                textView.setTextIsSelectable(true);
                linearLayout.addView(textView);

                final TextView numberClick = new TextView(context);
                // lines without a number have no second part
                numberClick.setText(splitmessage.length >= 2 ? splitmessage[1] : "");
                numberClick.setTextSize(15);
                numberClick.setLayoutParams(params);
                numberClick.setTextColor(context.getResources().getColor(R.color.testColor));
                numberClick.setTextIsSelectable(true);
                linearLayout.addView(numberClick);


                // A line without a hyphen has a single part, so its number view stays empty and
                // gets no click handler.
                if (splitmessage.length >= 2) {
                    numberClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle(splitmessage[0]);
                            alertDialog.setMessage("Call or send a message to " + splitmessage[1]);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Call", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stored before the permission check so the number is still
                                    // known when the permission result comes back.
                                    clickedNumber = splitmessage[1];
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        // The context is cast to Activity because the request
                                        // needs one; the outcome arrives in that activity's
                                        // permission callback with REQUEST_PHONE_CALL.
                                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                                    } else {
                                        callUser(context, splitmessage[1]);
                                    }

                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Message", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickedNumber = splitmessage[1];
                                    sendSMSUser(context, splitmessage[1]);
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });


                            alertDialog.show();

                        }
                    });
                }
                llExceptions.addView(linearLayout);
                // Separators go only between rows, so three lines give two lines of one-pixel
                // black rule.
                if (i != splitMessage.length - 1) {
                    View line = new View(context);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(context.getResources().getColor(R.color.black));
                    line.setPadding(5, 0, 0, 0);
                    llExceptions.addView(line);
                }
            }
        } else if (movies.getType().equals("Alert")) {

            profileImage.setVisibility(View.VISIBLE);
            notSubmittedText.setVisibility(View.GONE);

            try {

                // Each entry needs "Question" and "Type", plus "Answer" or "Lat" and "Lng"
                // depending on the type; a missing key throws and ends the loop.
                JSONArray jsonArray2 = new JSONArray(movies.getMessage());
                for (int j = 0, size2 = jsonArray2.length(); j < size2; j++) {
                    JSONObject objInside = (JSONObject) jsonArray2.get(j);
                    final String message = objInside.getString("Question");
                    final String quesType = objInside.getString("Type");

                    // Media answers are shown as a caption plus an underlined "View photo", "View
                    // video" or "View audio" link rather than the raw answer.
                    if (quesType.equals("photo") || quesType.equals("video") || quesType.equals("audio")) {
                        final String answer = objInside.getString("Answer");

                        TextView textView = new TextView(context);
                        textView.setText(message);
                        textView.setTextSize(13);
                        textView.setLayoutParams(params);
                        llExceptions.addView(textView);

                        TextView viewImageTextView = new TextView(context);

                        String quesMessage = "View " + quesType;
                        viewImageTextView.setText(quesMessage);
                        viewImageTextView.setTextColor(context.getResources().getColor(R.color.testColor));
                        viewImageTextView.setPaintFlags(viewImageTextView.getPaintFlags()
                                | Paint.UNDERLINE_TEXT_FLAG);
                        viewImageTextView.setTextSize(13);
                        viewImageTextView.setLayoutParams(params);
                        llExceptions.addView(viewImageTextView);

                        viewImageTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The answer is resolved to a fetchable URL with the stored cookie
                                // and token, then handed to InstantAlertDataActivity as the "url"
                                // extra.
                                String imageUrl = WebServiceUtil.callGetImageUrl(cookie, token, answer);
                                Intent intentImage = new Intent(context, InstantAlertDataActivity.class);
                                intentImage.putExtra("url", imageUrl);
                                context.startActivity(intentImage);
                            }
                        });
                    } else if (quesType.equals("geo")) {
                        final String lat = objInside.getString("Lat");
                        final String lng = objInside.getString("Lng");

                        TextView textView = new TextView(context);
                        textView.setText(message);
                        textView.setTextSize(13);
                        textView.setLayoutParams(params);
                        llExceptions.addView(textView);


                        TextView coordinatesTextView = new TextView(context);
                        coordinatesTextView.setText(lat + ", " + lng);
                        coordinatesTextView.setTextColor(context.getResources().getColor(R.color.testColor));
                        coordinatesTextView.setTextSize(13);
                        coordinatesTextView.setLayoutParams(params);
                        llExceptions.addView(coordinatesTextView);

                        coordinatesTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For lat 12.5, lng 77.1 and question "Gate" this gives
                                // "geo:12.5,77.1?q=12.5%2C77.1(Gate)&z=16", a map pin labelled
                                // with the question at zoom level 16.
                                String map = "geo:" + lat + "," + lng;
                                String location = lat + "," + lng + "(" + message + ")";
                                String url = map + "?q=" + Uri.encode(location) + "&z=16";
                                try {
                                    Uri gmmIntentUri = Uri.parse(url);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    context.startActivity(mapIntent);
                                } catch (Exception e) {
                                    Toast.makeText(context, "Maps not avaliable", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        String answer = objInside.getString("Answer");
                        TextView textView = new TextView(context);
                        String mesAns = message + ": " + answer;
                        // Trimmed so an empty answer shows "Question:" without a trailing space.
                        textView.setText(mesAns.trim());
                        textView.setTextSize(13);
                        textView.setLayoutParams(params);
                        llExceptions.addView(textView);
                    }

                    if (j != size2 - 1) {
                        View line = new View(context);
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        line.setBackgroundColor(context.getResources().getColor(R.color.black));
                        line.setPadding(5, 0, 0, 0);
                        llExceptions.addView(line);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //time
        Date date = new Date(Long.parseLong(movies.getTime()) * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        System.out.println(dateFormat.format(date));

        TextView tvTime = new TextView(context);
        tvTime.setText(dateFormat.format(date));
        tvTime.setTextSize(10);
        tvTime.setGravity(Gravity.RIGHT);
        // Full width with right gravity puts the time at the row's right edge, after all other
        // generated views.
        tvTime.setLayoutParams(params1);

        llExceptions.addView(tvTime);

        // The handler is replaced on each bind so the delete always targets the item currently
        // shown; offline taps do nothing.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InfogeonUtil.isOnline(view.getContext())) {
                    showConfirmDeletePopup(movies.getChatId(), movies);
                }
            }
        });
    }

    /**
     * Builds a Yes/No dialog; only Yes deletes, first from Firebase and then from the local chat
     * table.
     */
    private void showConfirmDeletePopup(final String chatDeleteRef, final InstantAlertDataBean instantAlertDataBean) {
        try {
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);

            // The later setCancelable(true) is the one in effect, so back or an outside tap also
            // dismisses the dialog.
            alertDialogBuilder2
                    .setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setTitle("Delete")
                    .setMessage("Delete message? ")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // The Firebase removal is not awaited, so the local row is deleted
                            // straight after the remote request is issued.
                            uploadTextDeleteDataToFirebase(chatDeleteRef, instantAlertDataBean);

                            String chatId = instantAlertDataBean.getChatId();
                            String firebaseId = instantAlertDataBean.getFirebaseId();
                            infogeonDatabaseHandler.deleteFirebaseLocalChat(chatId, firebaseId);

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alertDialog2 = alertDialogBuilder2.create();
            alertDialog2.show();
        } catch (Exception e) {
        }
    }

    /**
     * The key is read from the bean's chat id, so the removal uses the same ids as the local
     * delete that follows.
     */
    private void uploadTextDeleteDataToFirebase(final String chatDeleteRef, final InstantAlertDataBean instantAlertDataBean) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        String chatId = instantAlertDataBean.getChatId();
        String firebaseId = instantAlertDataBean.getFirebaseId();
        // Removes the node at InstantAlerts/firebaseId/uid/chatId, keyed by the uid read in the
        // constructor.
        reference.child("InstantAlerts").child(firebaseId).child(uid).child(chatId).removeValue();

    }
}
