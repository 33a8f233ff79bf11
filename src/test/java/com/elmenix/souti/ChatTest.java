/*
 * Runs the app's three question modes, follow-up questions and failure paths against a local Node
 * chat server that is started once for the whole class. Each test saves the server's URL and a key
 * through Settings and picks a 3000×2000 album photo. It then clicks a mode, waits for the worker
 * thread and drains the main looper before checking the answer view, status line, button state,
 * JSON history and the last spoken text. The expected replies repeat the model, message count,
 * question and image size of the request, so they also check what the app sent.
 */
package com.elmenix.souti;

import static com.elmenix.souti.MainActivityTest.launch;
import static com.elmenix.souti.MainActivityTest.photoFile;
import static com.elmenix.souti.MainActivityTest.pickPhoto;
import static com.elmenix.souti.MainActivityTest.settings;
import static com.elmenix.souti.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ask, follow-up and failure jobs against the chat API stand-in, stubs/chat-server.js. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The server is started with this key as the one it accepts; a test that sets any other key
     * gets a 401.
     */
    static final String KEY = "test-key";
    /**
     * Shared by every test in the class: created in startServer and destroyed in stopServer.
     */
    static Process server;
    static String base;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void startServer() throws Exception {
        // Stderr is merged into stdout, so the first line read is whatever the process prints
        // first, and setup expects that line to carry the base URL.
        server = new ProcessBuilder("node", "stubs/chat-server.js", "0", KEY).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = line.substring(line.indexOf("http://"));
    }

    @AfterClass public static void stopServer() { server.destroy(); }

    /** Points the app at the stand-in through Settings and picks a 3000×2000 photo. */
    MainActivity ready(String key, String baseUrl) throws Exception {
        MainActivity a = launch();
        settings(a, DialogInterface.BUTTON_POSITIVE, key, baseUrl, "vision-1", "text-1");
        pickPhoto(a, photoFile(tmp, 3000, 2000));
        return a;
    }

    /**
     * Waits up to 20 seconds for the worker thread, then runs the main-looper tasks it posted.
     * Idling before the join could miss updates the thread has not posted yet.
     */
    static void finish(MainActivity a) throws Exception {
        a.requestThread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean modesEnabled(MainActivity a) {
        return a.btnAnswer.isEnabled() && a.btnTutor.isEnabled() && a.btnCorrect.isEnabled();
    }

    @Test public void threeModesStreamTheAnswer() throws Exception {
        MainActivity a = ready(KEY, base);
        Object[][] modes = {
            {a.btnAnswer, "【搜答案】", "请识别并讲解这道作业题。", MainActivity.SYS_ANSWER},
            {a.btnTutor, "【一对一讲堂】", "请像一对一讲堂一样，一步步带我弄懂这道题。", MainActivity.SYS_TUTOR},
            {a.btnCorrect, "【批改作业】", "请逐题批改这份作业，指出对错并订正错题，最后给出总评。", MainActivity.SYS_CORRECT}};
        for (Object[] m : modes) {
            ((Button) m[0]).performClick();
            // Starting a request disables all three mode buttons until the request ends.
            assertFalse(modesEnabled(a));
            Thread running = a.requestThread;
            // A click while busy only shows the busy toast, and requestThread stays the same
            // object, so no second request starts.
            a.btnAnswer.callOnClick();
            assertEquals("正在讲解中，请稍等～", ShadowToast.getTextOfLatestToast());
            assertSame(running, a.requestThread);
            finish(a);

            // The 3000×2000 photo reaches the server as 1600×1067, and the two messages are the
            // mode's system prompt and the user turn.
            String reply = "model: vision-1\nmessages: 2\nquestion: " + m[2] + "\nimage: 1600×1067";
            assertEquals(m[1] + " 昔涟开始讲解…\n\n" + reply, text(a, R.id.answerView));
            assertEquals("讲解完成", text(a, R.id.statusText));
            assertTrue(modesEnabled(a));
            // The history holds the system prompt, the user turn and the assistant reply, and the
            // reply is also what was spoken aloud.
            assertEquals(3, a.history.length());
            assertEquals(m[3], a.history.getJSONObject(0).getString("content"));
            assertEquals(reply, a.history.getJSONObject(2).getString("content"));
            assertEquals(reply, shadowOf(a.tts).getLastSpokenText());
        }
    }

    @Test public void followUpSendsTheWholeHistoryToTheTextModel() throws Exception {
        MainActivity a = ready(KEY, base);
        a.btnAnswer.performClick();
        finish(a);
        EditText input = a.findViewById(R.id.followInput);
        // Spaces around the question are trimmed before sending, and the input box is emptied as
        // soon as the request starts.
        input.setText("  为什么是 3？ ");
        a.findViewById(R.id.btnFollow).performClick();
        assertEquals("", input.getText().toString());
        finish(a);
        // A follow-up uses text-1 and sends four messages: the first exchange plus the new
        // question. The image line still reads 1600×1067, and the reply brings the history to
        // five.
        assertTrue(text(a, R.id.answerView).endsWith("你：为什么是 3？\n\n"
            + "model: text-1\nmessages: 4\nquestion: 为什么是 3？\nimage: 1600×1067"));
        assertEquals(5, a.history.length());

        Thread last = a.requestThread;
        // Blank input sends nothing: requestThread and the history length stay unchanged.
        input.setText("   ");
        a.findViewById(R.id.btnFollow).performClick();
        assertSame(last, a.requestThread);
        assertEquals(5, a.history.length());

        // After a new session, a follow-up with no photo starts a fresh history under the
        // answer-mode system prompt, so the server sees two messages and no image line.
        a.findViewById(R.id.btnClear).performClick();
        input.setText("1+1=?");
        a.findViewById(R.id.btnFollow).performClick();
        finish(a);
        JSONArray h = a.history;
        assertEquals(3, h.length());
        assertEquals(MainActivity.SYS_ANSWER, h.getJSONObject(0).getString("content"));
        assertEquals("model: text-1\nmessages: 2\nquestion: 1+1=?", h.getJSONObject(2).getString("content"));
    }

    @Test public void failuresAreShownAndModesComeBack() throws Exception {
        // With a wrong key, the server answers 401 and its body is shown in the answer view. The
        // history keeps only the system prompt and the user turn, with no assistant reply.
        MainActivity a = ready("wrong-key", base);
        a.btnTutor.performClick();
        finish(a);
        assertTrue(text(a, R.id.answerView).contains(
            "⚠ 接口错误(401)：{\"error\":{\"message\":\"invalid API key in the Authorization header\"}}"));
        assertEquals("请求失败", text(a, R.id.statusText));
        assertTrue(modesEnabled(a));
        assertEquals(2, a.history.length());

        int closed;
        // Binding to port 0 yields a free port, which is closed at once so the later connection to
        // it is refused before any HTTP status exists.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        a = ready(KEY, "http://127.0.0.1:" + closed);
        a.btnCorrect.performClick();
        finish(a);
        // A connection failure surfaces as a toast with the failure prefix, and the mode buttons
        // are enabled again just as after a 401.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败："));
        assertEquals("请求失败", text(a, R.id.statusText));
        assertTrue(modesEnabled(a));
    }
}
