/*
 * Lets the user change the account display name and replace the avatar image. The launching intent
 * supplies the name and current image URL, which `init` shows. Tapping the avatar opens a bottom
 * panel whose camera and gallery buttons pass a new file URI and square crop options to the
 * TakePhoto helper. Its `takeSuccess` callback starts a two-step chain: a multipart upload of the
 * picked file, then an `editAccount` request carrying the returned `picBig` URL, after which the
 * local file is shown in the avatar view. Saving the name sends its own `editAccount` request and
 * closes the screen on success, and the lifecycle, activity-result and permission callbacks must
 * all be forwarded to the helper.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.fragment.home.Mefargment;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CircleTransform;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AdmininfoAct extends BaseActivity implements InvokeListener, TakePhoto.TakeResultListener {
    private ImageView admin_imv;
    private Button paizhao;
    private Button select_tuku;
    private Button savebtn;
    private Button cancel;
    private Context context;
    private EditText name_det;
    private String uid = "";
    private String username = "";
    private String imageurl = "";
    private LinearLayout buttom_lay;
    private CustomProgressDialog dialog;
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    private CropOptions cropOptions;
    /**
     * Output target for the current crop, replaced with a fresh timestamped file on every camera
     * or gallery tap.
     */
    private Uri imageUri;

    private CompressConfig compressConfig;

    private File tempFile = null;
    private RelativeLayout back_lay;
    private String tag = "feifei";
    /**
     * Upload endpoint URL, built in `uploadImg` just before the POST.
     */
    String uploadimg = ""; // 图片上传路径
    /**
     * Local path of the picked image, kept so `changeimage` can decode the same file once the
     * server has accepted the new photo URL.
     */
    String updateImgPatch = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.adminmin_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before `takePhoto.onCreate` so it can restore its own state from
        // `savedInstanceState`.
        takePhoto = getTakePhoto();
        takePhoto.onCreate(savedInstanceState);
        // 1:1 aspect with 80x80 output, using TakePhoto's built-in cropper rather than another
        // app.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(80)
                .setOutputY(80).setWithOwnCrop(true).create();
        // Max size 30 * 1024 = 30720 bytes and max pixel 50 are passed to TakePhoto's compressor
        // for every picked image.
        compressConfig = new CompressConfig.Builder()
                .setMaxSize(30 * 1024)
                .setMaxPixel(50)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);   //设置为需要压缩
        initImmersionBar();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).keyboardEnable(false).statusBarColor(R.color.white).init();
    }

    @Override
    protected void init() {
        context = this;
        savebtn = findViewById(R.id.savebtn);
        admin_imv = findViewById(R.id.admin_imv);
        name_det = findViewById(R.id.name_det);
        buttom_lay = findViewById(R.id.buttom_lay);
        paizhao = findViewById(R.id.paizhao);
        select_tuku = findViewById(R.id.select_tuku);
        cancel = findViewById(R.id.cancel);
        back_lay = findViewById(R.id.back_lay);
        // The keys are constants from `Mefargment`, so the caller must use the same ones; a
        // missing extra leaves the field null.
        uid = getIntent().getStringExtra(Mefargment.PID_key);
        username = getIntent().getStringExtra(Mefargment.USERNAME_key);
        imageurl = getIntent().getStringExtra(Mefargment.imageurl_key);
        name_det.setText(username);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
        // The remote avatar is loaded only when `Utils.isnull` rejects the URL as empty. Picasso
        // shows `R.drawable.admin` while loading and on error, and circle-crops the result.
        if (!Utils.isnull(imageurl)) {
            Picasso.with(context).load(imageurl).resize(100, 80)
                    .transform(new CircleTransform()).centerCrop()
                    .placeholder(R.drawable.admin)
                    .error(R.drawable.admin)
                    .into(admin_imv);
        }
    }

    @Override
    protected void setlisteners() {
        admin_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar tap only reveals the capture/gallery/cancel panel; `cancel`,
                // `takeSuccess` and `takeFail` hide it again.
                switchTakePhoto(true);
            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri = getImageCropUri();
                TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
                // The correct-image option is set only on the camera path, not on the gallery
                // path.
                builder.setCorrectImage(true);
                takePhoto.setTakePhotoOptions(builder.create());
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            }
        });
        select_tuku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri = getImageCropUri();
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTakePhoto(false);
            }
        });
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent as it is, even when empty.
                String name = name_det.getText().toString().trim();
                updateUserMsg(name);
            }
        });
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdmininfoAct.this.finish();
            }
        });
    }

    private void switchTakePhoto(boolean flag) {
        if (buttom_lay != null) {
            buttom_lay.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the helper lazily and binds it through `TakePhotoInvocationHandler`, so each helper
     * call first passes through `invoke` for a permission check; later calls return the same
     * instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // If the permission result is WAIT, the pending call is saved so
        // `onRequestPermissionsResult` can resume it once the user answers the system prompt.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        switchTakePhoto(false);
        // `getOriginalPath` is the file that gets uploaded and later decoded into the avatar view.
        String image_url = result.getImage().getOriginalPath();
        Log.e("feifei", ">>>>>>>>>>>>" + image_url);
        tempFile = new File(image_url);
        uploadImg(image_url);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        switchTakePhoto(false);
        CustomToast.shortToast(context, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The helper must see the result first, because that is what makes it deliver
        // `takeSuccess` or `takeFail`.
        getTakePhoto().onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the helper's state so a capture in progress survives activity recreation.
        getTakePhoto().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the grant results and resumes or reports the `invokeParam` stored by `invoke`.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    private Uri getImageCropUri() {
        // Yields for example `<external storage>/Smartmeter/1700000000000.jpg`, with the parent
        // folder created if absent.
        File file = new File(Environment.getExternalStorageDirectory(), "/Smartmeter/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    /**
     * First upload step: it remembers the path, builds the upload URL with
     * `action=uploadImg&thumbnail=true`, posts the close event and shows the progress dialog
     * before the POST starts.
     */
    public void uploadImg(String updateImgPatch) {
        this.updateImgPatch = updateImgPatch;
        uploadimg = Utils.ownervenderfomaturlFileUpload(context, "&action=uploadImg&thumbnail=true");
        EventBus.getDefault().post(new MessageEvent("add_pic_close_dialog"));
        Utils.showDialogSilently(dialog);
        Log.e(tag, "url:" + uploadimg);
        final File file = new File(updateImgPatch);
        upImage(this.updateImgPatch, uploadimg);
    }

    private void upImage(final String path, final String url) {
        // The body is a multipart form with a single field `img` named after the file. OkHttp runs
        // both callbacks on a background thread, so UI work is switched to the main thread with
        // `runOnUiThread`.
        OkHttpClient okHttpClient = new OkHttpClient();
        final File file = new File(path);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The upload is not retried. A failure shows a toast and closes the dialog.
                Log.e(tag, "onFailure: " + e);
                // 上传失败后关闭对话框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Utils.dimissDialogSilently(dialog);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, because it can only be consumed once
                // and must not be read on the UI thread.
                final String mess = response.body().string();
                Log.e(tag, "mess: " + mess);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject mObject = new JSONObject(mess);
                            // Success means `desc` equals `ERR_NONE`; the server's `dat.picBig`
                            // URL then goes to `changeimage`. A missing `dat` or `picBig` throws
                            // and is caught, and `finally` dismisses the dialog in every case.
                            if (mObject.optString("desc").equals("ERR_NONE")) {
                                JSONObject dat = mObject.optJSONObject("dat");
                                String image_url = dat.getString("picBig");
                                changeimage(image_url);
                            } else {
                                CustomToast.longToast(context, getResources().getString(R.string.error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utils.dimissDialogSilently(dialog);
                        }
                    }
                });
            }
        });
    }


    /**
     * Second step: tells the server to set the account photo to the uploaded URL. On success the
     * avatar view shows the local file rather than downloading it again.
     */
    private void changeimage(String image_path) {
        String furl = Misc.printf2Str("&action=editAccount&photo=%s", image_path);
        String url = Utils.venderfomaturl(context, furl);
        Utils.showDialogSilently(dialog);
        Log.e(tag, url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                Utils.dimissDialogSilently(dialog);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, ">>>>>>>>" + response);
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject mObject = new JSONObject(response);
                    if (mObject.optString("desc").equals("ERR_NONE")) {
                        //修改成功
                        SharedPreferencesUtils.setData(context, "updatePlantPhoto", "plantImage");
                        // A null bitmap means the local file could not be decoded, so an error
                        // toast is shown instead.
                        Bitmap bm = BitmapFactory.decodeFile(updateImgPatch);
                        if (bm != null) {
                            BitmapDrawable drawable = new BitmapDrawable(bm);
                            setimagev(drawable);
                        } else {
                            CustomToast.longToast(context, R.string.error);
                        }
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, mObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        }, tag);
    }

    public void setimagev(Drawable images) {
        if (admin_imv != null)
            admin_imv.setImageDrawable(images);
    }


    /*编辑用户信息*/
    private void updateUserMsg(String name) {
        // URL-encodes the name as UTF-8 so spaces and non-ASCII characters survive as the `qname`
        // query value, for example "a b" becomes "a+b"; if encoding throws, the raw name is sent.
        try {
            name = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String furl = Misc.printf2Str("&action=editAccount&qname=%s", name);
        OkhttpUtil.okHttpGet(Utils.venderfomaturl(context, furl), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, response);
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject mObject = new JSONObject(response);
                    // On `ERR_NONE` it shows a success toast and closes the screen; otherwise the
                    // server's message comes from `Utils.getErrMsg`, and unparsable JSON shows the
                    // generic error.
                    if (mObject.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.finish_plant);
                        AdmininfoAct.this.finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, mObject));
                    }
                } catch (Exception e) {
                    CustomToast.longToast(context, R.string.error);
                    e.printStackTrace();
                }
            }
        }, tag);
    }
}
