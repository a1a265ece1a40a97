/*
 * Reads the chosen quiz's ids from the intent into public statics that the later quiz screens
 * read. It then loads the quiz header, its question count and the best stored score from the local
 * database, and fills the overview texts. Starting the quiz records the session start time and
 * opens QuizQuestionsActivity, finishing this screen so back does not return to it. Start is
 * refused when the header is missing or the count is zero.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * Shows a quiz's settings (questions, time limit, pass mark, attempts, best score so far) and
 * starts it. The statics carry the quiz to QuizQuestionsActivity and QuizResultOverviewActivity.
 */
public class QuizStartOverviewActivity extends AppCompatActivity {

    /**
     * Overwritten from the intent on each onCreate; the statics are read across activities, so
     * they hold the last quiz opened, or "" before any.
     */
    public static String mid = "", quiz_id = "", docid = "", quizTitleStr = "";
    /** Unix seconds of the open quiz session as text; "0" when none is open. */
    public static String startTime = "0";
    /** Index of the quiz in ModuleDocumentsDetailsActivity.modulesDocList. */
    public static int position = 0;

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_start_overview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.quiz_overview_title);
        mid = getIntent().getStringExtra("mid");
        quiz_id = getIntent().getStringExtra("quiz_id");
        docid = getIntent().getStringExtra("docid");
        // Defaults to 0 when the caller sends no position.
        position = getIntent().getIntExtra("position", 0);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        final QuizHeaderListBean bean = infogeonDatabaseHandler.getQuizDetailsById(quiz_id, mid);
        // Map of quiz id to question count as text; a quiz with no entry reads as 0 questions and
        // cannot start.
        String count = infogeonDatabaseHandler.getQuizQuestionsCount().get(quiz_id);
        final int questions = count == null ? 0 : Integer.parseInt(count);
        // Kept as "" when the header is missing, so screens reading quizTitleStr get no leftover
        // title from a previous quiz.
        quizTitleStr = bean == null ? "" : bean.getQuiz_title();
        if (bean != null) {
            ((TextView) findViewById(R.id.quizTitle)).setText(bean.getQuiz_title());
            ((TextView) findViewById(R.id.quizDescription)).setText(bean.getQuiz_desc());
            ((TextView) findViewById(R.id.quizQuestions)).setText(getString(R.string.quiz_questions, questions));
            // The limit is in seconds; "0" means untimed.
            int limit = (int) Float.parseFloat(bean.getQuiz_limit());
            ((TextView) findViewById(R.id.quizTime)).setText(limit > 0 ? getString(R.string.quiz_time_limit, limit / 60, limit % 60) : getString(R.string.quiz_no_time_limit));
            ((TextView) findViewById(R.id.quizPassPercent)).setText(getString(R.string.quiz_pass_mark, bean.getQuiz_pass_perc()));
            // Null or "0" attempts show the unlimited text; for example "150.0" as the limit above
            // shows 2 minutes 30 seconds.
            String attempts = bean.getQuiz_attempts();
            ((TextView) findViewById(R.id.quizAttempts)).setText(getString(R.string.quiz_attempts, attempts == null || attempts.equals("0") ? getString(R.string.quiz_unlimited) : attempts));
        }
        // Map of quiz id to the best score within module mid; with no entry the line is hidden.
        Float best = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid).get(quiz_id);
        TextView bestScore = (TextView) findViewById(R.id.quizBestScore);
        bestScore.setVisibility(best == null ? View.GONE : View.VISIBLE);
        if (best != null) {
            // Math.round on the float gives a whole percentage, so 72.5 shows as 73.
            bestScore.setText(getString(R.string.quiz_best_score, Math.round(best)));
        }

        findViewById(R.id.quizStartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, from values captured as final when the screen was built.
                if (bean == null || questions == 0) {
                    InfogeonUtil.showToast(QuizStartOverviewActivity.this, "This quiz has no questions yet.");
                    return;
                }
                // The session time the result screen turns into time-spent metrics.
                startTime = InfogeonUtil.getUnixTime();
                startActivity(new Intent(QuizStartOverviewActivity.this, QuizQuestionsActivity.class));
                // Finishing here means back from the questions screen does not land on this
                // overview again.
                finish();
            }
        });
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
