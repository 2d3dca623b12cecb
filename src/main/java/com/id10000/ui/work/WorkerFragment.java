/*
 * Builds the work dashboard: today's year and month/day, an HTML quote taken from a WorkEntity,
 * and a grid of shortcut buttons created in code and packed into three rows of four. Each button
 * carries the tag BaseTag plus its index, and onClick maps that tag to one of three actions: a web
 * page under oa_url opened in TrendsDetailActivity, TaskLaunchActivity, or a chooser dialog built
 * from the ApplyTypeEntity list. The four first-row buttons for indices 1 to 4 carry count badges
 * that setTip fills in. setTip redraws the badges at once, while the stored entity is read only by
 * setData and the list only when a chooser is opened. hideAnimation followed by startAnimation
 * reveals the rows one after another, and onTouch with dispatchTouchEvent gives press feedback
 * through alpha.
 */
package com.id10000.ui.work;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.work.ApplyTypeAdapter;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as the click and touch listener for every generated button, so both callbacks tell
 * buttons apart only by their integer tags.
 */
public class WorkerFragment extends Fragment implements OnClickListener, OnTouchListener {
    /**
     * Reused for the header date; its time is reset to now each time the view is created.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private LinearLayout work_back;
    private TextView nian;
    private TextView yueday;
    private TextView soulsoup;
    private LinearLayout firstLine; // 第一行
    private LinearLayout secondLine; // 第二行
    private LinearLayout thirdLine; // 第三行

    /**
     * Both animations load the same resource but are separate instances, so the second row's
     * animation can be given its own end listener.
     */
    private Animation animation1;
    private Animation animation2;
    /**
     * Base address that the fixed web destinations in onClick append their paths to.
     */
    private String oa_url;
    /**
     * May stay null; setData then leaves the quote text untouched.
     */
    private WorkEntity wEntity;
    /**
     * Holds every apply type; createDialog filters it by mid each time a chooser is needed.
     */
    private List<ApplyTypeEntity> atList;
    /**
     * Screen density used to turn dp values into pixels, e.g. 5 dp at density 2.0 gives 10 px.
     */
    private float density;
    /**
     * Button tags are BaseTag + i for i 1..9, giving 10001..10009 as the case labels in onClick.
     */
    private final int BaseTag = 10000;
    /**
     * Badge TextViews are tagged BaseTipTag + i, so setTip can find them with findViewWithTag
     * without keeping references.
     */
    private final int BaseTipTag = 100000;
    private int[] tip; // tip[0]、tip[4]、tip[3]、tip[2] 依次对应第一行四个图标的角标

