/*
 * Wraps the server's HTTP endpoints as static one-shot calls, each returning the raw response body
 * as a String. A method builds up to two lists of name/value pairs: headers carrying the session
 * cookie and CSRF token, and request body pairs such as credentials or file data. It then creates
 * a fresh WebServiceClient, runs a single CallWebservice with a RequestMethod and reads back the
 * message, body and status code. Every method writes that status code, as text, into the shared
 * static responseMessageCode, so a caller reads the body from the return value and the status from
 * that field. Most URLs are BASE_URL plus an endpoint path and an optional id; the login methods,
 * push registration and the Firebase token call take their URL or base from the caller.
 */
package garmevo.infogeonlib.WebServices;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import garmevo.infogeonlib.WebServices.WebServiceClient.RequestMethod;

public class WebServiceUtil {
    /**
     * Prefix for most endpoint URLs. It ends in a slash, so methods append a bare path such as
     * "user_profile" or "pull_question/42" without adding a separator. Methods that take a url or
     * baseUrl argument do not use it, so changing it does not move those calls.
     */
    private static final String BASE_URL = "https://apps.example/infocapture/";

    /**
     * Decimal text of the HTTP status code from whichever method in this class finished most
     * recently; for example, a code of 200 is stored as "200". It is static and shared by all
     * methods, so a caller must read it right after its own call. Any later call, including one on
     * another thread, replaces it.
     */
    public static String responseMessageCode;

