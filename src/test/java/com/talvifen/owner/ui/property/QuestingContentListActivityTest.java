/*
 * Drives the questionnaire flow in Robolectric. The list screen shows its one open questionnaire,
 * and that row's join button starts the start page. The start page's begin button then starts the
 * question list, which gets the questionnaire as a Serializable extra. The second test opens the
 * question list directly and answers a single-choice, a multiple-choice and a text question. It
 * submits, reads the saved rows back from the backend Store, and checks that the answered
 * questionnaire no longer appears in the list. Both tests depend on the user and project set in
 * the @Before method.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.QuestingInvest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class QuestingContentListActivityTest extends AppTest {
    @Before
    public void signIn() {
        // Every test starts with user u1 and project 101 in the prefs; the answer rows are later
        // checked against u1.
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("default_project_id", "101");
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        // Reads toast_text inside the toast's custom view, not the toast's plain text, because the
        // app's toasts are built from their own layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // Builds row i fresh from the adapter with no recycled view, so a row can be read whether
        // or not the ListView has laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    private static void choose(View row, int option) {
        // Each question row holds its own inner list of options; option is an index into that
        // inner list, and the tap goes to that option's icon_layout.
        ListView options = row.findViewById(R.id.content_listview);
        row(options, option).findViewById(R.id.icon_layout).performClick();
    }

    @Test
    public void listOpensTheStartPageAndItsQuestions() {
        Activity list = Robolectric.buildActivity(QuestingInvestActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        // The adapter is set only after loading, so the test waits for it to exist and hold
        // exactly one questionnaire before it reads row 0.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View item = row(lv, 0);
        assertEquals("物业服务满意度调查", ((TextView) item.findViewById(R.id.quest_name)).getText().toString());
        item.findViewById(R.id.click_join_button).performClick();
        Intent begin = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestingBeginActivity.class.getName(), begin.getComponent().getClassName());

        // The Intent the list started is reused to build the start page, so whatever extras the
        // list passed reach that screen.
        Activity start = Robolectric.buildActivity(QuestingBeginActivity.class, begin).setup().get();
        assertEquals("请对本年度的物业服务作出评价", ((TextView) start.findViewById(R.id.quest_content_value)).getText().toString());
        start.findViewById(R.id.quest_begin_button).performClick();
        Intent questions = shadowOf(start).getNextStartedActivity();
        assertEquals(QuestingContentListActivity.class.getName(), questions.getComponent().getClassName());
        // The questionnaire travels under the key quest; its id q1 is the one the answer test
        // saves against.
        assertEquals("q1", ((QuestingInvest) questions.getSerializableExtra("quest")).getId());
    }

    @Test
    public void answersSingleMultipleAndTextAndTheBackEndHoldsThem() {
        // The questionnaire is built by hand instead of through the list, with only id, phone and
        // user name set.
        QuestingInvest q = new QuestingInvest();
        q.setId("q1");
        q.setPhone("13800000000");
        q.setUsername("张三");
        Activity a = Robolectric.buildActivity(QuestingContentListActivity.class,
                new Intent().putExtra("quest", q)).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        await(() -> lv.getAdapter().getCount() == 3);
        // Requires that layout has run, so the question rows and the submit button are on screen
        // before any click is made.
        await(() -> lv.getChildCount() > 0 && a.findViewById(R.id.quest_submit_button).getHeight() > 0); // questions and 提交 on the screen
        // Question 0 takes option 0, while question 1, a multiple choice, takes options 0 and 2,
        // so its saved answer must hold two option ids.
        choose(row(lv, 0), 0);
        View multi = row(lv, 1);
        choose(multi, 0);
        choose(multi, 2);
        ((EditText) row(lv, 2).findViewById(R.id.edittext)).setText("希望增加停车位");
        a.findViewById(R.id.quest_submit_button).performClick();
        // Submitting finishes the activity, so waiting for isFinishing puts the Store reads after
        // the save.
        await(a::isFinishing);

        Map<String, String> answers = new HashMap<>();
        // Every answer row for q1 must belong to u1; the map is keyed by subject id, so a second
        // row for the same subject would overwrite the first.
        for (Map<String, Object> r : Store.where("questAnswer", "questId", "q1")) {
            assertEquals("u1", r.get("userId"));
            answers.put((String) r.get("subjectId"), (String) r.get("answer"));
        }
        assertEquals("e1", answers.get("s1"));
        // The two picked options of s2 come back as e3 and e5, joined by a comma with no space.
        assertEquals("e3,e5", answers.get("s2"));
        assertEquals("希望增加停车位", answers.get("s3"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.quest_content_success), toast());

        // an answered questionnaire leaves the list
        Activity list = Robolectric.buildActivity(QuestingInvestActivity.class).setup().get();
        // The no-data toast is the second toast after the success one, so the count must pass 1
        // before the latest toast is read.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(list.getString(R.string.no_data), toast());
    }
}
