/*
 * Each alarm broadcast this receiver hears triggers a CpsManage.init call, passing the receiving
 * context, false, 4 and a new CpsCallbackListener bound to that context.
 */
package calmeto.com.smartmeret.cps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calmeto.cpslib.CpsManage;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("TEST", "AlarmReceiver -> onReceive: ");
    CpsManage.init(context, false, 4, new CpsCallbackListener(context));
  }
}
