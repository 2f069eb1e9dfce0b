package app.realname.ui;

import static app.realname.ui.Dialogs.clickSpan;
import static app.realname.ui.Dialogs.latest;
import static app.realname.ui.Dialogs.view;
import static app.realname.ui.Dialogs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tt.my.pets.cat.penguin.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import market.MarketProvider;

/** The quick real-name check through the market app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketAuthTest {

    private static final String SUCCESS = "示例网快速实名认证成功，正在开始游戏";
    private static final String FAILURE = "快速实名认证失败，请手动实名认证";

    @Rule
    public final ExternalResource service = Dialogs.realNameService();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installWithUser(boolean isRealName, int age, long birthday) throws Exception {
        MarketProvider.install(activity);
        ContentValues values = new ContentValues();
        values.put(MarketProvider.USER_INFO, new JSONObject().put("is_realname", isRealName)
                .put("real_age", age).put("real_birthday", birthday).toString());
        activity.getContentResolver().insert(MarketProvider.USERS, values);
    }

    private static boolean isForm(PopupWindow popup) {
        return popup.isShowing() && view(popup, R.id.idCertificateCode) != null;
    }

    /** Lets the main thread run, so the market's auth page gets its turn before the user is read. */
    private static void marketPageHadItsTurn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private boolean birthdaySaved() {
        return new File(activity.getFilesDir(), "byfen_authentication.t").exists();
    }

    @Test
    public void unknownAgeShowsTheFormWithoutTheMarketAndTheRapidDialogWithIt() {
        AuthDialogs.checkAgeRestriction(activity, 0);
        assertTrue(isForm(latest()));
        MarketProvider.install(activity);
        AuthDialogs.checkAgeRestriction(activity, 0);
        assertEquals("快速实名认证", ((TextView) view(latest(), R.id.title)).getText().toString());
    }

    @Test
    public void rapidDialogCancelShowsTheFormAndConfirmRunsTheQuickCheck() throws Exception {
        installWithUser(true, 36, 636739200L);
        AuthDialogs.checkAgeRestriction(activity, 0);
        PopupWindow rapid = latest();
        view(rapid, R.id.cancel).performClick();
        assertFalse(rapid.isShowing());
        assertTrue(isForm(latest()));

        AuthDialogs.checkAgeRestriction(activity, 0);
        view(latest(), R.id.confirm).performClick();
        marketPageHadItsTurn();
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRealNameAdultIsSavedAndStartsTheGame() throws Exception {
        AuthDialogs.checkMarketAuth(activity);
        // the user signs in on the market's auth page that was just opened
        installWithUser(true, 36, 636739200L);
        marketPageHadItsTurn();
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
        assertEquals("636739200", FileStore.readFile(activity, "/byfen_authentication.t"));
    }

    @Test
    public void aRealNameMinorGetsTheRestriction() throws Exception {
        installWithUser(true, 10, 1464710400L);
        AuthDialogs.checkMarketAuth(activity);
        marketPageHadItsTurn();
        waitUntil(() -> latest() != null && RealNameFormTest.rulesDialogShows());
    }

    @Test
    public void aUserWithoutRealNameGetsTheFormAndAToast() throws Exception {
        installWithUser(false, 0, 0L);
        AuthDialogs.checkMarketAuth(activity);
        marketPageHadItsTurn();
        assertTrue(isForm(latest()));
        assertEquals(FAILURE, ShadowToast.getTextOfLatestToast());
        assertFalse(birthdaySaved());
    }

    @Test
    public void noUserRowShowsTheForm() {
        MarketProvider.install(activity);
        AuthDialogs.checkMarketAuth(activity);
        marketPageHadItsTurn();
        assertTrue(isForm(latest()));
    }

    @Test
    public void theFormsQuickLinkAsksForTheMarketOrPassesARealNameAdult() throws Exception {
        AuthDialogs.showRealNameAuth(activity);
        PopupWindow form = latest();
        clickSpan(view(form, R.id.dialog_content), "点击示例网快速认证>>");
        assertEquals("示例网游戏盒子版本过低,请安装最新版示例网游戏盒子", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        installWithUser(false, 0, 0L);
        clickSpan(view(form, R.id.dialog_content), "点击示例网快速认证>>");
        marketPageHadItsTurn();
        assertEquals(FAILURE, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertFalse(birthdaySaved());

        installWithUser(true, 36, 636739200L);
        clickSpan(view(form, R.id.dialog_content), "点击示例网快速认证>>");
        marketPageHadItsTurn();
        assertFalse(form.isShowing());
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
    }
}
