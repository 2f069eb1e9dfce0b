package app.realname.ui;

import static app.realname.ui.Dialogs.latest;
import static app.realname.ui.Dialogs.view;
import static app.realname.ui.Dialogs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tt.my.pets.cat.penguin.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The real-name form and the minors' restriction against the real-name service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameFormTest {

    static final String ADULT_ID = "110101199003070011";
    static final String MINOR_ID = "110101201606010026";

    @Rule
    public final ExternalResource service = Dialogs.realNameService();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PopupWindow submit(String name, String id) {
        AuthDialogs.showRealNameAuth(activity);
        PopupWindow form = latest();
        ((EditText) view(form, R.id.idUserName)).setText(name);
        ((EditText) view(form, R.id.idCertificateCode)).setText(id);
        view(form, R.id.confirm).performClick();
        return form;
    }

    static boolean rulesDialogShows() {
        TextView content = view(latest(), R.id.dialog_content);
        return latest().isShowing() && content.getText().toString().contains("20时至21时");
    }

    @Test
    public void emptyNameOrIdIsAskedFor() {
        PopupWindow form = submit("", ADULT_ID);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(form, R.id.idUserName)).setText("张三");
        ((EditText) view(form, R.id.idCertificateCode)).setText("");
        view(form, R.id.confirm).performClick();
        assertEquals("请输入真实身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }

    @Test
    public void anAdultsIdSavesTheBirthdayAndClosesTheForm() throws Exception {
        PopupWindow form = submit("张三", ADULT_ID);
        waitUntil(() -> "实名认证成功，正在开始游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());
        long birthday = LocalDate.of(1990, 3, 7).atStartOfDay(ZoneId.of("Asia/Shanghai")).toEpochSecond();
        assertEquals(String.valueOf(birthday), FileStore.readFile(activity, "/byfen_authentication.t"));
    }

    @Test
    public void aMinorsIdShowsThePlayTimeRulesOnceTheHolidaysHaveCome() throws Exception {
        PopupWindow form = submit("李四", MINOR_ID);
        waitUntil(() -> latest() != form && rulesDialogShows());
        assertFalse(form.isShowing());
    }

    @Test
    public void theServicesMessageForAWrongCheckCharacterIsShown() throws Exception {
        PopupWindow form = submit("张三", "110101199003070012");
        waitUntil(() -> "身份证号码校验码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
        // the service's reply leaves no thread behind in the form's callback
        waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(AuthDialogs.class.getName() + "$")));
    }

    @Test
    public void aMinorsAgeFetchesTheHolidaysAndShowsTheRules() throws Exception {
        AuthDialogs.checkAgeRestriction(activity, 17);
        waitUntil(() -> latest() != null && rulesDialogShows());
    }
}
