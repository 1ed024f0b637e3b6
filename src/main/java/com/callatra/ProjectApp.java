package com.callatra;

import android.app.Application;
import android.content.Context;

import com.callatra.bean.DaoMaster;
import com.callatra.bean.DaoSession;

/**
 * The application. It opens the two greenDAO databases on first use and keeps their sessions on
 * this instance: the record database holds the user's answers and wrong questions, the question
 * database holds the question bank.
 */
public class ProjectApp extends Application {
    private DaoSession recordDaoSession;
    private DaoSession questionDaoSession;

    public static DaoSession getRecordDaoSession(Context context) {
        ProjectApp app = (ProjectApp) context.getApplicationContext();
        if (app.recordDaoSession == null) {
            app.recordDaoSession = openSession(app, "record.db");
        }
        return app.recordDaoSession;
    }

    public static DaoSession getQuestionDaoSession(Context context) {
        ProjectApp app = (ProjectApp) context.getApplicationContext();
        if (app.questionDaoSession == null) {
            app.questionDaoSession = openSession(app, "question.db");
        }
        return app.questionDaoSession;
    }

    private static DaoSession openSession(Context context, String name) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, name, null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }
}
