/*
 * Shows a bottom-anchored rating dialog where the user picks stars, writes feedback and optionally
 * gives a name, a website and a publish flag, then posts them through APIPostRating on a
 * background AsyncTask. Arguments supply an app name, a WorkManager tag and an earlier submission
 * packed as five fields joined by linkStr; when that is present the form is prefilled and
 * refreshSubmitState keeps the button disabled until something differs. Every input listener calls
 * refreshSubmitState. On a successful post the dialog closes, cancels the tagged work and hands
 * the rating to the hosting activity's callback.
 */
package dhq.common.ui.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.work.WorkManager;

import com.google.android.material.snackbar.Snackbar;

import dhq.common.api.APIPostRating;
import dhq.common.data.FuncResult;
import dhq.common.ui.IconTextView;
import dhq.common.ui.LoadingInfo;
import dhq.cameraftpremoteviewer.R;
import dhq.common.util.LocalResource;

/**
 * The hosting activity must implement DialogFragmentRateCallbackWithActions, or onAttach throws.
 */
public class RatingDialogFragment extends DialogFragment {

  /**
   * The hosting activity, set in onAttach; it is called only after a submission the server
   * accepts.
   */
  private DialogFragmentRateCallbackWithActions dataCallback;

  public RatingDialogFragment() {
  }

  public interface DialogFragmentRateCallbackWithActions {
    /**
     * rateStr uses the same five-field layout as the hasShowedStr argument, so the host can store
     * it and pass it back to prefill the form; goInnerRate is passed through unchanged from the
     * arguments.
     */
    void showMsgToUser(float rateNum, String rateStr, boolean goInnerRate);
  }

  /**
   * Null when no arguments were given.
   */
  private String mTaskTag;
  /**
   * True while doInBackground is running; the close button reads it to choose between a
   * confirmation dialog and an immediate dismiss.
   */
  private boolean isDoingInBack = false;
  /**
   * Mirrors the rating bar; 0 means not rated yet and blocks submission.
   */
  private float mRateNum = 0;

  private Context mContext;

  @Override
  public void onAttach(@NonNull Context context) {
    // The check is on the activity, not on the context passed in, because the activity is what
    // gets cast into dataCallback.
    if (!(getActivity() instanceof DialogFragmentRateCallbackWithActions)) {
      throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
    }
    this.mContext = context;
    // Reset on every attach so a new attach does not start out marked as busy.
    isDoingInBack = false;
    dataCallback = (DialogFragmentRateCallbackWithActions) getActivity();
    super.onAttach(context);
  }

