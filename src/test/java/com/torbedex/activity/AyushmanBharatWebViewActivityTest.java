package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.torbedex.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AyushmanBharatWebViewActivityTest {

    /** Nothing in the app starts this screen; started as the system would, its button opens the eligibility page. */
    @Test
    public void checkButtonOpensTheEligibilityPage() throws Exception {
        AppTestSupport.signIn();
        AyushmanBharatWebViewActivity check = Robolectric.buildActivity(AyushmanBharatWebViewActivity.class).setup().get();
        check.findViewById(R.id.check_btn).performClick();
        WebView page = check.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://mera.pmjay.gov.in/search/login", shadowOf(page).getLastLoadedUrl());
    }
}
