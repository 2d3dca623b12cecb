/*
 * A clickable text span that opens TrendsDetailActivity when tapped. It passes the stored url and
 * two integers to that activity as intent extras.
 */
package com.id10000.frame.ui.html;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.id10000.ui.TrendsDetailActivity;

public class MyURLSpan extends ClickableSpan {

    private String url;
    private Context context;
    private int leftText;
    private int contentText;

    public MyURLSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public MyURLSpan(String url, Context context, int leftText, int contentText) {
        this.url = url;
        this.context = context;
        this.leftText = leftText;
        this.contentText = contentText;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(context, TrendsDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("leftText", leftText);
        intent.putExtra("contentText", contentText);
        context.startActivity(intent);
    }
}
