/*
 * Drives an age-verification flow through centred PopupWindow dialogs: a privacy consent dialog, a
 * manual name-and-ID form, a quick-verification offer that defers to the market app, and a fixed
 * notice of the hours minors may play. The dialogs share state only through the birthday file
 * written by FileStore, which holds seconds since the epoch as text; readers multiply it by 1000
 * before AgeCalculator turns it into an age. Accepting consent leads to checkAgeRestriction.
 * There, age 0 means no stored birthday and picks quick or manual verification, and any other age
 * under 18 fetches holiday periods before showing the minor notice. Declining consent, closing the
 * minor notice, or dismissing the manual form while the birthday file is empty ends the process
 * with System.exit. Every network result is moved to the UI thread with runOnUiThread before any
 * view is touched.
 */
package app.realname.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.realname.callback.HttpCallback;
import app.realname.net.HttpClient;

/**
 * 认证相关对话框工具类
 */
public class AuthDialogs {

    /**
     * Content URI of the market app's user table; each row is read for a user_info column holding
     * a JSON object with is_realname, real_age and real_birthday.
     */
    private static final String USER_URI = "content://com.byfen.market.provider/tb_user";
    private static final String USER_TABLE = "tb_user";
    private static final String MARKET_PROVIDER = "com.byfen.market.provider";
    private static final String MARKET_PACKAGE = "com.byfen.market";
    /**
     * Page opened by the clickable regulation title in both the manual verification form and the
     * minor notice.
     */
    private static final String LAW_URL = "http://www.gov.cn/zhengce/zhengceku/2021-09/01/content_5634661.htm";

    /**
     * 显示实名认证对话框
     */
    public static void showRealNameAuth(Activity activity) {
        // 显示实名认证对话框
        showAuthDialog(activity);
    }

    /**
     * 检查用户是否已在渠道盒子实名认证
     */
    public static void checkMarketAuth(Activity activity) {
        // Opens the market app's verification screen and reads its user table 500 ms later; see
        // readMarketUser.
        readMarketUser(activity);
    }

    /**
     * 显示未成年游玩时间限制对话框
     */
    public static void showMinorRestriction(Activity activity) {
        // Asynchronous: nothing appears until the holiday request succeeds with a non-empty list,
        // and a failed request shows nothing at all.
        requestHolidayPeriods(activity);
    }

    /**
     * 保存用户生日
     */
    public static void saveBirthday(Context context, String birthday) {
        // Stores the value as given; callers pass seconds since the epoch as decimal text, which
        // later readers multiply by 1000.
        writeBirthday(context, birthday);
    }

    /**
     * 显示未成年游玩时间限制对话框
     */
    public static void showHolidayPeriods(Activity activity, List<String> holidayPeriods) {
        // An empty or null list shows nothing, because showHolidayDialog returns before building
        // any view.
        showHolidayDialog(activity, holidayPeriods);
    }

