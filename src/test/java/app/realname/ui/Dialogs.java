package app.realname.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.realname.net.HttpClient;
import realname.RealNameServer;

/** Finds what AuthDialogs shows under Robolectric. */
public final class Dialogs {

    public static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(PopupWindow popup, int id) {
        return (T) popup.getContentView().findViewById(id);
    }

    public static void clickSpan(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(label);
        spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
    }

    /** Runs the main looper until the condition holds, for replies that come from a worker thread. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the real-name service stand-in on a free port and points HttpClient at it. */
    public static ExternalResource realNameService() {
        return new ExternalResource() {
            private RealNameServer server;

            @Override
            protected void before() throws Throwable {
                server = RealNameServer.start(0);
                System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
            }

            @Override
            protected void after() {
                System.clearProperty(HttpClient.SERVER_PROPERTY);
                server.stop();
            }
        };
    }
}
