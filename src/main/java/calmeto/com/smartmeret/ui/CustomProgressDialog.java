/*
 * Shows a loading dialog in the customDialog style, with a frame animation and a tip line. Its
 * views exist only after onCreate, which runs on the first show; initView then initData fill them,
 * so setContent works only after that. The two constructors differ only in whether a touch outside
 * the dialog cancels it.
 */
package calmeto.com.smartmeret.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

public class CustomProgressDialog extends ProgressDialog {
	private Context mContext;//上下文
	private String mLoadingTip;//loading...
	private TextView mLoadingTv;//显示的文字
	private int mResid;//加载动画的帧动画资源
	private ImageView mImageView;//动画图片
	private AnimationDrawable mAnimation;//动画
   private int count=0;
    private String oldLoadingTip;
	
	public CustomProgressDialog(Context context, String loadingTip, int resid) {
		super(context, R.style.customDialog);
		mContext=context;
		mLoadingTip=loadingTip;
		mResid=resid;
		// This constructor always lets an outside touch cancel the dialog.
		this.setCanceledOnTouchOutside(true);
	}
	
	public CustomProgressDialog(Context context, String loadingTip, int resid,boolean iscancel) {
		super(context, R.style.customDialog);
		mContext=context;
		mLoadingTip=loadingTip;
		mResid=resid;
		this.setCanceledOnTouchOutside(iscancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData uses the views that initView looks up, so this order is required.
		initView();
		initData();
	}

	/**
	 * mResid must name an animation-list resource, since the background it sets is cast to
	 * AnimationDrawable.
	 */
	private void initData() {
		
		//添加动画资源文件
		mImageView.setBackgroundResource(mResid);
		//获取imageview的背景  这里为animationdrawable
		mAnimation=(AnimationDrawable) mImageView.getBackground();
		// ImageView加载完毕开始动态加载
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				 // Posted to the ImageView so the animation starts only after the view is attached
				 // and laid out.
				 mAnimation.start();//开启动画
			}
		});
		mLoadingTv.setText(mLoadingTip);
	}
	
	//重新给文字赋值
	public void setContent(String tip){
		// mLoadingTv is assigned in onCreate, so calling this before the dialog is first shown
		// throws NullPointerException.
		mLoadingTv.setText(tip);
	}

	private void initView() {
		setContentView(R.layout.progress_dialog);
		mLoadingTv=(TextView) findViewById(R.id.loadingTv);
		mImageView=(ImageView) findViewById(R.id.loadingIv);
		
	}
	
	
	
}
