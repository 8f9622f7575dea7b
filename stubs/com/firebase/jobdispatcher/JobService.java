// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served here): a
// framework Service with the job callbacks the app overrides.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
