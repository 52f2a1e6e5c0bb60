/*
 * Shows the about screen: onCreate inflates aboutthis_main and calls initview, which fills the
 * version label from AppUtil.getVersionName, makes the back image finish the activity and wires
 * two links that both open PolicyDetailActivity. The second link and its divider stay visible only
 * when the default locale string contains zh_CN.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import calmeto.com.smartmeret.utils.AppUtil;

import java.util.Locale;

/**
 * About us page
 */
public class AboutthisappAct extends BaseActivity {
	private ImageView back;
	private TextView banbenhao, policyTv, protocolTv;
	private View intervalV;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutthis_main);
		// Stored before initview runs, because initview passes it to AppUtil.getVersionName.
		context = this;
		initview();
	}
	@Override
	protected void init() {
		
	}

	@Override
	protected void setContentView() {

	}

	@Override
	protected void setlisteners() {
		
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		banbenhao = (TextView) findViewById(R.id.banbenhao);
		policyTv = findViewById(R.id.policy_tv);
		protocolTv = findViewById(R.id.protocol_tv);
		intervalV = findViewById(R.id.interval_v);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		banbenhao.setText(AppUtil.getVersionName(context));

		policyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutthisappAct.this, PolicyDetailActivity.class);
				// The two links differ only in this boolean under eb_policy_extra: true here,
				// false for protocolTv below.
				intent.putExtra("eb_policy_extra",true);
				startActivity(intent);
			}
		});

		protocolTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutthisappAct.this, PolicyDetailActivity.class);
				intent.putExtra("eb_policy_extra",false);
				startActivity(intent);
			}
		});
		//显示用户协议
		if(Locale.getDefault().toString().contains("zh_CN")){
			// contains matches any locale string that holds zh_CN, such as zh_CN itself; zh_TW or
			// en_US take the else branch, where GONE also frees the space the link and divider
			// took.
			protocolTv.setVisibility(View.VISIBLE);
			intervalV.setVisibility(View.VISIBLE);
		}else{
			protocolTv.setVisibility(View.GONE);
			intervalV.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
