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
 * System prompt with a title, a message and one button "确定", which runs confirm() and closes
 * the prompt. Views are built in code; subclasses are declared in the app's manifest.
 */
public abstract class SystemConfirmActivity extends Activity {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        SystemDialogViews.setContent(this, new String[]{"确定"}, new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                        finish();
                    }
                }});
    }
}
