/*
 * Support screen where the user writes a message and sends it together with the app's logs.
 * Pressing send checks that the message has at least 40 characters. It then moves to a worker
 * thread, which shows a progress bar, zips the log and crash folders into log.zip, uploads the zip
 * to a timestamped folder, and emails the message with the app version and that folder's path.
 * Each UI change is posted back with runOnUiThread. expandCollapseAction switches between the
 * collapsed entry button and the expanded message form.
 */
package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import dhq.common.api.APISendLogInfo;
import dhq.common.api.APIUpload_Dropbox;
import dhq.common.data.FuncResult;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.util.Date;

public class SendMSG  extends ActivityBase {
    /**
     * Chooses whether expandCollapseAction shows the message form (Expand) or hides it again
     * (Collapse).
     */
    public enum ShowAction
    {
        Expand,
        Collapse
    }


    /**
     * Finishes the activity. Its single View parameter matches the signature Android uses for
     * layout onClick handlers.
     */
    public void cancelSent(View v)
    {
        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_logs);


        // The cancel button only collapses the form back to the entry button; it does not close
        // the screen.
        findViewById(R.id.cancelSendMSG).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        expandCollapseAction(ShowAction.Collapse);
                    }
                });

        findViewById(R.id.support_sendlog).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        expandCollapseAction(ShowAction.Expand);
                    }
                });

        // Opens an external page in whatever app handles ACTION_VIEW for the URL, usually a
        // browser.
        findViewById(R.id.support_DTA).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent temp = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/downloads/RemoteDesktop.aspx"));
                        startActivity(temp);
                    }
                });

        findViewById(R.id.support_page).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent temp = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.camservice.example/Support/Support.aspx"));
                        startActivity(temp);
                    }
                });


        // These views are final so the text watcher and the send handler below can capture them.
        final EditText editor = (EditText) this.findViewById(R.id.contentMSG);

        final TextView textminnumtip=(TextView)findViewById(R.id.contentLengthTip);
        final TextView textnum=(TextView)findViewById(R.id.contentFinishedNum);
        editor.addTextChangedListener(new TextWatcher() {


            // On every edit, the tip loses the red and white warning colors set by a too-short
            // send, and the counter is rewritten. For example, 12 characters show "(12 / 2000)".
            // The 2000 appears only in the label; nothing here enforces it.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                textminnumtip.setBackgroundColor(0x00000000);
                textminnumtip.setTextColor(Color.parseColor("#757575"));

                int currenLegth=editor.getText().length();
                textnum.setText("("+currenLegth+" / 2000)");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.sendMsg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        String contentStr = editor.getText().toString();

                        // Messages shorter than 40 characters are blocked and the tip is painted
                        // red with white text. For example, 39 characters stop here and 40 go on
                        // to send.
                        if(contentStr.length()<40)
                        {
                            final int colorRed = 0xffFF0000;
                            final int colorRWhite = 0xffFFFFFF;
                            textminnumtip.setBackgroundColor(colorRed);
                            textminnumtip.setTextColor(colorRWhite);

                            return;
                        }


                        // Zipping, uploading and emailing block, so they run on this thread while
                        // the UI thread stays free.
                        final Thread sendMsgThread=new Thread(new Runnable(){
                            public  void run(){

                                try
                                {
                                    // This is only posted to the UI thread and not awaited, so
                                    // compressFiles may start before the keyboard hides and the
                                    // progress bar appears.
                                    runOnUiThread(new Runnable(){
                                        public void run(){

                                            //隐藏输入键盘
                                            InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if( imm != null ){
                                                imm.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            }

                                            ShowProgressBar("Sending...");
                                        }
                                    });
                                    compressFiles();
                                    // This path has to match the folder and name that
                                    // compressFiles passes to FileUtil.compressToZip.
                                    String filePath = PathUtil.GetAppPrivatePath() + "log.zip";
                                    File tempfile = new File(filePath);
                                    // If no zip was produced, nothing is sent and the progress bar
                                    // shown above is dismissed with a failure message.
                                    if (tempfile.exists()) {
                                        sendProcess(contentStr, editor, tempfile);
                                    } else {
                                        sendFailed();
                                    }

                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                    sendFailed();
                                }

                            }
                        });
                        sendMsgThread.start();
                    }
                });
    }

    /**
     * Packs the logfile/ and crash/ folders under the app's private path into log.zip in that same
     * private path.
     */
    private  void compressFiles()
    {

        String privatePath = PathUtil.GetAppPrivatePath();
        String[] paths = new String[2];
        String logPath =  privatePath + "logfile/";
        String crashPath = privatePath + "crash/";
        paths[0] = logPath;
        paths[1] = crashPath;
        FileUtil.compressToZip(paths, privatePath, "log.zip");

    }

    /**
     * Safe to call from the worker thread because both UI steps are posted to the UI thread.
     */
    private void sendFailed()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                DestroyProgressBar();
                showToastInCenter("Failed to send logs.");
            }
        });
    }

    /**
     * Its View parameter follows the layout onClick handler signature. It opens the tutorial
     * activity.
     */
    public void playTutorial(View view)
    {
        Intent i = new Intent();
        i.setClass(SendMSG.this, WatchTutorialByWebview.class);
        this.startActivity(i);
    }



    /**
     * Expand shows the four form views and hides the support_sendlog button; Collapse does the
     * reverse. The form and that button are therefore never visible at the same time.
     */
    public void expandCollapseAction(ShowAction action) {

        int visibility = (action == ShowAction.Expand ? View.VISIBLE : View.GONE);
        findViewById(R.id.sendDes).setVisibility(visibility);
        findViewById(R.id.contentMSG).setVisibility(visibility);
        findViewById(R.id.editorDes).setVisibility(visibility);
        findViewById(R.id.sendBtns).setVisibility(visibility);
        findViewById(R.id.support_sendlog).setVisibility(action == ShowAction.Expand ? View.GONE : View.VISIBLE);

    }

    /**
     * Runs on the send worker thread, and both StartRequest calls block it. The progress bar is
     * dismissed at the end on both the success and failure paths.
     */
    private void sendProcess(String contentStr, final EditText editor, File tempfile) {

        String strUser = "";
        // The lookup sits in a try, so a missing Customer leaves strUser empty and the folder name
        // then starts with "_".
        try {
            strUser = ApplicationBase.getInstance().Customer.Username;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The folder name is the username, an underscore, the current time as yyyy-MM-dd_HH_mm_ss,
        // and the suffix "_cv". It is used both as the upload target and in the path written into
        // the email.
        String dropboxFoldname = strUser + "_" + StringUtil.DateToStrWithFormat(
                new Date(), "yyyy-MM-dd_HH_mm_ss") + "_cv";

        String intro = "The event logs from user " + strUser + ".";
        // The email body holds an intro line, the app version, the user's text, and the share path
        // ending in the upload folder and log.zip.
        String emailContent = intro + "\n\n\n------------------ App info -----------------------------\n\n" +
                ApplicationBase.getInstance().GetAppVersion() +
                "\n\n\n------------------ User info -----------------------------\n\n" +
                contentStr + "\n\n\n------------------ Info logs -----------------------------\n\nDropBox path:\n\\\\VendorSupport\\Dev-Support-Software-Log\\AndroidUser\\" +
                dropboxFoldname + "\\log.zip\n\n";

        FuncResult result = null;

        if (tempfile != null) {
            // Only the upload's result decides whether the email goes out.
            result = new APIUpload_Dropbox(dropboxFoldname, tempfile, true).StartRequest();
            // A zero-length zip is marked successful whatever the upload returned, so the email is
            // still sent.
            if (tempfile.length() <= 0) {
                result.Result = true;
            }
        }

        // The email request runs only after the upload succeeds. When the email succeeds, a tip is
        // shown and the editor is cleared.
        if (result != null && result.Result) {
            if (new APISendLogInfo("support@vendor.example",
                    "CameraFTP viewer Event Logs", emailContent)
                    .StartRequest().Result) {

                        runOnUiThread(new Runnable() {

                            public void run() {

                                showTips("Send logs successfully!");
                                editor.setText("");
                            }
                        });
            } else {

                        runOnUiThread(new Runnable() {

                            public void run() {

                                showToastInCenter("Failed to send logs.");
                            }
                        });
            }
        } else {

                    runOnUiThread(new Runnable() {

                        public void run() {

                            showToastInCenter("Failed to send logs.");
                        }
                    });
        }

                // Posted after the result message, so the progress bar closes on every path that
                // reaches the end of sendProcess.
                runOnUiThread(new Runnable() {

            public void run() {

                DestroyProgressBar();

            }
        });
    }
}
