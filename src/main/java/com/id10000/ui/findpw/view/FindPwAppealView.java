package com.id10000.ui.findpw.view;

import android.view.View;
import android.view.ViewGroup;

import com.id10000.R;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;

/**
 * 密码申诉：账号申诉的说明页，由选择找回方式页和忘记ID页进入
 */
public class FindPwAppealView extends BaseView {

	public FindPwAppealView(FindPwActivity context) {
		super(context);
	}

	@Override
	public void init() {
		contentView = (ViewGroup) View.inflate(context, R.layout.findpw_appeal, null);
	}

	@Override
	public void setListener() {
	}

	@Override
	public int getViewID() {
		return ContantValue.FDPW_APPEAL;
	}
}
