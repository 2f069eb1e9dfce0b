package app.realname.ui;

import static app.realname.ui.Dialogs.clickSpan;
import static app.realname.ui.Dialogs.latest;
import static app.realname.ui.Dialogs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tt.my.pets.cat.penguin.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogsTest {

    private Activity activity;
    private final int[] calls = new int[2];
    private final AuthDialogs.DialogCallback callback = new AuthDialogs.DialogCallback() {
        @Override
        public void onConfirm() {
            calls[0]++;
        }

        @Override
        public void cancel() {
            calls[1]++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static long seconds(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void privacyLinksOpenTheirUrlsAndAgreeingWithNoBirthdayShowsTheRealNameForm() throws Exception {
        AuthDialogs.showPrivacyDialog(activity, "https://www.example.com/p", "https://www.example.com/u");
        PopupWindow privacy = latest();
        TextView content = view(privacy, R.id.dialog_content);
        clickSpan(content, "《隐私协议》");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/p", opened.getDataString());
        clickSpan(content, "《用户协议》");
        assertEquals("https://www.example.com/u", shadowOf(activity).getNextStartedActivity().getDataString());

        view(privacy, R.id.confirm).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("true", FileStore.readFile(activity, "/byfen_privacy_agreement.t"));
        PopupWindow form = latest();
        assertTrue(form.isShowing());
        assertNotNull(view(form, R.id.idCertificateCode));
    }

    @Test
    public void anAdultsSavedBirthdayMeansAgreeingShowsNothingMore() {
        AuthDialogs.saveBirthday(activity, String.valueOf(seconds(LocalDate.now().minusYears(30))));
        AuthDialogs.showPrivacyDialog(activity, "https://www.example.com/p", "https://www.example.com/u");
        PopupWindow privacy = latest();
        view(privacy, R.id.confirm).performClick();
        assertSame(privacy, latest());
        assertFalse(privacy.isShowing());
    }

    @Test
    public void updateDialogShowsItsWordsAndEmptyCancelHidesTheCancelButton() {
        AuthDialogs.showUpdateDialog(activity, "新版本", "修复问题", "", "更新", callback);
        PopupWindow popup = latest();
        assertEquals("新版本", ((TextView) view(popup, R.id.title)).getText().toString());
        assertEquals("修复问题", ((TextView) view(popup, R.id.dialog_content)).getText().toString());
        assertEquals("更新", ((TextView) view(popup, R.id.confirm)).getText().toString());
        assertEquals(View.GONE, view(popup, R.id.cancel).getVisibility());
        assertEquals(View.GONE, view(popup, R.id.btnDivider).getVisibility());
        view(popup, R.id.confirm).performClick();
        assertEquals(1, calls[0]);
        assertFalse(popup.isShowing());

        AuthDialogs.showUpdateDialog(activity, "新版本", "修复问题", "以后再说", "更新", callback);
        assertEquals(View.VISIBLE, view(latest(), R.id.btnDivider).getVisibility());
    }

    @Test
    public void overlayDialogShowsTheAppLabelAndEachButtonCallsBackAndCloses() {
        AuthDialogs.showOverlayPermissionDialog(activity, callback);
        PopupWindow first = latest();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) view(first, R.id.dialog_app_name)).getText().toString());
        view(first, R.id.cancel).performClick();
        assertEquals(1, calls[1]);
        assertFalse(first.isShowing());

        AuthDialogs.showOverlayPermissionDialog(activity, callback);
        PopupWindow second = latest();
        view(second, R.id.confirm).performClick();
        assertEquals(1, calls[0]);
        assertFalse(second.isShowing());
    }

    @Test
    public void holidayPeriodsShowTheRulesDialogOnlyWhenThereAreAny() {
        AuthDialogs.showHolidayPeriods(activity, Collections.<String>emptyList());
        assertNull(latest());
        AuthDialogs.showHolidayPeriods(activity, Arrays.asList("2026-10-01~2026-10-07"));
        assertTrue(latest().isShowing());
        assertTrue(((TextView) view(latest(), R.id.dialog_content)).getText().toString().contains("20时至21时"));
    }

    @Test
    public void aBirthdayLaterThisYearCountsOneYearLess() {
        assertEquals(20, AgeCalculator.calculateAge(seconds(LocalDate.now().minusYears(20)) * 1000L));
        assertEquals(19, AgeCalculator.calculateAge(seconds(LocalDate.now().minusYears(20).plusDays(1)) * 1000L));
    }
}
