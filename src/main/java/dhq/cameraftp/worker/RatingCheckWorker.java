/*
 * A WorkManager job that asks the server whether the rating for this app version is done and keeps
 * a positive answer in shared preferences. Later runs read that flag first and skip the network
 * request once it is true.
 */
package dhq.cameraftp.worker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.cameraftp.data.CommonParams;
import dhq.common.api.APICheckComment;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;

public class RatingCheckWorker extends Worker {
    public RatingCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        SharedPreferences pref = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey,0);
        boolean UIShowFloat=pref.getBoolean(CommonParams.ShowRatingUI_spKey,true);
        boolean ratingHasPassed=pref.getBoolean(CommonParams.RatingLastCheckValue_spKey,false);
        if(UIShowFloat&&!ratingHasPassed)//如果评分UI显示，且已经评分通过，则不需要重新从服务器端再次取评分的结果。
        {
            // Sends the version name and code joined by a dot, so "3.2" and 15 give "3.2.15".
            APICheckComment checkComment=new APICheckComment(PackageUtil.getVersion()+"."+PackageUtil.getVersionCode());
            FuncResult apiRet = checkComment.StartRequest();
            // A failed request returns failure(), which WorkManager does not retry. A false answer
            // still counts as success.
            if (apiRet.Result)
            {
                // ObjValue is cast to Boolean. A true answer is committed so that the condition
                // above fails on later runs.
                if((Boolean)apiRet.ObjValue)
                {
                    pref.edit().putBoolean(CommonParams.RatingLastCheckValue_spKey,true).commit();
                    return ListenableWorker.Result.success();
                }else
                    return  ListenableWorker.Result.success();
            }else
                return ListenableWorker.Result.failure();
        }else
            return ListenableWorker.Result.success();
    }
}
