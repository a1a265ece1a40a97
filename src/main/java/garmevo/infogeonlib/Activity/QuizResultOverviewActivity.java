/*
 * Shows the result screen after a quiz is submitted or reopened, scores the saved answers against
 * option points read from the local database, and queues the result and time-spent metrics for
 * upload. onCreate reads the answer map and the fromStart flag, loads the quiz header into bean
 * through setQuizDetailsView, and then calls setPointsScored. That method totals points, works out
 * a percentage and, only for a fresh submission, hands the result to setUpDataToSendQuizResutls.
 * That step stores the result offline and as pending JSON, then starts the push service or warns
 * that the device is offline. Quiz, module, document, position and timing values are read from
 * static fields of QuizStartOverviewActivity and QuizQuestionsActivity, so those must be set
 * before this screen opens.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultOverviewActivity extends AppCompatActivity {

    CustomFontTextView quizTitle, quizDesc, quizQuestions, quizPoints, quizFinshButton, quizSummaryButton;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    AlertDialog adMainOutbox;
    /**
     * Question total per quiz, keyed by quiz id and replaced from the database in onCreate; it is
     * the denominator of the "correct/total" text and of the fallback percentage.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<>();

    /**
     * Question id to chosen option id, replaced by the "qAnswers" extra; it is forwarded to the
     * summary screen and saved locally as its toString text.
     */
    HashMap<String, String> questionAnswers = new HashMap<>();
    /**
     * Quiz header loaded by setQuizDetailsView; while it is null, setPointsScored computes no
     * percentage and runs no pass check.
     */
    QuizHeaderListBean bean = null;
    /**
     * True when the screen is opened for review rather than after a submission; it suppresses the
     * thank-you toast, the metrics record, the pass or fail toasts and the result upload.
     */
    private boolean fromStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result_summary_layout);

        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizDesc = (CustomFontTextView) findViewById(R.id.quizDescription);
        quizQuestions = (CustomFontTextView) findViewById(R.id.quizQuestions);
        quizPoints = (CustomFontTextView) findViewById(R.id.quizPoints);
        quizFinshButton = (CustomFontTextView) findViewById(R.id.quizFinishButton);
        quizSummaryButton = (CustomFontTextView) findViewById(R.id.quizSummaryButton);

        fromStart = getIntent().getBooleanExtra("fromStart", false);
        questionAnswers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(QuizResultOverviewActivity.this);
        quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsCount();
        // Only a fresh submission records time spent; uploadDocumentMetricsDataToServer then
        // resets the shared start time, so the same session is not counted twice.
        if (!fromStart) {
            InfogeonUtil.showToast(QuizResultOverviewActivity.this, "Thank you for submitting.");
            uploadDocumentMetricsDataToServer();
        }
        // Must run before setPointsScored, which reads bean for the pass mark and the percentage.
        setQuizDetailsView();

        quizFinshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                QuizResultOverviewActivity.this.finish();
            }
        });

        quizSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSubMenu = new Intent(QuizResultOverviewActivity.this, QuizSummaryListActivity.class);
                // The answers go with the intent so the summary list can show each choice; this
                // screen then finishes, so Back does not return to it.
                intentSubMenu.putExtra("qAnswers", questionAnswers);

                startActivity(intentSubMenu);
                QuizResultOverviewActivity.this.finish();
            }
        });
        updateDocumentViewedStatus();
        // Scoring runs last, after bean is loaded and the viewed flag is written.
        setPointsScored();

    }

    /**
     * Saves the result locally, then stores the upload JSON as a pending row of type "3". The JSON
     * holds a header with device key, module id, quiz id, formatted score and time, plus the
     * per-question values array. If the device is online the push service is started; otherwise
     * the offline dialog is shown.
     */
    private void setUpDataToSendQuizResutls(
            float reportScore, JSONArray questionArray, float percentScore) {
        try {
            // US symbols keep a dot as the decimal separator in the payload whatever the device
            // locale; 7.456 is sent as "7.46" and 7.0 as "7".
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            JSONObject mainObj = new JSONObject();
            JSONObject headerObj = new JSONObject();
            headerObj.put("device_key", QuizQuestionsActivity.guid);
            headerObj.put("device_type", "0");
            headerObj.put("mid", QuizStartOverviewActivity.mid);
            headerObj.put("quiz_id", QuizStartOverviewActivity.quiz_id);
            headerObj.put("score", String.valueOf(df.format(reportScore)));
            headerObj.put("taken_time", InfogeonUtil
                    .getUnixTime());

            mainObj.put("header", headerObj);
            mainObj.put("values", questionArray);


            saveQuizResultOffline(reportScore, percentScore);


            // A pendingId of 0 means no pending row exists yet; the id returned by the insert is
            // kept, so a repeated call for the same attempt updates that row instead of adding
            // another.
            if (QuizQuestionsActivity.pendingId == 0) {
                QuizQuestionsActivity.pendingId = infogeonDatabaseHandler
                        .insertContentPendingJson(
                                QuizStartOverviewActivity.quiz_id, "3",
                                mainObj.toString());

            } else {
                infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(QuizQuestionsActivity.pendingId), mainObj.toString());
            }

            if (InfogeonUtil.isOnline(QuizResultOverviewActivity.this)) {
                startService(new Intent(QuizResultOverviewActivity.this,
                        ConnectionPushDataToSever.class));
            } else {
                showQuizOfflineSubmissionPopup();
            }
            System.out.println("quiz result json" + mainObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a notice that cannot be cancelled, saying the result is waiting in the outbox. Outbox
     * opens the outbox list and finishes this screen; Ok only closes the dialog. The dialog is
     * kept in adMainOutbox so onStop can dismiss it.
     */
    private void showQuizOfflineSubmissionPopup() {
        try {
            AlertDialog.Builder adMainBuilder = new AlertDialog.Builder(
                    QuizResultOverviewActivity.this);
            adMainBuilder
                    .setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage(
                            "Looks like you are offline. " + "\n"
                                    + "Your data has not been pushed to the server yet. Pending submissions to the server will be in your Outbox folder."
                                    + "\n"
                                    + "Connect to the Internet and ensure your Outbox is empty.")
                    .setPositiveButton("Outbox",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentRefresh = new Intent((QuizResultOverviewActivity.this),
                                            OutBoxListActivity.class);
                                    startActivity(intentRefresh);
                                    QuizResultOverviewActivity.this.finish();

                                }
                            }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            adMainOutbox = adMainBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Records the attempt in the local training-points table as one bean with doc type "1", status
     * "0", the raw score, the percentage and the answer map's toString text. The returned row id
     * goes into the static scoreInsetId. Any failure is ignored, so the pending upload still goes
     * ahead.
     */
    private void saveQuizResultOffline(float reportScore, float percentScore) {
        try {
            ArrayList<HTMLScoreInfoDataBean> arlScoreInfo = new ArrayList<>();
            HTMLScoreInfoDataBean infoDataBean = new HTMLScoreInfoDataBean();

            infoDataBean.setDocid(QuizStartOverviewActivity.quiz_id);
            infoDataBean.setMid(QuizStartOverviewActivity.mid);
            infoDataBean.setScore(String.valueOf(reportScore));
            infoDataBean.setTaken_date(InfogeonUtil.getUnixTime());
            infoDataBean.setDocType("1");
            infoDataBean.setDocStatus("0");


            infoDataBean.setHtmlPercent(String.valueOf(percentScore));
            infoDataBean.setDocScoreData(questionAnswers.toString());
            arlScoreInfo.add(infoDataBean);

            QuizQuestionsActivity.scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(arlScoreInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the quiz document as viewed both in the database and in
     * ModuleDocumentsDetailsActivity's in-memory list at the saved position, so that list shows it
     * without reloading. A NullPointerException from either step is swallowed.
     */
    private void updateDocumentViewedStatus() {
        try {
            long viewed = infogeonDatabaseHandler.updateModulesDocumentsViewed(QuizStartOverviewActivity.docid, "1");

            System.out.println("moduele quiz doc viewd>>" + QuizStartOverviewActivity.docid + ">>>" + viewed);
            ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_viewed(1);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Scores the answered questions and reports the result. Each answered question that is not of
     * type Message adds {question_id, option_id, option_score} to the values array. The chosen
     * option's points, looked up for that question by option id, are added to totalPointsScored.
     * The question counts in totalQuestionsAttempted only when the chosen option equals the one
     * stored for it in correctOptionsPoint. Unanswered questions are left out, and an option with
     * no points entry is sent with score "0".
     */
    private void setPointsScored() {
        float totalPointsScored = 0F;
        int totalQuestionsAttempted = 0;
        JSONArray questionsArray = new JSONArray();
        float scorePercent = 0F;
        // set once the percentage has been computed from the points total
        boolean valid = false;

        try {
            // Maps each question id to the option id it stores; an answer is counted as correct
            // only if it matches this value.
            HashMap<String, String> correctOptionsPoint = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id);
            ArrayList<QuizQuestionListBean> questionlistBeans = infogeonDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
            for (int i = 0; i < questionlistBeans.size(); i++) {
                if (!questionlistBeans.get(i).getQues_type().equals("Message")) {

                    // Keyed by option id, giving that option's points for this question only.
                    HashMap<String, String> correctOptionsPointPerQuesId = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id, questionlistBeans.get(i).getQues_id());
                    if (questionAnswers.get(questionlistBeans.get(i).getQues_id()) != null) {
                        JSONObject quesobj = new JSONObject();
                        quesobj.put("question_id", questionlistBeans.get(i).getQues_id());
                        quesobj.put("option_id", questionAnswers.get(questionlistBeans.get(i).getQues_id()));

                        if (correctOptionsPointPerQuesId.get(questionAnswers.get(questionlistBeans.get(i).getQues_id())) != null) {
                            quesobj.put("option_score", correctOptionsPointPerQuesId.get(questionAnswers.get(questionlistBeans.get(i).getQues_id())));
                            float marks = Float.parseFloat(correctOptionsPointPerQuesId.get(questionAnswers.get(questionlistBeans.get(i).getQues_id())));
                            totalPointsScored += marks;
                            if (correctOptionsPoint.get(questionlistBeans.get(i).getQues_id()).equals(questionAnswers.get(questionlistBeans.get(i).getQues_id()))) {
                                totalQuestionsAttempted++;
                            }
                        } else {
                            quesobj.put("option_score", "0");
                        }
                        questionsArray.put(quesobj);


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            LinkedHashMap<String, String> quizPointsTotalCount = infogeonDatabaseHandler.getQuizPointsCount();
            // Uses the device locale, unlike the upload format; 7.5 shows as "7.5" and 8.0 as "8".
            DecimalFormat df = new DecimalFormat("0.##");
            if (quizPointsTotalCount.get(QuizStartOverviewActivity.quiz_id) != null) {

                quizPoints.setText(df.format(totalPointsScored));
                // The points percentage takes priority: 7.5 of 10 points gives 75.0. A stored
                // total of "0" is skipped to avoid dividing by zero, which leaves valid false.
                if (bean != null && !fromStart && !quizPointsTotalCount.get(QuizStartOverviewActivity.quiz_id).equals("0")) {
                    valid = true;
                    scorePercent = (totalPointsScored * 100) / Float.parseFloat(quizPointsTotalCount.get(QuizStartOverviewActivity.quiz_id));
                }
            } else {
                quizPoints.setText(df.format(totalPointsScored));
            }

            if (quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id) != null) {

                quizQuestions.setText(totalQuestionsAttempted + "/" + String.valueOf(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id)));
                if (bean != null && !fromStart && !valid) {
                    // Fallback when no points percentage was set; it uses integer division, so 7
                    // correct of 9 gives 77, not 77.8.
                    scorePercent = (totalQuestionsAttempted * 100) / Integer.parseInt(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id));
                }
            } else {
                quizQuestions.setText(totalQuestionsAttempted + "/0");
            }
            // A fresh submission passes when scorePercent reaches a nonzero mark, e.g. 75 against
            // "70". A mark of "0" completes the document for any result, and that branch also runs
            // when fromStart is true.
            if (bean != null && !bean.getQuiz_pass_perc().equals("0") && !fromStart) {
                if (scorePercent >= Float.parseFloat(bean.getQuiz_pass_perc())) {
                    InfogeonUtil.showToast(QuizResultOverviewActivity.this, "You have passed this quiz.");
                    updateDocumentCompletedStatus();
                } else {
                    InfogeonUtil.showToast(QuizResultOverviewActivity.this, "You have failed this quiz.");
                }
            } else {
                if (bean != null && bean.getQuiz_pass_perc().equals("0")) {
                    updateDocumentCompletedStatus();
                }
            }

        } catch (Exception e) {
        }

        // Only a fresh submission uploads the result; the module pass check runs on a background
        // thread so it does not block the UI.
        if (!fromStart) {
            setUpDataToSendQuizResutls(totalPointsScored, questionsArray, scorePercent);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InfogeonUtil.checkUserPassedModule(QuizResultOverviewActivity.this, QuizStartOverviewActivity.mid);
                }
            }).start();
        }
    }

    /**
     * Marks the document completed in the database and in the shared in-memory list. Unlike the
     * viewed update, an exception here reaches the catch in setPointsScored.
     */
    private void updateDocumentCompletedStatus() {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(QuizStartOverviewActivity.docid, "1");

        ModuleDocumentsDetailsActivity.modulesDocList.get(QuizStartOverviewActivity.position).setDoc_completed(1);
    }

    /**
     * Loads the header for the current quiz and module into bean and shows its title and
     * description. The summary button is visible only when the feedback setting is "1" or "3". If
     * the lookup throws, bean stays null.
     */
    private void setQuizDetailsView() {
        try {
            bean = infogeonDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id, QuizStartOverviewActivity.mid);
            if (bean != null) {
                quizTitle.setText(bean.getQuiz_title());
                quizDesc.setText(bean.getQuiz_desc());
                if (bean.getQuiz_feedback().equals("3") || bean.getQuiz_feedback().equals("1")) {
                    quizSummaryButton.setVisibility(View.VISIBLE);
                } else {
                    quizSummaryButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queues a time-spent record for this attempt as pending JSON of type "2", keyed by module id
     * and tagged with the current year, two-digit month and week of month. Nothing is queued
     * unless the saved start time is positive and earlier than the end time.
     */
    private void uploadDocumentMetricsDataToServer() {
        try {
            String currentTimeStamp = String.valueOf((System.currentTimeMillis() / 1000));
            Calendar cal = Calendar.getInstance();
            // Seconds are multiplied back to milliseconds, so the calendar fields describe that
            // whole-second moment.
            cal.setTimeInMillis(Long.parseLong(currentTimeStamp) * 1000);

            String month = (String) DateFormat.format("MM", cal.getTime());
            String year = String.valueOf(cal.get(Calendar.YEAR));
            String week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));
            String endTime = InfogeonUtil
                    .getUnixTime();

            // Both times are parsed as whole numbers; a start of "1000" and an end of "1090" give
            // 90.
            int totalTimeSpent = Integer.valueOf(endTime)
                    - Integer.valueOf(QuizStartOverviewActivity.startTime);
            System.out.println("module doc total time >>>" + totalTimeSpent);
            if (totalTimeSpent > 0
                    && Integer.valueOf(QuizStartOverviewActivity.startTime) > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("device_key", QuizQuestionsActivity.guid);
                dataObj.put("entity_type", "quiz");
                dataObj.put("entity_id", QuizStartOverviewActivity.quiz_id);
                dataObj.put("mid", QuizStartOverviewActivity.mid);
                dataObj.put("capture_date", InfogeonUtil
                        .getUnixTime());
                dataObj.put("user_attempts", "1");
                // The question screen's millisConsumed is preferred, divided by 1000; the
                // wall-clock difference is used only when it is 0.
                if (QuizQuestionsActivity.millisConsumed == 0) {
                    dataObj.put("time_spent", totalTimeSpent);
                } else {
                    dataObj.put("time_spent", (QuizQuestionsActivity.millisConsumed / 1000));
                }

                dataObj.put("start_time", QuizStartOverviewActivity.startTime);
                dataObj.put("end_time", endTime);
                dataObj.put("year", year);
                dataObj.put("month", month);
                dataObj.put("week", week);
                dataObj.put("device_type", "0");
                dataObj.put("device_info", InfogeonUtil
                        .getDeviceInfo(QuizResultOverviewActivity.this));


                infogeonDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.mid, "2",
                        dataObj.toString());
                System.out.println("module doc metrics json"
                        + dataObj.toString());
            }

            // Reset after success and after failure, so a later call finds no start time and
            // queues nothing for the same session.
            QuizStartOverviewActivity.startTime = "0";

        } catch (Exception e) {
            e.printStackTrace();
            QuizStartOverviewActivity.startTime = "0";
        }
    }

    /**
     * Closes the offline dialog, if one was shown, when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (adMainOutbox != null)
            adMainOutbox.dismiss();
    }
}
