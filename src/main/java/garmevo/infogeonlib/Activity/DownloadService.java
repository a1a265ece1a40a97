/*
 * An IntentService that, for each intent it gets, runs the forms sync steps one after another on
 * its worker thread and then broadcasts the home refresh. onHandleIntent first loads the
 * preferences, an editor, the database handler and the cookie and token into fields that every
 * step reads, so the steps must only run after that setup. Each step catches its own exceptions,
 * so one failing call leaves the following ones to run; the refresh broadcast sits outside the
 * try, so it also goes out when offline or when setup throws.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Entity.EntityPulseCheckView;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Forms sync: the report list with the web-form definitions of new forms, the form rules, the
 * pulse checks, the instant alerts and the app-version check (server_app_ver, then
 * APP_UPDATE_RESPONSE). Runs in order on the service worker and always ends with
 * DATA_PROCESS_HOME_REFRESH_RESPONSE, which stops the home pull-to-refresh spinner.
 */
public class DownloadService extends IntentService {

    private String cookie, token;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by all the steps; each write commits right away.
     */
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (InfogeonUtil.isOnline(this)) {
                sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                editSharedPreferences = sharedPreferences.edit();
                infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
                // The same cookie and token are sent with every request in this pass.
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
                cookie = cookieToken.get("Cookie");
                token = cookieToken.get("token");
                getReportList();
                getFormRules();
                DownloadPulseCheckQuestionsAsycTask.download(this, cookie, token);
                getPulseCheckResponses();
                getInstantAlerts();
                checkAppUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent refresh = new Intent();
        refresh.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE");
        refresh.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(refresh);
    }

