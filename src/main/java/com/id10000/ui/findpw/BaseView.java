/*
 * Abstract base for a page view hosted by FindPwActivity: the constructor stores the activity,
 * then calls init and then setListener, so init must build contentView before listeners,
 * findViewById or getChild use it.
 */
package com.id10000.ui.findpw;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class BaseView implements View.OnClickListener {

	protected FindPwActivity context;
	protected ViewGroup contentView;

	protected Bundle bundle;

	public BaseView(FindPwActivity context) {
		super();
		this.context = context;
		// Runs inside the superclass constructor, before subclass field initializers, which then
		// overwrite any value init gave to fields they initialize.
		init();
		setListener();
	}

	public abstract void init();

	public abstract void setListener();

	public abstract int getViewID();

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public View getChild() {
		if (contentView.getLayoutParams() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			contentView.setLayoutParams(params);
		}
		return contentView;
	}

	public void onPase() {

	}

	public void onResume() {

	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}
}
