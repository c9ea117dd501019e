/*
 * Builds a menu screen of ten entries, each a LinearLayout holding an icon ImageView and a label
 * TextView, and gives each one a touch listener that shows a pressed look on touch-down and
 * restores the normal look on release. On release, four entries start an in-app activity through
 * startIntent and six open a web address through appIntent, which appends the user id from
 * UserSetting to a string resource and hands it to WebUtils. Every release also logs a
 * MobclickAgent event. onCreate also shows or hides a "new" badge on the umeng entry from
 * MsgSetting, and starts an UpdateTask. onResume and onPause report the screen's visible time to
 * MobclickAgent.
 */
package com.selroria.ipcall750.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroria.ipcall750.R;
import com.selroria.ipcall750.setting.MsgSetting;
import com.selroria.ipcall750.setting.UserSetting;
import com.selroria.ipcall750.task.DownloadTask;
import com.selroria.ipcall750.task.UpdateTask;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.WebUtils;
import com.umeng.analytics.MobclickAgent;

public class ApplicationActivity extends ExitHintActivity {

    /**
     * Holds whatever UpdateTask.execute() returns when onCreate starts the version check.
     */
    UpdateTask mUpdateTask = null;
    DownloadTask mDownloadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before appItemListener and remindNewItem, because both look
        // their views up with findViewById, and that lookup fails before a layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_activity);
        appItemListener();
        // Runs after the listeners are attached so the badge starts in the state MsgSetting
        // reports; the umeng listener later hides it on its own.
        remindNewItem();
        // Asks the server for a newer version; DialActivity offers it later.
        mUpdateTask = new UpdateTask(this).execute();
    }

    /**
     * Each init method finds its three views by id and attaches a listener. An id missing from
     * application_activity gives a null view, and that entry's setOnTouchListener call then
     * throws, which stops onCreate.
     */
    void appItemListener() {
        bookingItemInit();
        chargeDeclareInit();
        appShopInit();
        umengItemInit();
        recommendItemInit();
        groupBuyItemInit();
        psItemInit();
        gameItemInit();
        readItemInit();
        starsItemInit();
    }

    /**
     * Shows the pattern all ten entries follow: a listener built over local view references, so
     * the image, layout and text it changes are fixed when the listener is created.
     */
    void bookingItemInit() {
        LinearLayout booking_ly = (LinearLayout)findViewById(R.id.app_booking_layout);
        ImageView  booking_image = (ImageView)findViewById(R.id.app_booking_image);
        TextView booking_text = (TextView)findViewById(R.id.app_booking_item);

        booking_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN by returning true is what makes the framework send the
                // later MOVE and UP events for this gesture to this listener. Without it the UP
                // branch that launches the screen would never run.
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(booking_image, R.drawable.app_booking_click);
                    setBackgroundResource(booking_ly, R.drawable.support_card_extend_bk_click);
                    booking_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    // The normal icon, card background and black text are restored before the
                    // launch, so the entry is not left highlighted when the user comes back to
                    // this screen.
                    setBackgroundResource(booking_ly, R.drawable.support_card_extend_bk);
                    setBackgroundResource(booking_image, R.drawable.app_booking);
                    booking_text.setTextColor(getResources().getColor(R.color.black));

                    // Opens BookingActivity on top of this one with an explicit intent.
                    startIntent(ApplicationActivity.this, BookingActivity.class);
                    // Logs the analytics event after the launch request. The event id string is
                    // passed exactly as written and must match the id set up on the analytics
                    // side.
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt043");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    // Reached for any action other than DOWN, UP and MOVE, for example
                    // ACTION_CANCEL when a parent takes over the gesture. The look is reset and
                    // nothing is launched.
                    setBackgroundResource(booking_image, R.drawable.app_booking);
                    setBackgroundResource(booking_ly, R.drawable.support_card_extend_bk);
                    booking_text.setTextColor(getResources().getColor(R.color.black));
                    // Returning false lets the view's own touch handling see this event.
                    return false;
                }

                // Reached for DOWN, UP and MOVE. MOVE changes nothing, so the pressed look stays
                // while the finger slides and the item still launches on UP.
                return true;
            }
        });
    }

    /**
     * Returns frame.top of the decor view's visible display frame, in pixels. That is the screen
     * space above this window's visible area, which is usually the status bar. The result is 0 if
     * nothing sits above it.
     */
    private int getNotifyHeight() {
        Rect frame = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Same touch pattern as the booking entry, but release opens ChargeDeclareActivity. Its view
     * ids carry the setting_ prefix, so the layout must declare them under those names.
     */
    void chargeDeclareInit() {
        LinearLayout chargeInfo_ly = (LinearLayout)findViewById(R.id.setting_charge_declare_layout);
        ImageView  chargeInfo_image = (ImageView)findViewById(R.id.setting_charge_declare_image);
        TextView chargeInfo_text = (TextView)findViewById(R.id.setting_charge_declare_item);

        chargeInfo_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(chargeInfo_image, R.drawable.setting_charge_info_click);
                    setBackgroundResource(chargeInfo_ly, R.drawable.support_card_extend_bk_click);
                    chargeInfo_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(chargeInfo_ly, R.drawable.support_card_extend_bk);
                    setBackgroundResource(chargeInfo_image, R.drawable.setting_charge_info);
                    chargeInfo_text.setTextColor(getResources().getColor(R.color.black));

                    // Launch and analytics event happen only on UP, never on DOWN, so a touch that
                    // ends in cancel opens nothing.
                    startIntent(ApplicationActivity.this, ChargeDeclareActivity.class);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt029");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(chargeInfo_image, R.drawable.setting_charge_info);
                    setBackgroundResource(chargeInfo_ly, R.drawable.support_card_extend_bk);
                    chargeInfo_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * First of the six web entries: release builds an address from a string resource instead of
     * starting an activity.
     */
    void appShopInit() {
        LinearLayout appshop_ly = (LinearLayout)findViewById(R.id.app_wap_shop_info_layout);
        ImageView  appshop_image = (ImageView)findViewById(R.id.app_wap_shop_info_image);
        TextView appshop_text = (TextView)findViewById(R.id.app_wap_shop_info_item);

        appshop_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(appshop_image, R.drawable.setting_app_store_click);
                    setBackgroundResource(appshop_ly, R.drawable.support_card_extend_bk_click);
                    appshop_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    // Here the image is reset before the card background, the reverse of the
                    // booking entry. Both end in the same state, so the order has no effect.
                    setBackgroundResource(appshop_image, R.drawable.setting_app_store);
                    setBackgroundResource(appshop_ly, R.drawable.support_card_extend_bk);
                    appshop_text.setTextColor(getResources().getColor(R.color.black));
                    // The resource holds only the start of the address. appIntent adds the user
                    // id, so the resource text must end exactly where the id belongs.
                    String mUrl = getString(R.string.app_store_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt030");
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(appshop_ly, R.drawable.support_card_extend_bk);
                    setBackgroundResource(appshop_image, R.drawable.setting_app_store);
                    appshop_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Static, so it needs no activity instance. It returns the device model string that
     * Build.MODEL reports.
     */
    public static final String getPhoneModel(){
        return Build.MODEL;
    }
    /**
     * Release opens UmengSdkActivity and also clears the "new" badge that remindNewItem may have
     * shown.
     */
    void umengItemInit() {
        LinearLayout umeng_ly = (LinearLayout)findViewById(R.id.app_hot_umeng_layout);
        ImageView  umeng_image = (ImageView)findViewById(R.id.app_hot_umeng_image);
        TextView umeng_text = (TextView)findViewById(R.id.app_hot_umeng_item);
        umeng_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(umeng_image, R.drawable.setting_umeng_click);
                    setBackgroundResource(umeng_ly, R.drawable.support_card_extend_bk_click);
                    umeng_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(umeng_image, R.drawable.setting_umeng);
                    setBackgroundResource(umeng_ly, R.drawable.support_card_extend_bk);
                    umeng_text.setTextColor(getResources().getColor(R.color.black));
                    startIntent(ApplicationActivity.this, UmengSdkActivity.class);
                    // Marks the tip as seen in MsgSetting, so later remindNewItem calls from
                    // onCreate keep the badge hidden. The next line hides it right away, because
                    // remindNewItem runs only in onCreate and would not refresh the current
                    // screen.
                    MsgSetting.finishUmengTip();
                    findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt031");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Unlike the other entries, MOVE returns false here, so the view's own
                    // onTouchEvent also sees move events. Because DOWN was consumed, the later UP
                    // still comes to this listener and the launch still happens.
                    return false;
                } else {
                    setBackgroundResource(umeng_image, R.drawable.setting_umeng);
                    setBackgroundResource(umeng_ly, R.drawable.support_card_extend_bk);
                    umeng_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Same pattern, opening RecommendBookingActivity on release and logging its own event id.
     */
    void recommendItemInit() {
        LinearLayout recommend_ly = (LinearLayout)findViewById(R.id.setting_recommend_friends_layout);
        ImageView  recommend_image = (ImageView)findViewById(R.id.setting_recommend_friends_image);
        TextView recommend_text = (TextView)findViewById(R.id.setting_recommend_friends_item);

        recommend_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(recommend_image, R.drawable.setting_recommend_click);
                    setBackgroundResource(recommend_ly, R.drawable.support_card_extend_bk_click);
                    recommend_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(recommend_image, R.drawable.setting_recommend);
                    setBackgroundResource(recommend_ly, R.drawable.support_card_extend_bk);
                    recommend_text.setTextColor(getResources().getColor(R.color.black));
                    startIntent(ApplicationActivity.this, RecommendBookingActivity.class);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt032");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(recommend_image, R.drawable.setting_recommend);
                    setBackgroundResource(recommend_ly, R.drawable.support_card_extend_bk);
                    recommend_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Web entry whose address comes from app_buy_url plus the user id.
     */
    void groupBuyItemInit() {
        LinearLayout groupBuy_ly = (LinearLayout)findViewById(R.id.app_group_buy_layout);
        ImageView  groupBuy_image = (ImageView)findViewById(R.id.app_group_buy_image);
        TextView groupBuy_text = (TextView)findViewById(R.id.app_group_buy_item);
        groupBuy_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(groupBuy_image, R.drawable.app_group_buy_click);
                    setBackgroundResource(groupBuy_ly, R.drawable.support_card_extend_bk_click);
                    groupBuy_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(groupBuy_ly, R.drawable.support_card_extend_bk);
                    setBackgroundResource(groupBuy_image, R.drawable.app_group_buy);
                    groupBuy_text.setTextColor(getResources().getColor(R.color.black));
                    String mUrl = getString(R.string.app_buy_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt044");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(groupBuy_image, R.drawable.app_group_buy);
                    setBackgroundResource(groupBuy_ly, R.drawable.support_card_extend_bk);
                    groupBuy_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Web entry whose address comes from app_ps_url plus the user id. Apart from the ids and
     * drawables, the flow is the same as the group-buy entry.
     */
    void psItemInit() {
        LinearLayout ps_ly = (LinearLayout)findViewById(R.id.app_ps_layout);
        ImageView  ps_image = (ImageView)findViewById(R.id.app_ps_image);
        TextView ps_text = (TextView)findViewById(R.id.app_ps_item);
        ps_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(ps_image, R.drawable.app_ps_click);
                    setBackgroundResource(ps_ly, R.drawable.support_card_extend_bk_click);
                    ps_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(ps_ly, R.drawable.support_card_extend_bk);
                    setBackgroundResource(ps_image, R.drawable.app_ps);
                    ps_text.setTextColor(getResources().getColor(R.color.black));
                    String mUrl = getString(R.string.app_ps_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt045");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(ps_image, R.drawable.app_ps);
                    setBackgroundResource(ps_ly, R.drawable.support_card_extend_bk);
                    ps_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Web entry whose address comes from app_game_url plus the user id.
     */
    void gameItemInit() {
        LinearLayout game_ly = (LinearLayout)findViewById(R.id.app_game_layout);
        ImageView  game_image = (ImageView)findViewById(R.id.app_game_image);
        TextView game_text = (TextView)findViewById(R.id.app_game_item);
        game_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(game_image, R.drawable.app_game_click);
                    setBackgroundResource(game_ly, R.drawable.support_card_extend_bk_click);
                    game_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(game_image, R.drawable.app_game);
                    setBackgroundResource(game_ly, R.drawable.support_card_extend_bk);
                    game_text.setTextColor(getResources().getColor(R.color.black));
                    String mUrl = getString(R.string.app_game_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt046");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(game_image, R.drawable.app_game);
                    setBackgroundResource(game_ly, R.drawable.support_card_extend_bk);
                    game_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Web entry whose address comes from app_read_url plus the user id.
     */
    void readItemInit() {
        LinearLayout read_ly = (LinearLayout)findViewById(R.id.app_read_layout);
        ImageView  read_image = (ImageView)findViewById(R.id.app_read_image);
        TextView read_text = (TextView)findViewById(R.id.app_read_item);
        read_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(read_image, R.drawable.app_read_click);
                    setBackgroundResource(read_ly, R.drawable.support_card_extend_bk_click);
                    read_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(read_image, R.drawable.app_read);
                    setBackgroundResource(read_ly, R.drawable.support_card_extend_bk);
                    read_text.setTextColor(getResources().getColor(R.color.black));
                    String mUrl = getString(R.string.app_read_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt047");
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(read_image, R.drawable.app_read);
                    setBackgroundResource(read_ly, R.drawable.support_card_extend_bk);
                    read_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Last entry wired by appItemListener. Its address comes from app_stars_url plus the user id.
     */
    void starsItemInit() {
        LinearLayout stars_ly = (LinearLayout)findViewById(R.id.app_stars_layout);
        ImageView  stars_image = (ImageView)findViewById(R.id.app_stars_image);
        TextView stars_text = (TextView)findViewById(R.id.app_stars_item);
        stars_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    setBackgroundResource(stars_image, R.drawable.app_stars_click);
                    setBackgroundResource(stars_ly, R.drawable.support_card_extend_bk_click);
                    stars_text.setTextColor(getResources().getColor(R.color.white));

                } else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    setBackgroundResource(stars_image, R.drawable.app_stars);
                    setBackgroundResource(stars_ly, R.drawable.support_card_extend_bk);
                    stars_text.setTextColor(getResources().getColor(R.color.black));
                    String mUrl = getString(R.string.app_stars_url);
                    appIntent(mUrl);
                    MobclickAgent.onEvent(ApplicationActivity.this, "sqt048");

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    setBackgroundResource(stars_image, R.drawable.app_stars);
                    setBackgroundResource(stars_ly, R.drawable.support_card_extend_bk);
                    stars_text.setTextColor(getResources().getColor(R.color.black));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Shared by all six web entries. It builds the final address and opens it through WebUtils
     * with this activity as the context.
     */
    void appIntent(String urls) {
        // Plain string concatenation with no separator and no encoding. If the resource ends in
        // "uid=" and getUid returns "42", the address ends in "uid=42". If getUid returns null,
        // Java string concatenation appends the text "null".
        String url = urls+UserSetting.getUid();
        try {
            WebUtils.open(this, url);
        }catch (Exception e){
            // Any exception from opening the address goes to Exceptions.ignore and is not
            // rethrown. The touch listener therefore still returns normally, and the analytics
            // event after appIntent is still logged.
            Exceptions.ignore(e);
        }
    }

    /**
     * Wraps View.setBackgroundResource. The icons are changed through their background, not their
     * image source, so pressed and normal drawables must be set as backgrounds.
     */
    void setBackgroundResource(View v, int id) {
        v.setBackgroundResource(id);
    }

    /**
     * The intent is built from fromCtx, but it is always started through this activity's
     * startActivity. Every caller passes ApplicationActivity.this.
     */
    void startIntent(Context fromCtx, Class<?> toCtx)
    {
        Intent intent = new Intent(fromCtx, toCtx);
        startActivity(intent);
    }

    /**
     * Reads MsgSetting.isNewUmeng once and sets the badge to VISIBLE or GONE. GONE also frees the
     * badge's space in the layout.
     */
    void remindNewItem() {
        if(MsgSetting.isNewUmeng()) {
            findViewById(R.id.app_hot_umeng_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause have to be called as a pair on every resume and
        // pause, so the analytics session time for this screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause call runs after super.onPause and closes the period that onResume opened.
        MobclickAgent.onPause(this);
    }
}
