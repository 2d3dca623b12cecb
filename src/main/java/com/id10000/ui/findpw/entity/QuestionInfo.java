package com.id10000.ui.findpw.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密保问题
 * 
 * Travels inside a Bundle ("questions"), so it is Parcelable. id and uid stay null until the
 * response sets them.
 */
public class QuestionInfo implements Parcelable {

	private Long id;// 问题id
	private Long uid;// 用户id
	private String question;// 问题
	private String answer;// 答案

	public QuestionInfo() {
	}

	private QuestionInfo(Parcel in) {
		id = (Long) in.readValue(Long.class.getClassLoader());
		uid = (Long) in.readValue(Long.class.getClassLoader());
		question = in.readString();
		answer = in.readString();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(uid);
		dest.writeString(question);
		dest.writeString(answer);
	}

	public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {

		@Override
		public QuestionInfo createFromParcel(Parcel source) {
			return new QuestionInfo(source);
		}

		@Override
		public QuestionInfo[] newArray(int size) {
			return new QuestionInfo[size];
		}
	};

	@Override
	public String toString() {
		return "QuestionInfo [id=" + id + ", uid=" + uid + ", question=" + question + "]";
	}
}
