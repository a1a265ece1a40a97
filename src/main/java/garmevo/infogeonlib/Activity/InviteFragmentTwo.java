/*
 * Lets the user tick the groups for a new user, then sends the invite built from the fields
 * gathered on the first step. The group names come from UserSearchActivity.groups, sorted, and
 * each row's tick is mirrored by position into UserSearchActivity.sparseBooleanArray so it
 * survives leaving and re-entering this step. Here the host's shared nextButton gets a submit
 * listener, which turns ticked names into ids through groupsValueAsKey and starts InviteAsyncTask.
 * The task posts on a background thread; its result step either resets the shared invite state or
 * shows the server's message.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import garmevo.infogeonlib.Constant.ServicesURLs;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Second invite step: the groups of the new user (checked state kept in UserSearchActivity.sparseBooleanArray)
 * and the submit. The invite goes to add_new_user/upload as
 * {"data":{"first_name","last_name","email","mobile","country_code","role","groups":[gid..],"attributes":{heading:value}}};
 * success is HTTP 200 with "true" in the body, otherwise the reply's "message" is shown.
 */
public class InviteFragmentTwo extends Fragment {

    /**
     * Set in onCreateView, which runs before onActivityCreated and the submit listener read it.
     */
    ListView groupsList;
    /**
     * Held on the fragment so onPreExecute can create it and onPostExecute can dismiss it, both on
     * the main thread.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_two, container, false);
        groupsList = rootVw.findViewById(R.id.groupsList);
        return rootVw;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared before refilling so that coming back to this step does not add the names twice.
        // The case-insensitive sort puts e.g. "alpha" before "Beta", and that sorted position is
        // the key of each tick in sparseBooleanArray.
        UserSearchActivity.grpsArray.clear();
        UserSearchActivity.grpsArray.addAll(UserSearchActivity.groups.values());
        Collections.sort(UserSearchActivity.grpsArray, String.CASE_INSENSITIVE_ORDER);
        groupsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        groupsList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, UserSearchActivity.grpsArray));
        // Restores ticks by position. A position never stored reads as false from the
        // SparseBooleanArray, so new rows start unticked.
        for (int i = 0; i < UserSearchActivity.grpsArray.size(); i++) {
            groupsList.setItemChecked(i, UserSearchActivity.sparseBooleanArray.get(i));
        }
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In multiple-choice mode the list has already toggled the row when this runs, so
                // the current checked state is what gets saved.
                UserSearchActivity.sparseBooleanArray.put(position, groupsList.isItemChecked(position));
            }
        });

        // Replaces the listener that step one set on the shared button;
        // InviteUserActivity.onBackPressed sets the label back to next when this step is popped.
        InviteUserActivity.nextButton.setText(R.string.invite_submit);
        InviteUserActivity.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> gids = new ArrayList<>();
                // Ticked names are turned back into ids through groupsValueAsKey. For example,
                // ticks on rows 0 and 2 give a two-id list in sorted order.
                for (int i = 0; i < UserSearchActivity.grpsArray.size(); i++) {
                    if (groupsList.isItemChecked(i)) {
                        gids.add(UserSearchActivity.groupsValueAsKey.get(UserSearchActivity.grpsArray.get(i)));
                    }
                }
                // The empty check comes first, so an offline user with no ticks sees the group
                // message, not the network one.
                if (gids.isEmpty()) {
                    InfogeonUtil.showCustomToast(getActivity(), "Please select at least one group.", "Groups");
                } else if (!InfogeonUtil.isOnline(getActivity())) {
                    InfogeonUtil.showCustomToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                } else {
                    new InviteAsyncTask(gids).execute();
                }
            }
        });
    }

    private class InviteAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * responseString is a field because doInBackground returns only the status code;
         * onPostExecute reads the body from here, and it stays "" when the request fails before a
         * reply.
         */
        ArrayList<String> gids;
        String responseString = "";

        InviteAsyncTask(ArrayList<String> gids) {
            this.gids = gids;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot press submit again while the request is running.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays "" if anything in the try throws. That sends onPostExecute to the error
            // branch, because "" never equals "200".
            String rCode = "";
            HttpClient httpClient = null;
            try {
                JSONObject data = new JSONObject();
                data.put("first_name", UserSearchActivity.fName);
                data.put("last_name", UserSearchActivity.lastname);
                data.put("email", UserSearchActivity.emailId);
                data.put("mobile", UserSearchActivity.mobNo);
                data.put("country_code", UserSearchActivity.countryCode);
                data.put("role", InviteFragmentOne.roleId);
                // The selected ids go as a JSON array, and the attributes map becomes a nested
                // object.
                data.put("groups", new JSONArray(gids));
                data.put("attributes", new JSONObject(UserSearchActivity.attributesForSubmission));
                JSONObject obj = new JSONObject();
                obj.put("data", data);

                // The session cookie and CSRF token from the stored login are both sent as
                // headers.
                HashMap<String, String> map = InfogeonUtil.getCookieToken(getActivity());
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ServicesURLs.ADD_NEW_USER);
                // The body is encoded as UTF-8 so names with non-ASCII letters arrive intact.
                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);
                httpPost.setHeader("X-CSRF-Token", map.get("token"));
                httpPost.setHeader("Cookie", map.get("Cookie"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                rCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                // Trimmed before the later contains("true") check and message parsing.
                responseString = EntityUtils.toString(httpResponse.getEntity()).trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    // Runs on success and failure alike and releases the client's connections. The
                    // null check covers an exception thrown before the client was created.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String rCode) {
            // Returns when the fragment is no longer attached, since the toasts and dialogs below
            // need an activity.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // Both must hold: a 200 whose body lacks the text true is treated as a failure, and
            // its "message" is shown.
            if (rCode.equals("200") && responseString.contains("true")) {
                // the next invite starts empty, and the search list reloads with the new user
                UserSearchActivity.sparseBooleanArray.clear();
                UserSearchActivity.allViews = new ArrayList<>();
                InviteFragmentOne.roleIndex = -1;
                UserSearchActivity.actionPerformed = 1;
                UserSearchActivity.isFromBack = 1;
                // Approval wording is used only when approvalReqd is "1" and the stored role is
                // not "4". For example, approvalReqd "1" with role "2" gives the approval text,
                // while role "4" gives the plain one.
                String message = "1".equals(UserSearchActivity.approvalReqd) && !"4".equals(getActivity()
                        .getSharedPreferences("infogeon", 0).getString("role", "")) ? "The invitation is sent for approval." : "The invitation has been sent.";
                InfogeonUtil.showDialogSuccess(getActivity(), message, "Invite User");
            } else {
                // When the reply has no message, the fallback text is shown instead; this also
                // covers a request that failed before any reply.
                String message = JSONUtil.parseJSONResponse(responseString, "message");
                InfogeonUtil.showCustomToast(getActivity(), message.isEmpty() ? "Unable to send the invitation. Please try again." : message, "Error");
            }
        }
    }
}
