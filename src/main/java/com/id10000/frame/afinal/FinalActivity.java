package com.id10000.frame.afinal;

import android.app.Activity;

/*** afinal 的 Activity 基类
 */
public class FinalActivity extends Activity {
}
