/*
 * Builds a read-only review of one quiz attempt by walking the questions of the static
 * QuizStartOverviewActivity.quiz_id from the local database. Each question other than a "Message"
 * item gets an inflated row. In that row every option becomes a TextView marked as picked or not,
 * with correct options in green, a wrong pick in red, and the picked option's explanation below
 * it. A status line per question says answered right, wrong or not at all. A fallback text appears
 * when no row was added.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;

import java.util.HashMap;

/**
 * Review of a quiz attempt: every question of QuizStartOverviewActivity.quiz_id with its options,
 * the user's choice (extra "qAnswers", question id to option id) and the correct option.
 */
public class QuizSummaryListActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.quiz_review_title);
        // Unchecked cast of the serialized extra; with no extra every question reads as not
        // answered.
        HashMap<String, String> answers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        if (answers == null) {
            answers = new HashMap<>();
        }
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        String quizId = QuizStartOverviewActivity.quiz_id;
        LinearLayout summaryLL = (LinearLayout) findViewById(R.id.summaryLL);
        // Counts only rows shown, so skipped Message items take no number and 0 at the end means
        // nothing was listed.
        int number = 0;
        for (QuizQuestionListBean question : infogeonDatabaseHandler.getQuizQuestionsById(quizId)) {
            // Message items carry no answer.
            if (question.getQues_type().equals("Message")) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.quiz_summary_item, summaryLL, false);
            ((TextView) row.findViewById(R.id.questionTitle)).setText(++number + ". " + question.getQues_text());
            LinearLayout optionsLL = (LinearLayout) row.findViewById(R.id.optionsLL);
            String chosen = answers.get(question.getQues_id());
            // Starts as wrong when an answer exists; if the chosen id matches none of the options
            // it stays wrong.
            int status = chosen == null ? R.string.quiz_not_answered : R.string.quiz_answer_wrong;
            for (QuizOptionListBean option : infogeonDatabaseHandler.getQuizOptionsById(quizId, question.getQues_id())) {
                boolean correct = "1".equals(option.getOp_answer());
                // option_id is compared by value against the chosen id; a null chosen never
                // matches.
                boolean picked = option.getOption_id().equals(chosen);
                TextView optionTv = new TextView(this);
                optionTv.setPadding(8, 8, 8, 8);
                optionTv.setText((picked ? "\u25CF " : "\u25CB ") + option.getOp_text() + (correct ? "  \u2713" : ""));
                if (correct) {
                    optionTv.setTextColor(ContextCompat.getColor(this, R.color.darkgreen));
                } else if (picked) {
                    optionTv.setTextColor(ContextCompat.getColor(this, R.color.red));
                }
                optionsLL.addView(optionTv);
                if (picked) {
                    // The picked option alone decides right or wrong, overriding the starting
                    // status.
                    status = correct ? R.string.quiz_answer_right : R.string.quiz_answer_wrong;
                    // The option's explanation, as the immediate feedback would have shown it.
                    if (option.getOp_ans_desc() != null && !option.getOp_ans_desc().isEmpty()) {
                        TextView descTv = new TextView(this);
                        descTv.setPadding(32, 0, 8, 8);
                        descTv.setText(option.getOp_ans_desc());
                        optionsLL.addView(descTv);
                    }
                }
            }
            ((TextView) row.findViewById(R.id.answerStatus)).setText(status);
            summaryLL.addView(row);
        }
        // Visible only when no question produced a row.
        findViewById(R.id.noQuestionsTv).setVisibility(number == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