    public static WorkerFragment newInstance() {
        WorkerFragment fragment = new WorkerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before setButton, which sizes paddings and margins from it.
        density = getResources().getDisplayMetrics().density;
        View view = inflater.inflate(R.layout.fragment_worker, container, false);
        work_back = (LinearLayout) view.findViewById(R.id.work_back);
        nian = (TextView) view.findViewById(R.id.nian);
        yueday = (TextView) view.findViewById(R.id.yueday);
        soulsoup = (TextView) view.findViewById(R.id.soulsoup);
        firstLine = (LinearLayout) view.findViewById(R.id.firstLine);
        secondLine = (LinearLayout) view.findViewById(R.id.secondLine);
        thirdLine = (LinearLayout) view.findViewById(R.id.thirdLine);

        animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.boss_in_from_left);
        animation1.setDuration(600l);
        animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.boss_in_from_left);
        animation2.setDuration(600l);
        oa_url = getActivity().getResources().getString(R.string.oa_url);
        // Calendar.MONTH is zero-based, hence the +1 when the month is printed below.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        nian.setText("" + mCalendar.get(Calendar.YEAR));
        yueday.setText("" + (mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DAY_OF_MONTH) + "日");
        // setButton must run after the rows are found above; setTip inside it reapplies whatever
        // badge array was stored earlier.
        setButton();
        setData();
        initListener();
        return view;
    }

    /**
     * Clears and refills the three rows on each call, so calling it again rebuilds the grid rather
     * than appending to it.
     */
    public void setButton() {
        firstLine.removeAllViews();
        secondLine.removeAllViews();
        thirdLine.removeAllViews();
        // A width of 0 with weight 1 splits a row into equal cells, so four children each take a
        // quarter of it.
        final LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        for (int i = 1; i < 10; i++) {
            // Index 3 is only built when StringUtils.hasThisAccess(4096) is true; without it,
            // every later button moves up one cell.
            if (i == 3 && !StringUtils.hasThisAccess(4096)) {
                continue;
            }
            LinearLayout line = new LinearLayout(getActivity());
            // The integer tag is autoboxed here and unboxed in onClick's switch.
            line.setTag(i + BaseTag);
            line.setLayoutParams(lp);
            line.setOrientation(LinearLayout.VERTICAL);
            line.setGravity(Gravity.CENTER);
            line.setFocusable(true);
            line.setClickable(true);
            line.setPadding(0, (int) (5 * density), 0, 0);
            ImageView icon = new ImageView(getActivity());
            icon.setLayoutParams(lp1);

            TextView icondes = new TextView(getActivity());
            icondes.setLayoutParams(lp1);
            icondes.setPadding(0, (int) (5 * density), 0, 0);
            icondes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            icondes.setTextColor(getResources().getColor(R.color.workicon));
            if (i == 1) {
                icon.setImageResource(R.drawable.idapp_toexamine_normal);
                icondes.setText(R.string.work1);
            } else if (i == 2) {
                icon.setImageResource(R.drawable.idapp_myapply_normal);
                icondes.setText(R.string.work2);
            } else if (i == 3) {
                icon.setImageResource(R.drawable.idapp_attendancestatistics_normal);
                icondes.setText(R.string.work3);
            } else if (i == 4) {
                icon.setImageResource(R.drawable.idapp_todotask_normal);
                icondes.setText(R.string.work4);
            } else if (i == 5) {
                icon.setImageResource(R.drawable.idapp_assigntask_normal);
                icondes.setText(R.string.work5);
            } else if (i == 6) {
                icon.setImageResource(R.drawable.idapp_wantreimbursement_normal);
                icondes.setText(R.string.work6);
            } else if (i == 7) {
                icon.setImageResource(R.drawable.idapp_wantdayoff_normal);
                icondes.setText(R.string.work7);
            } else if (i == 8) {
                icon.setImageResource(R.drawable.idapp_organizemeeting_normal);
                icondes.setText(R.string.work8);
            } else if (i == 9) {
                icon.setImageResource(R.drawable.idapp_sendapply_normal);
                icondes.setText(R.string.work11);
            }
            line.addView(icon);
            line.addView(icondes);
            line.setOnTouchListener(this);
            line.setOnClickListener(this);
            // Rows fill in order. With access, 1 to 4 fill the first row, 5 to 8 the second and 9
            // the third. Without access, the first row holds 1, 2, 4 and 5, the second holds 6 to
            // 9, and the third starts empty.
            if (firstLine.getChildCount() < 4) {
                if (i == 1 || i == 2 || i == 3 || i == 4) {
                    // 前四个固定在第一行，并带角标
                    line.setPadding((int) (5 * density), (int) (5 * density), 0, 0);
                    LinearLayout iconLy = new LinearLayout(getActivity());
                    iconLy.setLayoutParams(lp);
                    iconLy.setGravity(Gravity.CENTER);
                    final LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp3.gravity = Gravity.RIGHT | Gravity.TOP;
                    // The negative left margin pulls the badge back over the top-right corner of
                    // the icon beside it.
                    lp3.leftMargin = -(int) (15 * density);
                    TextView tipv = new TextView(getActivity());
                    tipv.setTag(BaseTipTag + i);
                    tipv.setLayoutParams(lp3);
                    tipv.setGravity(Gravity.CENTER);
                    tipv.setBackgroundResource(R.drawable.msg_tip);
                    tipv.setTextColor(getResources().getColor(R.color.WHITE));
                    tipv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp4.gravity = Gravity.CENTER;
                    lp4.leftMargin = (int) (5 * density);
                    // The wrapper takes the weighted cell and the inner button switches to
                    // wrap_content so it sits centred within it.
                    line.setLayoutParams(lp4);
                    iconLy.addView(line);
                    iconLy.addView(tipv);
                    firstLine.addView(iconLy);
                } else {
                    firstLine.addView(line);
                }
            } else if (secondLine.getChildCount() < 4) {
                secondLine.addView(line);
            } else {
                thirdLine.addView(line);
            }
        }
        // 第三行不足四个时用空位补齐
        int thirdCount = thirdLine.getChildCount();
        // Pads the third row up to four cells with empty weighted layouts, so its buttons line up
        // with the columns above. One real button gets three blanks; an empty row gets four.
        for (int j = 0; j < 4 - thirdCount; j++) {
            LinearLayout linej = new LinearLayout(getActivity());
            linej.setLayoutParams(lp);
            thirdLine.addView(linej);
        }
        setTip(tip);
    }

    /**
     * The quote is only rendered when an entity has been set and its text is non-empty; the text
     * is parsed as HTML before display.
     */
    public void setData() {
        if (wEntity != null) {
            if (StringUtils.isNotEmpty(wEntity.getSoulsoup())) {
                soulsoup.setText(Html.fromHtml(wEntity.getSoulsoup()));
            }
        }

    }

    /**
     * Keeps the array so a later setButton can redraw the badges from it. Any badge view that was
     * not built, such as index 3 without access, is skipped through the null checks.
     */
    public void setTip(int[] tip) {
        this.tip = tip;
        TextView tipv1 = (TextView) firstLine.findViewWithTag(BaseTipTag + 1);
        TextView tipv2 = (TextView) firstLine.findViewWithTag(BaseTipTag + 2);
        TextView tipv3 = (TextView) firstLine.findViewWithTag(BaseTipTag + 3);
        TextView tipv4 = (TextView) firstLine.findViewWithTag(BaseTipTag + 4);
        // Anything other than exactly five entries, including null, hides all four badges rather
        // than reading out of range.
        if (tip == null || tip.length != 5) {
            if (tipv1 != null) {
                tipv1.setVisibility(View.INVISIBLE);
            }
            if (tipv2 != null) {
                tipv2.setVisibility(View.INVISIBLE);
            }
            if (tipv3 != null) {
                tipv3.setVisibility(View.INVISIBLE);
            }
            if (tipv4 != null) {
                tipv4.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Counts of zero or less hide a badge; counts above 99 are shown as "99", so 150 displays
        // as 99 and 7 as 7.
        if (tipv1 != null) {
            if (tip[0] > 0) {
                tipv1.setVisibility(View.VISIBLE);
                if (tip[0] > 99) {
                    tipv1.setText("99");
                } else {
                    tipv1.setText(tip[0] + "");
                }
            } else {
                tipv1.setVisibility(View.INVISIBLE);
            }
        }
        if (tipv2 != null) {
            if (tip[4] > 0) {
                tipv2.setVisibility(View.VISIBLE);
                if (tip[4] > 99) {
                    tipv2.setText("99");
                } else {
                    tipv2.setText(tip[4] + "");
                }
            } else {
                tipv2.setVisibility(View.INVISIBLE);
            }
        }
        if (tipv3 != null) {
            if (tip[3] > 0) {
                tipv3.setVisibility(View.VISIBLE);
                if (tip[3] > 99) {
                    tipv3.setText("99");
                } else {
                    tipv3.setText(tip[3] + "");
                }
            } else {
                tipv3.setVisibility(View.INVISIBLE);
            }
        }
        if (tipv4 != null) {
            if (tip[2] > 0) {
                tipv4.setVisibility(View.VISIBLE);
                if (tip[2] > 99) {
                    tipv4.setText("99");
                } else {
                    tipv4.setText(tip[2] + "");
                }
            } else {
                tipv4.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Meant to run before startAnimation, which turns each row visible again only as its own
     * animation begins.
     */
    public void hideAnimation() {
        firstLine.setVisibility(View.INVISIBLE);
        secondLine.setVisibility(View.INVISIBLE);
        thirdLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Chains the reveal: the first row animates, its end starts the second row, and the second
     * row's end starts the third with a freshly loaded 600 ms animation.
     */
    public void startAnimation() {
        animation1.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // After setButton the third row always holds at least four children, padding
                // included, so the second-row listener is attached whenever the grid has been
                // built.
                if (thirdLine.getChildCount() > 0) {
                    animation2.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Animation animation3 = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.boss_in_from_left);
                            animation3.setDuration(600l);
                            thirdLine.startAnimation(animation3);
                            thirdLine.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The second row starts only after the first finishes, which gives the staggered
                // entrance.
                secondLine.startAnimation(animation2);
                secondLine.setVisibility(View.VISIBLE);
            }
        });
        firstLine.startAnimation(animation1);
        firstLine.setVisibility(View.VISIBLE);
    }

    /**
     * The back area calls closeWork on the host, so the hosting activity must be a CenterActivity
     * or the cast fails.
     */
    private void initListener() {
        work_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((CenterActivity) getActivity()).closeWork();
            }
        });
    }

    // 手指抬起时恢复所有按钮的透明度
    public void dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is handled. It restores full opacity on any button onTouch left at 0.5,
        // such as when a gesture ended without its own up event reaching the button.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // First-row children are either iconLy wrappers, whose button is child 0, or a
                // plain button when index 5 moves up. So either the child itself or its first
                // child is reset.
                for (int i = 0; i < firstLine.getChildCount(); i++) {
                    ViewGroup view = (ViewGroup) firstLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1.0f) {
                        ViewHelper.setAlpha(view, 1.0f);
                    } else {
                        if (view.getChildCount() > 0) {
                            View viewChild = view.getChildAt(0);
                            if (ViewHelper.getAlpha(viewChild) != 1.0f) {
                                ViewHelper.setAlpha(viewChild, 1.0f);
                            }
                        }
                    }
                }
                // The second and third rows hold buttons directly, so the child itself is the view
                // onTouch dimmed.
                for (int i = 0; i < secondLine.getChildCount(); i++) {
                    View view = secondLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1.0f) {
                        ViewHelper.setAlpha(view, 1.0f);
                    }
                }
                for (int i = 0; i < thirdLine.getChildCount(); i++) {
                    View view = thirdLine.getChildAt(i);
                    if (ViewHelper.getAlpha(view) != 1.0f) {
                        ViewHelper.setAlpha(view, 1.0f);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Dispatches on the tag set in setButton; only buttons are registered, so every view
        // reaching here carries an Integer tag.
        switch ((Integer) v.getTag()) {
            case BaseTag + 1:
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("leftText", R.string.work);
                intent.putExtra("url", oa_url + "/my/apply");
                intent.putExtra("contentText", R.string.work1);
                // Request code 6 goes to the activity's startActivityForResult, so any result
                // arrives in the host activity, not in this fragment.
                getActivity().startActivityForResult(intent, 6);
                break;
            case BaseTag + 2:
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("leftText", R.string.work);
                intent.putExtra("url", oa_url + "/apply/?state_id=0");
                intent.putExtra("contentText", R.string.work2);
                getActivity().startActivityForResult(intent, 6);
                break;
            case BaseTag + 3:
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("leftText", R.string.work);
                intent.putExtra("url", oa_url + "/report/index");
                intent.putExtra("contentText", R.string.work3);
                getActivity().startActivityForResult(intent, 6);
                break;
            case BaseTag + 4:
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("leftText", R.string.work);
                intent.putExtra("url", oa_url + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                intent.putExtra("contentText", R.string.work4);
                getActivity().startActivityForResult(intent, 6);
                break;
            // The assign-task button opens a native screen instead of a web page and passes no
            // extras.
            case BaseTag + 5:
                intent.setClass(getActivity(), TaskLaunchActivity.class);
                getActivity().startActivityForResult(intent, 6);
                break;
            // The reimbursement, leave and all-applications buttons pass mid values 8, 1 and -1 to
            // createDialog, matching its legend above.
            case BaseTag + 6:
                createDialog(8);
                break;
            case BaseTag + 7:
                createDialog(1);
                break;
            case BaseTag + 8:
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("leftText", R.string.work);
                intent.putExtra("url", oa_url + "/meeting/mt_launch");
                intent.putExtra("contentText", R.string.work8);
                getActivity().startActivityForResult(intent, 6);
                break;
            case BaseTag + 9:
                createDialog(-1);
                break;
        }

    }

    /**
     * Dims the touched button on press and restores it on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewHelper.setAlpha(v, 0.5f);
                break;
            case MotionEvent.ACTION_UP:
                ViewHelper.setAlpha(v, 1.0f);
                break;
        }
        // Returning false leaves the event unconsumed, so the same view's click listener still
        // fires and onClick runs.
        return false;
    }

    // -1--全部
    // 1--请假
    // 8--报销
    private void createDialog(int mid) {
        // Builds the chooser from entries whose getMid() equals mid exactly, so -1 keeps only
        // entries tagged -1. A null or empty atList leaves the list empty.
        final List<ApplyTypeEntity> atList2 = new ArrayList<ApplyTypeEntity>();
        if (atList != null && atList.size() > 0) {
            for (ApplyTypeEntity at : atList) {
                if (mid == at.getMid()) {
                    atList2.add(at);
                }
            }
        }
        // 如果只有一个选项 直接打开
        if (atList2.size() == 1) {
            // A single match skips the dialog. Unlike the fixed buttons, this passes the entry's
            // own URL and its name under "content".
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrendsDetailActivity.class);
            intent.putExtra("leftText", R.string.work);
            intent.putExtra("url", atList2.get(0).getUrl());
            intent.putExtra("content", atList2.get(0).getName());
            getActivity().startActivityForResult(intent, 6);
        } else if (atList2.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog = builder.create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_listview, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            final ListView listview = (ListView) view.findViewById(R.id.listview);
            ApplyTypeAdapter adapter = new ApplyTypeAdapter(atList2, getActivity());
            listview.setAdapter(adapter);
            Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
            // The title depends on mid; any other value leaves the title as the layout defines it.
            if (mid == -1) {
                title.setText("请选择申请类型");
            } else if (mid == 1) {
                title.setText("请选择请假类型");
            } else if (mid == 8) {
                title.setText("请选择报销类型");
            }

            listview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Reads the entry from the adapter by the tapped position, so the dialog is
                    // dismissed first and the page opens from that entry's URL and name.
                    ApplyTypeEntity entity = (ApplyTypeEntity) arg0.getItemAtPosition(arg2);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TrendsDetailActivity.class);
                    intent.putExtra("leftText", R.string.work);
                    intent.putExtra("url", entity.getUrl());
                    intent.putExtra("content", entity.getName());
                    getActivity().startActivityForResult(intent, 6);
                }
            });
            cancelBT.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Touching outside the dialog or pressing back also closes it, besides the cancel
            // button.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            // The custom view is set after show(), so the dialog's own layout, installed while it
            // is shown, does not replace it.
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } else {
            // No matching entries gives only a short toast; nothing is opened.
            UIUtil.toastById(R.string.noapplytype, Toast.LENGTH_SHORT);
        }
    }

    public WorkEntity getwEntity() {
        return wEntity;
    }

    /**
     * Only stores the entity; the quote changes the next time setData runs, such as when the view
     * is created.
     */
    public void setwEntity(WorkEntity wEntity) {
        this.wEntity = wEntity;
    }

    public List<ApplyTypeEntity> getAtList() {
        return atList;
    }

    /**
     * The reference is stored as given and read lazily on each chooser click, so later changes to
     * this list are seen there.
     */
    public void setAtList(List<ApplyTypeEntity> atList) {
        this.atList = atList;
    }

}
