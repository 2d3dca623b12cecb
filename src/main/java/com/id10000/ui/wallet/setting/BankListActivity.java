/*
 * Lets the user pick a bank and hands the choice back to the calling screen. onCreate stores the
 * incoming bankid and bankname extras, builds the list, then asks WalletHttp.get_bank to load
 * banks; the answer arrives through success(), which refills the two lists the adapter shows. A
 * row tap puts that row's id and name into a RESULT_OK intent and finishes.
 */
package com.id10000.ui.wallet.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.wallet.BankListAdapter;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity {
    private BankListAdapter adapter;
    /**
     * idlist and nlist are parallel: index i of each describes the same bank. The adapter holds
     * these same list objects, so they are refilled in place, never replaced.
     */
    private List<String> idlist = new ArrayList<>();
    private List<String> nlist = new ArrayList<>();
    public String bankid;
    public String bankname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_wallet_banklist;
        super.onCreate(savedInstanceState);
        bankid = getIntent().getStringExtra("bankid");
        bankname = getIntent().getStringExtra("bankname");
        initView();
        // Requested only after initView, because success() calls adapter.notifyDataSetChanged()
        // and adapter is created there.
        WalletHttp.getInstance().get_bank(this);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.bindbank);


        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new BankListAdapter(this, idlist, nlist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                bankid = idlist.get(position);
                bankname = nlist.get(position);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("bankid", bankid);
                intent.putExtra("bankname", bankname);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * Both lists are cleared first; unless both incoming lists are non-null and non-empty they
     * stay empty and the screen shows no banks.
     */
    public void success(List<String> idlistt, List<String> nlistt) {
        idlist.clear();
        nlist.clear();
        if (idlistt != null && idlistt.size() > 0
                && nlistt != null && nlistt.size() > 0) {
            idlist.addAll(idlistt);
            nlist.addAll(nlistt);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void leftClick() {
        finish();
    }

}
