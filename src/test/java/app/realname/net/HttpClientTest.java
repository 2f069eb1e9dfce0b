package app.realname.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.realname.callback.HttpCallback;
import app.realname.ui.Dialogs;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Rule
    public final ExternalResource service = Dialogs.realNameService();

    @Test
    public void aReplyThatIsNot2xxReachesOnErrorFromTheServerTheSettingNames() throws Exception {
        final Object[] error = new Object[2];
        final CountDownLatch finished = new CountDownLatch(1);
        HttpClient.post(new JSONObject().put("id_card", "110101199003070011").put("name", ""),
                "https://app2.realname-service.example/user_no_real_name", new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        error[0] = errorCode;
                        error[1] = errorMessage;
                    }

                    @Override
                    public void onFinish() {
                        finished.countDown();
                    }
                });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(400, error[0]);
        assertEquals("姓名不能为空", error[1]);
    }
}
