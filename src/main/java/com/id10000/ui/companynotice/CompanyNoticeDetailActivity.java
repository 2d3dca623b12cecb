package com.id10000.ui.companynotice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.bitmap.diskcache.BitmapDiskCache;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.html.MyURLSpan;
import com.id10000.http.AppHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;

import java.util.List;

/**
 * Shows one company notice passed in as the "cnEntity" extra. Its HTML body gets tappable links
 * and images, and the entity, possibly updated, is returned to the caller on exit.
 */
public class CompanyNoticeDetailActivity extends BaseActivity {
    private ProgressBar fresh_progress;
    private TextView tv_title;
    private TextView tv_titledesc;
    private TextView tv_content;
    private TextView readcount;
    private TextView unreadcount;

    private CompanyNotice cnEntity;

    private final int CNREAD_REQUESTCODE = 1;

    private FinalDb db;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_companynoticedetail;
        super.onCreate(savedInstanceState);

        db = FinalDb.create(this);

        cnEntity = (CompanyNotice) getIntent().getSerializableExtra("cnEntity");

        initView();
        initListener();

        // Branch names come from the local database, so the title line is built off the main
        // thread. initPage then runs on the main thread with the result.
        AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                setData(cnEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                initPage();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            mAsyncTask.execute();
        }

