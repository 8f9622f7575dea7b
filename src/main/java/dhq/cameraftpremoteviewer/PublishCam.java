/*
 * Lets the user publish one camera to the public list and then shows its URL. onCreate reads the
 * extras, binds the views and wires the quit, agreement and publish buttons, then starts a
 * background load of categories into the spinner. publish() checks the form on the UI thread, then
 * a worker thread creates the share, records it in ApplicationBase.publishList, looks up its URL
 * and posts a dialog whose dismissal closes the screen. The categories list is written and read
 * only on the UI thread, and its order matches the spinner's entries.
 */
package dhq.cameraftpremoteviewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dhq.cameraftp.customview.PublishOkDialog;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.FuncResult;
import dhq.common.data.PCategoryListDBCache;
import dhq.common.data.PcategolyItem;
import dhq.common.data.ShareDetails;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes one of the user's cameras to the public gallery: title, description, category and the
 * publishing agreement, then shows the published URL. Started with the extras cameraName and
 * cameraId; on success the camera goes into ApplicationBase.publishList and the main list is
 * refreshed on return.
 */
public class PublishCam extends SecureParamsBase {

    /**
     * Defaults to "" so the title field and the path "\\" + cameraName are never built from null
     * when the extra is missing.
     */
    private String cameraName = "";
    /**
     * Stays 0 when the extra is absent. It is sent as the camera's folder ID and used as the
     * publishList key.
     */
    private long cameraId = 0;
    private EditText publishName;
    private EditText publishDES;
    private TextView publishNamecheckTip;
    private Spinner cateList;
    private CheckBox agreeBox;
    private Button publishcamButton;
    /**
     * Holds the spinner's entries in the same order, so spinner position i is categories.get(i).
     * publish() reads its category ID through that index.
     */
    private final List<PcategolyItem> categories = new ArrayList<PcategolyItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("publishcamera"));

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra. The check keeps the "" default in that
        // case.
        if (intent.getStringExtra("cameraName") != null) {
            cameraName = intent.getStringExtra("cameraName");
        }
        cameraId = intent.getLongExtra("cameraId", 0);

        publishName = (EditText) findViewById(LocalResource.getInstance().GetIDID("publishName"));
        publishDES = (EditText) findViewById(LocalResource.getInstance().GetIDID("publishDES"));
        publishNamecheckTip = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishNamecheckTip"));
        cateList = (Spinner) findViewById(LocalResource.getInstance().GetIDID("cateList"));
        agreeBox = (CheckBox) findViewById(LocalResource.getInstance().GetIDID("agreeBox"));
        publishcamButton = (Button) findViewById(LocalResource.getInstance().GetIDID("publishcamButton"));
        // Prefills the title with the camera name, so the empty-title check fails only if the user
        // clears it or the name was empty.
        publishName.setText(cameraName);

        findViewById(LocalResource.getInstance().GetIDID("publishQuit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("seeAgreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page's address is the server base URL plus a path from the string
                // resources.
                Uri uri = Uri.parse(ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_GetPublishingagreement"));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // Reached when no activity can handle ACTION_VIEW, for example when no browser
                    // is installed. The user gets a toast instead of a crash.
                    showToast(LocalResource.getInstance().GetString("nobrowser"));
                }
            }
        });
        publishcamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        // Called after the views are bound, because the load's UI callback sets the adapter on
        // cateList.
        loadCategories();
    }

    /** Fetches the category list into its cache, then fills the spinner from the cache. */
    private void loadCategories() {
        // The network fetch and the database read run off the UI thread. Only the adapter work is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The return value is ignored. The spinner is filled from whatever the category
                // cache holds after this call.
                ApplicationBase.getInstance().apiUtil.getPCategoryListList();
                PCategoryListDBCache cache = new PCategoryListDBCache(getApplicationContext());
                final List<PcategolyItem> items = cache.GetCachedPcategolyItems();
                // The cache is closed before the UI step. The list it returned is kept in the
                // local items.
                cache.Close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first keeps a repeated load from duplicating entries.
                        // categories and names are filled in the same pass so their indexes stay
                        // aligned.
                        categories.clear();
                        List<String> names = new ArrayList<String>();
                        if (items != null) {
                            for (PcategolyItem item : items) {
                                // Entries with no name or a non-positive ID are skipped. For items
                                // A(3), unnamed(4) and B(0), the spinner shows only A and
                                // categories holds [A].
                                if (item.categoryName != null && item.categoryID > 0) {
                                    categories.add(item);
                                    names.add(item.categoryName);
                                }
                            }
                        }
                        // If no category survives, the spinner is empty and publish() sends
                        // category 0.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PublishCam.this, android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cateList.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Checks run in the order title, agreement, network. Each failure returns before the button is
     * disabled, so the user can correct the form and tap again.
     */
    private void publish() {
        final String title = publishName.getText().toString().trim();
        final String description = publishDES.getText().toString().trim();
        // The title was trimmed, so a title of only spaces also shows the tip.
        if (title.length() == 0) {
            publishNamecheckTip.setVisibility(View.VISIBLE);
            return;
        }
        // Hides a tip left over from an earlier empty attempt.
        publishNamecheckTip.setVisibility(View.GONE);
        if (!agreeBox.isChecked()) {
            showToast(LocalResource.getInstance().GetString("needAgree"));
            return;
        }
        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        // An empty spinner gives position -1, which falls outside the range and yields category 0.
        // With categories [A(3), C(7)] and position 1 selected, catID is 7.
        int pos = cateList.getSelectedItemPosition();
        final int catID = pos >= 0 && pos < categories.size() ? (int) categories.get(pos).categoryID : 0;

        // The button stays disabled while the worker runs, which blocks a second publish. Only the
        // failure path turns it back on.
        publishcamButton.setEnabled(false);
        publishcamButton.setText(LocalResource.getInstance().GetString("confirmpublish"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new publish has share ID 0; the camera is named by its path and its folder ID.
                final FuncResult<Long> result = ApplicationBase.getInstance().apiUtil.APIEditPublishes(
                        "\\" + cameraName, title, description, true, catID, 0, cameraId, true);
                // A null result shows the generic server-error text. Otherwise the server's own
                // Description is shown.
                if (result == null || !result.Result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishcamButton.setEnabled(true);
                            publishcamButton.setText(LocalResource.getInstance().GetString("publishcam_title"));
                            showToast(result == null ? LocalResource.getInstance().GetString("API_Descr_ErrorOnServer") : result.Description);
                        }
                    });
                    // Returns before anything is recorded, so a failed publish leaves publishList
                    // unchanged.
                    return;
                }
                // On success, ObjValue carries the new share's ID.
                final long shareID = result.ObjValue;
                // The main list rebuilds its published marks from the share cache when it resumes.
                ApplicationBase.getInstance().apiUtil.getPSDList();
                // Keyed by the camera ID as a string, for example "7" mapped to share 42.
                ApplicationBase.publishList.put("" + cameraId, shareID);
                CommonParams.shouldRefreshBypublish = true;

                // A second call looks up the share's public URL. If it fails or has no details,
                // the URL is assembled instead. For share 42, camera 7 and name Front it ends in
                // "/shareID42/parentID7/isEmbeddedtrue/Front".
                FuncResult<ShareDetails> details = ApplicationBase.getInstance().apiUtil.APIGetSPDetails(shareID);
                final String url = details != null && details.Result && details.ObjValue != null
                        ? details.ObjValue.publishShareURL
                        : ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishcameraurl")
                        + "/shareID" + shareID + "/parentID" + cameraId + "/isEmbeddedtrue/" + cameraName;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user quit while the worker ran, no dialog is shown on the closing
                        // screen. The publish was still recorded above.
                        if (isFinishing())
                            return;
                        // Dismissing the dialog in any way finishes this screen.
                        PublishOkDialog dialog = new PublishOkDialog(PublishCam.this, url, 2);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }).start();
    }
}
