/*
 * Plays a SCORM package in a WebView and keeps the learner's progress in step with the server.
 * Start-up is a chain: onCreate requests the package details, the details event stores the iframe
 * URL and requests saved progress, and the progress event loads the page. On each page start the
 * bundled scorm_lib script is injected, then the saved history is pushed into it. Values the page
 * reports through the CTVAndroid bridge land in progressMap, which a background thread sends every
 * 30 seconds while the screen is resumed, and once more after LMSFinish on back. Access to
 * progressMap goes through the activity's monitor.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.SendScormProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormDetailsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormDetailsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormProgressErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormProgressOkEvent;

public class ScormPlayerActivity extends AppCompatActivity {
    public final static String EXTRA_SCORM_ID = "playerExtraScormId";

    private WebView webView;
    /**
     * Read when the activity object is constructed, so a user must already be current then. A
     * value of 0 later stops loadScormProgress.
     */
    private int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();
    private int scormId;
    private String scormUrl;
    /**
     * Static, so it holds the thread of whichever instance resumed last. onPause interrupts it and
     * clears it.
     */
    private static Thread syncThread;
    /**
     * Time of the last send in epoch millis. It is reset on resume, so the first send comes about
     * 30 seconds later rather than at once.
     */
    private long threadLastSync = 0;
    /**
     * Keys and values from the SCORM runtime, seeded with the student id and replaced when saved
     * history is parsed.
     */
    private Map<String, String> progressMap;
    /**
     * Raw JSON history from the server. After the first load it is rebuilt from progressMap
     * instead.
     */
    private String scormProgressHistory;
    /**
     * Becomes true after the first pass through loadScormProgress that gets past the user check.
     */
    private boolean progressLoaded = false;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm_player);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadExtras();

        progressMap = new HashMap<>();
        progressMap.put("cmi.core.student_id", Integer.toString(userId));

        webView = (WebView) findViewById(R.id.webView);

        // Nothing loads yet. The page URL arrives later through getScormDetailsOk, so enabling
        // JavaScript after this call still comes before the page load.
        ApiHelper.getScormDetails(scormId);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The dialog stays until the page finishes or one of the two requests fails.
        showLoading();
    }

    private void loadExtras(){
        Bundle extras = getIntent().getExtras();

        if(extras == null){
            // Only a missing bundle is rejected. A bundle without the id key gives scormId 0.
            throw new UnsupportedOperationException("You need to provide EXTRA_COURSE_ID and EXTRA_LECTURE");
        }

        scormId = extras.getInt(EXTRA_SCORM_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        threadLastSync = System.currentTimeMillis();

        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Polls once a second and sends only after more than 30000 ms. With the last
                    // sync at t=0, the check at t=30 s fails and the send happens at about t=31 s.
                    if(System.currentTimeMillis() - threadLastSync > 30000) {
                        sendScormProgress();
                        threadLastSync = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interruption from onPause is the only way out of the loop, and it ends
                        // the thread without an error.
                        Log.w("SCORM", "Sync Thread Interrupted (it's ok)");
                        return;
                    }
                }
            }
        });
        syncThread.start();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        // Interrupting wakes the sleep and ends the loop, so no thread keeps sending after the
        // screen leaves the foreground.
        syncThread.interrupt();
        syncThread = null;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super runs first and starts finishing the activity. The script still runs afterwards on
        // the same WebView, and its callback sends the final progress.
        super.onBackPressed();

        webView.evaluateJavascript("window.API.LMSFinish('')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d("SCORM", "Called LMSFinish(): " + s);
                sendScormProgress();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Synchronized on the activity, the same lock LMSSetValue and loadScormProgress use, so the
     * map does not change while the request is built and logged. Called from the sync thread and
     * from the LMSFinish callback.
     */
    private synchronized void sendScormProgress(){
        SendScormProgress progress = new SendScormProgress();

        progress.progressHistory = progressMap;

        Log.d("SCORM", "Progress to send: " + progressMap.toString());
        ApiHelper.sendScormProgress(scormId, progress);
    }

    private void loadScormUrl(String url){
        // A new client is set on every call; pages load only when getScormProgressOk calls this
        // method.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(webView, url);
                Log.d("SCORM", "onPageCommitVisible");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("SCORM", "onPageFinished");

                ScormPlayerActivity.this.hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("SCORM", "onPageStarted");
                // The library is injected at every page start. The progress is pushed only in the
                // callback, after the library script has been evaluated.
                String scormLib = readScormLib();

                webView.evaluateJavascript(scormLib, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d("SCORM", "scormLib: " + s);
                        loadScormProgress();
                    }
                });

                super.onPageStarted(view, url, favicon);
            }
        });

        // The bridge is added before loadUrl, so the page can reach it under the name CTVAndroid.
        webView.addJavascriptInterface(new WebAppInterface(this), "CTVAndroid");
        webView.loadUrl(url);
    }

    private synchronized void loadScormProgress(){
        // With a 0 id the page runs without history, and progressLoaded stays false.
        if(userId == 0) {
            Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty history becomes "{}" and the seeded map is kept. Parsed history replaces the map.
        // A parse failure leaves an empty map without the student id. Later page starts keep the
        // map and get its values, so what the page reported this session is not lost.
        if(progressLoaded){
            scormProgressHistory = new Gson().toJson(progressMap);
        }else if(TextUtils.isEmpty(scormProgressHistory)){
            scormProgressHistory = "{}";
        }else{
            try {
                Gson gson = new Gson();
                progressMap = gson.fromJson(scormProgressHistory, Map.class);
            } catch(Exception e) {
                progressMap = new HashMap<>();
            }
        }
        progressLoaded = true;

        Log.d("SCORM", "Progress to load: " + scormProgressHistory);

        // Escape the history so it stays inside the single-quoted JS string literal
        String escapedHistory = scormProgressHistory.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");

        // Example: history {"a":"b"} and user 7 give window.API.InternalLoadProgress('{"a":"b"}',
        // '7');
        String scriptLoadProgress = "window.API.InternalLoadProgress('" + escapedHistory +"', '" + userId + "');";

        webView.evaluateJavascript(scriptLoadProgress, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d("SCORM", "InternalLoadProgress: "+ s);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScormDetailsOk(GetScormDetailsOkEvent getScormDetailsOkEvent) {
        // Only the URL is kept here. The page does not load until the saved progress has arrived.
        scormUrl = getScormDetailsOkEvent.details.iFrameUrl;

        ApiHelper.getScormProgress(scormId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScormDetailsError(GetScormDetailsErrorEvent getScormDetailsErrorEvent) {
        Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();

        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScormProgressOk(GetScormProgressOkEvent getScormProgressOkEvent) {
        Log.d("SCORM", "PROGRESS: " + getScormProgressOkEvent.progress.progressHistory);

        // Stored raw; it is parsed only when the page starts.
        scormProgressHistory = getScormProgressOkEvent.progress.progressHistory;

        loadScormUrl(scormUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScormProgressError(GetScormProgressErrorEvent getScormProgressErrorEvent) {
        Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();

        hideLoading();
    }

    private String readScormLib() {
        // Reads the bundled script as text in the platform default charset, adding a newline after
        // each line. On a read error the text read so far is returned.
        InputStream inputStream = getResources().openRawResource(R.raw.scorm_lib);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        StringBuilder text = new StringBuilder();

        try {
            line = reader.readLine();
            while (line != null) {
                text.append(line).append("\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return text.toString();
    }

    public void showLoading() {
        // Dismisses any open dialog first, so at most one is shown at a time.
        hideLoading();

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.LOADING);
        progress.show();
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
    }

    public void hideLoading() {
        if(progress != null){
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * The page calls these methods on a WebView thread, not the main thread, which is why
     * LMSSetValue locks the activity.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void lmsInitialize(String param) {
            Log.d("SCORM", "lmsInitialize: " + param);
        }

        @JavascriptInterface
        public void lmsCommit(String param) {
            Log.d("SCORM", "lmsCommit: " + param);
        }

        @JavascriptInterface
        public void LMSSetValue(String keyValue) {
            Log.d("SCORM", "LMSSetValue: " + keyValue);

            // Format is "key@value"; the value may be empty or contain '@'
            String[] parts = keyValue.split("@", 2);
            synchronized (ScormPlayerActivity.this) {
                // Examples: "cmi.core.lesson_status@completed" stores completed; "a@b@c" stores
                // b@c under a; "a" stores an empty string under a.
                progressMap.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
    }
}
