package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's InstrumentedActivity, which no registry here serves: a plain
 * Activity, so the screens that extend it run without push messaging.
 */
public class InstrumentedActivity extends Activity {
}
