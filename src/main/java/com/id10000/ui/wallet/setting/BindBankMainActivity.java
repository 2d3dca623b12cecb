/*
 * Shows the user's bound bank cards with an "add card" button under the list. onCreate reads
 * screen density for the footer padding, builds the list, then requests
 * WalletHttp.get_member_cards; success() refills four parallel lists that the adapter shares. The
 * add button opens BindBankActivity. Tapping a card opens a bottom dialog whose one action fetches
 * member info, then opens PswEditActivity or GetCodeActivity. Any RESULT_OK under request code 1
 * reloads the cards, so both adding a card and the PswEditActivity step refresh the list.
 */
package com.id10000.ui.wallet.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.wallet.BindBankListAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.listener.GetMemberInfoListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class BindBankMainActivity extends BaseActivity {
    private BindBankListAdapter adapter;
    /**
     * The four lists are parallel: index i of each belongs to the same card. The adapter keeps
     * these same objects, so success() refills them in place.
     */
    private List<String> idlist = new ArrayList<>();
    private List<String> nolist = new ArrayList<>();
    private List<String> bidlist = new ArrayList<>();
    private List<String> nlist = new ArrayList<>();
    /**
     * Converts dp to pixels for the footer padding: at density 2.0, 14dp becomes 28px.
     */
    private float density;
    /**
     * View id given to the footer button so dispatchTouchEvent can find it again with
     * findViewById.
     */
    private int buttonID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_wallet_bankmain;
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // initView runs before the request because success() relies on the adapter built there.
        initView();
        WalletHttp.getInstance().get_member_cards(this, null);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.bank);


        ListView listview = (ListView) findViewById(R.id.listview);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout footer = new LinearLayout(this);
        footer.setPadding((int) (14 * density), (int) (14 * density),
                (int) (14 * density), (int) (14 * density));
        footer.setGravity(Gravity.CENTER);

        Button b = new Button(this);
        b.setGravity(Gravity.CENTER);
        b.setId(buttonID);
        b.setLayoutParams(lp);
        b.setBackgroundResource(R.drawable.wallet_bank_add_bg);
        b.setOnTouchListener(new ButtonTouchListener());
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        b.setTextColor(getResources().getColor(R.color.wallet_text18));
        b.setText("+添加银行卡");
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BindBankMainActivity.this,
                        BindBankActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        footer.addView(b);

        // Passing false for isSelectable keeps the footer from acting as a clickable list item. It
        // is added before setAdapter, which ListView required on older Android releases.
        listview.addFooterView(footer, null, false);

        adapter = new BindBankListAdapter(this, idlist, nolist, bidlist, nlist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast relies on the adapter's getItem returning a String, which is then used
                // as the card id.
                String cardid = (String) parent
                        .getItemAtPosition(position);
                createDialog(cardid);
            }
        });
    }

    public void success(List<String> idlistt, List<String> nolistt,
                        List<String> bidlistt, List<String> nlistt) {
        idlist.clear();
        nolist.clear();
        bidlist.clear();
        nlist.clear();
        // All four incoming lists must be non-null and non-empty; otherwise the cleared lists stay
        // empty and no cards show.
        if (idlistt != null && idlistt.size() > 0 && nolistt != null
                && nolistt.size() > 0 && bidlistt != null && bidlistt.size() > 0
                && nlistt != null && nlistt.size() > 0) {
            idlist.addAll(idlistt);
            nolist.addAll(nolistt);
            bidlist.addAll(bidlistt);
            nlist.addAll(nlistt);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Covers both a newly added card and a finished PswEditActivity step, since both
                // use request code 1.
                WalletHttp.getInstance().get_member_cards(this, null);
            }
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    /**
     * Reuses the item_select_wallet_psw layout but keeps only its first row. That row is
     * relabelled with the closebank string, and the other two rows and both separators are hidden.
     */
    private void createDialog(String cardid) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(
                R.layout.item_select_wallet_psw, null);
        RelativeLayout rl_wallet_t1 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t1);
        RelativeLayout rl_wallet_t2 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t2);
        RelativeLayout rl_wallet_t3 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t3);
        ImageView rl_wallet_line_t1 = (ImageView) view.findViewById(R.id.rl_wallet_line_t1);
        ImageView rl_wallet_line_t2 = (ImageView) view.findViewById(R.id.rl_wallet_line_t2);

        TextView wallet_t1 = (TextView) view.findViewById(R.id.wallet_t1);
        wallet_t1.setText(R.string.closebank);

        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        rl_wallet_t1.setBackgroundResource(R.drawable.dialog_btn2);
        rl_wallet_t2.setVisibility(View.GONE);
        rl_wallet_t3.setVisibility(View.GONE);
        rl_wallet_line_t1.setVisibility(View.GONE);
        rl_wallet_line_t2.setVisibility(View.GONE);
        rl_wallet_t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the network call, so it is gone by the time the
                // callback opens the next screen.
                dialog.dismiss();
                WalletHttp.getInstance().get_member_info(BindBankMainActivity.this, new GetMemberInfoListener() {
                    @Override
                    public void success(String amount, String qpsw_set) {
                        // Only the exact value "1" leads to PswEditActivity with type 4 and this
                        // card id, awaiting a result. Any other value opens GetCodeActivity with
                        // type 1 without awaiting a result, so that path does not reload the list.
                        if (StringUtils.isNotEmpty(qpsw_set) && "1".equals(qpsw_set)) {
                            Intent intent = new Intent();
                            intent.setClass(BindBankMainActivity.this,
                                    PswEditActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("id", cardid);
                            startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BindBankMainActivity.this,
                                    GetCodeActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The content view is set after show(); the dialog's own layout is installed when it is
        // first shown, and this call replaces it. The window is then pinned to the bottom at full
        // width.
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * On every ACTION_UP anywhere in the window, the footer button's alpha goes back to 1 if it
     * differs, so a changed alpha never lasts past the gesture. Errors are printed, and the event
     * is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    Button button = (Button) findViewById(buttonID);
                    if (button != null
                            && ViewHelper.getAlpha(button) != 1) {
                        ViewHelper.setAlpha(button, 1);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
