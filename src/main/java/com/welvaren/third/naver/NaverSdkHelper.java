/*
 * Starts the Naver game lounge SDK from three string resources and opens its home screen. init
 * skips setup on old Android, missing values or an absent SDK class, and sets the shared flag only
 * on success; openHome does nothing until then.
 */
package com.welvaren.third.naver;

import android.app.Activity;
import android.os.Build;

import com.navercorp.nng.android.sdk.NNGLink;
import com.welvaren.utils.Ut;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class NaverSdkHelper {
	/**
	 * Set only after initModule returns and never reset, so later init calls return at once.
	 */
	private static boolean initialized;

    public static void init(Activity activity) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
    	if(initialized) return;
        // API levels up to KitKat get no setup, and the flag stays false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return;
        }

        String clientId = "";
        String clientSecret = "";
        String loungeId = "";

        try {
            clientId = Ut.getResString(activity, "hw_kr_naver_game_client_id");
            clientSecret = Ut.getResString(activity, "hw_kr_naver_game_client_secret");
            loungeId = Ut.getResString(activity, "hw_kr_naver_game_lounge_id");
        }catch (Exception e) {
            Ut.logCommonException(e);
        }

        // Any missing value leaves the flag unset, so a later call tries again.
        if(Ut.isStringEmpty(clientId) || Ut.isStringEmpty(clientSecret) || Ut.isStringEmpty(loungeId)) {
            //NAVER SDK 参数没有配置
            Ut.logCommonI("NaverGameWrapper", "NAVER SDK 参数没有配置");
            return;
        }

        try {
            //检测是否存在这个类
            Class.forName("com.navercorp.nng.android.sdk.NNGLink");
            NNGLink.initModule(activity, loungeId, clientId, clientSecret);
            initialized = true;
        } catch (ClassNotFoundException e) {
            Ut.logCommonException(e);
        }
    }

    public static void openHome(Activity activity) {
    	if(initialized){
            try {
                NNGLink.startHome(activity);
            } catch (Throwable e) {
                Ut.logCommonException(e);
            }
        }
    }
}
