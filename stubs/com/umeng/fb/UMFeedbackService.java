// Stand-in for an outside feedback service (not rebuilt): its own screen with a plain dialog where the
// user types feedback; sent texts are kept in memory.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class UMFeedbackService {

    private static final List<String> sFeedbacks = new ArrayList<String>();
    private static boolean sGoBackVisible = false;

    /** The dialog then also shows a button that just closes it. */
    public static void setGoBackButtonVisible() {
        sGoBackVisible = true;
    }

    /**
     * Opens the feedback screen (SendFeedback) from the given activity, which may finish at once;
     * does nothing for other contexts.
     */
    public static void openUmengFeedbackSDK(Context context) {
        if (context instanceof Activity) {
            context.startActivity(new Intent(context, SendFeedback.class));
        }
    }

    /** The feedback dialog on the feedback screen, which closes with it. */
    static void showDialog(final Activity context) {
        final EditText input = new EditText(context);
        input.setHint("请输入您的意见");
        input.setMinLines(3);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            synchronized (sFeedbacks) {
                                sFeedbacks.add(text);
                            }
                        }
                    }
                });
        if (sGoBackVisible) {
            builder.setNegativeButton("返回", null);
        }
        builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                context.finish();
            }
        });
    }

    /** The feedback texts sent so far, in order. */
    public static List<String> getFeedbacks() {
        synchronized (sFeedbacks) {
            return new ArrayList<String>(sFeedbacks);
        }
    }
}
