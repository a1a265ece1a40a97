/*
 * Fetches the pulse-check questions after the stored entity id, stores the assigned and the
 * created ones through the database handler and raises the id. The work sits in a static method so
 * it can run either on an AsyncTask or on a caller's own worker thread; only the AsyncTask path
 * checks for a connection first.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Entity.EntityPulseCheckAssignedQuestion;
import garmevo.infogeonlib.Entity.EntityPulseCheckCreatedQuestion;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Pulls the pulse-check questions newer than the "pulse_check_question" entity id, stores the
 * assigned and created ones not stored yet, and advances the entity id.
 */
public class DownloadPulseCheckQuestionsAsycTask {

    public void getPulseCheckQuestionsData(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                download(context, cookie, token);
                return null;
            }
        }.execute();
    }

    /**
     * The pull itself, run on the calling thread (DownloadService calls it from its worker).
     */
    static void download(Context context, String cookie, String token) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
            int entityId = sharedPreferences.getInt("pulse_check_question", 0);
            String response = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token, entityId);
            // A non-200 status or an empty body stops here, leaving the stored id where it is.
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.isEmpty()) {
                return;
            }
            EntityPulseCheckAssignedQuestion assigned = JSONUtil.parseJSONAssignedQuestionList(response);
            if (assigned.getList() != null) {
                // The guids already stored are passed along so the insert can leave out questions
                // it already holds.
                infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(assigned.getList(), infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids());
            }
            // Both kinds come out of the same body, each parse picking its own list and entity id.
            EntityPulseCheckCreatedQuestion created = JSONUtil.parseJSONCreatedQuestionList(response);
            if (created.getList() != null) {
                infogeonDatabaseHandler.insertPulseCheckQuestionData(created.getList(), infogeonDatabaseHandler.getPulseCheckQuestionGuids());
            }
            // A missing id counts as 0. With a stored id of 10, an assigned id of 12 and no
            // created id, 12 is stored; if both came back as 7 the id stays at 10, so it never
            // moves back.
            int newEntityId = Math.max(assigned.getEntityId() == null ? 0 : assigned.getEntityId(),
                    created.getEntityId() == null ? 0 : created.getEntityId());
            if (newEntityId > entityId) {
                sharedPreferences.edit().putInt("pulse_check_question", newEntityId).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
