/*
 * Resolves the title-bar colour resource for the current user's saved theme. It reads the role and
 * the owner flag through SharedPreferencesUtils to choose which key holds the skin index. It then
 * parses that index into colorSkinRes, falling back to entry 0.
 */
package calmeto.com.smartmeret.utils;

import android.content.Context;
import android.text.TextUtils;

import calmeto.com.smartmeret.R;

public class SkinResUtils {
	/**
	 * These three arrays are parallel, so position i in each refers to the same skin.
	 */
	public static final String[] skinStrRes = {"default","lightblue","orangered","green","tibetanblue"};
	public static final int[] colorSkinRes = {R.color.skin_title_lay_light_default,R.color.skin_title_lay_light_lightblue,
		R.color.skin_title_lay_light_orangered,R.color.skin_title_lay_light_green,R.color.skin_title_lay_light_tibetanblue};
	public static final int[] textSkinRes = {R.color.text_color_default,R.color.text_color_lightblue,
		R.color.text_color_orangered,R.color.text_color_green,R.color.text_color_tibetanblue};
	/**获取当前用户的主题色*/
	public static int getSkinColor(Context context) {
		if (context == null) {
			// Returns -1 rather than a colour resource id.
			return -1;
		}
		int role = SharedPreferencesUtils.getsum(context,"ems_role");
		boolean owner  = SharedPreferencesUtils.getSplash(context,"VENDER_LOGIN_OWNER");
		String skinName=null;
		int nSkinColorRes;
		// A negative role leaves skinName null, so the default colour is used.
		if(role>=0){
			if(role==0){
				skinName = "skinData";
				if(owner){//当前登陆的是自己的逆变器就取自己的颜色
					skinName ="venderSkinData";
				}
			}else{
				skinName = "venderSkinData";
			}
		}

		String skin=null;
		if(skinName!=null) skin = SharedPreferencesUtils.get(context,skinName);//上次保存时的 主题名称
		if(!TextUtils.isEmpty(skin)){
			// The saved value is a numeric index; for example, "2" selects the third entry, the
			// orangered colour.
			int index = Integer.parseInt(skin);
			nSkinColorRes = colorSkinRes[index];
		}else{
			nSkinColorRes = colorSkinRes[0];
		}
		return nSkinColorRes;
	}

}