  @Override
  public void onResume() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int displayWidth = displayMetrics.widthPixels;
    int displayHeight = displayMetrics.heightPixels;
    WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
    // Using the smaller screen side gives the same width in both orientations, e.g. 1080x2340 and
    // 2340x1080 both yield 1080; because onResume runs after onCreateDialog, this replaces the
    // MATCH_PARENT width set there.
    int dialogWindowWidth = Math.min(displayHeight, displayWidth);
    layoutParams.width = dialogWindowWidth;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getDialog().getWindow().setAttributes(layoutParams);
    super.onResume();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(R.layout.rate_view);
    // A stray tap outside cannot drop an in-progress form; closing goes through the close button.
    mDialog.setCanceledOnTouchOutside(false);
    final Window window = mDialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams wlp = window.getAttributes();
      wlp.gravity = Gravity.BOTTOM;
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(wlp);
    }

    Bundle bundle = getArguments();
    // Fallbacks used when no arguments are given; appName can still come back null from the
    // bundle, which the isEmpty check below handles.
    String appName = "it";
    String hasShowedStr = "";
    boolean goInnerRate = false;
    if (bundle != null) {
      appName = bundle.getString("appName");
      mTaskTag = bundle.getString("mTaskTag");
      hasShowedStr = bundle.getString("hasShowedStr");
      goInnerRate = bundle.getBoolean("goInnerRate");
    }
    String[] array = null;
    if (!TextUtils.isEmpty(hasShowedStr)) {
      // split takes linkStr as a regular expression; none of its characters are special, so it
      // matches literally.
      array = hasShowedStr.split(linkStr) ;
    }
    LoadingInfo empty_loading = (LoadingInfo) mDialog.findViewById(R.id.rating_loading);
    final TextView description = (TextView) window.findViewById(R.id.description);
    if (!TextUtils.isEmpty(appName)) {
      description.setText(String.format(getString(R.string.commentContent), appName));
    } else {
      description.setText(String.format(getString(R.string.commentContent), "it"));
    }

    // onAttach sets mContext before onCreateDialog runs; if it is null, the close button is left
    // as the layout defines it.
    if (mContext != null) {
      IconTextView closeBtn = (IconTextView) window.findViewById(R.id.closeBtn);
      closeBtn.setBackground(mContext.getDrawable(LocalResource.getInstance().GetDrawableID("bg_edittext_clickable2")));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        closeBtn.setForeground(mContext.getDrawable(LocalResource.getInstance().GetDrawableID("cus_ripple")));
      }
      closeBtn.setText(LocalResource.getInstance().GetString("selectback"));
      closeBtn.setVisibility(View.VISIBLE);
      closeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // If a post is in flight, the user is asked before the task is cancelled instead of the
          // dialog just closing.
          if (null != mAsyncTask && isDoingInBack) {
            showMessageDialog(getString(R.string.cancelFeedBackMsg));
          } else {
            dismissAllowingStateLoss();
          }
        }
      });
    }


    final AppCompatRatingBar rateBar = (AppCompatRatingBar) window.findViewById(R.id.rateBar);
    final TextView rateResult = (TextView) window.findViewById(R.id.rateResult);
    rateBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
      // A user drag below one star is forced back to 1. That setRating call fires this listener
      // again with fromUser false and rating 1, so mRateNum ends at 1 and the label reads "1.0 ★".
      if (fromUser && rating < 1) {
        mRateNum = 1;
        rateBar.setRating(1);
      } else {
        mRateNum = rating;
      }
      rateResult.setText(mRateNum + " ★");
      refreshSubmitState(window);
    });
    final Button button = (Button) window.findViewById(R.id.sendMsg);
    final EditText contentMsg = (EditText) window.findViewById(R.id.contentMSG);
    final AppCompatCheckBox checkbox = (AppCompatCheckBox) window.findViewById(R.id.checkbox);
    final EditText website = (EditText) window.findViewById(R.id.website);
    final EditText username = (EditText) window.findViewById(R.id.username);
    // Layout is rating, name, website, publish flag, content; any other field count ignores the
    // history. The trailing space added when rateStr is built keeps an empty content field from
    // being dropped by split, so "4.0" + four separators + " " still gives five parts.
    if (null != array && array.length == 5) {
      starNum_old = array[0].trim();
      contentStr_old = array[4].trim();
      ifPublishStr_old = array[3].trim();
      yourName_old = array[1].trim();
      webaddress_old = array[2].trim();

      // Throws NumberFormatException if the first field is not a number. Setting the bar runs its
      // listener, so mRateNum becomes 4.0 for "4.0" and later matches starNum_old in
      // refreshSubmitState.
      rateBar.setRating(Float.parseFloat(starNum_old));
      contentMsg.setText(contentStr_old);
      checkbox.setChecked(ifPublishStr_old.equalsIgnoreCase("True"));
      website.setText(webaddress_old);
      username.setText(yourName_old);
    }
    // Sets the button state for the prefilled or empty form before any listener fires.
    refreshSubmitState(window);
    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        refreshSubmitState(window);
      }
    });
    contentMsg.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        refreshSubmitState(window);
      }
    });
    website.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        refreshSubmitState(window);
      }
    });
    username.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        refreshSubmitState(window);
      }
    });
    // Copied into an effectively final local so the anonymous listener and task can capture it.
    boolean finalGoInnerRate = goInnerRate;
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        float rateNum = mRateNum;
        // Only reachable with 0, since user input below 1 is forced up to 1.
        if (rateNum < 1) {
          Snackbar.make(mDialog.findViewById(R.id.outer), "Please rate it and then tap Submit!", Snackbar.LENGTH_LONG)
              .setAction("Action", null).show();
          return;
        }
        final String mAlias = ((EditText) window.findViewById(R.id.username)).getText().toString().trim();
        final String mWebSiteURL = ((EditText) window.findViewById(R.id.website)).getText().toString().trim();
        final AppCompatCheckBox mAppCompatCheckBox = (AppCompatCheckBox) window.findViewById(R.id.checkbox);
        // The mixed-case "True"/"false" matches what the prefill reads back with equalsIgnoreCase.
        String ifPublishedStr = mAppCompatCheckBox.isChecked() ? "True" : "false";
        final String contentStr = ((EditText) window.findViewById(R.id.contentMSG)).getText().toString().trim();
        // Same field order that is parsed back from "hasShowedStr"
        final String rateStr = rateNum + linkStr + mAlias + linkStr + mWebSiteURL + linkStr + ifPublishedStr + linkStr + contentStr + " ";

        // The thread pool executor lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial executor.
        mAsyncTask = new AsyncTask<Void, String, FuncResult<Boolean>>() {
          @Override
          protected void onPreExecute() {
            empty_loading.updateText("Submitting...");
            super.onPreExecute();
          }

          @Override
          protected FuncResult<Boolean> doInBackground(Void... voids) {
            // Set from the worker thread; the close button reads it on the UI thread.
            isDoingInBack = true;

            APIPostRating apiPostRating = new APIPostRating(
                rateNum,
                mAlias,
                mWebSiteURL,
                ifPublishedStr,
                contentStr);
            FuncResult<Boolean> result = apiPostRating.StartRequest();
            isDoingInBack = false;
            return result;
          }

          @Override
          protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
          }

          @Override
          protected void onPostExecute(FuncResult<Boolean> result) {
            // A null result is reported as a server error.
            if (result == null) {
              Snackbar.make(mDialog.findViewById(R.id.outer), "Some error happened on server.", Snackbar.LENGTH_LONG)
                  .setAction("Action", null).show();
            } else {
              // Success needs both a true Result and a true ObjValue; in either other case the
              // server's Description is shown.
              if (result.Result) {
                if (result.ObjValue.booleanValue()) {
                  Snackbar.make(mDialog.findViewById(R.id.outer), "Successfully!", Snackbar.LENGTH_LONG)
                      .setAction("Action", null).show();
                  // The dialog closes first, then pending work with mTaskTag is cancelled and the
                  // host is given the rating and packed string.
                  dismissAllowingStateLoss();
                  WorkManager.getInstance(mContext).cancelAllWorkByTag(mTaskTag);
                  dataCallback.showMsgToUser(rateNum, rateStr, finalGoInnerRate);
                } else {
                  Snackbar.make(mDialog.findViewById(R.id.outer), result.Description, Snackbar.LENGTH_LONG)
                      .setAction("Action", null).show();
                }
              } else {
                Snackbar.make(mDialog.findViewById(R.id.outer), result.Description, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
              }
            }
            // Runs for every outcome, so the loading view never stays up after a reply.
            empty_loading.hide();
            isDoingInBack = false;
            super.onPostExecute(result);
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });

    return mDialog;
  }

  final String linkStr = "-_###_-";
  /**
   * Holds the latest submission task; null until Submit is first tapped with a rating.
   */
  AsyncTask<Void, String, FuncResult<Boolean>> mAsyncTask;
  /**
   * These stay empty unless a five-field history was parsed; refreshSubmitState uses that to tell
   * a fresh form from an update.
   */
  private String starNum_old = "";
  private String contentStr_old = "";
  private String ifPublishStr_old = "";
  private String yourName_old = "";
  private String webaddress_old = "";

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    // Passes the cancel on only when no task was started or it has been cancelled.
    if (mAsyncTask == null || mAsyncTask.isCancelled()) {
      super.onCancel(dialog);
    }
  }

  /**
   * Ok cancels a running task with interruption and closes the rating dialog; Cancel leaves the
   * task running and the dialog open.
   */
  public void showMessageDialog(String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("CameraFTP Viewer");
    builder.setMessage(msg);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Ok does nothing once the task is already cancelled.
        if (null != mAsyncTask && !mAsyncTask.isCancelled()) {
          mAsyncTask.cancel(true);
          dismissAllowingStateLoss();
        }
      }
    });

    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.create().show();
  }


  /**
   * Reads every input straight from the window, so it can be called from any listener without
   * extra state.
   */
  public void refreshSubmitState(Window windom) {
    final TextView ratedStr = (TextView) windom.findViewById(R.id.ratedStr);
    final Button button = (Button) windom.findViewById(R.id.sendMsg);
    final String username = ((EditText) windom.findViewById(R.id.username)).getText().toString().trim();
    final String website = ((EditText) windom.findViewById(R.id.website)).getText().toString().trim();
    final AppCompatCheckBox mAppCompatCheckBox = (AppCompatCheckBox) windom.findViewById(R.id.checkbox);
    final String ifPublished = mAppCompatCheckBox.isChecked() ? "True" : "false";
    final String contentStr = ((EditText) windom.findViewById(R.id.contentMSG)).getText().toString().trim();

    boolean hasHis = false;
    // Any non-empty history field marks the form as an update, which relabels the button "Update".
    if (!TextUtils.isEmpty(starNum_old) || !TextUtils.isEmpty(contentStr_old) || !TextUtils.isEmpty(ifPublishStr_old) || !TextUtils.isEmpty(yourName_old) || !TextUtils.isEmpty(webaddress_old)) {
      hasHis = true;
    }
    // The rating is compared in its string form, e.g. 3.5f becomes "3.5", matching how rateStr
    // wrote it.
    boolean noUpdate = starNum_old.equalsIgnoreCase("" + mRateNum) && contentStr_old.equalsIgnoreCase(contentStr) && ifPublishStr_old.equalsIgnoreCase(ifPublished) && yourName_old.equalsIgnoreCase(username) && webaddress_old.equalsIgnoreCase(website);
    if (hasHis) {
      button.setText("Update");
    }
    // The button is disabled only when history exists and nothing differs from it; a fresh form
    // always stays enabled, leaving the missing-rating check to the submit handler.
    if (noUpdate && hasHis) {
      ratedStr.setVisibility(View.GONE);
      button.setClickable(false);
      button.setEnabled(false);
    } else {
      ratedStr.setVisibility(View.GONE);
      button.setClickable(true);
      button.setEnabled(true);
    }
  }

}
