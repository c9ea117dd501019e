/*
 * Base activity that treats the BACK key as an exit gesture. A first press either shows the "exit"
 * promotional dialog from PullResourceUtil, when that resource is valid and its state check
 * passes, or shows a toast. A second press within 1500 ms finishes and ends the process with
 * System.exit(0). Before each exit, updateApn switches a wap APN to its net counterpart while the
 * AppSetting flag is set.
 */
package com.selroria.ipcall750.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.push.PullResourceUtil;
import com.selroria.ipcall750.setting.AppSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.util.NetApnUtils;
import com.selroria.ipcall750.util.Strings;

import java.util.Timer;
import java.util.TimerTask;

public class ExitHintActivity extends Activity {
    //上次按下回退的时间
    long backKeytime = 0;
    //再按一次操作时间间隔
    final long TOASTLONG = 1500;
    /**
     * Exit dialog last shown, read by the auto-dismiss timer.
     */
    BaseDialog mBaseDialog;
    /**
     * Invoked by the exit dialog on back; it updates the APN and ends the process.
     */
    BaseDialog.BackPressedListener backPressedListener = new BaseDialog.BackPressedListener() {
        
        @Override
        public void backPressed() {
            updateApn();
            finish() ;
            System.exit(0) ;
        }
    }; 



    /**
     * 按键事件拦截
     * 按下BACK时如有可用的退出推广对话框则显示，否则提示再按一次退出，
     * 在间隔内再次按下BACK直接退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first event of a held key counts, and BACK is consumed by returning true, so
        // the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
            PullResourceUtil util = PullResourceUtil.getPullResourceUtil(getApplicationContext()) ;
            if (hasExitDialog(util)) {
                mBaseDialog = util.showExitDialog(this,backPressedListener);
                updateApn() ;
                // After showing the dialog the APN is updated and minusCount is called for the
                // same "exit" key.
                util.minusCount("exit");
            } else {//不存在对话框类推广资源提示退出后完全退出
                exitByToast();

            }
            flag=true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    /**
     * 再按一次退出
     */
    private void exitByToast() {
        // Example: a press at t shows the toast and stores t; another at t+1000 ms is within 1500
        // and exits, while one at t+2000 shows the toast again and restarts the window.
        if((System.currentTimeMillis() - backKeytime)>TOASTLONG){
            Toast.makeText(
                    getApplicationContext(),
                    R.string.common_exit_tip,
                    Toast.LENGTH_SHORT).show() ;
            backKeytime = System.currentTimeMillis();
        }else{
            updateApn() ;
            finish() ;
            System.exit(0) ;
        }
        
    }
    /**
     * 退出前更新apn模式
     */
    protected void updateApn() {
        if(AppSetting.isUpdateApn()){
            String mApn = NetApnUtils.get() ;
            // Each wap name maps to its net name: cmwap to cmnet, 3gwap to 3gnet, uniwap to
            // uninet; other APNs are left alone.
            if(Strings.equals("cmwap", mApn)){
                ContentResolver contentResolvers = getContentResolver();
                updateCurrentAPN(contentResolvers, "cmnet") ;
            }
            
            if(Strings.equals("3gwap", mApn)){
                ContentResolver contentResolvers = getContentResolver();
                updateCurrentAPN(contentResolvers, "3gnet") ;
            }
            
            if(Strings.equals("uniwap", mApn)){
                ContentResolver contentResolvers = getContentResolver();
                updateCurrentAPN(contentResolvers, "uninet") ;
            }
        }
    }

    
    /**
     * 是否需要显示退出推广对话框
     * @param util 推广资源工具类
     * @return
     */
    private boolean hasExitDialog(PullResourceUtil util) {
        return util.isValid("exit")&&
        util.handlerState("exit", getApplicationContext());
    }
    /**
     * 更改当前的apn为指定类型
     * @param resolver 内容操作者
     * @param newAPN 新apn名称
     */
    public  void updateCurrentAPN(ContentResolver resolver,String newAPN){
        
        // Clears the AppSetting flag so later updateApn calls skip the switch, then also marks
        // UserSetting with false.
        AppSetting.setUpdateApn(false) ;
        NetApnUtils.updateCurrentAPN(resolver, newAPN) ;
        UserSetting.markupdateAPN(false) ;
    }
    /**
     * dp转换为px
     * @param context 上下文对象
     * @param dpValue dp值
     * @return int
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }
    
    private Timer timer;
    private final int showTime = 5000;
    private void exitDialogAutoDimiss(){
        // Cancels any earlier timer so only one dismissal is pending; after 5000 ms the dialog is
        // dismissed, on the Timer's thread, if it is still showing.
        cancelTimer();
        timer =  new Timer("AutoDismissExitDialog");
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                if (mBaseDialog != null && mBaseDialog.isShowing()) {
                    mBaseDialog.dismiss();
                }
            }
        }, showTime);
    }
    private void cancelTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
