/*
 * Runs a password reset in one of two flows, picked once in initView: by phone or by email. In the
 * phone flow, the code button runs checkPhone and then sendMsg, which sends a signed sendSmsCode
 * request. A successful reply reveals the password section and starts a 120-second countdown, and
 * surebtn then validates the form and calls searchPwd to send smsCodeUpdatePassword. In the email
 * flow, checkInformation leads to sendSmsCode, checkSmsCode confirms the code and reveals the
 * password section, and confirmResetEmail calls updatePassword. The steps share the userName,
 * phone, email and verificationCode fields, so each later request relies on what an earlier step
 * stored.
 */
package calmeto.com.smartmeret;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhy.http.okhttp.OkHttpUtils;

import calmeto.com.smartmeret.bean.Rsp;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.okhttputils.ServerNoDataCallback;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.InfoCheckUtils;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ForgetpassAct extends BaseActivity {

	/**
	 * Sent as the channel parameter on both email-flow requests, sendSmsCode and updatePassword.
	 */
	protected static final int CHANNEL_EMAIL = 1;
	//找回密码的验证码短信类型
	protected static final int FIND_PASSWORD_MSG_TYPE = 2;
	// 验证码已发送过的错误码
	protected static final int SMS_CODE_ERR_SENDED = 525;

	private ImageView back;

	private LinearLayout layByPhone,layByEmail;
	private EditText etPhone, etVerificationCode, etUsername, pwd,pwdAagin;
	private Button tvVerificationCode, surebtn;


	private EditText etEmailUsername,etEmail,etVerificationCodeEmail;
	private Button tvVerificationCodeEmail, surebtnEmail;
	private LinearLayout userInfoEmail,layPassword,layPasswordEmail;
	private Button confirmResetEmail;
	private EditText etSmsPwdEmail,etSmsPwdAgainEmail;


	/**
	 * Set true only after sendMsg gets ERR_NONE, and reset by the countdown's onFinish; while it
	 * is true, clicks on the phone code button only disable it and send nothing.
	 */
	private Boolean isMsgSendSucc = false;

	private int findType = FIND_TYPE_PHONE;
	private final static int FIND_TYPE_PHONE = 1;
	private final static int FIND_TYPE_EMAIL = 2;

	private String sendMsgUrl = "";

	private String tag = "feifei";
	/**
	 * userName and phone are read fresh from the form on each click and then used by the request
	 * builders; searchPwdUrl keeps the last signed reset URL.
	 */
	private String userName, phone, searchPwdUrl = "";

	/**
	 * Written by checkInformation and again by checkSmsCode; updatePassword uses it both as the
	 * RC4 plaintext and as the email parameter, so it must be set before the reset button is
	 * pressed.
	 */
	private String email;//获取邮箱
	/**
	 * Stored by checkSmsCode and reused by updatePassword, so the final reset sends the same code
	 * the server has just confirmed.
	 */
	private String verificationCode;//获取邮箱验证码

	/**
	 * Holds the new password so that the asynchronous callback in searchPwd can save it after a
	 * successful reply.
	 */
	private String finalpass = "";

	private Dialog sendSmsCodeDialog;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("circle life", "ForgetpassAct onCreate");
		// Views must be looked up before listeners are attached, because initListener dereferences
		// the fields that initView fills.
		initView();
		initListener();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.forget_main);
	}

	@Override
	protected void init() {
		initView();
	}

	@Override
	protected void setlisteners() {
		initListener();
	}

	private void initView() {
		context = this;
		back = (ImageView) findViewById(R.id.back);

		layByPhone = (LinearLayout) findViewById(R.id.lay_by_phone);
		layByEmail = (LinearLayout) findViewById(R.id.lay_by_email);

		etPhone = (EditText) findViewById(R.id.et_phone);
		tvVerificationCode = (Button) findViewById(R.id.tv_verification_code);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		etUsername = (EditText) findViewById(R.id.et_username);
		layPassword = (LinearLayout)findViewById(R.id.lay_password);
		pwd = (EditText) findViewById(R.id.et_sms_pwd);
		pwdAagin = (EditText) findViewById(R.id.et_sms_pwd_again);
		surebtn=(Button) findViewById(R.id.surebtn);

		//邮件方式
		etEmailUsername = (EditText)findViewById(R.id.et_email_username);
		etEmail = (EditText)findViewById(R.id.et_email);
		tvVerificationCodeEmail = (Button)findViewById(R.id.tv_verification_code_email);
		etVerificationCodeEmail = (EditText)findViewById(R.id.et_verification_code_email);
		surebtnEmail = (Button)findViewById(R.id.confirm_user_info_email);
		userInfoEmail = (LinearLayout) findViewById(R.id.user_info_email);
		layPasswordEmail = (LinearLayout)findViewById(R.id.lay_password_email);
		confirmResetEmail = (Button) findViewById(R.id.confirm_reset_email);
		etSmsPwdEmail = (EditText)findViewById(R.id.et_sms_pwd_email);
		etSmsPwdAgainEmail = (EditText)findViewById(R.id.et_sms_pwd_again_email);



		// Prefills the username when Utils.isnull rejects the "Name" extra; this local shadows the
		// field, which stays unset until a button reads the form.
		String userName =getIntent().getStringExtra("Name");
		if(!Utils.isnull(userName)){
			etUsername.setText(userName);
		}



		// Utils.checkLanguage decides the flow: true shows only the phone layout and false shows
		// only the email layout, so only one set of buttons can be reached.
		if(Utils.checkLanguage()){
			findType = FIND_TYPE_PHONE;
			layByPhone.setVisibility(View.VISIBLE);
			layByEmail.setVisibility(View.GONE);
		}else{
			findType = FIND_TYPE_EMAIL;
			layByPhone.setVisibility(View.GONE);
			layByEmail.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {

		tvVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-enables the button and starts validation when no code is pending; while the
				// countdown runs, a click only disables it again.
				if (!isMsgSendSucc) {
					tvVerificationCode.setEnabled(true);
					checkPhone();
				} else {
					tvVerificationCode.setEnabled(false);
				}
			}
		});


		surebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password section becomes visible only after sendMsg succeeds, so this button
				// does nothing before a code has been sent.
				int visibility = layPassword.getVisibility();
				if (visibility == View.INVISIBLE || visibility == View.GONE) {
					return;
				}
				String password = pwd.getText().toString().trim();
				String confirmPassword= pwdAagin.getText().toString().trim();
				phone = etPhone.getText().toString().trim();
				String verificationCode = etVerificationCode.getText().toString().trim(); //填写的验证码
				userName = etUsername.getText().toString();// 填写的用户名
				// Checks run in order and stop at the first failure: username, phone, both
				// passwords present, each 6 to 32 characters inclusive, both equal, then the code.
				// For example, "abc12" has 5 characters and fails the length check, and a mismatch
				// clears only the confirmation field.
				if (TextUtils.isEmpty(userName)) {
					CustomToast.shortToast(context, R.string.user_name_empty);
					return;
				} else if (TextUtils.isEmpty(phone)) {
					CustomToast.shortToast(context, R.string.search_pwd_phone);
					return;
				} else if (TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPassword)) {
					CustomToast.shortToast(context, R.string.password_empty);
					return;
				} else if (password.length() < 6 || password.length() > 32||confirmPassword.length()< 6||confirmPassword.length()> 32) {
					CustomToast.shortToast(context,R.string.regpage_pwd_length_tip);
					return;
				} else if (!password.equals(confirmPassword)) {
					CustomToast.shortToast(context, R.string.confirm_password_error);
					pwdAagin.setText("");
					return;
				} else if (TextUtils.isEmpty(verificationCode)) {
					CustomToast.shortToast(context, R.string.search_pwd_id);
					return;
				}

				searchPwd(password, verificationCode);


			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// Starts the email flow: checks the username and address, then asks the server to email a
		// code.
		tvVerificationCodeEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInformation();

			}
		});

		// Confirms the emailed code with the server; only a success reveals the new-password
		// fields.
		surebtnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSmsCode();



			}
		});

		confirmResetEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = etSmsPwdEmail.getText().toString().trim();
				String againPassword = etSmsPwdAgainEmail.getText().toString().trim();
				// Applies the same 6 to 32 character rule as the phone flow, but a mismatch here
				// leaves both fields as typed.
				if(password.length()< 6||password.length()> 32||againPassword.length()< 6||againPassword.length()> 32){
					CustomToast.longToast(context,R.string.regpage_pwd_length_tip);
					return;
				}
				if(!password.equals(againPassword)){
					CustomToast.longToast(context, R.string.confirm_password_error);
					return;
				}
				updatePassword(password);
			}
		});


	}


	/**
	 * 更新密码
	 * 
	 * @param password
	 *            密码
	 */
	private void updatePassword(final String password) {
		// 加密密码
		String sha1Password = Misc.sha1StrLowerCase(password.getBytes());
		// The lowercase hex SHA-1 of the new password becomes the RC4 key and the email bytes are
		// the plaintext; the ciphertext is sent as lowercase hex in pwd.
		byte sha1Keys[] = sha1Password.getBytes();
		byte cipherData[] = Misc.rc4enc(email.getBytes(), sha1Keys);
		String pwd = Misc.byte2HexStr(cipherData).toLowerCase();

		// The username and email are URL-encoded, while verificationCode is inserted exactly as
		// entered.
		String body = Misc.printf2Str(
				"&action=smsCodeUpdatePassword&usr=%s&msgType=" + FIND_PASSWORD_MSG_TYPE + "&smsCode=%s&pwd=%s"
				,Utils.getValueUrlEncode(userName),verificationCode,pwd);

		body = Misc.printf2Str("%s&email=%s&channel=" + CHANNEL_EMAIL,body,Utils.getValueUrlEncode(email));

		// Utils.venderfomaturl turns the query fragment into the full request URL; the call is
		// tagged with this activity.
		final String finalPath = Utils.venderfomaturl(context,body);
		OkHttpUtils.get()//
				.url(finalPath)//
				.tag(this)//
				.build()//
				.execute(new ServerNoDataCallback() {
					@Override
					public void onServerRspSuccess() {
						// A success closes the screen; a server error shows the text from
						// Utils.getErrMsg and leaves the user on the password form.
						CustomToast.longToast(context,R.string.update_pwd_success);
						finish();
					}

					@Override
					public void onServerRspException(Rsp rsp) {
						CustomToast.longToast(context, Utils.getErrMsg(context, rsp));
					}
				});

	}

	/**
	 * 检验email所接收到的的验证码
	 * */
	private void checkSmsCode() {
		// Reads etUsername, the field the phone flow also uses, and refreshes email so that
		// updatePassword encrypts with the address currently typed.
		verificationCode = etVerificationCodeEmail.getText().toString().trim();
		userName = etUsername.getText().toString().trim();
		if(TextUtils.isEmpty(verificationCode)){
			CustomToast.longToast(context,R.string.search_pwd_id);
			return;
		}
		email = etEmail.getText().toString().trim();
		// This confirmation sends only user, code and msgType, with no email or channel.
		String body = Misc.printf2Str("&action=confirmSmsCode&usr=%s&smsCode=%s" +
						"&msgType=" + FIND_PASSWORD_MSG_TYPE,
				Utils.getValueUrlEncode(userName), verificationCode);


		final String finalPath = Utils.venderfomaturl(context, body);
		OkHttpUtils.get()//
				.url(finalPath)//
				.tag(this)//
				.build()//
				.execute(new ServerNoDataCallback() {
					@Override
					public void onServerRspSuccess() {
						// Swaps the user-info section for the password section; confirmResetEmail
						// cannot be reached before this point.
						showModifyPassword();
					}

					@Override
					public void onServerRspException(Rsp rsp) {
						CustomToast.longToast(context, Utils.getErrMsg(context,rsp));
					}

					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
					}
				});
	}


	public void showModifyPassword(){
		userInfoEmail.setVisibility(View.GONE);
		layPasswordEmail.setVisibility(View.VISIBLE);
	}



	private void checkInformation() {
		userName= etUsername.getText().toString().trim();
		if(TextUtils.isEmpty(userName)){
			CustomToast.longToast(context,R.string.enter_name);
				return;
		}
		email = etEmail.getText().toString().trim();
		// An address that fails Utils.Pattern_Email shows a format hint and no request is sent.
		if(!Pattern.compile(Utils.Pattern_Email).matcher(email).matches()){
			CustomToast.longToast(context,R.string.regpage_email_format_tip);
		}else{
			sendSmsCode();
		}
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode() {
		// msgType is filled in through %s, and a second pass appends the encoded email and the
		// channel.
		String body = Misc.printf2Str("&action=sendSmsCode&usr=%s&msgType=%s", Utils.getValueUrlEncode(userName), FIND_PASSWORD_MSG_TYPE);
		body = Misc.printf2Str("%s&email=%s&channel="+CHANNEL_EMAIL,body, Utils.getValueUrlEncode(email));
		final String finalPath = Utils.venderfomaturl(context,body);
		OkHttpUtils.get()//
				.url(finalPath)//
				.tag(this)//
				.build()//
				.execute(new ServerNoDataCallback() {
					@Override
					public void onServerRspSuccess() {
						CustomToast.longToast(context,R.string.find_email_code_send_success);
					}

					@Override
					public void onServerRspException(Rsp rsp) {
						String string;
						// Error 525 means a code was already sent and gets its own prompt; any
						// other error is shown through Utils.getErrMsg.
						if (rsp.err == SMS_CODE_ERR_SENDED) {
							string = context.getString(R.string.find_email_code_sended_next_tips);
						} else {
							string = Utils.getErrMsg(context, rsp);
						}
						CustomToast.longToast(context, string);
					}

					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						// The phone code button is disabled while the request runs; onAfter
						// re-enables it after a null check.
						tvVerificationCode.setEnabled(false);
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						if (tvVerificationCode != null) {
							tvVerificationCode.setEnabled(true);
						}

					}
				});
	}

	// 点击获取验证码
	private void checkPhone() {
		phone = etPhone.getText().toString().trim();
		userName = etUsername.getText().toString().trim();// usｒ
		// The username must be non-empty before InfoCheckUtils.checkPhoneFormat is consulted.
		if (TextUtils.isEmpty(userName)) {
			CustomToast.shortToast(context, R.string.enter_name);
			return;
		}else if (!InfoCheckUtils.checkPhoneFormat(phone)) {
			CustomToast.longToast(context, R.string.phone_number_length_check_tips);
			return;
		} else {
			sendMsg();


		}
	}

	// 发送短信验证码
	private void sendMsg() {
		try {
			// The request is signed: the current time in milliseconds is the salt, and the sign is
			// the lowercase hex SHA-1 of the salt followed by the action string. For example, salt
			// "123" and action "&action=sendSmsCode&usr=a&mobile=b&msgType=2" give the SHA-1 of
			// "123&action=sendSmsCode&usr=a&mobile=b&msgType=2". The action is then appended
			// directly after salt in the URL.
			String smsCodeAction = "&action=sendSmsCode&usr=%s&mobile=%s&msgType="+FIND_PASSWORD_MSG_TYPE;
			// 签名用的时间戳
			String version = "" + System.currentTimeMillis();
			smsCodeAction = Misc.printf2Str(smsCodeAction,
					URLEncoder.encode(userName, "UTF-8"), phone);
			String sha1Sign = Misc.sha1StrLowerCase((version + smsCodeAction).getBytes());
			sendMsgUrl = Misc.printf2Str(Utils.getRequestUrl() + "/?sign=%s&salt=%s%s", sha1Sign, version, smsCodeAction);
			OkhttpUtil.okHttpGet(sendMsgUrl, new CallBackUtil.CallBackString() {

				@Override
				public void onFailure(Call call, Exception e) {
					// A network failure is only logged: no toast is shown and the button state is
					// unchanged.
					Log.d(tag, ">>>>>>>>fial");
				}

				@Override
				public void onResponse(String response) {
					Log.d(tag, ">>>>>>>>" + response);
					try {
						JSONObject json = new JSONObject(response);
						// Only desc equal to "ERR_NONE" counts as success; other replies show
						// Utils.getErrMsg text, and a parse exception is only printed, which
						// leaves the button usable.
						if (json.optString("desc").equals("ERR_NONE")) {
							L.e("Data", "发送短信验证码：" + "---" + json.toString());
							CustomToast.longToast(context, R.string.search_pwd_code_send_succ);
							isMsgSendSucc = true;
							tvVerificationCode
									.setBackgroundResource(R.color.gray);
							tvVerificationCode.setEnabled(false);
							layPassword.setVisibility(View.VISIBLE);
							// Counts down 120000 ms and shows whole seconds, so 119999 ms left
							// reads "119 s". onFinish clears isMsgSendSucc and restores the label,
							// the background and the enabled state.
							new CountDownTimer(120000, 1) {
								@Override
								public void onTick(long millisUntilFinished) {
									tvVerificationCode.setText("剩余"+ millisUntilFinished / 1000 + " s");
								}

								@Override
								public void onFinish() {
									isMsgSendSucc = false;
									tvVerificationCode.setText(R.string.search_pwd_get_verification_code);
									tvVerificationCode.setEnabled(true);
									tvVerificationCode.setBackgroundResource(R.drawable.btnhinshapeborder);
								}
							}.start();
						} else {
							CustomToast.longToast(context, Utils.getErrMsg(context, json));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 忘记密码
	 */
	private void searchPwd(final String password, String smsCode) {
		// Kept in a field because the response callback runs later and needs the password to store
		// it.
		finalpass = password;
		// 加密密码
		String sha1Password = Misc.sha1StrLowerCase(password.getBytes());
		byte sha1Keys[] = sha1Password.getBytes();
		// Uses the same scheme as updatePassword, but the plaintext here is the phone number's
		// bytes.
		byte cipherData[] = Misc.rc4enc(phone.getBytes(), sha1Keys);
		String pwd = Misc.byte2HexStr(cipherData).toLowerCase();
		String userNamec = "";
		try {
			userNamec = URLEncoder.encode(userName, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Signed the same way as sendMsg, with a fresh timestamp as the salt.
		String smsCodeAction = "&action=smsCodeUpdatePassword&usr=%s&mobile=%s&" +
				"msgType=" + FIND_PASSWORD_MSG_TYPE + "&smsCode=%s&pwd=%s";
		// 签名用的时间戳
		String version = "" + System.currentTimeMillis();
		smsCodeAction = Misc.printf2Str(smsCodeAction, userNamec, phone,
				smsCode, pwd);
		String sha1Sign = Misc.sha1StrLowerCase((version + smsCodeAction)
				.getBytes());
		searchPwdUrl = Misc.printf2Str(
				Utils.getRequestUrl() + "/?sign=%s&salt=%s%s", sha1Sign, version,
				smsCodeAction);
		OkhttpUtil.okHttpGet(searchPwdUrl,
				new CallBackUtil.CallBackString() {

					@Override
					public void onFailure(Call call, Exception e) {
						Log.d(tag, ">>>>>>>>fial");
					}

					@Override
					public void onResponse(String response) {
						Log.d(tag, ">>>>>>>>" + response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.optString("desc").equals("ERR_NONE")) {
								L.e("Data",
										"发送短信验证码、密码到服务器重置密码：" + "---"
								+ json.toString());
								CustomToast.longToast(context, R.string.finish_plant);
								// On ERR_NONE the new password, as typed, is saved under "pass" in
								// shared preferences before the screen closes.
								SharedPreferencesUtils.setData(context, "pass", finalpass);

								finish();
							} else {
								CustomToast.longToast(context, Utils.getErrMsg(context, json));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},tag);
	}

}
