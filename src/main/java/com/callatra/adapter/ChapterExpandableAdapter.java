/*
 * Feeds a two-level expandable list of question categories. Each top-level entry is a oneTitleDb,
 * and the list from its getChapters() supplies that entry's child rows as twoTitleDb items. On
 * every bind the adapter reads answered and wrong counts from the record database and chapter
 * sizes from the question database. It passes them to a SpringProgressView in the order total,
 * wrong, right, where right is answered minus wrong. Group rows after the first are gated by
 * integer counters read through PrefsUtil; a group below its threshold shows a lock icon and a
 * share prompt instead of its count and progress bar. Group views are inflated fresh on each call,
 * while child views are recycled through ChildViewHolder, so child binding has to reset every
 * property it changes.
 */
package com.callatra.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatra.ProjectApp;
import com.callatra.bean.AnsweredQuestionBean;
import com.callatra.bean.AnsweredQuestionBeanDao;
import com.callatra.bean.QuestionInfoBeanDao;
import com.callatra.bean.WrongBean;
import com.callatra.bean.WrongBeanDao;
import com.callatra.bean.oneTitleDb;
import com.callatra.bean.twoTitleDb;
import com.callatra.prefs.PrefsUtil;
import com.callatra.utils.LogUtil;
import com.callatra.widget.SpringProgressView;
import com.zhiyeyishi.R;

import java.util.List;

/**
 * The list passed in is read on every callback, so its size and order must match what the list
 * view was last told through notifyDataSetChanged. Positions serve as ids and also as the key that
 * picks a lock tier for each group.
 */
