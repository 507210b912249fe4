/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * System prompt with a title, a message and two buttons: "取消" runs cancel(), "确定" runs
 * confirm(); either closes the prompt afterwards. Views are built in code; subclasses are declared
 * in the app's manifest.
 */
public abstract class SystemTipActivity extends Activity {

    /**
     * Opens the prompt activity cls (may be started from a receiver: it runs in a new task).
     */
    public static void show(Context context, Class<?> cls, String title, String content) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(SystemDialogViews.EXTRA_TITLE, title);
        intent.putExtra(SystemDialogViews.EXTRA_CONTENT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public abstract void confirm();

    public abstract void cancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        SystemDialogViews.setContent(this, new String[]{"取消", "确定"}, new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                        finish();
                    }
                }});
    }
}
