package com.welvaren.third.naver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.navercorp.nng.android.sdk.NNGLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaverSdkHelperTest {

    @Test
    public void opensTheLoungeOnlyOnceTheGameHasItsIds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // values-ja holds empty ids: init logs the missing settings and openHome does nothing
        RuntimeEnvironment.setQualifiers("ja");
        NaverSdkHelper.init(activity);
        NaverSdkHelper.openHome(activity);
        assertNull(NNGLink.getOpenedLounge());

        RuntimeEnvironment.setQualifiers("en");
        NaverSdkHelper.init(activity);
        NaverSdkHelper.openHome(activity);
        assertEquals("sample_lounge", NNGLink.getOpenedLounge());
    }
}
