/*
 * Shows three security questions passed in through the bundle and collects an answer to each. The
 * answers are sent to RegisterHttp.getPasswordByQuestions together with the account id stored
 * under "id" and type "3". A returned verify code is stored in the shared bundle with type "3",
 * and the flow moves on to FindPwResetView.
 */
package com.id10000.ui.findpw.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;
import com.id10000.ui.findpw.entity.QuestionInfo;

import java.util.ArrayList;

public class FindPwByQuestionView extends BaseView {

	private TextView tv_question1;
	private TextView tv_question2;
	private TextView tv_question3;
	private View btn_next_step;
	private ArrayList<QuestionInfo> questionInfos;
	private EditText et_answer1;
	private EditText et_answer2;
	private EditText et_answer3;

	private Long uid;

	public FindPwByQuestionView(FindPwActivity context) {
		super(context);
	}

	@Override
	public void init() {
		contentView = (ViewGroup) View.inflate(context,
				R.layout.findpw_by_question, null);
		tv_question1 = (TextView) findViewById(R.id.tv_question1);
		tv_question2 = (TextView) findViewById(R.id.tv_question2);
		tv_question3 = (TextView) findViewById(R.id.tv_question3);
		btn_next_step = findViewById(R.id.btn_next_step);
		
		et_answer1 = (EditText) findViewById(R.id.et_answer1);
		et_answer2 = (EditText) findViewById(R.id.et_answer2);
		et_answer3 = (EditText) findViewById(R.id.et_answer3);
	}

	@Override
	public void onResume() {
		// Questions arrive as a parcelable list in a nested bundle under "questions_bundle"; the
		// labels are filled only when the list holds exactly three, and any other count leaves
		// them as they were.
		Bundle questions_bundle = bundle.getBundle("questions_bundle");
		questionInfos = questions_bundle.getParcelableArrayList("questions");
		if (questionInfos.size() == 3) {
			QuestionInfo questionInfo1 = questionInfos.get(0);
			// The uid is taken from the first question only.
			uid = questionInfo1.getUid();
			tv_question1.setText(questionInfo1.getQuestion());
			tv_question2.setText(questionInfos.get(1).getQuestion());
			tv_question3.setText(questionInfos.get(2).getQuestion());
		}
	}

	@Override
	public void setListener() {

		btn_next_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Answers are checked in order from 1 to 3, and the first blank one stops the
				// click with its toast. A whitespace-only answer counts as blank, but a stored
				// answer keeps its surrounding spaces.
				String input_Answer1 = et_answer1.getText().toString();
				if (TextUtils.isEmpty(input_Answer1.trim())) {
					UIUtil.toastByText("请输入答案1",Toast.LENGTH_SHORT);
				} else {
					String input_Answer2 = et_answer2.getText().toString();
					if (TextUtils.isEmpty(input_Answer2.trim())) {
						UIUtil.toastByText("请输入答案2",Toast.LENGTH_SHORT);
					} else {
						String input_Answer3 = et_answer3.getText().toString();
						if (TextUtils.isEmpty(input_Answer3.trim())) {
							UIUtil.toastByText("请输入答案3",Toast.LENGTH_SHORT);
						} else {
							
							// The answers go into the shared bundle, which the request receives
							// whole.
							bundle.putString("answer1", input_Answer1);
							bundle.putString("answer2", input_Answer2);
							bundle.putString("answer3", input_Answer3);
							
							final AlertDialog dialog = UIUtil
									.createProgressDialogByText(context, "");
							RegisterHttp.getInstance().getPasswordByQuestions(
									bundle.getString("id"), "3", bundle, null, new RegisterHttp.GetPwListener() {
										
										@Override
										public void onSuccess(Bundle result) {
											dialog.dismiss();
											// If the result is null or has no verifycode, the
											// dialog closes and the user stays on this view
											// without a message.
											if(result != null){
												String verifycode = result.getString("verifycode");
												if(TextUtils.isEmpty(verifycode)){
													return;
												}
												bundle.putString("verifycode", verifycode);
												bundle.putString("type","3");
												// The reset view gets the answers, the code and type
												// "3" in the same bundle.
												FindPwViewManager.getInstance().changeUI(FindPwResetView.class,bundle);
											}
										}
										
										@Override
										public void onNetworkErr() {
											dialog.dismiss();
											UIUtil.toastById(context, R.string.netexc, Toast.LENGTH_SHORT);
										}
										
										@Override
										public void onFailed(String errMsg) {
											dialog.dismiss();
											UIUtil.toastByText(errMsg, Toast.LENGTH_SHORT);
										}
									});
						}
					}
				}
			}
		});

	}

	@Override
	public int getViewID() {
		return ContantValue.FDPW_BY_QUESTION;
	}

}