    /**
     * Logs in by POSTing a username and a password as body pairs to the caller's url. The header
     * list is null because no session cookie or CSRF token exists yet. The body is returned and
     * the status is left in responseMessageCode.
     */
    public static String callWebserviceLoginUser(String userName, String password, String url) {
        ArrayList<NameValuePair> userDataNameValuePairs = new ArrayList<NameValuePair>();
        userDataNameValuePairs.add(new BasicNameValuePair("username", userName));
        userDataNameValuePairs.add(new BasicNameValuePair("password", password));

        // A new client per call means no request state carries over from one call to the next. The
        // only thing shared across calls is the static responseMessageCode.
        WebServiceClient webserviceClient = new WebServiceClient();
        // Any exception from the request is printed and swallowed, so the method still goes on to
        // read the client's getters. After a failure, the caller sees only whatever body and code
        // the client holds at that point.
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, url, null, userDataNameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is read here only to print it to standard output. The body read next is what
        // the method returns.
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        // Concatenating with an empty string turns the int into text; for example, 401 becomes
        // "401". It is set after the request so that the field describes this call and not an
        // earlier one.
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Same POST as the login above, but the body holds only the username pair and no password. The
     * headers are null and the caller supplies the full url.
     */
    public static String callWebserviceAmazonLoginUser(String userName, String url) {
        ArrayList<NameValuePair> userDataNameValuePairs = new ArrayList<NameValuePair>();
        userDataNameValuePairs.add(new BasicNameValuePair("username", userName));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, url, null, userDataNameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the user profile with a GET to BASE_URL plus "user_profile". The Cookie header
     * carries sessionName and the X-CSRF-Token header carries sessionID. The body argument is null
     * because a GET sends no pairs; most methods below reuse this header-only shape.
     */
    public static String callWebServicesUserProfile(String sessionName, String sessionID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        WebServiceClient webserviceClient = new WebServiceClient();
        String url = BASE_URL + "user_profile";
        try {
            // The header list goes in the third argument and the body list in the fourth. GET
            // calls pass null as the body.
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the report list. The allowed_views_list text goes into the path exactly as given, so
     * "3,7" yields BASE_URL plus "report_list/3,7".
     */
    public static String callWebServiceReportList(String sessionName, String sessionID, String allowed_views_list) {
        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL +"report_list/" + allowed_views_list;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        // Unlike the profile call above, this one prints the client's message to standard output
        // before storing the code.
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches form rules from the fixed path "form_rules/0", so there is no id parameter. The list
     * named parameters holds the Cookie and CSRF headers and is passed in the header slot.
     */
    public static String callWebServiceFormRules(String sessionName, String sessionid) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("Cookie", sessionName));
        parameters.add(new BasicNameValuePair("X-CSRF-Token", sessionid));
        String url = BASE_URL + "form_rules/0";

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            // Because parameters sits in the third argument, its two pairs are sent as headers,
            // the same as headerNameValuePairs in the other methods.
            webserviceClient.CallWebservice(RequestMethod.GET, url, parameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches one pulse-check question by id. String concatenation renders the Integer, so
     * question_ID 42 gives "pull_question/42", while a null question_ID gives
     * "pull_question/null".
     */
    public static String callWebServicePulseCheckQuestion(String sessionName, String sessionid, Integer question_ID) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // The URL is built before the header list is filled. The two steps are independent, so
        // their order has no effect on the request.
        String url = BASE_URL + "pull_question/" + question_ID;
        parameters.add(new BasicNameValuePair("Cookie", sessionName));
        parameters.add(new BasicNameValuePair("X-CSRF-Token", sessionid));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, parameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Companion to the question fetch: the same headers and id handling, but the path is
     * "pull_answers/" plus question_ID. For example, 42 yields "pull_answers/42".
     */
    public static String callWebServicePulseCheckResponse(String sessionName, String sessionid, Integer question_ID) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String url = BASE_URL + "pull_answers/" + question_ID;
        parameters.add(new BasicNameValuePair("Cookie", sessionName));
        parameters.add(new BasicNameValuePair("X-CSRF-Token", sessionid));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, parameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches one web form node by id; nid 15 gives BASE_URL plus "node/15". Unlike most methods
     * here, it logs the message and status code through Android's Log.v at verbose level rather
     * than standard output.
     */
    public static String callWebServicesGetWebForm(String sessionName, String sessionid, Integer nid) {

        String url = BASE_URL + "node/"+ nid;


        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionid));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("Message Code :", webserviceClient.getMessage());
        // Despite its name, response_message holds the body from getResponse, and that body is the
        // value returned.
        String response_message = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        Log.v("Message Code :", "" + responseCode);

        responseMessageCode = "" + responseCode;

        return response_message;
    }

    /**
     * Uploads a file as a base64 string with POST_FILE to the fixed path
     * "file_upload/checkin_image_file". The body pairs are file (the base64 data), fileName and
     * file_ext, and the session headers go in a separate list.
     */
    public static String callFileUploadWebservice(String fileName, String base64Data, String file_type, String cookie, String csrfToken) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headerNameValuePairs1 = new ArrayList<NameValuePair>();
        headerNameValuePairs1.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs1.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        // Body pairs are added in the order file, fileName, file_ext. The header list built above
        // is kept apart, so the cookie and token are not mixed into the upload body.
        fileParameters.add(new BasicNameValuePair("file", base64Data));
        fileParameters.add(new BasicNameValuePair("fileName", fileName));
        fileParameters.add(new BasicNameValuePair("file_ext", file_type));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            // This uses the POST_FILE request method. The profile picture upload below sends
            // similar pairs with plain POST, so the two uploads reach the client through different
            // methods.
            webserviceClient.CallWebservice(RequestMethod.POST_FILE, BASE_URL + "file_upload/checkin_image_file", headerNameValuePairs1, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        // The message, body and status code are each printed with a method label before the code
        // is stored.
        System.out.println("callFileUploadWebservice message :" + message);
        String response = webserviceClient.getResponse();
        System.out.println("callFileUploadWebservice response :" + response);
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("callFileUploadWebservice responseCode :" + responseCode);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Uploads a profile picture as base64 with plain POST to "file_upload/upload_profile_picture".
     * The body carries file and file_ext but no fileName, so the file name is left to the server.
     */
    public static String callProfileImageUploadWebservice(String base64Data, String file_type, String cookie, String csrfToken) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headerNameValuePairs1 = new ArrayList<NameValuePair>();
        headerNameValuePairs1.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs1.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        fileParameters.add(new BasicNameValuePair("file", base64Data));
        fileParameters.add(new BasicNameValuePair("file_ext", file_type));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, BASE_URL + "file_upload/upload_profile_picture", headerNameValuePairs1, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        // These prints reuse the callFileUploadWebservice label. Their output looks the same as
        // the check-in upload's and can only be told apart by context.
        System.out.println("callFileUploadWebservice message :" + message);
        String response = webserviceClient.getResponse();
        System.out.println("callFileUploadWebservice response :" + response);
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("callFileUploadWebservice responseCode :" + responseCode);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches the account list from "pull_accounts/" plus allowed_views_list, which is inserted
     * unchanged. It sends the usual Cookie and CSRF headers and no body.
     */
    public static String callWebServiceAccountList(String sessionName, String sessionID, String allowed_views_list) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_accounts/" + allowed_views_list;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the account profile field definitions for one vocabulary: vocabularyID "9" gives
     * "pull_accounts_field/9".
     */
    public static String callWebServiceAccountProfileFieldList(String sessionName, String sessionID, String vocabularyID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));
        String url = BASE_URL + "pull_accounts_field/" + vocabularyID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the data held in account profile fields for one serial, using the path
     * "pull_accounts_fields_data/" plus serial.
     */
    public static String callWebServiceAccountProfileFieldUserDataList(String sessionName, String sessionID, String serial) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_accounts_fields_data/" + serial;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches taxonomy terms from "taxonomy_fetch/" plus serial, using the same
     * GET-with-session-headers shape as the account calls.
     */
    public static String callWebServiceTaxonomyTerms(String sessionName, String sessionID, String serial) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "taxonomy_fetch/" + serial;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Registers the device for push notifications by POSTing to the caller's baseUrl plus
     * "push_notifications"; BASE_URL is not used. baseUrl must end with a slash for the path to
     * join correctly. The body pairs are token, set to device_key, and type, fixed to "android".
     */
    public static String callWebServicesTopushNotification(String sessionName, String sessionID, String baseUrl, String device_key) {

        String url = baseUrl + "push_notifications";

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));
        // The device key travels in the body while the session travels in the headers. Both lists
        // are needed: dropping either one changes the request the server receives.
        parameters.add(new BasicNameValuePair("token", device_key));
        parameters.add(new BasicNameValuePair("type", "android"));
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, url, headerNameValuePairs, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This method skips the client's message and prints only the body and the status code.
        String responseJson = webserviceClient.getResponse();
        System.out.println("callWebServicesTopushNotification response :" + responseJson);
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("callWebServicesTopushNotification responseCode :" + responseCode);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Removes a push token with a DELETE to BASE_URL plus "push_notifications/" plus pushToken.
     * The path is built on BASE_URL, not on the baseUrl the registration method takes, so the two
     * reach the same host only when that baseUrl matches BASE_URL.
     */
    public static String callWebServiceDeletePushToken(String sessionName, String sessionID, String pushToken) {
        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));
        // The token becomes the last path segment unchanged; a token "abc" yields
        // "push_notifications/abc".
        String url = BASE_URL + "push_notifications/" + pushToken;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.DELETE, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("push delete>>" + response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches code-search header attributes from "pull_code_attribute/" plus serial. The list
     * named fileParameters carries the Cookie and CSRF pairs and is passed in the header slot.
     */
    public static String callWebServiceCodeSearchHeader(String cookie, String csrfToken, String serial) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        String url = BASE_URL + "pull_code_attribute/" + serial;
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches the values matching those attributes from "pull_code_attribute_value/" plus serial.
     * It uses the same header list and GET as the attribute call above.
     */
    public static String callWebServiceCodeSearchValues(String cookie, String csrfToken, String serial) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        String url = BASE_URL + "pull_code_attribute_value/" + serial;
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches points for form fields from "form_points/" plus tid, sending only the session
     * headers.
     */
    public static String callWebServiceFormFieldPoints(String sessionName, String sessionID, String tid) {
        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));
        String url = BASE_URL + "form_points/" + tid;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the channel list from "pull_channels/" plus allowed_views_list. It prints the full
     * URL before sending, which helps trace what was requested.
     */
    public static String callWebServiceContentList(String sessionName, String sessionID, String allowed_views_list) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_channels/" + allowed_views_list;
        System.out.println("channel url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the module list from "pull_modules/" plus allowed_views_list and prints the URL
     * first.
     */
    public static String callWebServiceModuleList(String sessionName, String sessionID, String allowed_views_list) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_modules/" + allowed_views_list;
        System.out.println("module url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches module documents from "pull_documents/" plus allowed_views_list and prints the URL
     * first.
     */
    public static String callWebServiceModuleDocumentsList(String sessionName, String sessionID, String allowed_views_list) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_documents/" + allowed_views_list;
        System.out.println("module docs url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches ratings for one module from "module_rating/" plus moduleID.
     */
    public static String callWebServiceModulesRatingList(String sessionName, String sessionID, String moduleID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "module_rating/" + moduleID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches training scores from "training_score/" plus moduleID. The method name says HTML, but
     * the path it requests is training_score.
     */
    public static String callWebServiceModulesHTMLScoreList(String sessionName, String sessionID, String moduleID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "training_score/" + moduleID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches SCORM scores for a module from "scorm_score/" plus moduleID.
     */
    public static String callWebServiceModulesScormScoreList(String sessionName, String sessionID, String moduleID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "scorm_score/" + moduleID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Requests a certificate for one user in one module. The two ids become two path segments, so
     * moduleID "12" and userID "5" give "module_certificate/12/5". The caller receives whatever
     * body the client returns as a String.
     */
    public static String callWebServiceDownloadCertificate(String sessionName, String sessionID, String moduleID, String userID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        // Order matters: the module id comes first and the user id second, and swapping the
        // arguments requests a different resource.
        String url = BASE_URL + "module_certificate/" + moduleID + "/" + userID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches quiz settings from "quiz_settings_list/" plus quizID and prints the URL first.
     */
    public static String callWebServiceQuizHeaderList(String sessionName, String sessionID, String quizID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "quiz_settings_list/" + quizID;
        System.out.println("quiz geader url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the questions of a quiz from "quiz_questions_list/" plus quizID and prints the URL
     * first.
     */
    public static String callWebServiceQuizQuestionsList(String sessionName, String sessionID, String quizID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "quiz_questions_list/" + quizID;
        System.out.println("quiz questions url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the answer options of a quiz from "quiz_options_list/" plus quizID and prints the
     * URL first.
     */
    public static String callWebServiceQuizOptionsList(String sessionName, String sessionID, String quizID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "quiz_options_list/" + quizID;
        System.out.println("quiz options url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches quiz scores for a module from "quiz_score/" plus moduleID, sending the session
     * headers only.
     */
    public static String callWebServiceModulesQuizScoreList(String sessionName, String sessionID, String moduleID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "quiz_score/" + moduleID;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * POSTs only a file name and extension to "file_path/upload"; no file content is sent. The
     * session headers go in their own list, as in the other uploads.
     */
    public static String callFilePathUploadWebservice(String fileName, String file_type, String cookie, String csrfToken) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headerNameValuePairs1 = new ArrayList<NameValuePair>();
        headerNameValuePairs1.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs1.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        fileParameters.add(new BasicNameValuePair("fileName", fileName));
        fileParameters.add(new BasicNameValuePair("file_ext", file_type));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, BASE_URL + "file_path/upload", headerNameValuePairs1, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        // These prints also carry the callFileUploadWebservice label, the same as both uploads
        // above.
        System.out.println("callFileUploadWebservice message :" + message);
        String response = webserviceClient.getResponse();
        System.out.println("callFileUploadWebservice response :" + response);
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("callFileUploadWebservice responseCode :" + responseCode);
        responseMessageCode = "" + responseCode;
        return response;
    }

    public static String callWebServicesToGetFirebaseToken(String cookie, String csrfToken, String baseUrl, String endPoint) {
        String url = baseUrl + endPoint;

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the body and the status code are printed here. The client's message is not read.
        String responseJson = webserviceClient.getResponse();
        System.out.println("callWebServicesToGetFirebaseToken response :" + responseJson);
        int responseCode = webserviceClient.getResponseCode();
        System.out.println("callWebServicesToGetFirebaseToken responseCode :" + responseCode);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches the chat profile from the fixed path BASE_URL plus "chat_profile", with no id
     * segment.
     */
    public static String callWebServicesChatUserProfile(String sessionName, String sessionID) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "chat_profile";

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * POSTs a file_path body pair to "html_session/retrieve", with the session in separate
     * headers, and returns the server's body.
     */
    public static String callWebServicesHTMLSession(String cookie, String csrfToken, String file_path) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headerNameValuePairs1 = new ArrayList<NameValuePair>();
        headerNameValuePairs1.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs1.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        fileParameters.add(new BasicNameValuePair("file_path", file_path));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, BASE_URL + "html_session/retrieve", headerNameValuePairs1, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches metrics for one document from "doc_metrics/" plus doc_id and prints the URL first.
     * The list named fileParameters is sent as headers.
     */
    public static String callWebServiceModulesDocMetricsData(String cookie, String csrfToken, String doc_id) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        String url = BASE_URL + "doc_metrics/" + doc_id;
        System.out.println("doc metrics options url "+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Despite its name, this method requests "module_certificate_templates/" plus module_id. The
     * list named fileParameters is used as the header list.
     */
    public static String callWebServiceLeaderboardData(String cookie, String csrfToken, String module_id) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        String url = BASE_URL + "module_certificate_templates/" + module_id;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches the full record for one lead from "lead_data/" plus leadId.
     */
    public static String callWebServiceLeadFullData(String cookie, String csrfToken, String leadId) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));
        String url =BASE_URL + "lead_data/" + leadId;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches configuration for one lead from "lead_config/" plus leadId, with the same headers as
     * the lead data call.
     */
    public static String callWebServiceLeadConfigData(String cookie, String csrfToken, String leadId) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url =BASE_URL + "lead_config/" + leadId;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches lead attribute field definitions from "pull_leads_field/" plus leadId.
     */
    public static String callWebServiceLeadsAttributeFieldList(String cookie, String csrfToken, String leadId) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url = BASE_URL + "pull_leads_field/" + leadId;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches the data held in those lead fields from "pull_leads_fields_data/" plus leadId.
     */
    public static String callWebServiceLeadsAttributeFieldDataList(String cookie, String csrfToken, String leadId) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url = BASE_URL + "pull_leads_fields_data/" + leadId;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches the actions for a lead from "pull_leads_actions/" plus leadId.
     */
    public static String callWebServiceLeadActionsData(String cookie, String csrfToken, String leadId) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url = BASE_URL + "pull_leads_actions/" + leadId;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Builds the same request as callWebserviceAmazonLoginUser: a POST of a single username pair,
     * with null headers, to the caller's url. It leaves its status in the shared field like the
     * rest.
     */
    public static String callAmazonLoginUser(String userName, String url) {
        ArrayList<NameValuePair> userDataNameValuePairs = new ArrayList<NameValuePair>();
        userDataNameValuePairs.add(new BasicNameValuePair("username", userName));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, url, null, userDataNameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Checks for app updates by sending the current version number in the path. String.valueOf
     * renders the int, so 57 gives "apk_version/57" and -1 gives "apk_version/-1". The URL is
     * printed before sending.
     */
    public static String callWebServicesToCheckAppUpdaes(String cookie, String csrfToken, int currentVersion) {
        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", cookie));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url = BASE_URL + "apk_version/" + String.valueOf(currentVersion);
        System.out.println("apk url"+url);
        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches instant alerts from the fixed path "instant_alert_manager/0", so there is no id to
     * pass.
     */
    public static String callWebServiceInstantAlerts(String sessionName, String sessionID) {
        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));
        String url = BASE_URL + "instant_alert_manager/0";

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * Fetches a document summary from "pull_doc_summary/" plus serial. The list named
     * fileParameters is sent as headers.
     */
    public static String callWebServiceDocumentSummary(String cookie, String csrfToken, String serial) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        fileParameters.add(new BasicNameValuePair("Cookie", cookie));
        fileParameters.add(new BasicNameValuePair("X-CSRF-Token", csrfToken));

        String url = BASE_URL + "pull_doc_summary/" + serial;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, fileParameters, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }

    /**
     * Fetches rewards from "pull_rewards/" plus serial, using the session headers only.
     */
    public static String callWebServiceRewards(String sessionName, String sessionID, String serial) {

        ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        String url = BASE_URL + "pull_rewards/" + serial;

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.GET, url, headerNameValuePairs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response_message = webserviceClient.getMessage();
        String responseJson = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(response_message);
        responseMessageCode = "" + responseCode;
        return responseJson;
    }

    /**
     * POSTs a file_path body pair to "file_s3/cloud_path" and returns the body. Here sessionName
     * and sessionID fill the Cookie and X-CSRF-Token headers, the same as in the GET calls.
     */
    public static String callGetImageUrl(String sessionName, String sessionID, String file_path) {
        ArrayList<NameValuePair> fileParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headerNameValuePairs1 = new ArrayList<NameValuePair>();
        headerNameValuePairs1.add(new BasicNameValuePair("Cookie", sessionName));
        headerNameValuePairs1.add(new BasicNameValuePair("X-CSRF-Token", sessionID));

        // The path travels as a body pair while the session stays in the headers. The server
        // therefore reads the path from the request body, not from the URL.
        fileParameters.add(new BasicNameValuePair("file_path", file_path));

        WebServiceClient webserviceClient = new WebServiceClient();
        try {
            webserviceClient.CallWebservice(RequestMethod.POST, BASE_URL + "file_s3/cloud_path", headerNameValuePairs1, fileParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = webserviceClient.getMessage();
        String response = webserviceClient.getResponse();
        int responseCode = webserviceClient.getResponseCode();
        System.out.println(message);
        responseMessageCode = "" + responseCode;
        return response;
    }
}