    /**
     * 打开渠道盒子认证页面并读取其实名信息
     */
    private static void readMarketUser(Activity activity) {
        // Launches the market app's verification activity by explicit component name.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(MARKET_PACKAGE, MARKET_PACKAGE + ".ui.activity.BfAuthActivity"));
        activity.startActivity(intent);

        // The table is read once, 500 ms after the launch, on the main looper; the read is not
        // tied to the other activity finishing, so it sees whatever the table holds at that
        // moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(USER_URI);
                // A null cursor and an empty cursor both fall to the else branch, which closes it
                // if present and shows the manual form.
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Every row is handled, so each verified row writes the birthday file again
                    // and may open its own dialog or toast.
                    while (cursor.moveToNext()) {
                        @SuppressLint("Range") String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
                        try {
                            JSONObject jobjUser = new JSONObject(userInfo);
                            boolean isRealName = jobjUser.optBoolean("is_realname");
                            int realAge = jobjUser.optInt("real_age");
                            // optLong gives 0 when the key is missing, so a verified row without a
                            // birthday stores the text 0.
                            long realBirthday = jobjUser.optLong("real_birthday");
                            if (isRealName) {
                                // Writing the birthday here lets later dismiss checks and the
                                // privacy flow find a stored value.
                                FileStore.writeFile(activity, "/byfen_authentication.t", realBirthday + "");
                                // real_age comes straight from the row: 17 takes the minor path
                                // and fetches holiday periods, 18 shows the success toast.
                                if (realAge < 18) {
                                    showMinorRestriction(activity);
                                } else {
                                    Toast.makeText(activity, "示例网快速实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An unverified row reopens the manual form and explains why with
                                // a toast.
                                showAuthDialog(activity);
                                Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                } else {
                    if (cursor != null) cursor.close();
                    showAuthDialog(activity);
                }
            }
        }, 500L);
    }

    /**
     * 获取节假日并显示游戏时间限制对话框
     */
    private static void requestHolidayPeriods(Activity activity) {
        // GET with an empty parameter map; the success result is moved to the UI thread before the
        // list is built and the dialog shown.
        HttpClient.get(new HashMap<>(), "https://app2.realname-service.example/config_holiday?ver=1.1", new HttpCallback() {

            @Override
            public void onSuccess(JSONObject obj) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // getJSONArray throws when holiday_periods is missing or not an array;
                            // that is caught below and nothing is shown.
                            JSONArray jsonArray = obj.getJSONArray("holiday_periods");
                            // The strings are collected only to decide whether to show the notice;
                            // showHolidayDialog displays fixed text, not these periods.
                            List<String> holidayPeriods = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                holidayPeriods.add(jsonArray.getString(i));
                            }
                            showHolidayPeriods(activity, holidayPeriods);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Errors and completion are ignored, so a failed request leaves the player with no
            // notice.
            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 保存用户生日
     */
    private static void writeBirthday(Context context, String birthday) {
        try {
            // The IOException is logged and swallowed, so a failed write looks the same to callers
            // as a successful one.
            FileStore.writeFile(context, "/byfen_authentication.t", birthday);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 检查年龄限制
     */
    public static void checkAgeRestriction(Activity activity, int age) {
        // 0 is the value showPrivacyDialog passes when no birthday is stored, so here it means not
        // yet verified.
        if (age == 0) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(MARKET_PACKAGE, MARKET_PACKAGE + ".ui.activity.BfAuthActivity");
            intent.setComponent(componentName);
            // Asks the package manager whether the market app's verification activity resolves,
            // which decides between quick and manual verification.
            List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);

            // One or more matches offers quick verification; no match falls back to the manual
            // form.
            if (activities.size() > 0) {
                showRapidCertDialog(activity);
            } else {
                showAuthDialog(activity);
            }
        } else if (age < 18) {
            // Any non-zero age under 18, negative included, fetches holiday periods; 18 and over
            // does nothing.
            showMinorRestriction(activity);
        }
    }

    /**
     * 显示实名认证对话框
     */
    private static void showAuthDialog(Activity activity) {
        // Views are looked up by name through ResourceLoader, so these names must match the ids in
        // the layout file.
        View dialogView = ResourceLoader.forActivity(activity).layout("bf_layout_dialog_authentication.xml");
        TextView title = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "title");
        final TextView dialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView confirm = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "confirm");
        final EditText idUserName = (EditText) ResourceLoader.forActivity(activity).findView(dialogView, "idUserName");
        final EditText idCertificateCode = (EditText) ResourceLoader.forActivity(activity).findView(dialogView, "idCertificateCode");

        title.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_title_bg.xml"));
        idUserName.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_edit_round_drawable.xml"));
        idCertificateCode.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_edit_round_drawable.xml"));
        confirm.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_selector_btn_green.xml"));
        // One PopupWindow per call; the dismiss listener, the quick-verification span and the
        // confirm handler all capture it, so every close goes through the check in onDismiss.
        final PopupWindow popup = new PopupWindow(dialogView);
        popup.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        popup.setWidth(ScreenUtils.dpToPx(activity, 320f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setClickable(true);
        popup.setFocusable(true);// 设置可获取焦点
        // With outside touch off, the interceptor below forwards every touch to the content view
        // and consumes it, so taps outside the form do not close it.
        popup.setOutsideTouchable(false);
        // Runs on every dismissal: if the birthday file is still empty when the form closes, the
        // process ends, so a birthday must be written before dismiss is called.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String birthday = "";
                try {
                    birthday = FileStore.readFile(activity, "/byfen_authentication.t");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // An empty file and a failed read both count as not verified, since a failed read
                // leaves birthday as the empty string.
                if (TextUtils.isEmpty(birthday)) System.exit(0);
            }
        });

        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无效
                if (!popup.isOutsideTouchable()) {
                    final View contentView = popup.getContentView();
                    if (contentView != null) {
                        // The content view still receives the event, so the fields and buttons
                        // keep working while the popup's own touch handling is skipped.
                        contentView.dispatchTouchEvent(event);
                    }
                }
                // Returns true because the popup is focusable and outside touch is off, which
                // consumes the event after it has been forwarded.
                return popup.isFocusable() && !popup.isOutsideTouchable();
            }
        });

        // The popup is shown only when the activity is alive; the views are still wired below
        // either way.
        if (activity != null && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }


        // 富文本处理
        String content = "根据" + "《防止未成年人沉迷网络游戏的规定》" + "需完成实名认证后才能开始网络游戏。" + "点击示例网快速认证>>";
        // The clickable ranges are found with indexOf, so each quoted substring must stay present
        // in content; otherwise indexOf gives -1 and setSpan rejects the range.
        SpannableStringBuilder style = new SpannableStringBuilder(content);

        // 设置法律条文灰色样式
        int privacyStart = content.indexOf("《防止未成年人沉迷网络游戏的规定》");
        // The prefix before the title is 2 characters and the bracketed title 17, so this span
        // covers 2 to 19.
        int privacyEnd = privacyStart + "《防止未成年人沉迷网络游戏的规定》".length();

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens LAW_URL with ACTION_VIEW, leaving the choice of app to the system.
                intent.setData(Uri.parse(LAW_URL));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Grey with no underline, drawn over the default link style that super applies.
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置快速认证绿色样式
        int marketAuthStart = content.indexOf("点击示例网快速认证>>");
        // The link text comes last in content: it starts at 36 (2 + 17 + 17), and its 11
        // characters end at 47, the end of the string.
        int marketAuthEnd = marketAuthStart + "点击示例网快速认证>>".length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(MARKET_PACKAGE, MARKET_PACKAGE + ".ui.activity.BfAuthActivity");
                intent.setComponent(componentName);
                // Checked on each tap, so installing or updating the market app while the form is
                // open takes effect at once.
                List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);

                // No matching activity shows a toast and leaves the form open.
                if (activities.size() == 0) {
                    Toast.makeText(activity, "示例网游戏盒子版本过低,请安装最新版示例网游戏盒子", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_MAIN);
                    intent2.setComponent(new ComponentName(MARKET_PACKAGE, MARKET_PACKAGE + ".ui.activity.BfAuthActivity"));
                    activity.startActivity(intent2);
                    // Same 500 ms delayed read as readMarketUser, but here success also dismisses
                    // this form, and failure only toasts because the form is still open.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(USER_URI);
                            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    @SuppressLint("Range") String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
                                    try {
                                        JSONObject jobjUser = new JSONObject(userInfo);
                                        boolean isRealName = jobjUser.optBoolean("is_realname");
                                        int realAge = jobjUser.optInt("real_age");
                                        long realBirthday = jobjUser.optLong("real_birthday");
                                        if (isRealName) {
                                            // Written before dismiss so that the dismiss listener
                                            // finds a birthday and does not end the process.
                                            FileStore.writeFile(activity, "/byfen_authentication.t", realBirthday + "");
                                            popup.dismiss();
                                            if (realAge < 18) {
                                                // Sleeps on the main thread for 500 ms before
                                                // requesting the minor notice; an interrupt lands in
                                                // the catch below.
                                                Thread.sleep(500L);
                                                AuthDialogs.showMinorRestriction(activity);
                                            } else {
                                                Toast.makeText(activity, "示例网快速实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // An unverified row keeps the form open for manual
                                            // entry.
                                            Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                cursor.close();
                            } else {
                                if (cursor != null) cursor.close();
                                Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 500L);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Green and underlined to mark the tappable quick-verification link.
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(true);
            }
        }, marketAuthStart, marketAuthEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog_content.setText(style);
        dialog_content.setGravity(Gravity.LEFT);
        // LinkMovementMethod is what makes the ClickableSpans react to taps; without it the text
        // only looks like links.
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight hides the colour normally drawn while a link is pressed.
        dialog_content.setHighlightColor(Color.parseColor("#00000000"));


        // 点击事件
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the ID, so with both empty only the name prompt
                // appears; whitespace-only input passes both checks.
                if (TextUtils.isEmpty(idUserName.getText().toString())) {
                    Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(idCertificateCode.getText().toString())) {
                    Toast.makeText(activity, "请输入真实身份证号码", Toast.LENGTH_SHORT).show();
                } else {
                    // 提交信息
                    JSONObject jDataObj = new JSONObject();
                    try {
                        // The request body carries the field text under id_card and name, read at
                        // the moment confirm is tapped.
                        jDataObj.put("id_card", idCertificateCode.getText().toString());
                        jDataObj.put("name", idUserName.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both outcomes are moved to the UI thread before touching views; onFinish
                    // does nothing.
                    HttpClient.post(jDataObj, "https://app2.realname-service.example/user_no_real_name", new HttpCallback() {
                        @Override
                        public void onError(int errorCode, final String errorMessage) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's message is shown as given, and the form stays
                                    // open for another try.
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final JSONObject obj) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Sleeps 500 ms on the main thread before handling the
                                        // result.
                                        Thread.sleep(500L);
                                        // getString throws if the response has no birthday, which
                                        // skips saving and dismissal, so the form stays open.
                                        String birthday = obj.getString("birthday");
                                        saveBirthday(activity, birthday);
                                        // The saved value is seconds since the epoch: 1000000000
                                        // becomes 1000000000000 ms before AgeCalculator sees it. A
                                        // non-numeric value throws here after it has already been
                                        // saved.
                                        int age = AgeCalculator.calculateAge(Long.parseLong(birthday) * 1000L);
                                        if (age < 18) {
                                            showMinorRestriction(activity);
                                        } else {
                                            Toast.makeText(activity, "实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                                        }
                                        // Dismissed last, after saveBirthday, so the dismiss
                                        // listener finds the file filled and the process keeps
                                        // running.
                                        popup.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示通用提示对话框
     */
    public static void showUpdateDialog(Activity activity, String mTitle, String mContent, String cancel, final String confirm, final DialogCallback mDialogCallback) {
        // Generic two-button prompt: all texts come from the caller, and button taps are routed to
        // DialogCallback.
        final View dialogView = ResourceLoader.forActivity(activity).layout("bf_updata_dialog_default.xml");
        TextView mDialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView title = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "title");
        View btnDivider = ResourceLoader.forActivity(activity).findView(dialogView, "btnDivider");
        TextView cancelBtn = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "cancel");
        TextView confirmBtn = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "confirm");

        // Lets long content scroll inside the fixed-width dialog.
        mDialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        final PopupWindow popup = new PopupWindow(dialogView);
        popup.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        popup.setWidth(ScreenUtils.dpToPx(activity, 320f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setClickable(true);
        if (activity != null && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        title.setText(mTitle);
        cancelBtn.setText(cancel);

        // An empty or null cancel label hides the cancel button and its divider, leaving confirm
        // alone.
        if (TextUtils.isEmpty(cancel)) {
            cancelBtn.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
        }
        confirmBtn.setText(confirm);
        mDialog_content.setText(mContent);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback neither button dismisses the dialog; with one, the callback
                // runs first and the popup is dismissed after.
                if (mDialogCallback != null) {
                    mDialogCallback.cancel();
                    popup.dismiss();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogCallback != null) {
                    mDialogCallback.onConfirm();
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * 显示未成年游玩时间限制对话框
     */
    private static void showHolidayDialog(Activity activity, List<String> holidayPeriods) {
        // Returns before building any view when there are no holiday periods.
        if (ListUtils.isEmpty(holidayPeriods)) return;

        View dialogView = ResourceLoader.forActivity(activity).layout("bf_layout_dialog_default.xml");
        TextView title = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "title");
        TextView dialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView cancel = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "cancel");
        cancel.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_selector_btn_green.xml"));
        title.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_title_bg.xml"));
        final PopupWindow popup = new PopupWindow(dialogView);
        popup.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        popup.setWidth(ScreenUtils.dpToPx(activity, 320f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (activity != null && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        // 富文本处理
        String content = "根据" + "《防止未成年人沉迷网络游戏的规定》" + "未成年人(未满18周岁)仅可在周五、周六、周日和法定节假日每日20时至21时体验游戏，感谢您的支持与理解。";


        dialogView.setClickable(true);
        // Requests dimmed, hidden-navigation and full-screen system bars through the popup's
        // content view.
        dialogView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        popup.setFocusable(true);// 设置可获取焦点
        popup.setOutsideTouchable(false);

        SpannableStringBuilder style = new SpannableStringBuilder(content);

        // 设置法律条文样式
        int privacyStart = content.indexOf("《防止未成年人沉迷网络游戏的规定》");
        // Same 2 to 19 range as in the manual form, since content begins with the same prefix and
        // title; here the title is drawn green.
        int privacyEnd = privacyStart + "《防止未成年人沉迷网络游戏的规定》".length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(LAW_URL));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog_content.setText(style);
        dialog_content.setGravity(Gravity.LEFT);
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_content.setHighlightColor(Color.parseColor("#00000000"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this button ends the process right after dismissal.
                popup.dismiss();
                System.exit(0);
            }
        });
    }

    /**
     * 显示悬浮窗授权对话框
     */
    public static void showOverlayPermissionDialog(final Activity activity, final DialogCallback mDialogCallback) {
        // Explains why the overlay permission is needed and leaves the actual permission request
        // to the caller's onConfirm.
        final View dialogView = ResourceLoader.forActivity(activity).layout("bf_layout_overlay_permission_granted.xml");
        LinearLayout dialog_app_info_ll = (LinearLayout) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_app_info_ll");
        ImageView dialog_app_icon = (ImageView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_app_icon");
        TextView dialog_app_name = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_app_name");
        TextView dialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView cancel = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "cancel");
        TextView confirm = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "confirm");
        final PopupWindow popup = new PopupWindow(dialogView);
        popup.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        popup.setWidth(ScreenUtils.dpToPx(activity, 320f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setClickable(true);
        if (activity != null && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        dialog_content.setText("菜单版游戏需要开启应用上层显示权限");
        // A null ApplicationInfo hides the icon-and-name row; otherwise the package manager
        // supplies the icon and label.
        ApplicationInfo applicationInfo = AppInfoUtils.getAppInfo(activity);
        if (applicationInfo == null) {
            dialog_app_info_ll.setVisibility(View.GONE);
        } else {
            dialog_app_info_ll.setVisibility(View.VISIBLE);
            dialog_app_icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(applicationInfo));
            CharSequence appName = activity.getPackageManager().getApplicationLabel(applicationInfo);
            dialog_app_name.setText(appName);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in showUpdateDialog, a null callback makes both buttons do nothing.
                if (mDialogCallback != null) {
                    mDialogCallback.cancel();
                    popup.dismiss();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogCallback != null) {
                    mDialogCallback.onConfirm();
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * 显示隐私政策对话框
     */
    public static void showPrivacyDialog(final Activity activity, final String mPrivacyUrl, final String mUserAgreementUrl) {
        // Consent dialog: the two agreement titles open URLs given by the caller, declining ends
        // the process, and accepting records consent and starts the age check.
        final View dialogView = ResourceLoader.forActivity(activity).layout("bf_layout_privacy_agreement.xml");
        final TextView dialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView cancel = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "cancel");
        TextView confirm = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "confirm");
        final PopupWindow window = new PopupWindow(dialogView);
        window.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        window.setWidth(ScreenUtils.dpToPx(activity, 320f));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setClickable(true);
        if (activity != null && !activity.isFinishing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        // 富文本处理
        String content = "在您使用我们服务前，请您务必审慎阅读、充分理解" + "《隐私协议》" + "和" + "《用户协议》" + "的条款，了解我们对您个人信息的处理规则。同时，您应该特别注意前述协议中免除或者限制我们责任的条款、对您权利限制的条款、约定争议解决方式和司法管辖条款。如您已详细阅读并同意前述协议，请点击“同意”开始使用我们的服务。";
        SpannableStringBuilder style = new SpannableStringBuilder(content);

        // 设置隐私协议绿色样式
        int privacyStart = content.indexOf("《隐私协议》");
        // The text before the first title is 23 characters, so the privacy title, 6 characters
        // long, spans 23 to 29.
        int privacyEnd = privacyStart + "《隐私协议》".length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the caller's privacy URL with ACTION_VIEW.
                intent.setData(Uri.parse(mPrivacyUrl));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置用户协议绿色样式
        int userStart = content.indexOf("《用户协议》");
        // One joining character follows the privacy title, so the user agreement title spans 30 to
        // 36.
        int userEnd = userStart + "《用户协议》".length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUserAgreementUrl));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(false);
            }
        }, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog_content.setText(style);
        dialog_content.setGravity(Gravity.LEFT);
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_content.setHighlightColor(Color.parseColor("#00000000"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining consent dismisses the dialog and then ends the process.
                window.dismiss();
                // 不同意直接退出
                System.exit(0);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialogs the age check opens appear after this one is
                // gone.
                window.dismiss();

                // 保存隐私协议
                try {
                    // Records consent as the text true in its own file, separate from the birthday
                    // file.
                    FileStore.writeFile(activity, "/byfen_privacy_agreement.t", "true");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Age stays 0 when no birthday is stored, which checkAgeRestriction reads as not
                // yet verified.
                int age = 0;
                String birthday = "";
                try {
                    birthday = FileStore.readFile(activity, "/byfen_authentication.t");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(birthday))
                    age = AgeCalculator.calculateAge(Long.parseLong(birthday) * 1000L);
                // Adults get no further checks; 0 and every minor age go on to
                // checkAgeRestriction.
                if (age < 18) {
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            // Any exception from the check is swallowed, so a failure here leaves
                            // the player without a dialog.
                            checkAgeRestriction(activity, age);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示快速实名认证对话框
     */
    private static void showRapidCertDialog(Activity activity) {
        // Offers quick verification through the market app; reached only from checkAgeRestriction
        // when that app's verification activity resolves.
        View dialogView = ResourceLoader.forActivity(activity).layout("bf_layout_dialog_rapid_certification.xml");
        TextView title = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "title");
        TextView dialog_content = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "dialog_content");
        TextView cancel = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "cancel");
        TextView confirm = (TextView) ResourceLoader.forActivity(activity).findView(dialogView, "confirm");

        title.setBackground(ResourceLoader.forActivity(activity).drawable("bf_dialog_title_bg.xml"));

        // This popup has no dismiss listener, so closing it never ends the process; the forms it
        // opens do that checking.
        PopupWindow popup = new PopupWindow(dialogView);
        popup.setBackgroundDrawable(ResourceLoader.forActivity(activity).drawable("bf_dialog_round_drawable.xml"));
        popup.setWidth(ScreenUtils.dpToPx(activity, 320f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setClickable(true);
        if (activity != null && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        dialog_content.setText("该游戏已接入示例网游戏盒子快速实名认证服务。如果你已经在示例网游戏盒子通过了《国家网络游戏防沉迷实名认证系统》的真实认证，此服务可以帮助你：" + " \n  1.快速通过游戏内的实名认证流程；" + " \n  2.保护个人敏感信息安全，不泄露给第三方。\n");
        dialog_content.setGravity(Gravity.LEFT);
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_content.setHighlightColor(Color.parseColor("#00000000"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining quick verification closes this popup, pauses the main thread for 500
                // ms, then opens the manual form.
                popup.dismiss();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showRealNameAuth(activity);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market activity is launched first and this popup dismissed after;
                // readMarketUser reads the user table 500 ms later.
                checkMarketAuth(activity);
                popup.dismiss();
            }
        });
    }

    /**
     * 对话框回调接口
     */
    public interface DialogCallback {
        /**
         * 点击确定回调
         */
        void onConfirm();

        /**
         * 点击取消回调
         */
        void cancel();
    }
}
