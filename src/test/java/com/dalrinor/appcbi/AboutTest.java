/*
 * Opens the about screen with an empty intent and checks that its version label reads "Version
 * 1.0".
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalrinor.appcbi.activities.AboutAppAct;

import org.junit.Test;

public class AboutTest extends AppTest {

    @Test
    public void showsVersion() {
        AboutAppAct about = start(AboutAppAct.class, new Intent());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionTV)).getText().toString());
    }
}