    private void getReportList() {
        try {
            // "0" asks the server for the whole list; the value is also handed to
            // insertReportList.
            String lastPulledTime = sharedPreferences.getString("last_report_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String response = WebServiceUtil.callWebServiceReportList(cookie, token, lastPulledTime);
            // A body of 50 characters or fewer is read as an empty list and leaves the watermark
            // as it is.
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.length() <= 50) {
                return;
            }
            List<ReportListBean> responseList = JSONUtil.parseJSONResponseReportList(response);
            // Stored forms that allow a single submission are replaced by the fresh rows.
            HashSet<String> deleteRids = new HashSet<>();
            // Compares every stored row with every fresh one through ReportListBean.equals and
            // collects the rids of the matches; with 3 stored and 40 fresh rows that is 120
            // comparisons.
            for (ReportListBean stored : infogeonDatabaseHandler.getReportListToCheckAlreadyStored()) {
                for (ReportListBean fresh : responseList) {
                    if (stored.equals(fresh)) {
                        deleteRids.add(String.valueOf(fresh.getRid()));
                    }
                }
            }
            if (!deleteRids.isEmpty()) {
                infogeonDatabaseHandler.deleteReportsFromReportList(deleteRids);
            }
            // Web forms are fetched once per form; a due date before today drops the row.
            long startOfDay = Long.parseLong(InfogeonUtil.startOfDayTimeStamp());
            List<Integer> storedNids = infogeonDatabaseHandler.getExistingWebFormNid();
            TreeSet<Integer> nids = new TreeSet<>();
            List<ReportListBean> resultList = new ArrayList<>();
            for (ReportListBean report : responseList) {
                // The TreeSet's add returns false for a nid already seen, so each form is fetched
                // at most once per pass even when many reports share it, and not at all when its
                // fields are already stored.
                if (nids.add(report.getNid()) && !storedNids.contains(report.getNid())) {
                    getWebFormFromServer(report.getNid());
                }
                String dueDate = report.getDueDate();
                // Keeps a report whose due date is not all digits (an empty one included), is "0",
                // or is not before the start of today. With a start of day of 1000, "999" is
                // dropped while "1000" and "" are kept.
                if (!dueDate.matches("[0-9]+") || dueDate.equals("0") || Long.parseLong(dueDate) >= startOfDay) {
                    resultList.add(report);
                }
            }
            // Web forms are fetched above even when nothing is inserted here; the watermark moves
            // only on an insert result above 0.
            if (resultList.size() > 0 && infogeonDatabaseHandler.insertReportList(resultList, lastPulledTime) > 0) {
                editSharedPreferences.putString("last_report_pulled_time", requestTime).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fields of webform.components (and the "key|value" lines of select fields).
     */
    private void getWebFormFromServer(Integer nid) {
        try {
            String response = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.trim().length() <= 10) {
                return;
            }
            // Every field needs name, type, value, required, weight and extra; a missing one
            // throws, and since both inserts come after the loop, none of that form's fields are
            // stored.
            JSONObject components = new JSONObject(response).getJSONObject("webform").getJSONObject("components");
            List<WebformBean> webformBeanList = new ArrayList<>();
            List<WebformKeyValueBean> webformKeyList = new ArrayList<>();
            for (Iterator<String> iter = components.keys(); iter.hasNext(); ) {
                String key = iter.next();
                JSONObject field = components.getJSONObject(key);
                JSONObject extra = field.getJSONObject("extra");
                WebformBean webformBean = new WebformBean();
                webformBean.setNodeId(nid);
                // Component keys are the field ids and must be numeric.
                webformBean.setFieldId(Integer.parseInt(key));
                webformBean.setFieldName(field.getString("name"));
                webformBean.setFieldType(field.getString("type"));
                webformBean.setDefaultValue(field.getString("value"));
                webformBean.setIsMandatory(Integer.parseInt(field.getString("required")));
                webformBean.setWeight(Integer.parseInt(field.getString("weight")));
                if (field.getString("type").equalsIgnoreCase("select")) {
                    webformBean.setIsMultipleSelect(Boolean.valueOf(extra.getString("multiple")));
                    webformBean.setAsList(Boolean.valueOf(extra.getString("aslist")));
                    // Each line of items is "key|value": "1|Yes" gives key 1 and value Yes, while
                    // a line with no bar such as "Maybe" uses itself as both.
                    for (String line : extra.getString("items").trim().split("\n")) {
                        String[] keyValue = line.split("\\|");
                        WebformKeyValueBean keyValueBean = new WebformKeyValueBean();
                        keyValueBean.setNid(nid);
                        keyValueBean.setFieldId(Integer.parseInt(key));
                        keyValueBean.setKey(keyValue[0]);
                        keyValueBean.setValue(keyValue.length > 1 ? keyValue[1] : keyValue[0]);
                        webformKeyList.add(keyValueBean);
                    }
                } else {
                    // Fields that are not selects get both flags set to true.
                    webformBean.setIsMultipleSelect(true);
                    webformBean.setAsList(true);
                }
                // Only photo fields read a camera type, from extra.private; every other type
                // stores 0.
                webformBean.setCameraType(field.getString("type").equalsIgnoreCase("photo") ? extra.getInt("private") : 0);
                webformBeanList.add(webformBean);
            }
            infogeonDatabaseHandler.insertWebfromFields(webformBeanList);
            infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webformKeyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFormRules() {
        try {
            String response = WebServiceUtil.callWebServiceFormRules(cookie, token);
            // A trimmed body of two characters or fewer, such as "[]" or "{}", stores nothing.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.trim().length() > 2) {
                infogeonDatabaseHandler.insertFormRules(response.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPulseCheckResponses() {
        try {
            // Sends the last stored response entity id, 0 on the first pass.
            String response = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token, sharedPreferences.getInt("pulse_check_response", 0));
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.trim().length() <= 20) {
                return;
            }
            infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil.parseJSONUserPulseCheckResponseData(response));
            EntityPulseCheckView overview = JSONUtil.parseJSONUserPulseCheckOverviewResponseData(response);
            infogeonDatabaseHandler.insertPulseCheckResponseOverView(overview.getList());
            // The id is written whenever it is positive, with no comparison to the stored one.
            if (overview.getEntityId() != null && overview.getEntityId() > 0) {
                editSharedPreferences.putInt("pulse_check_response", overview.getEntityId()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getInstantAlerts() {
        try {
            String response = WebServiceUtil.callWebServiceInstantAlerts(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.trim().length() > 2) {
                infogeonDatabaseHandler.insertInstantAlerts(response.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply holds the latest version code: {"version": "42", …} (or else the first number in the body).
     */
    private void checkAppUpdate() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String response = WebServiceUtil.callWebServicesToCheckAppUpdaes(cookie, token, versionCode);
            String version = JSONUtil.parseJSONResponse(response, "version");
            // Falls back to the whole body when the "version" field is empty, then takes the first
            // run of digits: "42" gives 42, and "1.3" gives 1.
            Matcher number = Pattern.compile("[0-9]+").matcher(version.isEmpty() ? response : version);
            // The status is checked only after parsing; the version is stored and the update
            // broadcast sent only on a 200 that yielded a number.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && number.find()) {
                editSharedPreferences.putInt("server_app_ver", Integer.parseInt(number.group())).commit();
                Intent update = new Intent();
                update.setAction("garmevo.infogeon.intent.action.APP_UPDATE_RESPONSE");
                update.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
