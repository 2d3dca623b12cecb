package com.id10000.frame.Emoticons.utils;

import com.id10000.frame.Emoticons.bean.EmoticonSetBean;

import java.util.ArrayList;

/**
 * 表情键盘的配置：要显示的各组表情。
 */
public class EmoticonsKeyboardBuilder {

	public Builder builder;

	public EmoticonsKeyboardBuilder(Builder builder) {
		this.builder = builder;
	}

	public static class Builder {

		ArrayList<EmoticonSetBean> mEmoticonSetBeanList = new ArrayList<EmoticonSetBean>();

		public ArrayList<EmoticonSetBean> getEmoticonSetBeanList() {
			return mEmoticonSetBeanList;
		}

		public Builder setEmoticonSetBeanList(ArrayList<EmoticonSetBean> list) {
			mEmoticonSetBeanList = list;
			return this;
		}

		public EmoticonsKeyboardBuilder build() {
			return new EmoticonsKeyboardBuilder(this);
		}
	}
}
