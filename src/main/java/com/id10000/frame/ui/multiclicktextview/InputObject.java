package com.id10000.frame.ui.multiclicktextview;

import android.text.SpannableStringBuilder;

/**
 * 一段可点击文字：它在 stringBuilder 里的起止位置、点击时交给的监听，以及点击时带回的 uid 和操作类型。
 */
public class InputObject {

	private String uid;
	private int startSpan;
	private int endSpan;
	private SpannableStringBuilder stringBuilder;
	private MultiActionTextviewClickListener multiActionTextviewClickListener;
	private int operationType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getStartSpan() {
		return startSpan;
	}

	public void setStartSpan(int startSpan) {
		this.startSpan = startSpan;
	}

	public int getEndSpan() {
		return endSpan;
	}

	public void setEndSpan(int endSpan) {
		this.endSpan = endSpan;
	}

	public SpannableStringBuilder getStringBuilder() {
		return stringBuilder;
	}

	public void setStringBuilder(SpannableStringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	public MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
		return multiActionTextviewClickListener;
	}

	public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener multiActionTextviewClickListener) {
		this.multiActionTextviewClickListener = multiActionTextviewClickListener;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
}
