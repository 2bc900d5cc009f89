/*
 * The sign-in screen: the login button does nothing until the user has ticked the agreement box,
 * then shows a progress dialog and starts the WeChat login through WxMain. The result comes back
 * as a WechatLoginEvent on the EventBus, and bindWechat sends its code, the market value and the
 * cached user id to UserService.bind. On an OK status the returned user is stored, a
 * RefreshUserEvent is posted and the screen closes. onResume dismisses the dialog when a login was
 * started but did not succeed, then clears the WxMain flags. The EventBus registration made in
 * onCreate is released in onDestroy.
 */
package com.syvavel.cgzq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.microtalk.utils.LogUtils;
import com.privetra.microtalk.utils.SystemUtils;
import com.privetra.microtalk.view.dialog.ProgressDialog;
import com.alibaba.fastjson.JSONObject;
import com.syvavel.cgzq.R;
import com.syvavel.cgzq.config.Config;
import com.syvavel.cgzq.database.DbManager;
import com.syvavel.cgzq.event.RefreshUserEvent;
import com.syvavel.cgzq.event.WechatLoginEvent;
import com.syvavel.cgzq.http.RetrofitManager;
import com.syvavel.cgzq.http.resp.BindWechatResp;
import com.syvavel.cgzq.http.service.UserService;
import com.syvavel.cgzq.utils.AppUtils;
import com.syvavel.cgzq.utils.ToastUtils;
import com.syvavel.cgzq.view.custom.CommonTitleView;
import com.syvavel.cgzq.wxapi.WxMain;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created with the activity, so it posts to the main looper; closeDialog uses it to dismiss
     * the dialog on that thread whatever thread calls it.
     */
    Handler mHandler=new Handler();

    @BindView(R.id.titlebar)
    CommonTitleView mTitleBar;

    @BindView(R.id.wechat_layout)
    View mWechatLogin;

    @BindView(R.id.user_protocol)
    View mUserProtocol;

    @BindView(R.id.privacy_btn)
    View mPrivacyBtn;

    @BindView(R.id.tips2)
    TextView mAppName;

    @BindView(R.id.agree)
    SmoothCheckBox mAgree;

    @BindView(R.id.tips1)
    ImageView icon;

    @BindView(R.id.agree_layout)
    View mAgreeLayout;

    private View mBack;
    private RecyclerView mListView;
    /**
     * Assigned near the end of onCreate, after the click listeners are set; that order is fine
     * because those listeners can only run after onCreate returns.
     */
    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run after setContentView, because every @BindView field stays null until the views
        // exist and are bound here.
        ButterKnife.bind(this);

        // One of two privacy screens is opened, chosen by comparing the app's market value with
        // one fixed name, ignoring case.
        mPrivacyBtn.setOnClickListener((v)->{
            if(SystemUtils.INSTANCE.getMarket(this).equalsIgnoreCase("huawei")) {
                startActivity(new Intent(this, PrivacyHWActivity.class));
            }else{
                startActivity(new Intent(this, PrivacyActivity.class));
            }
        });
        mUserProtocol.setOnClickListener((v)->{
            startActivity(new Intent(this,UserProtocolActivity.class));
        });
        // There are three outcomes: the agreement is not ticked (toast only), the client app is
        // missing (toast only), or the dialog is shown and the login starts.
        mWechatLogin.setOnClickListener((v)->{
            if(mAgree.isChecked()) {
                if (!AppUtils.isWeixinAvilible(this)) {
                    ToastUtils.showToast(LoginActivity.this, "尚未安装微信，请安装后登录");
                    return;
                }
                // The dialog stays up until closeDialog runs (network error, or return without
                // success in onResume) or the activity finishes after a successful bind.
                mDialog.show();
                WxMain.login(this);
            }else{
                ToastUtils.showToast(LoginActivity.this,"请先同意用户协议和隐私政策");
            }
        });
        // The text comes from the manifest meta-data entry "app_name", not from a string resource.
        mAppName.setText(SystemUtils.INSTANCE.getMetaData(this,"app_name"));
        mAgreeLayout.setOnClickListener(this);
        mDialog= ProgressDialog.Companion.createDialog(this);

        // The checkbox ignores taps on itself, so its state changes only through the mAgreeLayout
        // click handled in onClick.
        mAgree.setClickable(false);
        // showProduct is set by LogoActivity from the server's config check, and it picks which
        // icon this screen shows.
        if(!Config.INSTANCE.getShowProduct()){
            icon.setImageResource(R.drawable.oppo_check);
        }else{
            icon.setImageResource(R.drawable.icon);
        }

        mTitleBar.setCLickListener(()-> finish(),null);

        // Without this registration login() would never get the WechatLoginEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Priority 1 makes this run ahead of lower-priority subscribers to the same event, and POSTING
     * runs it on whatever thread posted the event.
     */
    @Subscribe(priority = 1,threadMode = ThreadMode.POSTING)
    public void login(WechatLoginEvent e){
        bindWechat(e.getCode(),SystemUtils.INSTANCE.getMarket(this));
        ToastUtils.showToast(this, "登录成功");
    }

    /**
     * The request is built on the calling thread but runs on the io scheduler, and its result is
     * handled on the main thread, so the toasts, database write and finish() happen there. The
     * user id is read from the cached user when the call is made.
     */
    private void bindWechat(String code,String market){
        UserService service=RetrofitManager.INSTANCE.getInstance().create(UserService.class);
        LogUtils.INSTANCE.d("bindWechat start ");
        service.bind("1",code,market, DbManager.Companion.getINSTANCE().getCacheUser().user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((res)->{
                    BindWechatResp resp= JSONObject.parseObject(res,BindWechatResp.class);
                    // Only an OK status is acted on; with any other status this handler does
                    // nothing, so the dialog and the screen stay as they are.
                    if(resp.status== Config.RESP.INSTANCE.getOK()){
                        ToastUtils.showToast(LoginActivity.this,"登录成功");
                        // The user is stored before RefreshUserEvent is posted, so subscribers
                        // that reload it see the new data.
                        DbManager.Companion.getINSTANCE().insertUser(resp.data);
                        EventBus.getDefault().post(new RefreshUserEvent());
                        finish();
                    }
                },(e)->{
                    ToastUtils.showToast(LoginActivity.this,"网络无法连接");
                    closeDialog();
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning here after starting a login that did not succeed means the user came back from
        // the login flow without a result, so the spinner is removed.
        if(WxMain.isLoginStart && !WxMain.isLoginSuccess){
            closeDialog();
        }

        // The flags are reset on every resume, so a later resume cannot act on the state of an
        // earlier attempt.
        WxMain.resetLoginState();
    }

    void closeDialog(){
        mHandler.post(()->{
            if(mDialog!=null) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A tap on the agreement row flips the checkbox, for example from unticked to ticked, which
     * then allows the login button to proceed.
     */
    @Override
    public void onClick(View v) {
        if(v==mBack){
            finish();
        }else if(v==mAgreeLayout){
            mAgree.setChecked(!mAgree.isChecked());
        }
    }


}
