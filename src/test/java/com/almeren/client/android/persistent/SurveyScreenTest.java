/*
 * Drives the survey screen end to end under Robolectric. open launches the survey activity from a
 * host activity and builds it from the captured intent. webView digs the page's WebView out of the
 * content view, and click feeds a URL to the WebView client's onPageStarted as if a link had been
 * followed. The first test checks the loaded page, then checks that the delete link finishes the
 * screen and clears the survey on the StubServer. The second checks the refusals with no key or
 * with tracking off, the complete and close links, and the size of the encoded token. Both first
 * call SurveyStatusTest.register, which resets the server and registers a user.
 */
package com.almeren.client.android.persistent;

import static com.almeren.client.android.persistent.SurveyStatusTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.almeren.client.android.SdkState;
import com.zalvedor.hurricaneHound.core.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** PlacedAgent.launchSurveyActivity, the survey page and its placed:// links. */
@RunWith(StubServerRunner.class)
public class SurveyScreenTest {
    /**
     * Fails unless launchSurveyActivity started a PlacedSurveyActivity. buildActivity(...).setup()
     * then takes it through create, start and resume, so the WebView exists and has loaded its
     * URL.
     */
    static PlacedSurveyActivity open(Activity host) {
        PlacedAgent.launchSurveyActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlacedSurveyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlacedSurveyActivity.class, intent).setup().get();
    }

    static WebView webView(Activity survey) {
        ViewGroup content = survey.findViewById(android.R.id.content);
        // Assumes the WebView is the first child of the first child of android.R.id.content; a
        // change in the screen's layout nesting breaks this cast.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static void click(PlacedSurveyActivity survey, String url) {
        WebView web = webView(survey);
        // Only onPageStarted is called, with a null favicon, so the client's link handling runs
        // without any real navigation.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void opensSurveyPageAndDeleteLinkEndsSurvey() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String user = register(host);
        AgentSettings.setSurveyAvailable(host, true);
        PlacedSurveyActivity survey = open(host);
        // Opening the screen alone clears the local available flag, before any link is followed.
        assertFalse(AgentSettings.isSurveyAvailable(host));

        String url = shadowOf(webView(survey)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.survey.example/survey?token="));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String link : new String[] {"complete", "close", "delete"})
                assertTrue(page.contains("placed://survey-" + link));
        }

        click(survey, "placed://survey-delete");
        assertTrue(survey.isFinishing());
        // Deletion runs in the background; the test waits for deleteSurveyTask to return to null
        // before it reads the server's map.
        SdkState.await("the survey deletion", () -> SurveyLauncher.deleteSurveyTask == null);
        assertFalse(StubServer.activeSurveys.get(user));
        assertFalse(AgentSettings.isSurveyAvailable(host));
    }

    @Test
    public void refusalsLinksAndToken() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlacedAgent.launchSurveyActivity(host);
        // No key has been registered yet, so nothing is started.
        assertNull("no key", shadowOf(host).getNextStartedActivity());
        String user = register(host);
        // Deregistering right after register turns tracking off; registering KEY again below turns
        // it back on for the loop.
        PlacedAgent.deregisterApp(host);
        PlacedAgent.launchSurveyActivity(host);
        assertNull("tracking off", shadowOf(host).getNextStartedActivity());
        PlacedAgent.registerApp(host, SurveyStatusTest.KEY);

        // complete and close end the screen and the local flag but leave the server's survey
        for (String link : new String[] {"placed://survey-complete", "placed://survey-close"}) {
            PlacedSurveyActivity survey = open(host);
            // An ordinary https page inside the survey must keep the screen open.
            click(survey, "https://www.survey.example/survey?page=2");
            assertFalse(survey.isFinishing());
            // The flag is set again because opening the screen cleared it, so the next assertion
            // shows that the link itself leaves it false.
            AgentSettings.setSurveyAvailable(host, true);
            click(survey, link);
            assertTrue(link, survey.isFinishing());
            assertFalse(link, AgentSettings.isSurveyAvailable(host));
            // These links start no delete task, so the server's survey stays active, as checked
            // after the loop.
            assertNull(link, SurveyLauncher.deleteSurveyTask);
        }
        assertTrue(StubServer.activeSurveys.get(user));

        // one 2048-bit RSA block under the SDK's key; credentials too long for one block give none
        byte[] block = Base64.decode(SurveyLauncher.encodeToken(user, "subject"), Base64.DEFAULT);
        assertEquals(256, block.length);
        // Shifting the 64-bit hex value left by 2048 - 64 = 1984 bits makes it the top 64 bits of
        // a 2048-bit number with zeros below. The unsigned block must be smaller, which keeps it
        // under any modulus that has those top bits.
        BigInteger modulusTop = new BigInteger("A42E869F010C18A8", 16).shiftLeft(2048 - 64);
        assertTrue(new BigInteger(1, block).compareTo(modulusTop) < 0);
        // A 240-character user id does not fit in one 256-byte block, so encodeToken returns null.
        assertNull(SurveyLauncher.encodeToken("u".repeat(240), "subject"));
    }
}
