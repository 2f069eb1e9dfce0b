package com.tt.my.pets.cat.penguin;

import android.app.Activity;
import android.os.Bundle;

import app.realname.ui.AuthDialogs;

/**
 * 启动页：窗口就绪后显示隐私协议对话框
 */
public class MainActivity extends Activity {

    static final String PRIVACY_URL = "https://www.example.com/privacy.html";
    static final String USER_AGREEMENT_URL = "https://www.example.com/user_agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PopupWindow 需要窗口的 token，等窗口添加后再显示
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AuthDialogs.showPrivacyDialog(MainActivity.this, PRIVACY_URL, USER_AGREEMENT_URL);
            }
        });
    }
}
