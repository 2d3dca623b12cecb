/*
 * Shared int codes for the recovery steps and the string keys that find-password views use to pass
 * questions, answers, codes, phone, type and id in a Bundle.
 */
package com.id10000.ui.findpw;

public interface ContantValue {
	int FDPW_APPEAL = 7; 
	int FDPW_BY_EMAIL = 4;
	int FDPW_BY_PHONE = 3;
	int FDPW_BY_QUESTION = 5;
	int FDPW_FORGET_ID = 6;
	int FDPW_INPUT_ID = 1;
	int FDPW_INPUT_METHODS = 2;
	int FDPW_RESET = 8;

	String QUESTION = "questions";
	String QUESTIONBUNDLE = "questions_bundle";
	String ANSWER1 = "answer1";
	String ANSWER2 = "answer2";
	String ANSWER3 = "answer3";

	String VERIFYNUM = "verifynum";
	String PHONENUM = "phone";

	String TYPE = "type";
	String INPUT_ID = "id";

}
