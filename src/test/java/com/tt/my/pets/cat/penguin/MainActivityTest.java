package com.tt.my.pets.cat.penguin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.realname.ui.Dialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: launches MainActivity as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsThePrivacyDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow privacy = Dialogs.latest();
        assertTrue(privacy.isShowing());
        TextView content = Dialogs.view(privacy, R.id.dialog_content);
        assertTrue(content.getText().toString().contains("《隐私协议》"));
    }
}