        // The server refresh and the read-state update are both keyed on the notice id, so they
        // are sent only when an entity was passed in.
        if (cnEntity != null) {
            fresh_progress.setVisibility(View.VISIBLE);
            addHttpHandler(AppHttp.getInstance().getNotice(cnEntity.getNoticeid(), 1, db, this));

            //公告改读
            addHttpHandler(AppHttp.getInstance().updateNoticeState(cnEntity.getNoticeid()));
        }
    }

    /**
     * Hands back the entity so the caller can refresh its copy. This includes any viewbranchids
     * changed by the read list.
     */
    @Override
    protected void leftClick() {
        Intent intent = new Intent();
        intent.putExtra("cnEntity", cnEntity);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Returns the same result as leftClick, so the back key and the top-bar button give the caller
     * identical data.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("cnEntity", cnEntity);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_msg);
        top_content.setText(R.string.companynotice);

        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_titledesc = (TextView) findViewById(R.id.tv_titledesc);
        tv_content = (TextView) findViewById(R.id.tv_content);
        readcount = (TextView) findViewById(R.id.readcount);
        unreadcount = (TextView) findViewById(R.id.unreadcount);
    }

    private void initListener() {
        readcount.setOnClickListener(this);
        unreadcount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Both counts open the same list screen: state 2 asks for readers and state 0 for
        // non-readers. Only notices with a positive id open it.
        switch (v.getId()) {
            case R.id.readcount:
                if (cnEntity.getNoticeid() > 0) {
                    Intent intent1 = new Intent();
                    intent1.setClass(CompanyNoticeDetailActivity.this, CompanyNoticeReadActivity.class);
                    intent1.putExtra("state", 2);
                    intent1.putExtra("noticeid", cnEntity.getNoticeid());
                    intent1.putExtra("branchids", cnEntity.getViewbranchids());
                    startActivityForResult(intent1, CNREAD_REQUESTCODE);
                }
                break;

            case R.id.unreadcount:
                if (cnEntity.getNoticeid() > 0) {
                    Intent intent2 = new Intent();
                    intent2.setClass(CompanyNoticeDetailActivity.this, CompanyNoticeReadActivity.class);
                    intent2.putExtra("state", 0);
                    intent2.putExtra("noticeid", cnEntity.getNoticeid());
                    intent2.putExtra("branchids", cnEntity.getViewbranchids());
                    startActivityForResult(intent2, CNREAD_REQUESTCODE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // The response code is not checked. Any returned data replaces the entity's viewbranchids,
        // and a missing extra sets it to null.
        switch (request) {
            case CNREAD_REQUESTCODE:
                if (data != null) {
                    String viewbranchids = data.getStringExtra("viewbranchids");
                    cnEntity.setViewbranchids(viewbranchids);
                }
                break;

            default:
                break;
        }
    }

    public void completeRefresh() {
        fresh_progress.setVisibility(View.GONE);
    }

    /**
     * A null entity is ignored, so the page keeps what it shows. setData is not rerun, so
     * title_desc is whatever the entity already carries.
     */
    public void updateData(CompanyNotice entity) {
        if (entity != null) {
            cnEntity = entity;
            initPage();
        }
    }

    /**
     * Builds title_desc from the creation date plus the audience. Non-numeric ids are skipped, and
     * ids with no local branch are not counted. Only the first matched branch's name is kept. A
     * matched branch with pid 0 stands for everyone, so the scan stops there.
     */
    public void setData(CompanyNotice entity) {
        if (entity != null) {
            // The date is read from cnEntity, not from the entity argument.
            String createtime_desc = DateUtil.longToString("yyyy 年 MM 月 dd 日",
                    cnEntity.getCreatetime());

            StringBuffer branchidSB = new StringBuffer();
            int branchidcount = 0;
            boolean isAll = false;
            if (StringUtils.isNotEmpty(entity.getBranchids())) {
                List<CompanyBranchsEntity> cblist = db.findAllByWhere(CompanyBranchsEntity.class, "coid=" + StringUtils.getCoid());
                String[] branchids = entity.getBranchids().split(",");
                out: for (String branchidd : branchids) {
                    if (StringUtils.isNumeric(branchidd)) {
                        long branchid = Long.parseLong(branchidd);
                        for (CompanyBranchsEntity cb : cblist) {
                            if (branchid == cb.getBranchid()) {
                                if (branchidcount == 0)
                                    branchidSB.append(cb.getName());
                                if (cb.getPid() == 0) {
                                    isAll = true;
                                }
                                branchidcount++;
                                break;
                            }
                        }

                        if (isAll) {
                            break out;
                        }
                    }
                }
            }

            if (isAll) {
                entity.setTitle_desc(createtime_desc + "至全体员工");
            } else if (StringUtils.isNotEmpty(branchidSB.toString())) {
                // Example: take ids "3,5,x,9", where 3 is a branch named A and 5 and 9 are matched
                // branches with nonzero pid. This gives "至A等3个部门". With only 3 matched it is "至A".
                // A duplicate id is counted each time it appears.
                if (branchidcount > 1) {
                    entity.setTitle_desc(createtime_desc + "至" + branchidSB.toString()
                            + "等" + branchidcount + "个部门");
                } else {
                    entity.setTitle_desc(createtime_desc + "至" + branchidSB.toString());
                }
            } else {
                entity.setTitle_desc(createtime_desc);
            }

            cnEntity = entity;
        }
    }

    private void initPage() {
        // Empty fields leave the view's current text in place rather than clearing it.
        if (StringUtils.isNotEmpty(cnEntity.getTitle())) {
            tv_title.setText(cnEntity.getTitle());
        }
        if (StringUtils.isNotEmpty(cnEntity.getTitle_desc())) {
            tv_titledesc.setText(cnEntity.getTitle_desc());
        }

        // The HTML body wins over plain content1. It is parsed on the executor because the image
        // getter downloads each picture synchronously. The Spanned result then goes to the
        // main-thread handler as message 1.
        if (StringUtils.isNotEmpty(cnEntity.getContent2())) {
            PhoneApplication.executorMian.execute(new Runnable() {
                @Override
                public void run() {
                    Html.ImageGetter iGetter = new Html.ImageGetter() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public Drawable getDrawable(String path) {
                            Drawable drawable = null;
                            try {
                                drawable = BitmapDiskCache.getInstance().downloadDiskDrawableSync(path);
                                // Without bounds an ImageSpan draws at zero size. If the download
                                // yields null, setBounds throws, the exception is caught and null
                                // is returned.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return drawable;
                        }
                    };

                    Message message = handler.obtainMessage(1, Html
                            .fromHtml(cnEntity.getContent2(), iGetter, null));
                    message.sendToTarget();
                }
            });
        } else if (StringUtils.isNotEmpty(cnEntity.getContent1())) {
            tv_content.setText(cnEntity.getContent1());
        }

        // The counts are shown only with this access flag. Otherwise both views are hidden and
        // cannot be tapped.
        if (StringUtils.hasThisAccess(32768)) {
            readcount.setText(cnEntity.getReadcount() + "人已阅");
            unreadcount.setText(cnEntity.getUnreadcount() + "人未读");
        } else {
            readcount.setVisibility(View.GONE);
            unreadcount.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper so a result from the executor can touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CharSequence tt = (CharSequence) msg.obj;
                    tv_content.setText(tt);
                    // A movement method makes taps reach ClickableSpans. It also makes the
                    // TextView hold its text as a Spannable, which setUrlText needs, so this must
                    // come first.
                    tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    setUrlText(tv_content, cnEntity.getContent2());
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Replaces the spans Html produced with this screen's own handlers. Links are rewritten first
     * and images second. The image pass removes every ClickableSpan over its range, so an image
     * wrapped in a link ends up opening the image viewer.
     */
    private void setUrlText(TextView textview, String contentText) {
        CharSequence text = textview.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textview.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls != null && urls.length > 0) {
                for (URLSpan url : urls) {
                    int start = sp.getSpanStart(url);
                    int end2 = sp.getSpanEnd(url);

                    // URLSpan is itself a ClickableSpan, so this also drops the original link
                    // before MyURLSpan takes its range. Any other clickable span overlapping the
                    // range goes too.
                    ClickableSpan[] click_spans = sp.getSpans(start, end2, ClickableSpan.class);
                    if (click_spans != null && click_spans.length > 0) {
                        for (ClickableSpan c_span : click_spans) {
                            sp.removeSpan(c_span);
                        }
                    }

                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), activity, R.string.companynotice, R.string.companynotice);
                    sp.setSpan(myURLSpan, start, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

            ImageSpan[] images = sp.getSpans(0, end, ImageSpan.class);
            if (images != null && images.length > 0) {
                // All sources are gathered first so the viewer gets the full list of the notice's
                // images along with the one tapped.
                final String[] filepaths = new String[images.length];
                for (int i = 0; i < images.length; i++) {
                    filepaths[i] = images[i].getSource();
                }

                for (ImageSpan image : images) {
                    final String filepath = image.getSource();

                    int start = sp.getSpanStart(image);
                    int end2 = sp.getSpanEnd(image);

                    ClickableSpan click_span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent();
                            intent.setClass(CompanyNoticeDetailActivity.this, ImageTouchActivity.class);
                            intent.putExtra("filepath", filepath);
                            intent.putExtra("filepaths", filepaths);
                            startActivity(intent);
                        }
                    };

                    ClickableSpan[] click_spans = sp.getSpans(start, end2, ClickableSpan.class);
                    if (click_spans != null && click_spans.length > 0) {
                        for (ClickableSpan c_span : click_spans) {
                            sp.removeSpan(c_span);
                        }
                    }

                    sp.setSpan(click_span, start, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

}
