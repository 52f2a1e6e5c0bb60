/*
 * Carries out the actions CpsManage asks for through ICpsCallbackListener, using the Context given
 * at construction. openWebLink shows a toast and hands the URL to an ACTION_VIEW activity.
 * startUpgrade opens DownloadActivity with the download URL.
 */
package calmeto.com.smartmeret.cps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.calmeto.cpslib.listener.ICpsCallbackListener;
import com.calmeto.upgradelib.DownloadActivity;

public class CpsCallbackListener implements ICpsCallbackListener {

  private Context context;

  public CpsCallbackListener(Context context) {
    this.context = context;
  }

  @Override
  public void openWebLink(String url) {
    if (context == null || TextUtils.isEmpty(url)) {
      return;
    }
    // Any exception from parsing or starting the activity, such as no app able to view the URI, is
    // printed and swallowed, so the callback never throws back into the library.
    try {
      Uri uri = Uri.parse(url);                      //指定访问的服务器地址
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(uri);
      Toast.makeText(context, "正在打开浏览器", Toast.LENGTH_LONG).show();
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void startWeChart(String appId, String appInfo) {
//    将与微信相关的操作写于此回调中
  }

  @Override
  public void startUpgrade(String downloadUrl) {
    Intent intent = new Intent(context, DownloadActivity.class);
    // The download URL travels under the extra key LIB_DOWNLOAD_VERSION.
    intent.putExtra("LIB_DOWNLOAD_VERSION", downloadUrl);
    context.startActivity(intent);
  }
}
