/*
 * Lets a student photograph or pick an image of homework, sends it with one of three instruction
 * prompts to a chat-completions endpoint, and streams the reply into the answer panel, with text
 * follow-ups and optional speech. Captured images pass through onActivityResult and decodeScaled
 * into questionBmp. ask builds a fresh message history holding the image, followUp appends text
 * turns, and both hand that shared history to launch, which runs streamRequest on a new thread.
 * Streamed pieces and the outcome are posted back to the main looper, where appendText, onFinished
 * and onFail update the views, extend history and clear the requesting flag that ask and followUp
 * check before starting. Endpoint, key, model names, scene and the speech switch live in
 * SharedPreferences.
 */
package com.elmenix.souti;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拍照/相册 → 多模态大模型（SSE 流式）。
 * 三种模式：【搜答案】【一对一讲堂】【批改作业】，均可多轮追问。
 * 舞台：背景 + 昔涟形象 + 气泡台词 + 答案面板。
 */
public class MainActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell a camera capture from an album pick, and that
     * pair the camera permission request with its result.
     */
    static final int REQ_CAMERA = 101, REQ_ALBUM = 102, REQ_CAM_PERM = 201;

    static final String DEFAULT_BASE = "https://api.deepseek.com";
    static final String DEFAULT_KEY = "YOUR_API_KEY";

    /**
     * Holds the keys scene, api_key, base_url, vision_model, text_model and tts that are read
     * throughout the activity.
     */
    SharedPreferences prefs;
    ExecutorService pool = Executors.newSingleThreadExecutor();
    Handler ui = new Handler(Looper.getMainLooper());
    Uri cameraUri; Thread requestThread;
    /**
     * Set in launch and cleared in onFinished or onFail, all on the main thread; ask and followUp
     * refuse to start while it is true.
     */
    volatile boolean requesting = false;

    // UI
    ImageView stageBg, avatar, preview; TextView bubble, answerView, statusText;
    EditText followInput; ScrollView answerScroll; RadioGroup sceneGroup;
    Button btnAnswer, btnTutor, btnCorrect;

    // 数据
    Bitmap questionBmp;
    JSONArray history;            // 多轮历史（user含题目图 -> assistant答案...）
    /**
     * Mirrors the streamed text, follow-up prompts and error notes shown in answerView (not the
     * mode tag line), and is what the speak button reads aloud.
     */
    StringBuilder answerBuf = new StringBuilder();
    String mode = "answer";       // answer | tutor | correct

    // 舞台背景三套
    int[] scenes = { R.drawable.bg_office, R.drawable.bg_home, R.drawable.bg_classroom };

    // ================= 生命周期 =================
    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("xlst", MODE_PRIVATE);
        stageBg = findViewById(R.id.stageBg); avatar = findViewById(R.id.avatar);
        preview = findViewById(R.id.preview); bubble = findViewById(R.id.bubble);
        answerView = findViewById(R.id.answerView); statusText = findViewById(R.id.statusText);
        followInput = findViewById(R.id.followInput); answerScroll = findViewById(R.id.answerScroll);
        sceneGroup = findViewById(R.id.sceneGroup);
        btnAnswer = findViewById(R.id.btnAnswer); btnTutor = findViewById(R.id.btnTutor);
        btnCorrect = findViewById(R.id.btnCorrect);
        avatar.setImageResource(R.drawable.avatar);
        // Defaults to index 1, the home background, until the user picks a scene.
        int sc = prefs.getInt("scene", 1);
        switchScene(sc);
        sceneGroup.setOnCheckedChangeListener((g, id) -> {
            // Maps the checked radio id onto an index into scenes; any id other than office or
            // home falls through to the classroom at 2.
            int idx = id == R.id.sceneOffice ? 0 : id == R.id.sceneHome ? 1 : 2;
            switchScene(idx); prefs.edit().putInt("scene", idx).apply();
        });
        findViewById(R.id.btnCamera).setOnClickListener(v -> openCamera());
        findViewById(R.id.btnAlbum).setOnClickListener(v -> openAlbum());
        findViewById(R.id.btnSettings).setOnClickListener(v -> openSettings());
        findViewById(R.id.btnSpeak).setOnClickListener(v -> speak(answerBuf.toString()));
        findViewById(R.id.btnStopSpeak).setOnClickListener(v -> { if (tts != null) tts.stop(); });
        findViewById(R.id.btnClear).setOnClickListener(v -> newSession());
        findViewById(R.id.btnFollow).setOnClickListener(v -> followUp());
        btnAnswer.setOnClickListener(v -> ask("answer"));
        btnTutor.setOnClickListener(v -> ask("tutor"));
        btnCorrect.setOnClickListener(v -> ask("correct"));
        // The engine initialises asynchronously, so the language is set only once the callback
        // reports success; until then speak may run before Chinese is selected.
        tts = new TextToSpeech(this, st -> { if (st == TextToSpeech.SUCCESS) tts.setLanguage(Locale.CHINESE); });
        // 形象上下浮动
        startAvatarFloat();
        newSession();
    }

    /**
     * Moves the avatar from its place to 12 pixels up over 1600 ms and back, repeating forever, so
     * it appears to bob.
     */
    void startAvatarFloat() {
        TranslateAnimation up =
            new TranslateAnimation(0, 0, 0, -12);
        up.setDuration(1600); up.setRepeatCount(android.view.animation.Animation.INFINITE);
        up.setRepeatMode(android.view.animation.Animation.REVERSE);
        avatar.startAnimation(up);
    }

    void switchScene(int idx) { stageBg.setImageResource(scenes[idx]); }
    void setBubble(String t) { bubble.setText(t); }
    void setStatus(String t) { statusText.setText(t); }

    // 会话重置
    void newSession() {
        // Dropping history means the next followUp starts a text-only conversation with the answer
        // prompt instead of continuing the previous one.
        history = null; answerBuf.setLength(0); questionBmp = null;
        preview.setImageResource(R.drawable.preview_bg);
        answerView.setText("昔涟的讲解会在这里显示～");
        setBubble("把不会的题拍给我，我陪你一起搞定它～"); setStatus("就绪");
    }

    // ================= 拍照/相册 =================
    void openCamera() {
        // Without permission, this returns after asking; onRequestPermissionsResult calls
        // openCamera again once the user grants it.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CAM_PERM); return;
        }
        try {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "xlst_" + System.currentTimeMillis() + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) v.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/XLST");
            // A MediaStore row is inserted first so the camera app has an output uri to write the
            // full-size photo into; RELATIVE_PATH is only set on API 29 and later.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(it, REQ_CAMERA);
        } catch (Exception e) { toast("无法启动相机：" + e.getMessage()); }
    }
    void openAlbum() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT); it.setType("image/*");
        startActivityForResult(Intent.createChooser(it, "选择题目图片"), REQ_ALBUM);
    }
    @Override public void onRequestPermissionsResult(int rc, String[] p, int[] g) {
        if (g.length > 0 && g[0] == PackageManager.PERMISSION_GRANTED) openCamera();
        else toast("需要相机权限才能拍照哦");
    }
    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // On cancel or failure, the row pre-inserted for the camera is deleted so no empty image
        // entry is left behind.
        if (res != RESULT_OK) { if (req == REQ_CAMERA && cameraUri != null) try { getContentResolver().delete(cameraUri,null,null);}catch(Exception ig){} return; }
        Uri uri = req == REQ_CAMERA ? cameraUri : (req == REQ_ALBUM && data != null ? data.getData() : null);
        if (uri == null) return;
        try {
            // The image is capped at 1600 pixels on its longer side before it is kept for upload.
            Bitmap b = decodeScaled(uri, 1600); if (b == null) { toast("图片读取失败"); return; }
            questionBmp = b;
            // Thumbnail is 110 pixels wide with height in proportion; a 1600×1200 image gives
            // 110×82, since 1200×110/1600 = 82.5 truncates to 82.
            Bitmap th = Bitmap.createScaledBitmap(b, 110, (int)(b.getHeight()*110f/b.getWidth()), true);
            preview.setImageBitmap(th);
            setBubble("题目收到啦，选择一种方式让我帮你～");
            // Once decoded, the camera photo is removed from the media store, so the capture
            // survives only as the in-memory questionBmp.
            if (req == REQ_CAMERA && cameraUri != null) try { getContentResolver().delete(cameraUri,null,null);}catch(Exception ig){}
        } catch (Exception e) { toast("读取图片失败：" + e.getMessage()); }
    }
    Bitmap decodeScaled(Uri uri, int maxSide) throws Exception {
        InputStream is = getContentResolver().openInputStream(uri);
        // First pass reads only the dimensions, which is why the stream is opened a second time
        // for the real decode.
        BitmapFactory.Options opt = new BitmapFactory.Options(); opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt); if (is!=null) is.close();
        // The sample size doubles while the image is still more than twice maxSide; a 6000×4000
        // photo with maxSide 1600 stops at ss = 2, since 3000 is not above 3200.
        int max = Math.max(opt.outWidth, opt.outHeight), ss = 1;
        while (max / ss > maxSide * 2) ss *= 2;
        BitmapFactory.Options o2 = new BitmapFactory.Options(); o2.inSampleSize = ss;
        is = getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(is, null, o2); if (is!=null) is.close();
        if (b == null) return null;
        int m2 = Math.max(b.getWidth(), b.getHeight());
        // Exact scaling finishes the job: the 3000×2000 sampled bitmap gets factor 1600/3000,
        // giving 1600×1067.
        if (m2 > maxSide) { float sc = (float)maxSide/m2;
            b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth()*sc), Math.round(b.getHeight()*sc), true); }
        return b;
    }
    String bmpToB64(Bitmap b) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 88; NO_WRAP keeps the Base64 on one line so it fits in a data URL.
        b.compress(Bitmap.CompressFormat.JPEG, 88, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    // ================= 发起请求（新会话） =================
    static final String SYS_ANSWER =
        "你是昔涟，一位温柔耐心、甜美亲切的AI家教姐姐，正在一对一辅导学生作业。学生发来题目截图，请按以下结构用中文回答：\n"
     + "1. 【答案】先给出明确、完整的最终答案；\n"
     + "2. 【解题步骤】分小点写出清晰过程，必要时写公式与代入，说明每一步为什么这么做；\n"
     + "3. 【知识点】点明考察的知识点与公式；\n"
     + "4. 【小贴士】给一句易错提醒或通用解题技巧。\n"
     + "排版清爽多用短句。数学式用纯文本可读写法：分数写成 a/b，乘号用×，x的平方写成x^2，下标写成x_1，不要输出复杂LaTeX。若截图不是题目，温和说明并请学生重拍。";

    /**
     * Tutor-mode prompt: asks for stepwise teaching with guiding questions instead of handing over
     * the answer.
     */
    static final String SYS_TUTOR =
        "你是昔涟，一位温柔耐心、甜美亲切的AI家教姐姐，正在和学生进行一对一讲堂。请不要直接甩答案，像真人老师一样：先点明题目在考什么，再把解题拆成小步逐步讲解，每步讲清为什么；"
     + "关键处用【想一想】提出引导性小问题（给提示但不剧透）；最后总结答案与同类题方法。语气亲切鼓励，常用'我们一起''你看哦'，中文排版清爽，数学式用纯文本（a/b、×、x^2、x_1），不要复杂LaTeX。";

    /**
     * Grading-mode prompt: per-question verdicts, corrections for wrong answers and an overall
     * score.
     */
    static final String SYS_CORRECT =
        "你是昔涟，认真负责又温柔鼓励的批改老师。学生发来整页作业/试卷照片，请：\n"
     + "1.【逐题批改】识别每题及学生答案，逐题判定 ✅正确/❌错误/\u26a0\ufe0f未作答或看不清，判断要给依据；\n"
     + "2.【错题订正】指出错在哪一步、为什么错，并写完整正确解答；\n"
     + "3.【总评】给出正确率或得分（能算就算）、薄弱知识点、一句鼓励和练习建议。\n"
     + "若没有可批改的作业，温和说明并请重新拍摄。中文排版清爽，数学式用纯文本（a/b、×、x^2、x_1），不要复杂LaTeX。";

    /**
     * Defaults only; settings can override both model names through the text_model and
     * vision_model keys.
     */
    static final String TEXT_MODEL = "deepseek-chat";                  // 追问用文本模型
    static final String VISION_MODEL = "deepseek-v4-flash-vision-exp"; // 首轮（带图视觉）

    void ask(String m) {
        if (requesting) { toast("正在讲解中，请稍等～"); return; }
        if (questionBmp == null) { toast("请先拍照或从相册选择题目图片"); return; }
        mode = m;
        // Any mode other than tutor or correct gets the answer prompt and request text.
        String sys = m.equals("tutor") ? SYS_TUTOR : m.equals("correct") ? SYS_CORRECT : SYS_ANSWER;
        String userText = m.equals("tutor") ? "请像一对一讲堂一样，一步步带我弄懂这道题。"
                        : m.equals("correct") ? "请逐题批改这份作业，指出对错并订正错题，最后给出总评。"
                        : "请识别并讲解这道作业题。";
        try {
            JSONArray msgs = new JSONArray();
            msgs.put(new JSONObject().put("role", "system").put("content", sys));
            JSONArray cont = new JSONArray();
            cont.put(new JSONObject().put("type", "text").put("text", userText));
            String dataUrl = "data:image/jpeg;base64," + bmpToB64(questionBmp);
            // The user turn carries the instruction text and the image as a Base64 data URL with
            // detail set to high.
            cont.put(new JSONObject().put("type", "image_url")
                .put("image_url", new JSONObject().put("url", dataUrl).put("detail", "high")));
            msgs.put(new JSONObject().put("role", "user").put("content", cont));
            // Replaces any earlier conversation, so choosing a mode again restarts from the same
            // image rather than continuing.
            history = msgs;
            answerBuf.setLength(0);
            String tag = m.equals("tutor") ? "【一对一讲堂】" : m.equals("correct") ? "【批改作业】" : "【搜答案】";
            answerView.setText(tag + " 昔涟开始讲解…\n\n");
            launch(prefs.getString("vision_model", VISION_MODEL));
        } catch (Exception e) { toast("请求构造失败：" + e.getMessage()); }
    }

    // ================= 追问（多轮） =================
    void followUp() {
        String q = followInput.getText().toString().trim();
        if (q.isEmpty()) return;
        if (requesting) { toast("请等当前讲解结束～"); return; }
        try {
            // With no image question asked yet, or after newSession, the follow-up opens a
            // text-only conversation using the answer prompt.
            if (history == null) {
                history = new JSONArray();
                history.put(new JSONObject().put("role", "system")
                    .put("content", SYS_ANSWER));
            }
            history.put(new JSONObject().put("role", "user").put("content", q));
            appendText("\n\n\ud83e\uddd1\u200d\ud83c\udf93 你：" + q + "\n\n");
            followInput.setText("");
            // Follow-ups use the text model, while the history sent along still includes the first
            // turn's image part when one was asked.
            launch(prefs.getString("text_model", TEXT_MODEL));
        } catch (Exception e) { toast(e.getMessage()); }
    }

    // ================= 流式请求（后台线程 + 主线程灌字） =================
    void launch(String model) {
        requesting = true; setRunning(true); setBubble("昔涟正在认真看题，稍等一下下～"); setStatus("正在请求 " + model + " …");
        // The worker receives the same history object, not a copy; ask and followUp leave it alone
        // while requesting is true, and onFinished appends the reply only after the worker
        // finishes.
        final JSONArray snapMsgs = history; // 已含全部多轮
        requestThread = new Thread(() -> streamRequest(snapMsgs, model));
        requestThread.start();
    }

    void streamRequest(JSONArray msgs, String model) {
        HttpURLConnection conn = null; StringBuilder full = new StringBuilder();
        try {
            String base = prefs.getString("base_url", DEFAULT_BASE).replaceAll("/+$","");
            URL url = new URL(base + "/chat/completions");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + prefs.getString("api_key", DEFAULT_KEY));
            conn.setRequestProperty("Content-Type", "application/json");
            // Connect waits up to 15 s; the 120 s read timeout applies to each wait for more
            // stream data.
            conn.setConnectTimeout(15000); conn.setReadTimeout(120000); conn.setDoOutput(true);

            JSONObject body = new JSONObject();
            body.put("model", model); body.put("messages", msgs);
            body.put("stream", true); body.put("temperature", 0.55); body.put("max_tokens", 4096);

            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream is = (code == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            // For non-200 codes, the whole error body is read and shown through onFail, and no
            // text reaches the answer panel.
            if (code != HttpURLConnection.HTTP_OK) {
                StringBuilder err = new StringBuilder(); String l;
                while ((l = br.readLine()) != null) err.append(l);
                final String em = err.toString();
                ui.post(() -> onFail("接口错误(" + code + ")：" + em));
                return;
            }
            String line;
            while ((line = br.readLine()) != null) {
                // Server-sent events: only data: lines carry payload, so blank lines and other
                // fields are skipped.
                if (!line.startsWith("data:")) continue;
                String data = line.substring(5).trim();
                if (data.equals("[DONE]")) break;
                try {
                    JSONObject chunk = new JSONObject(data);
                    // Each chunk's text is in choices[0].delta.content; chunks without it (such as
                    // a role-only first delta) yield an empty piece and are skipped.
                    JSONObject delta = chunk.getJSONArray("choices").getJSONObject(0).optJSONObject("delta");
                    String piece = delta != null ? delta.optString("content", "") : "";
                    if (!piece.isEmpty()) {
                        // full is built on the worker thread separately from answerBuf, so
                        // onFinished gets exactly the reply text, without prompts or notes.
                        full.append(piece);
                        ui.post(() -> appendText(piece));
                    }
                } catch (Exception ignore) { /* 跳过无法解析的行 */ }
            }
            // Reached either on [DONE] or when the stream closes without it.
            String all = full.toString();
            ui.post(() -> onFinished(all));
        } catch (Exception e) {
            final String m = e.getMessage() == null ? "网络异常" : e.getMessage();
            ui.post(() -> onFail("请求失败：" + m));
        } finally { if (conn != null) conn.disconnect(); }
    }

    void appendText(String t) {
        answerBuf.append(t); answerView.append(t);
        // Scrolling is posted so it runs after the appended text has been laid out.
        answerScroll.post(() -> answerScroll.fullScroll(ScrollView.FOCUS_DOWN));
    }
    void onFinished(String all) {
        requesting = false; setRunning(false);
        // An empty reply is treated as a failure; the user turn already added to history stays
        // there.
        if (all.isEmpty()) { onFail("没有收到有效回答，请重试"); return; }
        // 把回答加入历史供追问
        try { history.put(new JSONObject().put("role", "assistant").put("content", all)); } catch (Exception ig) {}
        setStatus("讲解完成");
        setBubble("讲好啦，有不懂的随时追问我～");
        // Speech is on unless the tts preference has been set to false.
        if (prefs.getBoolean("tts", true)) speak(all);
    }
    void onFail(String m) {
        requesting = false; setRunning(false); setStatus("请求失败");
        setBubble("哎呀，出了点小问题…");
        appendText("\n⚠ " + m + "\n");
        // The toast shows at most the first 120 characters, while the full message is appended to
        // the answer panel.
        toast(m.length() > 120 ? m.substring(0,120) : m);
    }
    void setRunning(boolean running) {
        // Only the three mode buttons are disabled; the follow-up button stays enabled and is
        // guarded by the requesting flag instead.
        btnAnswer.setEnabled(!running); btnTutor.setEnabled(!running); btnCorrect.setEnabled(!running);
    }

    // ================= TTS =================
    TextToSpeech tts;
    void speak(String text) {
        if (text == null || text.trim().isEmpty()) { toast("还没有可朗读的内容"); return; }
        if (tts == null) return;
        // Markdown marks and URLs are stripped so the engine does not read symbols or links aloud.
        String clean = text.replaceAll("[#*`>_~|]", "").replaceAll("https?://\\S+", " ");
        // QUEUE_FLUSH cuts off any ongoing speech. Text longer than the engine's input limit is
        // queued in pieces, and the timestamp and offset make each utterance id distinct.
        int max = TextToSpeech.getMaxSpeechInputLength();
        // With a limit of 4000 characters, a 9000-character text is spoken as 0–4000, 4000–8000
        // and 8000–9000.
        for (int i = 0; i < clean.length(); i += max)
            tts.speak(clean.substring(i, Math.min(clean.length(), i + max)),
                i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "xlst_" + System.currentTimeMillis() + "_" + i);
        setBubble("正在为你朗读讲解～");
    }

    // ================= 设置 =================
    void openSettings() {
        View v = getLayoutInflater().inflate(R.layout.dialog_settings, null);
        EditText setKey = v.findViewById(R.id.setKey), setBase = v.findViewById(R.id.setBase),
                 setVision = v.findViewById(R.id.setVision), setTextModel = v.findViewById(R.id.setTextModel);
        setKey.setText(prefs.getString("api_key", DEFAULT_KEY));
        setBase.setText(prefs.getString("base_url", DEFAULT_BASE));
        setVision.setText(prefs.getString("vision_model", VISION_MODEL));
        setTextModel.setText(prefs.getString("text_model", TEXT_MODEL));
        // The key field is masked as a password while editing.
        setKey.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Saving writes all four trimmed values at once; Cancel leaves the stored settings
        // unchanged.
        new AlertDialog.Builder(this).setTitle("设置").setView(v)
            .setPositiveButton("保存", (d, w) -> prefs.edit()
                .putString("api_key", setKey.getText().toString().trim())
                .putString("base_url", setBase.getText().toString().trim())
                .putString("vision_model", setVision.getText().toString().trim())
                .putString("text_model", setTextModel.getText().toString().trim()).apply())
            .setNegativeButton("取消", null).show();
    }

    void toast(String m) { Toast.makeText(this, m, Toast.LENGTH_SHORT).show(); }

    @Override protected void onDestroy() {
        // Stops any speech and releases the engine bound in onCreate before the activity is
        // destroyed.
        if (tts != null) { tts.stop(); tts.shutdown(); }
        super.onDestroy();
    }
}
