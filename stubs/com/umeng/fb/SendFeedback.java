// Stand-in for the feedback service's own screen (not rebuilt): it holds the feedback dialog, so the
// screen that opened it may finish at once, and closes with the dialog.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;

public class SendFeedback extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMFeedbackService.showDialog(this);
    }
}
