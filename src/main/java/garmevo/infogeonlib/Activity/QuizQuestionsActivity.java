/*
 * Runs a quiz screen for the quiz whose id and mid are held in static fields of
 * QuizStartOverviewActivity. onCreate loads the quiz header and its items from
 * InfogeonDatabaseHandler, shuffling them when the header asks for it, sets up a timer and shows
 * the first item. setQuestionAnsOptions then shows each item either as a message panel or as a
 * question with generated radio buttons, and processQuestionNextButtonEvent records the chosen
 * option per question id in questionAnswers. That map is handed to QuizResultOverviewActivity when
 * the last item is submitted, when End quiz is confirmed, or when the visible countdown runs out.
 * The fields quizPosition, nextString, nextClikced and the static pauseClikced tie the click
 * handlers, the feedback step and the timer pause/resume together across calls. Further private
 * helpers score the answers against option points and write score and pending JSON rows into the
 * local database.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.CustomFonts.CountDownTimerResume;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizQuestionsActivity extends AppCompatActivity {
    CustomFontTextView timerSeconds, questionSummary, questionTitle, questionNumber, nextButton,quizContinue,
            endQuizButton, quizTitle, quizMessage,feedbackMessage;
    RadioGroup radioGroup;
    /**
     * Items in display order, both messages and questions, replaced on every onCreate;
     * quizPosition indexes this list and the end-of-quiz checks compare its size with quizPosition
     * + 1.
     */
    public static ArrayList<QuizQuestionListBean> allQuestionsList = new ArrayList<QuizQuestionListBean>();
    private CountDownTimerResume countDownTimer,countDownMetricsTimer;
    /**
     * Starts at 50 seconds but setTimerValue replaces it with the real limit in milliseconds; it
     * is the base for millisConsumed and for the colour thresholds in onTick.
     */
    private long startTime = 50 * 1000;
    /**
     * Written by whichever timer is ticking; being static, the last values stay visible after this
     * activity has finished.
     */
    static long millisRemaining, millisConsumed;
    /**
     * True while the visible countdown is held by a feedback step or a message panel; onResume
     * leaves the timer paused while it is set, and the next or continue click clears it and
     * resumes.
     */
    private static boolean pauseClikced;
    private final long interval = 1 * 1000;
    ArrayList<QuizOptionListBean> allOptionsList = new ArrayList<QuizOptionListBean>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * questionPos counts the questions shown so far, with message panels left out, and is used for
     * numbering; quizPosition is the list index, so for a list [Message, Q, Q] index 2 is shown as
     * question 2.
     */
    private int questionPos = 0, quizPosition = 0;
    /**
     * Maps a quiz id to its question total as a string; it feeds the "n/total" summary.
     */
    LinkedHashMap<String, String> quizQuestionsCount = new LinkedHashMap<String, String>();
    ImageView questionImage;
    QuizHeaderListBean quizBean = null;
    RelativeLayout questionView, messageView;
    /**
     * Set once feedback has been shown for the current question; on the last item it makes the
     * next click open the results instead of evaluating the answer again.
     */
    private boolean nextClikced = false;
    /**
     * Regenerated in each onCreate and sent as device_key in the result JSON.
     */
    public static String guid = "";
    /**
     * pendingId is 0 until the first pending JSON row is inserted, after which the row is updated;
     * scoreInsetId is the score row that saveQuizResultOffline(float, float) updates.
     */
    public static long pendingId = 0, scoreInsetId = 0;
    ProgressBar timerProgress;
    /**
     * Question id to chosen option id; answering the same question again overwrites the earlier
     * entry, and unanswered questions have no entry.
     */
    HashMap<String, String> questionAnswers = new HashMap<String, String>();
    /**
     * "Submit" means the next click evaluates the checked option; "Next" means feedback is already
     * showing and the click just moves on.
     */
    private String nextString = "Submit";
    /**
     * Set in onCreate when the quiz feedback type is "2" or "3"; from then on it only chooses the
     * button label.
     */
    private  boolean feedback_enabled=false;

    LinearLayout.LayoutParams params;
    /**
     * Holds the most recently shown dialog so onDestroy can dismiss it.
     */
    AlertDialog adQuizEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_question_layout);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // These are static and outlive earlier runs of the activity, so they are reset here before
        // a new attempt writes any rows.
        pendingId = 0;
        scoreInsetId = 0;
        guid = InfogeonUtil.getGUID();
        timerSeconds = (CustomFontTextView) findViewById(R.id.timerSeconds);
        questionNumber = (CustomFontTextView) findViewById(R.id.questionNumber);
        questionTitle = (CustomFontTextView) findViewById(R.id.questionTitle);
        questionSummary = (CustomFontTextView) findViewById(R.id.questionSummary);
        nextButton = (CustomFontTextView) findViewById(R.id.nextButton);
        questionView = (RelativeLayout) findViewById(R.id.questionView);
        messageView = (RelativeLayout) findViewById(R.id.quizMessageView);
        questionImage = (ImageView) findViewById(R.id.questionImage);
        quizTitle = (CustomFontTextView) findViewById(R.id.quizTitle);
        quizMessage = (CustomFontTextView) findViewById(R.id.quizMessage);
        quizContinue = (CustomFontTextView) findViewById(R.id.quizContinueButton);
        feedbackMessage= (CustomFontTextView) findViewById(R.id.feedbackMessage);
        endQuizButton = (CustomFontTextView) findViewById(R.id.quizEnd);
        timerProgress = (ProgressBar) findViewById(R.id.timerProgress);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 10, 4, 10);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(QuizQuestionsActivity.this);
        // May return null; every use of quizBean below falls back to no shuffling, no feedback and
        // an untimed quiz in that case.
        quizBean = infogeonDatabaseHandler.getQuizDetailsById(QuizStartOverviewActivity.quiz_id, QuizStartOverviewActivity.mid);
        quizQuestionsCount = infogeonDatabaseHandler.getQuizQuestionsCount();
        //Shuffle questions here
        if (quizBean != null) {
            //Check whether No or Yes for Shuffle question or not
            if (quizBean.getShuffle_ques().equals("1")) {
                allQuestionsList = infogeonDatabaseHandler.getQuizQuestionsWithoutMessageById(QuizStartOverviewActivity.quiz_id);
                // Shuffled twice, the second time with a nanoTime-seeded Random; the result is one
                // random order of the loaded items.
                Collections.shuffle(allQuestionsList);
                long seed = System.nanoTime();
                Collections.shuffle(allQuestionsList, new Random(seed));
            } else {
                allQuestionsList = infogeonDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
            }
        } else {
            allQuestionsList = infogeonDatabaseHandler.getQuizQuestionsById(QuizStartOverviewActivity.quiz_id);
        }
        if(quizBean != null){
            //Feedback types "2" and "3" show feedback after each answer
            if(quizBean.getQuiz_feedback() != null && (quizBean.getQuiz_feedback().equals("2") || quizBean.getQuiz_feedback().equals("3"))){
                feedback_enabled=true;
            }
        }
        // One question with feedback gets "Submit", several get "Check Answer", and without
        // feedback it is "Next"; setQuestionAnsOptions still relabels the last question "Submit".
        if(feedback_enabled == true && allQuestionsList.size()==1){
            nextButton.setText("Submit");
        } else if(feedback_enabled == true && allQuestionsList.size()>1){
            nextButton.setText("Check Answer");
        }else{
            nextButton.setText("Next");
        }
        pauseClikced = false;
        // The timer must exist before the first item is shown, because a message panel pauses
        // countDownTimer only when it is non-null; questionPos is still 0 here, so the call below
        // shows index 0.
        setTimerValue();
        //Setting question Answer
        setQuestionAnsOptions(questionPos);
        // Two-step flow: with feedback, one click evaluates and a second click advances; without
        // feedback, processQuestionNextButtonEvent evaluates and advances in one go.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo the pause taken by the feedback step, so the time spent reading feedback is
                // not counted.
                if (countDownTimer != null && pauseClikced) {
                    //Resume timer
                    pauseClikced = false;
                    countDownTimer.resume();
                }
                // Last item: after feedback (nextClikced) the click stops both timers and opens
                // the results; otherwise it evaluates the answer first.
                if (allQuestionsList.size() == quizPosition + 1) {
                    if (nextClikced) {
                        nextClikced = false;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (countDownMetricsTimer != null) {
                            countDownMetricsTimer.cancel();
                        }
                        Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                        i.putExtra("qAnswers", questionAnswers);
                        startActivity(i);
                        finish();
                    } else {
                        processQuestionNextButtonEvent();
                    }
                } else {
                    // "Next" means feedback for this question was already shown: restore the
                    // evaluation label, switch back to "Submit" and show the following item.
                    if (nextString.equals("Next")) {
                        if(feedback_enabled == true && allQuestionsList.size()==1){
                            nextButton.setText("Submit");
                        } else if(feedback_enabled == true && allQuestionsList.size()>1){
                            nextButton.setText("Check Answer");
                        }else{
                            nextButton.setText("Next");
                        }
                        nextString = "Submit";
                        nextClikced = false;
                        quizPosition = quizPosition + 1;
                        setQuestionAnsOptions(quizPosition);
                    } else {
                        processQuestionNextButtonEvent();
                    }
                }


            }
        });
        // Continue on a message panel records no answer; it resumes the timer paused for the
        // message and either opens the results on the last item or shows the next one.
        quizContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null && pauseClikced) {
                    //Resume timer
                    pauseClikced = false;
                    countDownTimer.resume();
                }
                if (allQuestionsList.size() == quizPosition + 1) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (countDownMetricsTimer != null) {
                        countDownMetricsTimer.cancel();
                    }
                    Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                    i.putExtra("qAnswers", questionAnswers);
                    startActivity(i);
                    finish();
                } else {
                    quizPosition = quizPosition + 1;
                    setQuestionAnsOptions(quizPosition);
                }
            }
        });
        // Ending early goes through a confirmation dialog rather than straight to the results.
        endQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmQuizEndPopup();
            }
        });
    }

    /**
     * The later setTitle and setCancelable calls win, so the dialog reads "End quiz?" and can be
     * dismissed with back; "Yes" stops both timers and opens the results with the answers gathered
     * so far, and "No" just closes it.
     */
    private void showConfirmQuizEndPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(QuizQuestionsActivity.this);
            builder.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setTitle("Delete")
                    .setMessage("Should you end this quiz you would have lost an attempt to complete it. ").setTitle("End quiz?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (countDownMetricsTimer != null) {
                                countDownMetricsTimer.cancel();
                            }
                            Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                            i.putExtra("qAnswers", questionAnswers);
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            // Kept so onDestroy can dismiss it if the activity goes away while it is open.
            adQuizEnd = builder.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Evaluates the checked option of the current question; a click with nothing checked does
     * nothing, and any exception is printed and leaves the screen as it is.
     */
    private void processQuestionNextButtonEvent() {
        try {
            int radioButtonID = radioGroup.getCheckedRadioButtonId();
            if (radioButtonID != -1) {
                boolean continueQuiz =false;
                // Buttons get ids 2, 4, 6, … for options 1, 2, 3, …, so the id halved gives the
                // 1-based option number: id 6 → 3 → allOptionsList.get(2).
                int optionId = (radioButtonID / 2);
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.findViewById(radioButtonID);
                //Store the selected option for this question
                questionAnswers.put(allQuestionsList.get(quizPosition).getQues_id(), allOptionsList.get(optionId - 1).getOption_id());
                // An option counts as correct when op_answer is "1"; the button tint turns green
                // for correct and light red otherwise.
                if(allOptionsList.get(optionId - 1).getOp_answer().equals("1")){
                    //Show correct selected
                    radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(QuizQuestionsActivity.this, R.color.darkgreen));
                    // Same type "2"/"3" rule as feedback_enabled: show the option's op_ans_desc
                    // and pause the visible timer until the next click.
                    if(quizBean!= null && quizBean.getQuiz_feedback() != null && (quizBean.getQuiz_feedback().equals("2") || quizBean.getQuiz_feedback().equals("3"))){
                        feedbackMessage.setVisibility(View.VISIBLE);
                        feedbackMessage.setText(allOptionsList.get(optionId - 1).getOp_ans_desc());
                        feedbackMessage.setTextColor(Color.parseColor("#669900"));
                        //If checked correct pause timer when immediate feedback is selected
                        if (countDownTimer != null) {
                            pauseClikced = true;
                            countDownTimer.pause();
                        }
                        continueQuiz =true;
                    }
                } else{
                    //Show in correct selection
                    radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(QuizQuestionsActivity.this, R.color.lightred));
                    if(quizBean!= null && quizBean.getQuiz_feedback() != null && (quizBean.getQuiz_feedback().equals("2") || quizBean.getQuiz_feedback().equals("3"))){
                        feedbackMessage.setVisibility(View.VISIBLE);
                        feedbackMessage.setText(allOptionsList.get(optionId - 1).getOp_ans_desc());
                        feedbackMessage.setTextColor(Color.parseColor("#FF4444"));
                        //If checked incorrect pause timer when immediate feedback is selected
                        if (countDownTimer != null) {
                            pauseClikced = true;
                            countDownTimer.pause();
                        }
                        continueQuiz =true;
                    }
                }
                //disable all options here
                for (int i = 0; i < radioGroup.getChildCount(); i++){
                    // Locking every option keeps the answer from being changed while its feedback
                    // is showing.
                    radioGroup.getChildAt(i).setEnabled(false);
                }
                // With feedback the screen stays on this question; nextString "Next" and
                // nextClikced tell the next click to move on, and on the last question the label
                // becomes "Review".
                if(continueQuiz){
                    nextClikced = true;
                    nextString = "Next";
                    //With immediate feedback the button becomes "Review" on the last question
                    if (allQuestionsList.size() == quizPosition + 1) {
                        nextButton.setText("Review");
                    } else {
                        nextButton.setText("Next");
                    }
                }else{
                    System.out.println("all ques Size>>" + allQuestionsList.size());
                    System.out.println("all ques pos>>" + quizPosition);
                    // Without feedback the answer is stored and the quiz moves on at once, ending
                    // with the results when this was the last item.
                    if (allQuestionsList.size() == quizPosition + 1) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (countDownMetricsTimer != null) {
                            countDownMetricsTimer.cancel();
                        }
                        Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                        i.putExtra("qAnswers", questionAnswers);
                        startActivity(i);
                        finish();
                    } else {
                        nextButton.setText("Next");
                        nextString = "Submit";
                        quizPosition = quizPosition + 1;
                        setQuestionAnsOptions(quizPosition);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name; it is the list index to show, and an
     * exception such as an index past the end is printed and leaves the current view as it is.
     */
    private void setQuestionAnsOptions(int quizPosition) {
        try {
            // Message items switch to the message panel and pause the visible timer;
            // quizContinue's click resumes it.
            if (allQuestionsList.get(quizPosition).getQues_type().equals("Message")) {
                if (countDownTimer != null) {
                    //Pause timer
                    pauseClikced = true;
                    countDownTimer.pause();
                }
                questionView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                quizTitle.setText(QuizStartOverviewActivity.quizTitleStr);
                quizMessage.setText(allQuestionsList.get(quizPosition).getQues_text());
                // The last item's continue button reads "Submit" because it leads straight to the
                // results.
                if (allQuestionsList.size() == quizPosition + 1) {
                    quizContinue.setText("Submit");
                }
            } else {
                // An empty ques_image string hides the image view; otherwise ImageLoader fills it.
                if (!allQuestionsList.get(quizPosition).getQues_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(QuizQuestionsActivity.this, true);
                    imageLoader.DisplayContentImage(allQuestionsList.get(quizPosition).getQues_image(), questionImage, 200, questionTitle);
                    questionImage.setVisibility(View.VISIBLE);
                    //Image sizing
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // The image takes two thirds of the screen width at a 16:9 ratio, e.g. a
                    // 1080-pixel-wide screen gives 720 wide and a height just under 405, truncated
                    // to 404.
                    int localImageWidth = (int) (width / ((Double.valueOf(1.5))));
                    double parse16by9 = 1.77777778;
                    double ho = localImageWidth / parse16by9;
                    questionImage.requestLayout();
                    questionImage.getLayoutParams().width = localImageWidth;
                    questionImage.getLayoutParams().height = (int) ho;
                } else {
                    questionImage.setVisibility(View.GONE);
                }
                questionView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                if (allQuestionsList.size() == quizPosition + 1) {
                    nextButton.setText("Submit");
                }
                // Only questions advance this counter, so message panels do not use up a number.
                questionPos = questionPos + 1;
                // Removing the previous question's buttons and clearing the check resets the group
                // before the new options are added.
                radioGroup.removeAllViews();
                radioGroup.clearCheck();
                feedbackMessage.setVisibility(View.GONE);
                // Shows e.g. "3/10", with the total looked up in quizQuestionsCount by quiz id.
                questionSummary.setText(String.valueOf(questionPos) + "/" + quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id));
                questionTitle.setText(String.valueOf(questionPos) + ". " + allQuestionsList.get(quizPosition).getQues_text());
                // Options are reloaded from the database for each question and shuffled the same
                // double way as the questions when shuffle_ans is "1".
                allOptionsList = infogeonDatabaseHandler.getQuizOptionsById(QuizStartOverviewActivity.quiz_id, allQuestionsList.get(quizPosition).getQues_id());
                if (quizBean != null && quizBean.getShuffle_ans().equals("1")) {
                    //Check whether No or Yes for Shuffle Answers or not
                    Collections.shuffle(allOptionsList);
                    long seed = System.nanoTime();
                    Collections.shuffle(allOptionsList, new Random(seed));
                }
                for (int i = 1; i <= allOptionsList.size(); i++) {
                    System.out.println("option id>>>" + allOptionsList.get(i - 1).getOption_id());
                    AppCompatRadioButton radioButton = new AppCompatRadioButton(QuizQuestionsActivity.this);
                    // Even ids starting at 2 never equal -1, the group's "nothing checked" value,
                    // and processQuestionNextButtonEvent turns them back into list indexes.
                    radioButton.setId((i) * 2);
                    radioButton.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    radioButton.setLayoutParams(params);
                    radioButton.setText(allOptionsList.get(i - 1).getOp_text());
                    radioGroup.addView(radioButton);
                }
                // Highlights the checked option's background and resets every other option,
                // walking the same 2, 4, 6 ids that were assigned above.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        if (checkedId != -1) {
                            for (int i = 1; i <= allOptionsList.size(); i++) {
                                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.findViewById((i) * 2);
                                if ((i) * 2 == checkedId) {
                                    radioButton.setBackgroundResource(R.drawable.rectangle_dark_light_bg);
                                } else {
                                    radioButton.setBackgroundResource(R.drawable.rectangle_dark_grey_bg);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown from the visible countdown's onFinish and not cancelable, so only OK closes it; OK
     * opens the results with the answers gathered so far.
     */
    private void showQuizEndTimerPopup() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(QuizQuestionsActivity.this);
            builder.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setMessage("Your time is up.").setCancelable(false).setTitle("Quiz")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
                            i.putExtra("qAnswers", questionAnswers);
                            startActivity(i);
                            finish();
                        }
                    });
            adQuizEnd = builder.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Exactly one of the two timers is created: a visible countdown when the quiz has a limit, or
     * a hidden one that only tracks elapsed time; a parsing exception leaves both null.
     */
    private void setTimerValue() {
        try {
            // A limit of "0" means untimed; otherwise the limit is in seconds, so "120" gives
            // 120000 ms as both the duration and the progress maximum.
            if (quizBean != null && !quizBean.getQuiz_limit().equals("0")) {
                startTime = Long.valueOf(quizBean.getQuiz_limit()) * 1000;
                timerProgress.setMax(Integer.parseInt(quizBean.getQuiz_limit()) * 1000);
                timerProgress.setScaleY(1.5f);
                countDownTimer = new CountDownTimerResume(Long.valueOf(quizBean.getQuiz_limit()) * 1000, interval) {
                    public void onTick(long millisUntilFinished) {
                        millisRemaining = millisUntilFinished;
                        timerSeconds.setText("Time Left:" + getMinuteAndSecondsFromTime(millisUntilFinished));
                        millisConsumed = startTime - millisUntilFinished;
                        timerProgress.setProgress((int) millisUntilFinished);
                        LayerDrawable progress_drawable = (LayerDrawable) timerProgress.getProgressDrawable();
                        Drawable progressDrawable = (Drawable) timerProgress.getProgressDrawable();
                        // Colour by remaining share: with a 100 s limit the bar is red below 20000
                        // ms, orange below 50000 ms and green otherwise.
                        if (millisUntilFinished < startTime / 5) {
                            timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_red));
                        } else {
                            if (millisUntilFinished < startTime / 2) {
                                timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_orange));
                            } else {
                                timerProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_green));
                            }
                        }
                    }

                    // Empties the bar and shows the time-up dialog, which opens the results.
                    public void onFinish() {
                        timerProgress.setProgress(0);
                        timerSeconds.setText("Time's up!");
                        showQuizEndTimerPopup();
                    }

                };
                countDownTimer.start();
                countDownTimer.pause();
                //Resume timer
                countDownTimer.resume();
            } else {
                // 50000 seconds (50,000,000 ms) acts as an open-ended limit; this timer is hidden
                // and only keeps millisRemaining and millisConsumed current.
                startTime = Long.valueOf(50000) * 1000;
                timerProgress.setVisibility(View.GONE);
                timerSeconds.setVisibility(View.GONE);
                countDownMetricsTimer = new CountDownTimerResume(Long.valueOf(50000) * 1000, interval) {
                    public void onTick(long millisUntilFinished) {
                        millisRemaining = millisUntilFinished;
                        millisConsumed = startTime - millisUntilFinished;
                    }

                    public void onFinish() {

                    }

                };
                countDownMetricsTimer.start();
                countDownMetricsTimer.pause();
                //Resume timer
                countDownMetricsTimer.resume();
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Whole seconds are truncated, e.g. 59999 ms → "59 Sec" and 125500 ms → 125 s → "2 Min 5 Sec",
     * since seconds / 60 gives the whole minutes and seconds % 60 the rest; any exception gives
     * "".
     */
    public String getMinuteAndSecondsFromTime(long millis) {
        String min_Sec = "";
        try {
            long seconds = (millis / 1000);
            if (seconds < 60) {
                min_Sec = String.valueOf(seconds) + " Sec";
            } else {
                long hours = seconds / 60;
                long minits = seconds % 60;
                min_Sec = String.valueOf(hours) + " Min " + String.valueOf(minits) + " Sec";
            }
        } catch (Exception ex) {

        }

        return min_Sec;
    }

    /**
     * The back key does nothing, so the quiz is left through End quiz, the time-up dialog or the
     * last Submit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A plain CountDownTimer that, when it finishes, stops countDownTimer, shows a toast and opens
     * the results with the current answers.
     */
    public class MalibuCountDownTimer extends CountDownTimer {

        public MalibuCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            timerSeconds.setText("Time's up!");
            InfogeonUtil.showToast(QuizQuestionsActivity.this, "You're time is up. ");
            Intent i = new Intent(QuizQuestionsActivity.this, QuizResultOverviewActivity.class);
            i.putExtra("qAnswers", questionAnswers);
            startActivity(i);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerSeconds.setText("Time Left:" + getMinuteAndSecondsFromTime(millisUntilFinished));
            long totalTime = startTime;

            timerProgress.setProgress((int) millisUntilFinished);
            LayerDrawable progress_drawable = (LayerDrawable) timerProgress.getProgressDrawable();
            Drawable progressDrawable = (Drawable) timerProgress.getProgressDrawable();
            // Same thresholds as setTimerValue, measured against the outer startTime, but the
            // colour is applied as an SRC_IN colour filter on the existing progress drawable
            // instead of swapping drawables.
            if (millisUntilFinished < startTime / 5) {
                progressDrawable.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress1), PorterDuff.Mode.SRC_IN);
            } else if (millisUntilFinished < startTime / 2) {
                progressDrawable.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress2), PorterDuff.Mode.SRC_IN);
            } else {
                progressDrawable.setColorFilter(ContextCompat.getColor(QuizQuestionsActivity.this, R.color.progress3), PorterDuff.Mode.SRC_IN);
            }
            timerProgress.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * Both timers are paused when the activity leaves the foreground and resumed in onResume,
     * except that the visible timer stays paused while feedback or a message panel holds it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("millisRemaining on onpaused>>>" + millisRemaining);
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        if (countDownMetricsTimer != null) {
            countDownMetricsTimer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("millisRemaining on resumeee>>>" + millisRemaining);
        if (countDownTimer != null && !pauseClikced) {
            //Resume timer
            countDownTimer.resume();
        }
        if (countDownMetricsTimer != null) {
            countDownMetricsTimer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still open from builder.show() is dismissed here so it does not outlive the
        // activity's window.
        if (adQuizEnd != null) {
            adQuizEnd.dismiss();
        }
    }

    /**
     * Inserts one score row with score "0", doc type "1", status "0" and questionAnswers in
     * HashMap.toString() form, e.g. {q1=o3, q2=o7}; the returned id goes to scoreInsetId, which
     * saveQuizResultOffline(float, float) later updates.
     */
    private void saveQuizResultOffline() {
        try {
            ArrayList<HTMLScoreInfoDataBean> scoreInfoDataBean = new ArrayList<>();
            HTMLScoreInfoDataBean htmlScoreInfoDataBean = new HTMLScoreInfoDataBean();
            htmlScoreInfoDataBean.setDocid(QuizStartOverviewActivity.quiz_id);
            htmlScoreInfoDataBean.setMid(QuizStartOverviewActivity.mid);
            htmlScoreInfoDataBean.setScore("0");
            htmlScoreInfoDataBean.setTaken_date(InfogeonUtil.getUnixTime());
            htmlScoreInfoDataBean.setDocType("1");
            htmlScoreInfoDataBean.setDocStatus("0");
            htmlScoreInfoDataBean.setDocScoreData(questionAnswers.toString());
            scoreInfoDataBean.add(htmlScoreInfoDataBean);
            scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPoints(scoreInfoDataBean);
            System.out.println("modules quiz score list inserted" + scoreInsetId);
        } catch (Exception ex) {

        }
    }

    /**
     * Walks the questions, skipping messages, building one JSON entry {question_id, option_id,
     * option_score} per answered question and adding each option's points to finalPoints.
     */
    private void setPointsScored() {
        float finalPoints = 0;
        float percentage = 0;
        JSONArray quesListBeanArray = new JSONArray();
        int questions_answered = 0;
        boolean valuesAvailable = false;
        try {
            // Maps a question id to an option id; an answer equal to that option counts toward
            // questions_answered for the fallback percentage.
            HashMap<String, String> options_scored_answers = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id);
            for (int k = 0; k < allQuestionsList.size(); k++) {
                if (!allQuestionsList.get(k).getQues_type().equals("Message")) {
                    HashMap<String, String> option_values = infogeonDatabaseHandler.getQuizAllAnswerPointsOptionsById(QuizStartOverviewActivity.quiz_id, allQuestionsList.get(k).getQues_id());
                    // Unanswered questions are left out of the JSON array, and an answer with no
                    // points entry is sent with option_score "0".
                    if (questionAnswers.get(allQuestionsList.get(k).getQues_id()) != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("question_id", allQuestionsList.get(k).getQues_id());
                        jsonObject.put("option_id", questionAnswers.get(allQuestionsList.get(k).getQues_id()));
                        if (option_values.get(questionAnswers.get(allQuestionsList.get(k).getQues_id())) != null) {
                            jsonObject.put("option_score", option_values.get(questionAnswers.get(allQuestionsList.get(k).getQues_id())));
                            finalPoints = finalPoints + Float.parseFloat(option_values.get(questionAnswers.get(allQuestionsList.get(k).getQues_id())));
                            // Any exception in this loop, such as a missing map entry, ends it;
                            // the points and entries gathered so far are still used below.
                            if (options_scored_answers.get(allQuestionsList.get(k).getQues_id()).equals(questionAnswers.get(allQuestionsList.get(k).getQues_id()))) {
                                questions_answered++;
                            }

                        } else {
                            jsonObject.put("option_score", "0");
                        }
                        quesListBeanArray.put(jsonObject);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LinkedHashMap<String, String> quizPointsCount = infogeonDatabaseHandler.getQuizPointsCount();
            DecimalFormat form = new DecimalFormat("0.##");
            // With a non-zero points total the percentage is points-based, e.g. 7.5 of 10 points →
            // 75.0; an exception here sends the results at once with a percentage of 0.
            if (quizPointsCount.get(QuizStartOverviewActivity.quiz_id) != null && !quizPointsCount.get(QuizStartOverviewActivity.quiz_id).equals("0")) {
                percentage = (finalPoints * 100) / Float.parseFloat(quizPointsCount.get(QuizStartOverviewActivity.quiz_id));
                valuesAvailable = true;
            }
        } catch (Exception ex) {
            percentage = 0;
            setUpDataToSendQuizResutls(finalPoints, quesListBeanArray, percentage);
            return;
        }
        try {
            // Without a points total the percentage falls back to correct answers over the
            // question count using integer division, e.g. 2 of 3 → 200 / 3 = 66.
            if (quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id) != null && valuesAvailable == false) {
                percentage = ((questions_answered) * 100) / Integer.parseInt(quizQuestionsCount.get(QuizStartOverviewActivity.quiz_id));
            }
        } catch (Exception ex) {

        }
        //Prepare final data json
        setUpDataToSendQuizResutls(finalPoints, quesListBeanArray, percentage);
    }

    /**
     * Builds {"header": {...}, "values": [...]}, updates the offline score row, then stores the
     * JSON as a pending row of type "3" for the quiz.
     */
    private void setUpDataToSendQuizResutls(float finalPoints, JSONArray quesListBeanArray, float percentage) {
        try {
            DecimalFormat form = new DecimalFormat("#.##");
            JSONObject jsonObject1 = new JSONObject();
            //type 3 for quiz
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("device_key", guid);
            jsonHeader.put("device_type", "0");
            jsonHeader.put("mid", QuizStartOverviewActivity.mid);
            jsonHeader.put("quiz_id", QuizStartOverviewActivity.quiz_id);
            // DecimalFormat "#.##" keeps at most two decimals, e.g. 7.5 → "7.5" and 7.456 →
            // "7.46".
            jsonHeader.put("score", String.valueOf(form.format(finalPoints)));
            jsonHeader.put("taken_time", InfogeonUtil.getUnixTime());
            jsonObject1.put("header", jsonHeader);
            jsonObject1.put("values", quesListBeanArray);
            //Save to Offline Database
            saveQuizResultOffline(finalPoints, percentage);
            // The first call inserts and keeps the row id, and later calls in the same run update
            // that row; onCreate resets pendingId to 0, so each attempt starts with a new row.
            if (pendingId == 0) {
                //Insert the pending record the first time, update it afterwards
                pendingId = infogeonDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.quiz_id, "3", jsonObject1.toString());
            } else {
                infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), jsonObject1.toString());
            }
            System.out.println("quiz result json" + jsonObject1.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the row at scoreInsetId with the points, the answers in HashMap.toString() form and
     * the percentage; it expects the insert in saveQuizResultOffline() to have set scoreInsetId
     * first.
     */
    private void saveQuizResultOffline(float finalPoints, float percentage) {
        try {
            long i = infogeonDatabaseHandler.updateHTMLTrainingPoints(String.valueOf(scoreInsetId),
                    String.valueOf(finalPoints), questionAnswers.toString(), String.valueOf(percentage));
            System.out.println("modules quiz score list inserted" + i);
        } catch (Exception ex) {

        }
    }

    /**
     * Records a metrics row of type "2" keyed by mid with the time spent since
     * QuizStartOverviewActivity.startTime, plus the year, the two-digit month and the week of the
     * month.
     */
    private void uploadDocumentMetricsDataToServer() {
        try {
            String timeStampValueSec = String.valueOf((System.currentTimeMillis() / 1000));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timeStampValueSec) * 1000);
            String monthFormat = (String) DateFormat.format("MM", calendar.getTime());
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            String week = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));
            String endTime = InfogeonUtil.getUnixTime();
            // A row is written only when the time spent is positive and a start time was set, e.g.
            // start 1000 and end 1090 give time_spent 90.
            int timeSpent = Integer.valueOf(endTime) - Integer.valueOf(QuizStartOverviewActivity.startTime);
            if (timeSpent > 0 && Integer.valueOf(QuizStartOverviewActivity.startTime) > 0) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("device_key", guid);
                jsonObject1.put("entity_type", "quiz");
                jsonObject1.put("entity_id", QuizStartOverviewActivity.quiz_id);
                jsonObject1.put("mid", QuizStartOverviewActivity.mid);
                jsonObject1.put("capture_date", InfogeonUtil.getUnixTime());
                jsonObject1.put("user_attempts", "1");
                jsonObject1.put("time_spent", timeSpent);
                jsonObject1.put("start_time", QuizStartOverviewActivity.startTime);
                jsonObject1.put("end_time", endTime);
                jsonObject1.put("year", year);
                jsonObject1.put("month", monthFormat);
                jsonObject1.put("week", week);
                jsonObject1.put("device_type", "0");
                jsonObject1.put("device_info", InfogeonUtil.getDeviceInfo(QuizQuestionsActivity.this));
                infogeonDatabaseHandler.insertContentPendingJson(QuizStartOverviewActivity.mid, "2", jsonObject1.toString());
                System.out.println("module doc metrics json" + jsonObject1.toString());
            }
            //Reset time as 0
            QuizStartOverviewActivity.startTime = "0";
        } catch (Exception ex) {
            ex.printStackTrace();
            // startTime is reset to "0" on both paths, so a repeated call fails the start-time
            // check and writes no second metrics row.
            QuizStartOverviewActivity.startTime = "0";
        }
    }
}
