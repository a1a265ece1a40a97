/*
 * Converts JSON text returned by a server into the library's bean objects: single strings, lists
 * of beans, or entity wrappers that hold a list plus an entity id. Each public static method is a
 * separate entry point that takes the raw response string. It parses the string with org.json,
 * walks the expected objects or arrays, copies named fields into new beans and returns the result.
 * The methods share no state and may be called in any order. Parse errors are caught inside each
 * method, so callers get an empty or partly filled result instead of an exception.
 */
package garmevo.infogeonlib.Util;

import garmevo.infogeonlib.Entity.EntityPulseCheckAssignedQuestion;
import garmevo.infogeonlib.Entity.EntityPulseCheckCreatedQuestion;
import garmevo.infogeonlib.Entity.EntityPulseCheckView;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.CodeSearchHeaderBean;
import garmevo.infogeonlib.POJO.CodeSearchValuesBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most methods here catch Exception around the whole loop. A missing key, a wrong type or a bad
 * number therefore ends parsing at that element, and every bean added before it is still returned.
 * Callers cannot tell a partial list from a complete one.
 */
public class JSONUtil {

    /**
     * Parse a single value from the server response.
     *
     * @param responseString Response object from the server
     * @param key            Key of the value to read
     * @return String - the value for the key, or an empty string on error
     */
    public static String parseJSONResponse(String responseString, String key) {
        // Starts as the empty string, which is the result whenever parsing fails or the key is
        // absent, because getString throws JSONException in that case.
        String outputResponse = "";
        try {
            JSONObject jObject = new JSONObject(responseString);
            outputResponse = jObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputResponse;
    }

    //Parse the user profile data
    public static String parseJSONUserProfile(String responseString, String key, String valKey) {
        String outputResponse = "";
        Object jobject = null;
        try {
            // nextValue returns whatever the top-level value is (object, array, string or number),
            // so the type check below decides whether anything is read.
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONObject) {
                // Two-level lookup: the object under key, then the string under valKey inside it.
                // For {"profile":{"name":"A"}} with key "profile" and valKey "name" the result is
                // "A". A top-level array or a missing inner key leaves the result as "".
                outputResponse = ((JSONObject) jobject).getJSONObject(key).getString(valKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputResponse;
    }

    //Parse the user group
    public static List<UserGroupBean> parseJSONUserProfileGroupData(String responseString, String valKey) {
        List<UserGroupBean> userGroup = new ArrayList<UserGroupBean>();

        Object jobject = null;
        try {
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONObject) {
                // Only a valKey of "user_groups" is parsed; any other key returns the empty list.
                // The match ignores case, but the array lookup on the next line uses valKey
                // exactly as it was passed.
                if (valKey.equalsIgnoreCase("user_groups")) {
                    JSONArray dataArray = ((JSONObject) jobject).getJSONArray(valKey);
                    for (int i = 0; i < dataArray.length(); i++) {
                        UserGroupBean ugb = new UserGroupBean();
                        // Each group object must carry gid and group_admin as ints and group_name
                        // as a string. The first group missing one of them ends the loop, and only
                        // the groups before it are returned.
                        ugb.setGid(dataArray.getJSONObject(i).getInt("gid"));
                        ugb.setGroupName(dataArray.getJSONObject(i).getString("group_name"));
                        ugb.setGroupAdmin(dataArray.getJSONObject(i).getInt("group_admin"));
                        userGroup.add(ugb);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userGroup;
    }

    /**
     * Expects a top-level JSON array of report objects. A top-level object reaches the empty
     * branch below and yields an empty list, as does any parse failure.
     */
    public static List<ReportListBean> parseJSONResponseReportList(String responseString) {
        List<ReportListBean> reportList = new ArrayList<ReportListBean>();
        Object jobject = null;
        try {
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONArray) {
                JSONArray tempJR = (JSONArray) jobject;
                for (int i = 0; i < tempJR.length(); i++) {
                    JSONObject jjObject = tempJR.getJSONObject(i);
                    // rdid is an object whose keys are report detail ids and whose values are due
                    // dates. The loop below emits one bean per key, so a report with rdid
                    // {"5":"d1","7":"d2"} yields two beans with rdid 5 and 7. Both beans carry the
                    // same report fields.
                    JSONObject jjObject2 = jjObject.getJSONObject("rdid");
                    String obKey = "";
                    // One report entry per rdid key, with its due date as the value
                    for (Iterator iter = jjObject2.keys(); iter.hasNext(); ) {
                        obKey = (String) iter.next();
                        ReportListBean rlb = new ReportListBean();
                        rlb.setRid(jjObject.getInt("rid"));
                        // An empty key maps to rdid 0. A non-numeric key throws
                        // NumberFormatException, which the outer catch handles, so the rest of the
                        // response is dropped.
                        rlb.setRdid(Integer.parseInt(obKey.isEmpty() ? "0" : obKey));
                        rlb.setTitle(jjObject.getString("title"));
                        rlb.setGps(jjObject.getInt("gps"));
                        rlb.setDetails(jjObject.getString("details"));
                        rlb.setGid(jjObject.getString("gid"));
                        rlb.setNid(jjObject.getInt("nid"));
                        rlb.setOccurrenceType(jjObject.getString("occurrence_type"));
                        rlb.setPeriodicType(jjObject.getString("periodic_type"));
                        rlb.setStartDate(jjObject.getString("start_date"));
                        // The due date is the value stored under the current rdid key, which is
                        // what differs between beans from the same report.
                        rlb.setDueDate(jjObject2.getString(obKey));
                        // Status is reduced to a flag: the text "null" or "0" gives 0 and any
                        // other text gives 1, so "2" also becomes 1.
                        String statusValue = jjObject.getString("status");
                        int statusValueInt = 0;
                        if (statusValue.equals("null") || statusValue.equals("0")) {
                            statusValueInt = 0;
                        } else {
                            statusValueInt = 1;
                        }
                        rlb.setStatus(statusValueInt);
                        rlb.setDueDateType(jjObject.getString("duedate_type"));
                        rlb.setDueDateDetails(jjObject.getString("duedate_details"));
                        rlb.setIs_customer_form(jjObject.getString("is_customer_form"));
                        rlb.setCode(jjObject.getString("code"));
                        rlb.setVolume(jjObject.getString("volume"));
                        rlb.setRevenue(jjObject.getString("revenue"));
                        rlb.setComment(jjObject.getString("comment"));
                        rlb.setDiscount(jjObject.getString("discount"));
                        rlb.setPoints_form(jjObject.getString("is_points"));
                        rlb.setBarcode(jjObject.getString("barcode"));
                        // rules is either "0", meaning no mandatory-field rules, or a JSON object
                        // written as text with keys such as revenue, discount, comment and gps.
                        String arjsonMand = jjObject.getString("rules");
                        if (!arjsonMand.equals("0")) {
                            // The rules text is parsed separately. If it is neither "0" nor valid
                            // object text, this throws and ends parsing of the whole response.
                            JSONObject arJOmand = new JSONObject(arjsonMand);
                            if (arJOmand.has("revenue")) {
                                // Only the exact string "true" sets a flag to 1 and any other
                                // value sets 0. When a key is absent its setter is not called, so
                                // the bean keeps its default.
                                if (arJOmand.getString("revenue").equals("true"))
                                    rlb.setRevenueMandatory(1);
                                else
                                    rlb.setRevenueMandatory(0);
                            }
                            if (arJOmand.has("discount")) {
                                if (arJOmand.getString("discount").equals("true"))
                                    rlb.setDiscountMandatory(1);
                                else
                                    rlb.setDiscountMandatory(0);
                            }

                            if (arJOmand.has("comment")) {
                                if (arJOmand.getString("comment").equals("true"))
                                    rlb.setCommentMandatory(1);
                                else
                                    rlb.setCommentMandatory(0);
                            }


                            if (arJOmand.has("gps")) {
                                if (arJOmand.getString("gps").equals("true"))
                                    rlb.setGpsMandatory(1);
                                else
                                    rlb.setGpsMandatory(0);
                            }
                        }

                        // submission_lifetime and points_leaderboard are optional and read only
                        // when present. Every other key in this loop is required.
                        if(jjObject.has("submission_lifetime"))
                        rlb.setSubmission_lifetime(jjObject.getInt("submission_lifetime"));
                        if(jjObject.has("points_leaderboard"))
                            rlb.setPoints_leaderboard(jjObject.getInt("points_leaderboard"));

                        // The raw rules text is kept as well, alongside the mandatory flags
                        // derived from it.
                        rlb.setRules(jjObject.getString("rules"));

                        reportList.add(rlb);
                    }
                }
            } else if (jobject instanceof JSONObject) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportList;
    }

    /**
     * Expects a top-level object keyed by question guid. Each value is an object holding a users
     * array of answers, and the result flattens all answers from all guids into one list.
     */
    public static List<PulseCheckResponseViewBean> parseJSONUserPulseCheckResponseData(String responseString) {
        EntityPulseCheckView epcv = new EntityPulseCheckView();
        List<PulseCheckResponseViewBean> userResponse = new ArrayList<PulseCheckResponseViewBean>();
        Integer entityID = 0;

        Object jobject = null;
        try {
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONObject) {
                JSONObject jo = (JSONObject) jobject;
                for (Iterator iter = jo.keys(); iter.hasNext(); ) {
                    String obKey = (String) iter.next();
                    // Values that are not objects are skipped instead of failing the parse.
                    if (jo.get(obKey) instanceof JSONObject) {
                        JSONObject json_data = (JSONObject) jo.get(obKey);
                        JSONArray dataArray = json_data.getJSONArray("users");
                        for (int i = 0; i < dataArray.length(); i++) {
                            PulseCheckResponseViewBean pcrvb = new PulseCheckResponseViewBean();
                            // Every answer under the same outer key gets that key as its guid. For
                            // {"g1":{"users":[a,b]}} both beans carry guid "g1".
                            pcrvb.setGuid(obKey);
                            pcrvb.setAnswerId(dataArray.getJSONObject(i).getInt("pcaid"));
                            pcrvb.setUserName(dataArray.getJSONObject(i).getString("name"));
                            pcrvb.setUserResponse(dataArray.getJSONObject(i).getString("answer"));
                            pcrvb.setSubmittedTime(dataArray.getJSONObject(i).getString("submitted_time"));
                            userResponse.add(pcrvb);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return userResponse;
    }

    /**
     * Builds one overview bean per question guid with the total and responded user counts. It also
     * records the largest ntid among those entries as the entity id of the returned wrapper.
     */
    public static EntityPulseCheckView parseJSONUserPulseCheckOverviewResponseData(String responseString) {
        EntityPulseCheckView epcv = new EntityPulseCheckView();
        List<PulseCheckOverviewResponseBean> overviewResponseBeans = new ArrayList<PulseCheckOverviewResponseBean>();
        Integer entityID = 0;

        Object jobject = null;
        try {
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONObject) {
                JSONObject jo = (JSONObject) jobject;
                for (Iterator iter = jo.keys(); iter.hasNext(); ) {
                    String obKey = (String) iter.next();
                    // Only object values are counted; any other value under a key is skipped.
                    if (jo.get(obKey) instanceof JSONObject) {
                        JSONObject json_data = (JSONObject) jo.get(obKey);
                        // total_users and total_response must both be present as ints; a missing
                        // one ends the loop.
                        int total_users = json_data.getInt("total_users");
                        int total_response = json_data.getInt("total_response");
                        PulseCheckOverviewResponseBean pcorb = new PulseCheckOverviewResponseBean();
                        pcorb.setGuid(obKey);
                        pcorb.setTotalUsers(total_users);
                        pcorb.setRespondedUsers(total_response);

                        // Keep the highest entity id seen
                        if (json_data.getInt("ntid") > entityID) {
                            // ntid is read a second time here. Because entityID starts at 0,
                            // entries with ntids 3, 9 and 4 give 9, and responses whose ntids are
                            // all zero or negative leave it at 0.
                            entityID = json_data.getInt("ntid");
                        }
                        overviewResponseBeans.add(pcorb);

                    }
                }

                // The list and the entity id are set only after the loop ends normally and only
                // for a top-level object. On any failure the wrapper is returned as it was when
                // constructed.
                epcv.setList(overviewResponseBeans);
                epcv.setEntityId(entityID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return epcv;
    }

    /**
     * Reads the assigned_question array from a top-level object and wraps the beans with an entity
     * id.
     */
    public static EntityPulseCheckAssignedQuestion parseJSONAssignedQuestionList(String responseString) {
        EntityPulseCheckAssignedQuestion epc = new EntityPulseCheckAssignedQuestion();
        List<PulseCheckAssignedQuestionBean> assignedQuestionBean = new ArrayList<PulseCheckAssignedQuestionBean>();
        Integer entityID = 0;
        Object jobject = null;
        try {

            jobject = new JSONTokener(responseString).nextValue();

            if (jobject instanceof JSONObject) {
                JSONArray jsonArray = ((JSONObject) jobject).getJSONArray("assigned_question");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                    String guid = jsonobject.getString("guid");
                    String assigned_question = jsonobject.getString("question");
                    int question_type = jsonobject.getInt("question_type");
                    String created_by_name = jsonobject.getString("created_by_name");
                    String uri = jsonobject.getString("uri");
                    String created_date = jsonobject.getString("created_date");
                    // entityID is overwritten by each element, so the wrapper gets the ntid of the
                    // last question. This differs from the overview parser, which keeps the
                    // maximum. An empty array leaves it at 0.
                    entityID = jsonobject.getInt("ntid");
                    PulseCheckAssignedQuestionBean pcaqb = new PulseCheckAssignedQuestionBean();
                    pcaqb.setGuid(guid);
                    pcaqb.setQuestion(assigned_question);
                    pcaqb.setQuestionType(question_type);
                    pcaqb.setCreateTime(created_date);
                    pcaqb.setCreatedUserName(created_by_name);
                    // The uri field is stored as the creator's picture.
                    pcaqb.setCreatedUserPic(uri);
                    assignedQuestionBean.add(pcaqb);

                }
                // As in the other wrapper parsers, the list and id are set only when the whole
                // array parsed without an exception.
                epc.setList(assignedQuestionBean);
                epc.setEntityId(entityID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epc;
    }

    /**
     * Reads the created_question array from a top-level object. Each element becomes a bean, and
     * the wrapper gets the last element's ntid as its entity id.
     */
    public static EntityPulseCheckCreatedQuestion parseJSONCreatedQuestionList(String responseString) {
        EntityPulseCheckCreatedQuestion epc = new EntityPulseCheckCreatedQuestion();
        List<PulseCheckCreatedQuestionBean> aduiences = new ArrayList<PulseCheckCreatedQuestionBean>();
        Integer entityID = 0;
        Object jobject = null;
        try {
            jobject = new JSONTokener(responseString).nextValue();
            if (jobject instanceof JSONObject) {
                JSONArray assignedQuestionArray = ((JSONObject) jobject).getJSONArray("created_question");

                for (int i = 0; i < assignedQuestionArray.length(); i++) {
                    JSONObject jo = assignedQuestionArray.getJSONObject(i);
                    String guid = jo.getString("guid");
                    String questionTitle = jo.getString("question");
                    int questionType = jo.getInt("question_type");
                    String createdDate = jo.getString("created_date");
                    String assignedGroup = jo.getString("assigned_group");
                    PulseCheckCreatedQuestionBean psqb = new PulseCheckCreatedQuestionBean();
                    psqb.setGuid(guid);
                    psqb.setQuestionTitle(questionTitle);
                    psqb.setQuestionType(questionType);
                    psqb.setCreatedDate(createdDate);
                    psqb.setAssignedGroup(assignedGroup);
                    // Every bean parsed here is marked with isUploaded 1.
                    psqb.setIsUploaded(1);

                    // Read after all the string fields; an element missing ntid throws before its
                    // bean is added to the list.
                    entityID = jo.getInt("ntid");
                    aduiences.add(psqb);

                }
                epc.setList(aduiences);
                epc.setEntityId(entityID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epc;
    }

    /**
     * Expects a top-level JSON array of account objects. Each account needs every key read below,
     * because each is read with getString, and a missing key ends the parse with only the earlier
     * accounts returned.
     */
    public static List<AccountsDetailsBean> parseJSONAccountList(String responseString) {
        List<AccountsDetailsBean> mactDetails = new ArrayList<AccountsDetailsBean>();
        try {


            JSONArray json_array = new JSONArray(responseString);

            for (int i = 0; i < json_array.length(); i++) {
                // guid is read first, so an element without guid fails before any of its fields
                // are set.
                String guid = json_array.getJSONObject(i).getString("guid");

                AccountsDetailsBean bean = new AccountsDetailsBean();
                bean.setAccount_name(json_array.getJSONObject(i).getString("account_name"));
                // A value whose text is "null" is stored as the empty string. The same rule
                // applies to each optional text field below, so the beans never hold the text
                // "null" for them.
                if (json_array.getJSONObject(i).getString("customer_id").equals("null"))
                    bean.setAccount_cust_id("");
                else
                    bean.setAccount_cust_id(json_array.getJSONObject(i).getString("customer_id"));
                if (json_array.getJSONObject(i).getString("master_account_name").equals("null"))
                    bean.setAccount_master_name("");
                else
                    bean.setAccount_master_name(json_array.getJSONObject(i).getString("master_account_name"));

                if (json_array.getJSONObject(i).getString("email").equals("null"))
                    bean.setAccount_email("");
                else
                    bean.setAccount_email(json_array.getJSONObject(i).getString("email"));
                if (json_array.getJSONObject(i).getString("contact_no").equals("null"))
                    bean.setAccount_contact("");
                else
                    bean.setAccount_contact(json_array.getJSONObject(i).getString("contact_no"));
                if (json_array.getJSONObject(i).getString("website").equals("null"))
                    bean.setAccount_website("");
                else
                    bean.setAccount_website(json_array.getJSONObject(i).getString("website"));
                if (json_array.getJSONObject(i).getString("account_logo").equals("null"))
                    bean.setAccount_logo_url("");
                else
                    bean.setAccount_logo_url(json_array.getJSONObject(i).getString("account_logo"));
                if (json_array.getJSONObject(i).getString("account_fburl").equals("null"))
                    bean.setAccount_fb_url("");
                else
                    bean.setAccount_fb_url(json_array.getJSONObject(i).getString("account_fburl"));
                if (json_array.getJSONObject(i).getString("account_linkedurl").equals("null"))
                    bean.setAccount_linkedin_url("");
                else
                    bean.setAccount_linkedin_url(json_array.getJSONObject(i).getString("account_linkedurl"));
                if (json_array.getJSONObject(i).getString("account_twitterurl").equals("null"))
                    bean.setAccount_twitter_url("");
                else
                    bean.setAccount_twitter_url(json_array.getJSONObject(i).getString("account_twitterurl"));
                // Status is the exception to the empty-string rule: a "null" status defaults to
                // "1".
                if (json_array.getJSONObject(i).getString("status").equals("null"))
                    bean.setAccount_status("1");
                else
                    bean.setAccount_status(json_array.getJSONObject(i).getString("status"));
                bean.setGuid(guid);
                if (json_array.getJSONObject(i).getString("street").equals("null"))
                    bean.setAccount_address_one("");
                else
                    bean.setAccount_address_one(json_array.getJSONObject(i).getString("street"));
                if (json_array.getJSONObject(i).getString("locality").equals("null"))
                    bean.setAccount_address_two("");
                else
                    bean.setAccount_address_two(json_array.getJSONObject(i).getString("locality"));
                if (json_array.getJSONObject(i).getString("city").equals("null"))
                    bean.setAccount_city("");
                else
                    bean.setAccount_city(json_array.getJSONObject(i).getString("city"));


                if (json_array.getJSONObject(i).getString("state").equals("null"))
                    bean.setAccount_state("");
                else
                    bean.setAccount_state(json_array.getJSONObject(i).getString("state"));
                if (json_array.getJSONObject(i).getString("country").equals("null")) {
                    bean.setAccount_country("");
                } else {
                    bean.setAccount_country(json_array.getJSONObject(i).getString("country"));
                }

                if (json_array.getJSONObject(i).getString("lat_lng").equals("null")) {
                    bean.setAccount_latLng("");
                } else {
                    // Only the coordinate value is trimmed; the other fields are stored as read.
                    bean.setAccount_latLng(json_array.getJSONObject(i).getString("lat_lng").trim());
                }

                // A "null" address id becomes "0" instead of "", so the field always holds a
                // number-like text.
                if (json_array.getJSONObject(i).getString("aid").equals("null"))
                    bean.setAccount_address_id("0");
                else
                    bean.setAccount_address_id(json_array.getJSONObject(i).getString("aid"));

                mactDetails.add(bean);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return mactDetails;
    }

    /**
     * Expects a top-level array of header objects and copies six fields as strings. The catch
     * block is empty, so failures are silent here, with no stack trace, and the list holds
     * whatever was added before the failure.
     */
    public static List<CodeSearchHeaderBean> parseJSONCodeHeader(String responseString) {
        List<CodeSearchHeaderBean> searchBean = new ArrayList<CodeSearchHeaderBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                CodeSearchHeaderBean cbean = new CodeSearchHeaderBean();
                // The server's id key is stored as the bean's pid.
                cbean.setPid(json_array.getJSONObject(i).getString("id"));
                cbean.setAtt_name(json_array.getJSONObject(i).getString("att_name"));
                cbean.setWeight(json_array.getJSONObject(i).getString("weight"));
                cbean.setStatus(json_array.getJSONObject(i).getString("status"));
                cbean.setIs_option(json_array.getJSONObject(i).getString("is_options"));
                cbean.setType(json_array.getJSONObject(i).getString("type"));
                searchBean.add(cbean);
            }
        } catch (Exception e) {

        }
        return searchBean;
    }

    /**
     * Expects a top-level array of code value objects. Like the header parser, it swallows every
     * exception silently and returns the beans built so far.
     */
    public static List<CodeSearchValuesBean> parseJSONCodeValues(String responseString) {
        List<CodeSearchValuesBean> attBean = new ArrayList<CodeSearchValuesBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                CodeSearchValuesBean cvbean = new CodeSearchValuesBean();
                cvbean.setPid(json_array.getJSONObject(i).getString("id"));
                cvbean.setCode(json_array.getJSONObject(i).getString("code"));
                cvbean.setStatus(json_array.getJSONObject(i).getString("status"));
                // The eaid key is stored as the bean's head id.
                cvbean.setHead_id(json_array.getJSONObject(i).getString("eaid"));
                cvbean.setValue(json_array.getJSONObject(i).getString("value"));
                attBean.add(cvbean);
            }
        } catch (Exception e) {

        }
        return attBean;
    }

    /**
     * Expects a top-level array of channel objects and reads every field as a string. A missing
     * key stops the loop at that element.
     */
    public static List<ContentListDataBean> parseJSONContentList(String responseString) {
        List<ContentListDataBean> conteList = new ArrayList<ContentListDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {


                ContentListDataBean cdb = new ContentListDataBean();

                cdb.setChid(json_array.getJSONObject(i).getString("chid"));

                cdb.setChannel_name(json_array.getJSONObject(i).getString("channel_name"));
                cdb.setChannel_desc(json_array.getJSONObject(i).getString("channel_desc"));
                cdb.setChannel_tags(json_array.getJSONObject(i).getString("channel_tags"));
                cdb.setChannel_weight(json_array.getJSONObject(i).getString("channel_weight"));


                cdb.setChannel_manager(json_array.getJSONObject(i).getString("channel_manager"));
                cdb.setChannel_status(json_array.getJSONObject(i).getString("status"));
                cdb.setCreated_by(json_array.getJSONObject(i).getString("created_by"));
                // The created_on key is stored as the bean's created date.
                cdb.setCreated_date(json_array.getJSONObject(i).getString("created_on"));
                cdb.setChannel_image(json_array.getJSONObject(i).getString("channel_image"));
                cdb.setChannel_status(json_array.getJSONObject(i).getString("status"));
                cdb.setChannel_managers(json_array.getJSONObject(i).getString("channel_managers"));

                conteList.add(cdb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }

    /**
     * Expects a top-level array of module objects. Every key below is required, including the chat
     * and sub-channel keys. A response without any one of them returns only the modules before the
     * first element that lacks it.
     */
    public static List<ModulesDataBean> parseJSONModulesList(String responseString) {
        List<ModulesDataBean> conteList = new ArrayList<ModulesDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                ModulesDataBean mdb = new ModulesDataBean();

                mdb.setChid(json_array.getJSONObject(i).getString("chid"));
                mdb.setMid(json_array.getJSONObject(i).getString("mid"));
                mdb.setModule_name(json_array.getJSONObject(i).getString("module_name"));
                mdb.setModule_desc(json_array.getJSONObject(i).getString("module_desc"));
                mdb.setModule_tags(json_array.getJSONObject(i).getString("module_tags"));
                // The module weight comes from the plain weight key, not a module_ prefixed one.
                mdb.setModule_weight(json_array.getJSONObject(i).getString("weight"));

                mdb.setModule_enddate(json_array.getJSONObject(i).getString("end_date"));
                mdb.setModules_status(json_array.getJSONObject(i).getString("status"));
                mdb.setModule_m_status(json_array.getJSONObject(i).getString("m_status"));
                mdb.setCreated_by(json_array.getJSONObject(i).getString("created_by"));
                mdb.setCreated_date(json_array.getJSONObject(i).getString("created_on"));
                mdb.setModule_image(json_array.getJSONObject(i).getString("module_image"));
                mdb.setNew_doc(json_array.getJSONObject(i).getString("new_doc"));

                mdb.setUser_remin(json_array.getJSONObject(i).getString("user_reminder"));
                mdb.setAdmin_remin(json_array.getJSONObject(i).getString("admin_reminder"));
                mdb.setConsum_status(json_array.getJSONObject(i).getString("consumption_status"));
                mdb.setMgr_consum_status(json_array.getJSONObject(i).getString("mgr_consumption_status"));
                mdb.setModuleFeedback(json_array.getJSONObject(i).getString("module_feedback"));
                mdb.setPass_all_docs_viewed(json_array.getJSONObject(i).getString("pass_all_docs_viewed"));
                mdb.setAll_docs_viewed_points(json_array.getJSONObject(i).getString("all_docs_viewed_points"));
                mdb.setQuiz_avg_pass_percent(json_array.getJSONObject(i).getString("quiz_avg_pass_percent"));
                mdb.setPass_status(json_array.getJSONObject(i).getString("pass_status"));
                mdb.setUser_points(json_array.getJSONObject(i).getString("user_points"));
                mdb.setCompleted_date(json_array.getJSONObject(i).getString("completed_date"));
                mdb.setCertification(json_array.getJSONObject(i).getString("certification"));

                // The chat-related fields are copied as strings with no null handling, so a JSON
                // null is stored as whatever text getString produces for it.
                mdb.setFirebaseId(json_array.getJSONObject(i).getString("firebase_id"));
                mdb.setChatName(json_array.getJSONObject(i).getString("chat_name"));
                mdb.setChatStatus(json_array.getJSONObject(i).getString("chat_status"));

                mdb.setSub_channel_id(json_array.getJSONObject(i).getString("sub_channel_id"));
                mdb.setSub_channel_name(json_array.getJSONObject(i).getString("sub_channel_name"));
                mdb.setSub_channel_chid(json_array.getJSONObject(i).getString("sub_channel_chid"));

                conteList.add(mdb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }

    /**
     * Expects a top-level array of module document objects and copies document, section, timing,
     * pass and permission fields into one bean per element.
     */
    public static List<ModuleDocumentsDataBean> parseJSONModuleDocumentsList(String responseString) {
        List<ModuleDocumentsDataBean> docList = new ArrayList<ModuleDocumentsDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject jo = json_array.getJSONObject(i);

                ModuleDocumentsDataBean mddb = new ModuleDocumentsDataBean();
                mddb.setMdid(jo.getString("mdid"));
                mddb.setMid(jo.getString("mid"));
                mddb.setEntity_type(jo.getString("entity_type"));
                mddb.setEntity_id(jo.getString("entity_id"));
                mddb.setMd_weight(jo.getString("md_weight"));
                mddb.setDocid(jo.getString("docid"));
                mddb.setDoc_name(jo.getString("doc_name"));
                mddb.setDoc_type(jo.getString("doc_type"));
                mddb.setDoc_image(jo.getString("doc_image"));
                mddb.setDoc_desc(jo.getString("doc_desc"));

                mddb.setDoc_tags(jo.getString("doc_tags"));
                mddb.setDoc_link(jo.getString("doc_link"));
                mddb.setDoc_file(jo.getString("doc_file"));
                mddb.setFilename(jo.getString("filename"));
                mddb.setUri(jo.getString("uri"));
                mddb.setCreated_on(jo.getString("created_on"));
                mddb.setSecid(jo.getString("secid"));
                mddb.setSection_name(jo.getString("section_name"));
                mddb.setSection_image(jo.getString("section_image"));
                mddb.setSection_desc(jo.getString("section_desc"));

                mddb.setSection_tags(jo.getString("section_tags"));
                mddb.setIs_completed(jo.getString("is_completed"));
                mddb.setStatus(jo.getString("status"));
                mddb.setDoc_status(jo.getString("doc_status"));
                mddb.setSec_status(jo.getString("sec_status"));
                // Both time parts must be ints, or numbers given as text that getInt can convert.
                int tmin = jo.getInt("time_limit_min");
                int ts = jo.getInt("time_limit_sec");
                // The time limit is flattened to seconds: 2 minutes and 30 seconds gives 150,
                // which is stored as the text "150".
                int totalTime = (tmin * 60) + ts;
                mddb.setMin_doc_time(String.valueOf(totalTime));
                mddb.setHtml_is_pass(jo.getString("is_pass"));
                mddb.setHtml_pass_perc(jo.getString("min_pass_score"));
                mddb.setHtml_s3_url(jo.getString("html5_s3_url"));
                mddb.setCustomer_share_doc(jo.getString("customer_docs"));
                mddb.setAllow_download_flag(jo.getString("allow_download"));
                // The like, view and comment permissions are read as ints, while allow_download is
                // kept as text.
                mddb.setAllow_likes(jo.getInt("allow_likes"));
                mddb.setAllow_views(jo.getInt("allow_views"));
                int allow_comments = jo.getInt("allow_comments");
                mddb.setAllow_comments(allow_comments);
                String doc_firebase_id = jo.getString("doc_firebase_id");
                mddb.setDoc_firebase_id(doc_firebase_id);
                docList.add(mddb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return docList;
    }

    /**
     * Reuses the module bean but sets only chid, mid and rating. The other fields keep their
     * defaults, so these beans carry ratings only.
     */
    public static List<ModulesDataBean> parseJSONModulesRatingList(String responseString) {
        List<ModulesDataBean> conteList = new ArrayList<ModulesDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                ModulesDataBean mdb = new ModulesDataBean();

                mdb.setChid(json_array.getJSONObject(i).getString("chid"));
                mdb.setMid(json_array.getJSONObject(i).getString("mid"));
                mdb.setRating(json_array.getJSONObject(i).getString("rating"));

                conteList.add(mdb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }

    /**
     * Expects an array of HTML score entries. Each bean gets document type "0" and empty score
     * data; the SCORM and quiz parsers fill the same bean type with "2" and "1".
     */
    public static List<HTMLScoreInfoDataBean> parseJSONModulesHTMLScoreList(String responseString) {
        List<HTMLScoreInfoDataBean> conteList = new ArrayList<HTMLScoreInfoDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                HTMLScoreInfoDataBean hsidb = new HTMLScoreInfoDataBean();

                hsidb.setDocid(json_array.getJSONObject(i).getString("docid"));
                hsidb.setMid(json_array.getJSONObject(i).getString("mid"));
                hsidb.setScore(json_array.getJSONObject(i).getString("score"));
                hsidb.setTaken_date(json_array.getJSONObject(i).getString("taken_date"));
                hsidb.setDocStatus(json_array.getJSONObject(i).getString("status"));
                hsidb.setDocScoreData("");
                hsidb.setDocType("0");
                hsidb.setMaxScore(json_array.getJSONObject(i).getString("maxScore"));
                // percent is read with getLong, so it is a whole number before scaling. A value of
                // 1 becomes 100, stored as "100".
                long dd = json_array.getJSONObject(i).getLong("percent");
                long ddmul = dd * 100;
                hsidb.setHtmlPercent(String.valueOf(ddmul));


                conteList.add(hsidb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }
    /**
     * Fills the shared score bean from SCORM entries with document type "2". This parser reads the
     * taken_time key, whereas the HTML parser uses taken_date.
     */
    public static List<HTMLScoreInfoDataBean> parseJSONModulesScormScoreList(String responseString) {
        List<HTMLScoreInfoDataBean> conteList = new ArrayList<HTMLScoreInfoDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                HTMLScoreInfoDataBean hsidb = new HTMLScoreInfoDataBean();

                hsidb.setDocid(json_array.getJSONObject(i).getString("docid"));
                hsidb.setMid(json_array.getJSONObject(i).getString("mid"));
                hsidb.setScore(json_array.getJSONObject(i).getString("score"));
                hsidb.setTaken_date(json_array.getJSONObject(i).getString("taken_time"));
                // The document status and maximum score are fixed at "0". The entry's own status
                // goes to the completion status instead.
                hsidb.setDocStatus("0");
                hsidb.setDocScoreData("");
                hsidb.setDocType("2");
                hsidb.setMaxScore("0");
                // The percentage is taken as given from score_percent, with no scaling.
                hsidb.setHtmlPercent(json_array.getJSONObject(i).getString("score_percent"));
                hsidb.setCompletion_status(json_array.getJSONObject(i).getString("status"));
                // The outcome key is stored as the success status.
                hsidb.setSuccess_status(json_array.getJSONObject(i).getString("outcome"));
                conteList.add(hsidb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }

    /**
     * Expects a top-level array of quiz header objects and maps the group fields (grp_id,
     * grp_name, grp_desc) to quiz id, title and description.
     */
    public static List<QuizHeaderListBean> parseJSONQuizHeaderList(String responseString) {
        List<QuizHeaderListBean> headerList = new ArrayList<QuizHeaderListBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                QuizHeaderListBean qhlb = new QuizHeaderListBean();

                qhlb.setQuiz_id(json_array.getJSONObject(i).getString("grp_id"));
                qhlb.setQuiz_mid(json_array.getJSONObject(i).getString("mid"));
                qhlb.setQuiz_title(json_array.getJSONObject(i).getString("grp_name"));
                qhlb.setQuiz_desc(json_array.getJSONObject(i).getString("grp_desc"));
                qhlb.setQuiz_date(json_array.getJSONObject(i).getString("created_date"));
                qhlb.setQuiz_enddate(json_array.getJSONObject(i).getString("end_date"));
                // The time limit is stored as total seconds: 1 minute and 15 seconds gives 75,
                // stored as "75". Both parts must be ints.
                qhlb.setQuiz_limit(String.valueOf(json_array.getJSONObject(i).getInt("time_limit_min") * 60 + json_array.getJSONObject(i).getInt("time_limit_sec")));
                qhlb.setQuiz_pass_perc(json_array.getJSONObject(i).getString("passing_score"));
                qhlb.setQuiz_attempts(json_array.getJSONObject(i).getString("number_of_attempt"));
                qhlb.setQuiz_feedback(json_array.getJSONObject(i).getString("feedback_option"));
                qhlb.setShuffle_ques(json_array.getJSONObject(i).getString("shuffle_question"));
                qhlb.setShuffle_ans(json_array.getJSONObject(i).getString("shuffle_answer"));
                qhlb.setQuiz_status(json_array.getJSONObject(i).getString("status"));
                qhlb.setQuiz_restrictions(json_array.getJSONObject(i).getString("quiz_restrictions"));

                headerList.add(qhlb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerList;
    }

    /**
     * Expects a top-level array of question objects. grp_id links each question to its quiz
     * header's id, and every field is copied as a string.
     */
    public static List<QuizQuestionListBean> parseJSONQuizQuestionList(String responseString) {
        List<QuizQuestionListBean> queslist = new ArrayList<QuizQuestionListBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                QuizQuestionListBean qqlb = new QuizQuestionListBean();

                qqlb.setQues_id(json_array.getJSONObject(i).getString("qz_id"));
                qqlb.setQuiz_id(json_array.getJSONObject(i).getString("grp_id"));
                qqlb.setQues_type(json_array.getJSONObject(i).getString("qz_type"));
                qqlb.setQues_text(json_array.getJSONObject(i).getString("qz_question"));
                // The image path comes from the qa_image_path key, unlike the qz_ prefix used for
                // the other question fields.
                qqlb.setQues_image(json_array.getJSONObject(i).getString("qa_image_path"));
                qqlb.setQues_weight(json_array.getJSONObject(i).getString("qz_weight"));
                qqlb.setQues_tags(json_array.getJSONObject(i).getString("qz_tags"));
                qqlb.setQues_date(json_array.getJSONObject(i).getString("created_date"));
                qqlb.setQues_status(json_array.getJSONObject(i).getString("status"));

                queslist.add(qqlb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queslist;
    }

    /**
     * Expects a top-level array of option objects. Each option records both its question id and
     * its quiz's grp_id, plus the answer, score and score description as text.
     */
    public static List<QuizOptionListBean> parseJSONQuizOptionList(String responseString) {
        List<QuizOptionListBean> opList = new ArrayList<QuizOptionListBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {
                QuizOptionListBean qolb = new QuizOptionListBean();

                qolb.setOption_id(json_array.getJSONObject(i).getString("opt_id"));
                qolb.setOp_ques_id(json_array.getJSONObject(i).getString("qz_question_id"));
                qolb.setOp_quiz_id(json_array.getJSONObject(i).getString("grp_id"));
                qolb.setOp_text(json_array.getJSONObject(i).getString("qz_options"));
                qolb.setOp_answer(json_array.getJSONObject(i).getString("qz_answer"));
                qolb.setOp_ans_score(json_array.getJSONObject(i).getString("qz_answer_score"));
                qolb.setOp_ans_desc(json_array.getJSONObject(i).getString("qz_answer_score_dec"));
                qolb.setOp_date(json_array.getJSONObject(i).getString("created_date"));
                qolb.setOp_status(json_array.getJSONObject(i).getString("status"));

                opList.add(qolb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opList;
    }

    /**
     * Fills the shared score bean from quiz results with document type "1". The quiz id is stored
     * as the docid, so quiz scores sit in the same field as HTML and SCORM document ids.
     */
    public static List<HTMLScoreInfoDataBean> parseJSONModulesQuizScoreList(String responseString) {
        List<HTMLScoreInfoDataBean> conteList = new ArrayList<HTMLScoreInfoDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                HTMLScoreInfoDataBean hsidb = new HTMLScoreInfoDataBean();

                hsidb.setDocid(json_array.getJSONObject(i).getString("quiz_id"));
                hsidb.setMid(json_array.getJSONObject(i).getString("mid"));
                hsidb.setScore(json_array.getJSONObject(i).getString("score"));
                hsidb.setTaken_date(json_array.getJSONObject(i).getString("taken_time"));
                // Status, max score and percent are fixed at "0" because this parser reads only
                // id, mid, score and taken_time.
                hsidb.setDocStatus("0");
                hsidb.setDocType("1");
                hsidb.setDocScoreData("");
                hsidb.setMaxScore("0");
                hsidb.setHtmlPercent("0");

                conteList.add(hsidb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conteList;
    }

    /**
     * Expects a top-level array of per-document metrics. Each bean gets only mdid plus the viewed
     * and liked counts as ints, and its other fields keep their defaults.
     */
    public static List<ModuleDocumentsDataBean> parseJSONModulesDocMetricsList(String responseString) {
        List<ModuleDocumentsDataBean> modDocList = new ArrayList<ModuleDocumentsDataBean>();
        try {
            JSONArray json_array = new JSONArray(responseString);
            for (int i = 0; i < json_array.length(); i++) {

                ModuleDocumentsDataBean mddb = new ModuleDocumentsDataBean();

                mddb.setMdid(json_array.getJSONObject(i).getString("mdid"));
                // viewed and liked must be ints or numbers given as text, or the loop stops at
                // that element.
                mddb.setDoc_completed(json_array.getJSONObject(i).getInt("viewed"));
                mddb.setDoc_liked(json_array.getJSONObject(i).getInt("liked"));

                modDocList.add(mddb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modDocList;
    }

}
