/*
 * Runs in the background and listens for connectivity-change broadcasts. Each time the device goes
 * from no active network to having one, it calls autoSubmitExam on both the exam service and the
 * course-test service. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the service does.
 */
package com.valteza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valteza.comm.test.activity.BaseService;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.service.impl.AbstractUserService;

public class NetListenService extends BaseService {

    UserService userService;
    ExamService examService;
    /**
     * Typed as ExamService but built by the course-test factory, so runTask can call
     * autoSubmitExam on it just as on examService.
     */
    ExamService courseTestService;

    NetworkReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        userService = AbstractUserService.newInstance(this);
        examService = AbstractExamService.newInstance(this);
        courseTestService = AbstractCourseTestService.newInstance(this);

        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before the base teardown so it gets no broadcasts after
        // destruction.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    private void runTask() {
        examService.autoSubmitExam();
        courseTestService.autoSubmitExam();
    }

    class NetworkReceiver extends BroadcastReceiver {

        /**
         * Starts as false, so the first broadcast that finds a network counts as going online and
         * triggers a submit.
         */
        boolean existActiveNetwork = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on a change. Going offline to online sets true and submits; further
            // broadcasts while online do nothing; losing the network sets false without
            // submitting.
            if (existActiveNetwork != existActiveNetwork(context)) {
                existActiveNetwork = !existActiveNetwork;

                if (existActiveNetwork) {
                    runTask();
                }
            }

        }

        /**
         * 是否存在可用的网络
         */
        private boolean existActiveNetwork(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            // Reports only whether some active network exists, not its type.
            return activeNetworkInfo != null;
        }
    }
}
