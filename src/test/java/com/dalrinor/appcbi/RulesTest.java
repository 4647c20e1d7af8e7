/*
 * These tests check three helpers without a screen: the sample size chosen when decoding an image,
 * URL building with host replacement and query encoding, and French month names.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.TimeManager;
import com.dalrinor.appcbi.managers.URLGenerator;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;

public class RulesTest extends AppTest {

    /**
     * Only the decoded width and height are set, which is all the sample-size calculation is given
     * here.
     */
    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return HomeActivity.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void inSampleSizeKeepsBothSidesAtLeastRequested() {
        assertEquals(1, sample(60, 60, 60, 60));
        // At 119x60, halving would give a side below 60, so the size stays 1. At 1000x500 for
        // 100x100, 4 gives 250x125, while 8 would shrink the short side below 100.
        assertEquals(1, sample(119, 60, 60, 60));
        assertEquals(2, sample(120, 120, 60, 60));
        assertEquals(4, sample(240, 240, 60, 60));
        assertEquals(4, sample(1000, 500, 100, 100));
    }

    @Test
    public void urlReplacesHostAndEncodesValues() throws Exception {
        // The password holds characters that have a meaning in a URL, plus a newline, so it
        // exercises the encoding.
        String password = "a+b/c=\n";
        String url = URLGenerator.generateUrl("https://api.corp.example/cbi/webapi/SQL/loginInfo",
                Arrays.asList(new KeyValuePair("username", "sami benali@corp.example"), new KeyValuePair("password", password)));
        String api = System.getProperty("cbi.api");
        // The scheme and host are replaced by the "cbi.api" value while the path is kept. A space
        // becomes "+", "@" becomes %40, and the newline becomes %0A.
        assertEquals(api + "/cbi/webapi/SQL/loginInfo?username=sami+benali%40corp.example&password=a%2Bb%2Fc%3D%0A", url);
        assertEquals(password, URLDecoder.decode(url.substring(url.indexOf("password=") + 9), "UTF-8"));
        try {
            // With the property cleared, the URL comes back unchanged. The finally block restores
            // the property for the tests that follow.
            System.clearProperty("cbi.api");
            assertEquals("https://api.corp.example/cbi/webapi/SQL/getAnnee",
                    URLGenerator.generateUrl("https://api.corp.example/cbi/webapi/SQL/getAnnee", Collections.emptyList()));
        } finally {
            System.setProperty("cbi.api", api);
        }
    }

    @Test
    public void monthNames() {
        // Month numbers start at 1 for January.
        assertEquals("Janvier", TimeManager.GetMoisString(1));
        assertEquals("Août", TimeManager.GetMoisString(8));
        assertEquals("Décembre", TimeManager.GetMoisString(12));
    }
}
