package com.id10000.ui.init;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.id10000.R;

/**
 * 引导页的一页，InitActivity的ViewPager里用newInstance(0)、(1)、(2)建三页，每页一张图。
 */
public class InitFragment extends Fragment {
	private static final int[] PAGES = { R.drawable.init_page1, R.drawable.init_page2, R.drawable.init_page3 };
	private int position;

	public static InitFragment newInstance(int position) {
		InitFragment fragment = new InitFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt("position", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_init, container, false);
		ImageView iv_init = (ImageView) view.findViewById(R.id.iv_init);
		if (position >= 0 && position < PAGES.length) {
			iv_init.setImageResource(PAGES[position]);
		}
		return view;
	}
}
