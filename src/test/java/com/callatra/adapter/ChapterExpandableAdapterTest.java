/*
 * Robolectric tests that start MainActivity over the bundled chapters.json, seed the record and
 * question greenDAO databases and the default SharedPreferences, then check the header and chapter
 * rows that ChapterExpandableAdapter builds. Each test seeds before calling start, since the rows
 * are built during the activity's first layout; start sets activity and list, which the row, text
 * and expand helpers read. Rows are found by flat position, with headers and expanded chapters
 * counted together. The bar checks read the rectangles recorded by Robolectric's shadow canvas.
 */
package com.callatra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callatra.ProjectApp;
import com.callatra.activity.MainActivity;
import com.callatra.bean.AnsweredQuestionBean;
import com.callatra.bean.QuestionInfoBean;
import com.callatra.bean.WrongBean;
import com.callatra.bean.oneTitleDb;
import com.callatra.bean.twoTitleDb;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhiyeyishi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * The expectations rely on chapters.json holding three groups, the first with total 60 and at
 * least three chapters, and the second with total 40 and two chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterExpandableAdapterTest {
    /**
     * The Robolectric application, used for database sessions, preferences and resources even
     * before any activity exists.
     */
    private Context app;
    private MainActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh activity through create, start, resume and first layout, so every call
     * rereads preferences and databases; tests call it again after changing a counter.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.main_list);
    }

    /**
     * getChildAt indexes only the views on screen, so the first visible flat position is
     * subtracted; with nothing scrolled, flat position 1 after expanding group 0 is that group's
     * first chapter.
     */
    private View row(int flatPosition) {
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    private TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /**
     * commit writes synchronously, so the next start or getGroupView already sees the new counter.
     */
    private void unlock(String key, int count) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, count).commit();
    }

    private void expand(int group) {
        // expandGroup only schedules the relayout; idling the main looper runs it, so the chapter
        // rows exist before row() is called.
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private int rightIcon(TextView name) {
        // Index 2 of the compound drawables is the right one; the helper returns 0 when no icon is
        // set, and otherwise the resource id the shadow recorded.
        Drawable icon = name.getCompoundDrawables()[2];
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** Draws the bar and checks the widths of its wrong and right parts as shares of its width. */
    private void assertBar(View bar, float wrongShare, float rightShare) {
        // A plain Canvas under Robolectric records each drawRect with its paint;
        // SpringProgressView draws the track first, so the last two rectangles are the wrong part
        // and then the right part.
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int count = drawn.getRectPaintHistoryCount();
        ShadowCanvas.RectPaintHistoryEvent wrong = drawn.getDrawnRect(count - 2);
        ShadowCanvas.RectPaintHistoryEvent right = drawn.getDrawnRect(count - 1);
        assertTrue(bar.getWidth() > 0);
        // Example: a wrong share of 2/60 on a 600-pixel bar expects a red rectangle 20 pixels
        // wide.
        assertEquals(wrongShare, (wrong.right - wrong.left) / bar.getWidth(), 0.001f);
        assertEquals(rightShare, (right.right - right.left) / bar.getWidth(), 0.001f);
        // The right part has to start exactly where the wrong part ends, and the two need
        // different paints.
        assertEquals(wrong.right, right.left, 0.001f);
        assertNotEquals(wrong.paint.getColor(), right.paint.getColor());
    }

    @Test
    public void startListsOneHeaderPerChapterGroupAndATapTogglesIt() {
        start();
        assertTrue(list.getExpandableListAdapter() instanceof ChapterExpandableAdapter);
        // Three children means one header for each group and no chapter rows, because every group
        // starts collapsed.
        assertEquals(3, list.getChildCount());
        // The header name joins cate_p_id and cate_name, here "1" and "第一部分".
        assertEquals("1第一部分", text(row(0), R.id.main_groups_tv_name).getText().toString());
        assertEquals("3第三部分", text(row(2), R.id.main_groups_tv_name).getText().toString());

        // The same click on a header toggles it: the first expands the group and the second
        // collapses it again.
        list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
        assertTrue(list.isGroupExpanded(0));
        list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void openHeaderShowsCountIndicatorAndBarFromRecordsOfItsParent() {
        // Three answered records and two wrong records belong to parent "1"; the records with
        // parent "2" must not be counted in the first header.
        for (int i = 0; i < 3; i++) {
            ProjectApp.getRecordDaoSession(app).getAnsweredQuestionBeanDao().insert(new AnsweredQuestionBean(null, "101", "1", 1));
        }
        ProjectApp.getRecordDaoSession(app).getAnsweredQuestionBeanDao().insert(new AnsweredQuestionBean(null, "201", "2", 0));
        ProjectApp.getRecordDaoSession(app).getWrongBeanDao().insert(new WrongBean(null, "1"));
        ProjectApp.getRecordDaoSession(app).getWrongBeanDao().insert(new WrongBean(null, "1"));
        ProjectApp.getRecordDaoSession(app).getWrongBeanDao().insert(new WrongBean(null, "2"));
        start();

        View header = row(0);
        TextView name = text(header, R.id.main_groups_tv_name);
        assertEquals("60题", text(header, R.id.main_groups_tv_num).getText().toString());
        assertEquals(R.drawable.icon_indicator_bottom, rightIcon(name));
        assertEquals(color(R.color.white), ((ColorDrawable) header.findViewById(R.id.main_groups_layout).getBackground()).getColor());
        assertEquals(View.VISIBLE, header.findViewById(R.id.llay_progress_view).getVisibility());
        // The wrong part is 2 of 60 from the two wrong records, and the right part is 1 of 60, the
        // 3 answered records less the 2 wrong ones.
        assertBar(header.findViewById(R.id.spring_progress_view), 2f / 60, 1f / 60);
        // The counts are also logged as text under the bean names, 3 answered and 2 wrong for this
        // parent.
        assertTrue(logged("AnsweredQuestionBean", "3"));
        assertTrue(logged("WrongBean", "2"));

        expand(0);
        assertEquals(R.drawable.icon_indicator_top, rightIcon(text(row(0), R.id.main_groups_tv_name)));
    }

    @Test
    public void lockedHeaderPromptsForTheRemainingSharesUntilItsCounterReachesTheThreshold() {
        start();
        View header = row(1);
        TextView share = text(header, R.id.main_groups_share);
        // With no counter stored the prompt asks for 2 shares; it falls to 1 after one, and at a
        // counter of 2 the header opens and shows its total of 40.
        assertEquals("分享2个执医QQ群解锁2-3", share.getText().toString());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(color(R.color.lock1), share.getCurrentTextColor());
        assertEquals(R.drawable.icon_password2, rightIcon(text(header, R.id.main_groups_tv_name)));
        // A locked header hides its question count and progress bar and shows the lock icon in
        // place of the indicator.
        assertEquals(View.GONE, header.findViewById(R.id.main_groups_tv_num).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.llay_progress_view).getVisibility());

        unlock("unlock_one", 1);
        start();
        assertEquals("分享1个执医QQ群解锁2-3", text(row(1), R.id.main_groups_share).getText().toString());

        unlock("unlock_one", 2);
        start();
        assertEquals("40题", text(row(1), R.id.main_groups_tv_num).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.main_groups_share).getVisibility());
        assertEquals(R.drawable.icon_indicator_bottom, rightIcon(text(row(1), R.id.main_groups_tv_name)));
    }

    @Test
    public void eachPositionFollowsItsPairsCounterThresholdAndColourAndPositionNineteenStaysBare() {
        start();
        // Twenty synthetic groups, with ids 0 to 19, a total of 10 and no chapters, reach every
        // position rule without touching chapters.json.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 20; i++) {
            json.append(i == 0 ? "" : ",").append("{\"cate_p_id\":\"").append(i).append("\",\"cate_name\":\"G\",\"total\":\"10\",\"chapters\":[]}");
        }
        List<oneTitleDb> groups = new Gson().fromJson(json + "]", new TypeToken<List<oneTitleDb>>() {}.getType());
        ChapterExpandableAdapter adapter = new ChapterExpandableAdapter(activity, groups);
        // position, counter, threshold, colour, prompt while one share short of the threshold
        Object[][] rules = {
                {2, "unlock_one", 2, R.color.lock1, ""},
                {3, "unlock_two", 2, R.color.lock2, "分享1个考研QQ群解锁4-5"},
                {4, "unlock_two", 2, R.color.lock2, ""},
                {5, "unlock_three", 1, R.color.lock3, "分享微信朋友圈解锁6-7"},
                {6, "unlock_three", 1, R.color.lock3, ""},
                {7, "unlock_four", 1, R.color.lock4, "分享微信同学群解锁8-9"},
                {8, "unlock_four", 1, R.color.lock4, ""},
                {9, "unlock_five", 6, R.color.lock5, "分享1个微信同学解锁10-15"},
                {10, "unlock_five", 6, R.color.lock5, ""},
                {14, "unlock_five", 6, R.color.lock5, ""},
                {15, "unlock_six", 1, R.color.lock6, "分享医学相关微信群解锁16-17"},
                {16, "unlock_six", 1, R.color.lock6, ""},
                {17, "unlock_seven", 1, R.color.lock7, "分享新浪微博解锁18-19"},
                {18, "unlock_seven", 1, R.color.lock7, ""},
        };
        // Each rule first sets its counter one short of the threshold, expecting the lock, then
        // sets it equal, expecting the open header; within a pair only the first position shows
        // prompt text, and the second shows an empty but visible share line in the same colour.
        for (Object[] rule : rules) {
            int position = (Integer) rule[0];
            int threshold = (Integer) rule[2];
            unlock((String) rule[1], threshold - 1);
            // A null convertView makes the adapter inflate a new row, so no state is carried over
            // from the previous rule.
            View locked = adapter.getGroupView(position, false, null, list);
            TextView share = text(locked, R.id.main_groups_share);
            assertEquals("position " + position, rule[4], share.getText().toString());
            assertEquals("position " + position, color((Integer) rule[3]), share.getCurrentTextColor());
            assertEquals("position " + position, View.VISIBLE, share.getVisibility());
            assertEquals("position " + position, R.drawable.icon_password2, rightIcon(text(locked, R.id.main_groups_tv_name)));

            unlock((String) rule[1], threshold);
            View open = adapter.getGroupView(position, false, null, list);
            assertEquals("position " + position, "10题", text(open, R.id.main_groups_tv_num).getText().toString());
            assertEquals("position " + position, View.GONE, open.findViewById(R.id.main_groups_share).getVisibility());
            assertEquals("position " + position, R.drawable.icon_indicator_bottom, rightIcon(text(open, R.id.main_groups_tv_name)));
        }

        // Position 19 matches no rule: the name is still "20G", but the row has no count, no right
        // icon and no share line.
        View bare = adapter.getGroupView(19, true, null, list);
        assertEquals("20G", text(bare, R.id.main_groups_tv_name).getText().toString());
        assertEquals("", text(bare, R.id.main_groups_tv_num).getText().toString());
        assertEquals(0, rightIcon(text(bare, R.id.main_groups_tv_name)));
        assertEquals(View.GONE, bare.findViewById(R.id.main_groups_share).getVisibility());
    }

    @Test
    public void chapterRowShowsAnsweredOverTotalAndBarOfItsChapter() {
        // Four questions belong to chapter 101 and one to chapter 201; the answered flags for 101
        // come out as 0, 1, 1, and the record for 102 belongs to a different chapter.
        for (int i = 0; i < 4; i++) {
            ProjectApp.getQuestionDaoSession(app).getQuestionInfoBeanDao().insert(new QuestionInfoBean(null, "101"));
        }
        ProjectApp.getQuestionDaoSession(app).getQuestionInfoBeanDao().insert(new QuestionInfoBean(null, "201"));
        for (int right = 0; right <= 2; right++) {
            ProjectApp.getRecordDaoSession(app).getAnsweredQuestionBeanDao().insert(new AnsweredQuestionBean(null, "101", "1", right > 0 ? 1 : 0));
        }
        ProjectApp.getRecordDaoSession(app).getAnsweredQuestionBeanDao().insert(new AnsweredQuestionBean(null, "102", "1", 0));
        start();
        expand(0);

        View chapter = row(1);
        assertEquals("第1章", text(chapter, R.id.main_child_tv_name).getText().toString());
        // "3/4" is the 3 answered records of chapter 101 over its 4 questions; the bar is 1 wrong
        // of 4 and 2 right of 4.
        assertEquals("3/4", text(chapter, R.id.main_child_tv_num).getText().toString());
        assertEquals(color(R.color.gray_font), text(chapter, R.id.main_child_tv_num).getCurrentTextColor());
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.iv_right).getVisibility());
        assertBar(chapter.findViewById(R.id.spro_child), 1f / 4, 2f / 4);
    }

    @Test
    public void chapterWithoutQuestionsIsGrayedAndARecycledRowIsReset() {
        ProjectApp.getQuestionDaoSession(app).getQuestionInfoBeanDao().insert(new QuestionInfoBean(null, "101"));
        start();
        expand(0);

        // Flat position 2 is the second chapter, 102, which has no questions, so it shows 0/0 in
        // light gray with a hidden arrow and no bar.
        View empty = row(2);
        assertEquals("0/0", text(empty, R.id.main_child_tv_num).getText().toString());
        assertEquals(color(R.color.gray_light), text(empty, R.id.main_child_tv_name).getCurrentTextColor());
        assertEquals(color(R.color.gray_light), text(empty, R.id.main_child_tv_num).getCurrentTextColor());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.spro_child).getVisibility());

        // Passing the grayed row back as convertView for chapter 101 must return the same view
        // with every grayed property restored, which shows that a recycled row is fully reset.
        View recycled = list.getExpandableListAdapter().getChildView(0, 0, false, empty, list);
        assertSame(empty, recycled);
        assertEquals("0/1", text(recycled, R.id.main_child_tv_num).getText().toString());
        assertEquals(color(R.color.gray_font), text(recycled, R.id.main_child_tv_name).getCurrentTextColor());
        assertEquals(color(R.color.gray_font), text(recycled, R.id.main_child_tv_num).getCurrentTextColor());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.spro_child).getVisibility());
    }

    @Test
    public void touchOnHeaderHidesKeyboardAndStillTogglesTheGroup() {
        start();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(list, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        View header = row(0);
        float x = header.getWidth() / 2f;
        float y = header.getTop() + header.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up at the middle of the header, rather than performItemClick, so the
        // header's touch path is exercised.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling for a second lets the queued click and the keyboard change run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void adapterServesGroupsAndChaptersByPosition() {
        start();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("第二部分", ((oneTitleDb) adapter.getGroup(1)).getCate_name());
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("103", ((twoTitleDb) adapter.getChild(0, 2)).getCate_id());
        // Group and chapter ids are their positions, so group 2 has id 2 and chapter 1 of group 0
        // has id 1.
        assertEquals(2, adapter.getGroupId(2));
        assertEquals(1, adapter.getChildId(0, 1));
        assertTrue(adapter.hasStableIds());
        assertTrue(adapter.isChildSelectable(0, 2));
    }
}