public class ChapterExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, resolve colors and drawables, read PrefsUtil counters, open both DAO
     * sessions and fetch the input method service.
     */
    private Context context;
    /**
     * Top-level entries in display order; an index here is the groupPosition that getGroupView
     * switches on to choose the unlock tier.
     */
    private List<oneTitleDb> groups;

    /**
     * Stores the list reference without copying it, so later edits by the caller show up on the
     * next layout pass.
     */
    public ChapterExpandableAdapter(Context context, List<oneTitleDb> groups) {
        this.groups = groups;
        this.context = context;
    }

    /**
     * Looks up the child through the group's chapter list; an out-of-range position throws
     * IndexOutOfBoundsException from List.get instead of returning null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the twoTitleDb itself, the same object getChildView binds.
        return groups.get(groupPosition).getChapters().get(childPosition);
    }

    /**
     * Child ids are bare positions, unique only within one group; hasStableIds() returning true
     * depends on the chapter lists not being reordered while shown.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reads the chapter list size on each call, so a group with an empty list expands to no rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChapters().size();
    }

    /**
     * Binds one chapter row. Three queries keyed by the chapter's cate_id give the answered, wrong
     * and total question counts, which feed both the progress bar and the "answered/total" label.
     * The queries run again every time a row is bound or recycled.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its
        // ChildViewHolder in the tag.
        if (convertView == null) {
            // With a null root, the layout_ attributes on the XML root are not applied, and the
            // list view supplies default layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_child, null);
            holder = new ChildViewHolder(convertView);
            // The holder is stored in the tag so the else branch can recover it without repeating
            // the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Same lookup as getChild; the chapter's cate_id keys all three queries below.
        twoTitleDb twoTitle = groups.get(groupPosition).getChapters().get(childPosition);
        // Counts every answered record for this chapter, right or wrong, by loading the full list
        // and taking its size.
        int all = ProjectApp.getRecordDaoSession(context).getAnsweredQuestionBeanDao().queryBuilder()
                .where(AnsweredQuestionBeanDao.Properties.Chapter_id.eq(twoTitle.getCate_id())).list().size();
        // Wrong answers are answered records whose Is_right equals 0; any other value counts
        // toward the right segment passed below.
        int error = ProjectApp.getRecordDaoSession(context).getAnsweredQuestionBeanDao().queryBuilder()
                .where(AnsweredQuestionBeanDao.Properties.Chapter_id.eq(twoTitle.getCate_id()), AnsweredQuestionBeanDao.Properties.Is_right.eq(0)).list().size();
        // count() runs a SQL count without loading rows. The long is turned into a String so it
        // can serve as the label, the zero check and, after parsing, the bar total.
        String que = ProjectApp.getQuestionDaoSession(context).getQuestionInfoBeanDao().queryBuilder()
                .where(QuestionInfoBeanDao.Properties.Chapter_id.eq(twoTitle.getCate_id())).count()+"";
        // Arguments are total, wrong, right. Example: a chapter with 40 questions, 12 answered and
        // 3 of them wrong gives setProgressData(40f, 3, 9) and the label "12/40".
        holder.progressView.setProgressData(Float.parseFloat(que), error, all-error);
        // Requests a redraw so the bar paints the values just set, not those of the chapter this
        // recycled row showed before.
        holder.progressView.invalidate();
        // Text is set on every bind because a recycled row still carries the previous chapter's
        // name.
        holder.nameView.setText(twoTitle.getCate_name());
        holder.numView.setText(all + "/" + que);
        // Comparing with "0" is reliable because que always comes from a numeric count. A chapter
        // with no questions is greyed out and loses its arrow and bar. Both branches set the same
        // four properties, so a recycled row keeps nothing from its previous chapter.
        if(que.equals("0")) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_light));
            holder.numView.setTextColor(context.getResources().getColor(R.color.gray_light));
            // INVISIBLE keeps the arrow's space in the layout, whereas the progress bar is removed
            // from the layout with GONE.
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            // This branch explicitly restores color and visibility, undoing anything the
            // empty-chapter branch set on this recycled row earlier.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
            holder.numView.setTextColor(context.getResources().getColor(R.color.gray_font));
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns the oneTitleDb itself; callers cast it back.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Every entry in groups is shown, including positions above 18, which no case in getGroupView
     * handles.
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Group ids equal positions, the same scheme getChildId uses.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a top-level row in three steps: shared header setup, then a switch on groupPosition
     * that decides the lock state, then aggregate progress for the whole category.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so nothing from an
        // earlier bind, such as a hidden count label or a lock icon, carries into this row. This
        // matters because none of the unlocked branches set numView back to visible.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_main_groups, null);
        // The holder is attached as a tag but never read back here, since each call builds its
        // own.
        GroupViewHolder holder = new GroupViewHolder();
        // Lookups run on every call because the row is new; each id must exist in
        // item_main_groups, or the field stays null and the first use below throws.
        holder.numView = (TextView) convertView.findViewById(R.id.main_groups_tv_num);
        holder.nameView = (TextView) convertView.findViewById(R.id.main_groups_tv_name);
        holder.shareView = (TextView) convertView.findViewById(R.id.main_groups_share);
        holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.main_groups_layout);
        holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.llay_progress_view);
        holder.springProgress = (SpringProgressView) convertView.findViewById(R.id.spring_progress_view);
        convertView.setTag(holder);

        // The same entry feeds the name, the switch and the aggregate queries below.
        oneTitleDb oneTitle = groups.get(groupPosition);

        // Prepends the 1-based position as text with no separator; position 0 with name "X" shows
        // "1X".
        holder.nameView.setText((groupPosition + 1) + oneTitle.getCate_name());

        // The position selects the unlock tier. Position 0 is always open. Each of the pairs 1-2,
        // 3-4, 5-6, 7-8, 15-16 and 17-18, and the run 9-14, shares one PrefsUtil counter and
        // threshold. Positions above 18 match no case, so their row keeps the layout defaults,
        // with no indicator, lock icon or count text set.
        switch (groupPosition) {

            // The first category has no gate.
            case 0:
                // getTotal() is concatenated here and parsed as a float after the switch, so it
                // has to hold a numeric string.
                holder.numView.setText(oneTitle.getTotal() + "题");
                // isExpanded picks the arrow: the top indicator for an open group, the bottom one
                // for a closed group.
                if (isExpanded) {
                    //show up image
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                    // setCompoundDrawables draws using the drawable's current bounds, unlike
                    // setCompoundDrawablesWithIntrinsicBounds, so without this call the arrow
                    // would have zero size and not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // The drawable goes in the right-hand slot, and the other three slots are
                    // cleared.
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                } else {
                    //show down image
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                }
                // Unlocked rows get a white background; the locked branches below leave the
                // background as the layout defines it.
                holder.groupLayout.setBackgroundResource(R.color.white);
                holder.shareView.setVisibility(View.GONE);
                // Unlocked rows show the progress layout, whose bar is filled after the switch.
                holder.progressLayout.setVisibility(View.VISIBLE);
                break;

            case 1:
                // Threshold 2 on unlock_one. A missing key reads as 0 through the default
                // argument, so the tier starts locked.
                if(PrefsUtil.getInt("unlock_one", context, 0) >= 2) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    // Locked state: the count and progress bar give way to the share prompt, and
                    // the lock icon takes the arrow's slot, so no expand arrow shows even when the
                    // group is expanded.
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    // The lock icon gets bounds in the same way as the arrows, so it appears at
                    // its minimum size in the same right-hand slot.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    // Hiding the count leaves only the name, the lock icon and the prompt.
                    holder.numView.setVisibility(View.GONE);
                    // The prompt embeds the number of shares still needed; with unlock_one at 1 it
                    // shows 2 - 1 = 1. Only the first row of a tier carries prompt text, and its
                    // partner row sets an empty string.
                    holder.shareView.setText("分享" + (2-PrefsUtil.getInt("unlock_one", context, 0)) + "个执医QQ群解锁2-3");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock1));
                }
                break;

            case 2:
                // Same counter and threshold as position 1, so both rows unlock together.
                if(PrefsUtil.getInt("unlock_one", context, 0) >= 2) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    // An empty prompt means the message appears once per pair, while the lock icon
                    // and tier color still mark this row as locked.
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock1));
                }
                break;

            case 3:
                // The second tier reads unlock_two, also with threshold 2, and embeds 2 minus that
                // counter in its prompt.
                if(PrefsUtil.getInt("unlock_two", context, 0) >= 2) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    // Each tier pairs its own counter with its own lock color resource, so rows of
                    // one tier share a prompt color.
                    holder.shareView.setText("分享" + (2-PrefsUtil.getInt("unlock_two", context, 0)) + "个考研QQ群解锁4-5");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock2));
                }
                break;

            case 4:
                // Same unlock_two gate as position 3.
                if(PrefsUtil.getInt("unlock_two", context, 0) >= 2) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock2));
                }
                break;

            case 5:
                // Tiers from unlock_three onward, except unlock_five, need a counter of only 1, so
                // their prompt text is fixed with no count embedded.
                if(PrefsUtil.getInt("unlock_three", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("分享微信朋友圈解锁6-7");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock3));
                }
                break;

            case 6:
                // Same unlock_three gate as position 5.
                if(PrefsUtil.getInt("unlock_three", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock3));
                }
                break;

            case 7:
                // unlock_four gates positions 7 and 8 with threshold 1.
                if(PrefsUtil.getInt("unlock_four", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("分享微信同学群解锁8-9");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock4));
                }
                break;

            case 8:
                // Same unlock_four gate as position 7.
                if(PrefsUtil.getInt("unlock_four", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock4));
                }
                break;

            case 9:
                // unlock_five needs 6 and gates six rows, positions 9 through 14.
                if(PrefsUtil.getInt("unlock_five", context, 0) >= 6) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    // Example: unlock_five at 4 embeds 6 - 4 = 2. A counter at or above 6 never
                    // reaches this branch, so a zero or negative remainder is never shown.
                    holder.shareView.setText("分享" + (6-PrefsUtil.getInt("unlock_five", context, 0)) + "个微信同学解锁10-15");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock5));
                }
                break;

            // These five stacked labels share one body; the rows show an empty prompt and rely on
            // position 9 for the message.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // Same unlock_five gate and threshold as position 9.
                if(PrefsUtil.getInt("unlock_five", context, 0) >= 6) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock5));
                }
                break;

            case 15:
                // unlock_six, threshold 1, covers positions 15 and 16.
                if(PrefsUtil.getInt("unlock_six", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("分享医学相关微信群解锁16-17");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock6));
                }
                break;

            case 16:
                // Same unlock_six gate as position 15.
                if(PrefsUtil.getInt("unlock_six", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock6));
                }
                break;

            case 17:
                // unlock_seven, threshold 1, covers positions 17 and 18, the last positions the
                // switch handles.
                if(PrefsUtil.getInt("unlock_seven", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("分享新浪微博解锁18-19");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock7));
                }
                break;

            case 18:
                // Same unlock_seven gate as position 17.
                if(PrefsUtil.getInt("unlock_seven", context, 0) >= 1) {
                    holder.numView.setText(oneTitle.getTotal() + "题");
                    if (isExpanded) {
                        //show up image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    } else {
                        //show down image
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_indicator_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.nameView.setCompoundDrawables(null, null, drawable, null);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    holder.groupLayout.setBackgroundResource(R.color.white);
                    holder.shareView.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_password2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(null, null, drawable, null);
                    holder.numView.setVisibility(View.GONE);
                    holder.shareView.setText("");
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.lock7));
                }
                break;
        }

        // Aggregate for the whole category, keyed by the parent id instead of a chapter id: every
        // answered record whose Chapter_parent_id matches.
        int all = ProjectApp.getRecordDaoSession(context).getAnsweredQuestionBeanDao().queryBuilder()
                .where(AnsweredQuestionBeanDao.Properties.Chapter_parent_id.eq(oneTitle.getCate_p_id())).list().size();
        // Wrong answers here come from the separate WrongBean table. The child rows instead count
        // Is_right = 0 in the answered table.
        int error = ProjectApp.getRecordDaoSession(context).getWrongBeanDao().queryBuilder()
                .where(WrongBeanDao.Properties.Chapter_parent_id.eq(oneTitle.getCate_p_id())).list().size();
        // Logs both counts at error level through LogUtil on every group bind.
        LogUtil.e("AnsweredQuestionBean", all+"");
        LogUtil.e("WrongBean", error+"");
        // Same total, wrong, right order as the child bar. Example: total "120", 30 answered and 8
        // in the wrong table gives (120f, 8, 22). This runs for locked rows too, though their
        // progress layout is hidden, and a null or non-numeric getTotal() throws here.
        holder.springProgress.setProgressData(Float.parseFloat(oneTitle.getTotal()), error, all-error);
        holder.springProgress.invalidate();
        // A new listener is attached on every bind; it hides the soft keyboard whenever the header
        // is touched.
        holder.groupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)   context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the touched view's window token to identify which window's input should be
                // hidden.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so normal handling continues and
                // the group click still reaches the list.
                return false;
            }
        });
        // Returns the newly inflated row whatever convertView was passed in.
        return convertView;
    }

    /**
     * Ids are positions, so they stay stable only while groups and chapter lists keep their order
     * between data changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child reports as selectable, including children under locked groups; this adapter does
     * not block them itself.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the four child views so recycled rows skip findViewById; getChildView keeps it in the
     * row's tag.
     */
    private class ChildViewHolder {
        /**
         * Shown only for chapters with questions, and hidden with INVISIBLE otherwise.
         */
        private ImageView arrowView;
        private TextView numView;
        private TextView nameView;
        /**
         * Per-chapter bar fed the total, wrong and right counts.
         */
        private SpringProgressView progressView;
        public ChildViewHolder(View convertView) {
            // Each id must exist in item_main_child, or the field stays null and the first bind
            // that uses it throws.
            numView = (TextView) convertView.findViewById(R.id.main_child_tv_num);
            nameView = (TextView) convertView.findViewById(R.id.main_child_tv_name);
            progressView = (SpringProgressView) convertView.findViewById(R.id.spro_child);
            arrowView = (ImageView) convertView.findViewById(R.id.iv_right);
        }
    }

    /**
     * Plain field holder filled directly in getGroupView, with no lookups of its own, because each
     * group row is inflated anew.
     */
    private class GroupViewHolder {
        private TextView numView;
        private TextView nameView;
        /**
         * Carries the unlock prompt and is visible only in the locked branches.
         */
        private TextView shareView;
        private SpringProgressView springProgress;
        /**
         * Wraps springProgress; it is hidden for locked groups, so their bar is not seen even
         * though it still receives data.
         */
        private LinearLayout progressLayout;
        /**
         * Row container whose background the unlocked branches set, and which carries the
         * keyboard-hiding touch listener.
         */
        private RelativeLayout groupLayout;
    }

}
