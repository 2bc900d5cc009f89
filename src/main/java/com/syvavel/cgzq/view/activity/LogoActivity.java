/*
 * The launch screen: if there is no network it shows a toast and closes after one second. On the
 * first run it shows an agreement dialog; accepting stores a flag, initialises the sound, ad and
 * analytics SDKs, and starts the flow a second later. In that flow execute queues a check request
 * that reads the version code and market and sets Config's showAd and showProduct flags from the
 * reply. After the request ends, mTimeOutRunable is queued, and goToLauch and exit then open
 * MainActivity and close this screen. Pausing drops the queued navigation, and bClicked lets
 * onResume start it again.
 */
package com.syvavel.cgzq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.microtalk.database.ShareData;
import com.privetra.microtalk.utils.LogUtils;
import com.privetra.microtalk.utils.SystemUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.syvavel.cgzq.R;
import com.syvavel.cgzq.analytics.Analytics;
import com.syvavel.cgzq.config.Config;
import com.syvavel.cgzq.http.RetrofitJsonConverterFactory;
import com.syvavel.cgzq.http.service.CheckService;
import com.syvavel.cgzq.utils.SoundPlayUtils;
import com.syvavel.cgzq.utils.ToastUtils;
import com.syvavel.cgzq.utils.ViewCacheUtils;
import com.syvavel.cgzq.view.dialog.YhxzDialog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class LogoActivity extends AppCompatActivity {

    private long inTime;
    /**
     * Set to true once the config request has ended in success, parse failure or network error and
     * the navigation has been queued; onResume reads it to navigate again after a pause removed
     * that queued navigation.
     */
    private boolean bClicked = false;
    private FrameLayout mContainer;
    private TextView mAppName;
    private ImageView icon;
    private View mRoot;
    private TextView mSkipView;
    private boolean backFromAds;

    public static final int ACTION_PLAY_TTA = 0;
    public static final int ACTION_PLAY_TECENT = 1;
    /**
     * Replaced in onCreate; mCheckRunnable and the other posts read the field when they run, so
     * they use the replacement.
     */
    private Handler handler = new Handler();

    /**
     * Queue of action codes taken from the head by doAction.
     */
    private LinkedList<Integer> mPlayIndex=new LinkedList<>();

    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Each timeout is 6000 seconds. Navigation is queued only when this request succeeds
            // or fails, because nothing is posted before the request starts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .writeTimeout(6000, TimeUnit.SECONDS)
                    .readTimeout(6000, TimeUnit.SECONDS)
                    .connectTimeout(6000, TimeUnit.SECONDS)
                    .build();
            // A separate Retrofit instance for the config check, using the project's JSON
            // converter and the RxJava2 call adapter, with its base URL taken from Config.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(new RetrofitJsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(Config.NETWORK.INSTANCE.getCHECK_URL())
                    .build();
            LogUtils.INSTANCE.d("checkConfig url : " + Config.NETWORK.INSTANCE.getCHECK_URL()+
                    ",market = "+ SystemUtils.INSTANCE.getMetaData(LogoActivity.this,"market"));
            CheckService service = retrofit.create(CheckService.class);
            // The request runs on the io scheduler and its result is handled on the main thread,
            // so the handler posts and the view change in the callbacks happen there.
            service.checkConfig("21", SystemUtils.INSTANCE.getVersionCode(LogoActivity.this),
                    SystemUtils.INSTANCE.getMetaData(LogoActivity.this, "market"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response) -> {
                        LogUtils.INSTANCE.d("checkConfig : " + response);
                        // Removes any navigation still queued, so the navigation posted below is
                        // the only one that stays queued.
                        handler.removeCallbacks(mTimeOutRunable);
                        try {
                            JSONObject json = new JSONObject(response);
                            // getInt throws when a key is missing or not numeric, which sends the
                            // flow to the catch block with the Config flags unchanged.
                            int showAd = json.getInt("showad");
                            int showProduct = json.getInt("showProduct");
                            // Only 1 counts as true; for example "showad":0 or "showad":2 both set
                            // showAd to false.
                            Config.INSTANCE.setShowAd(showAd == 1 ? true : false);
                            Config.INSTANCE.setShowProduct(showProduct == 1 ? true : false);
                            // A delay of 0 runs the navigation on a later pass of the main loop
                            // rather than inside this callback.
                            handler.postDelayed(mTimeOutRunable, 0);
                            bClicked = true;

                        } catch (Exception e) {
                            // For an unparsable reply the skip view is hidden and navigation waits
                            // AD_FETCH_TIMEOUT, 3000 ms.
                            mSkipView.setVisibility(View.GONE);
                            handler.postDelayed(mTimeOutRunable, AD_FETCH_TIMEOUT);
                            bClicked = true;
                            LogUtils.INSTANCE.d("checkConfig exception111 = " + e);
                        }
                    }, (e) -> {
                        LogUtils.INSTANCE.d("checkConfig exception222 = " + e.getCause() + e.toString());
                        // A failed check moves on like an answer that cannot be parsed.
                        handler.postDelayed(mTimeOutRunable, AD_FETCH_TIMEOUT);
                        bClicked = true;
                        return;
                    });
        }
    };

    /**
     * 开屏广告加载超时时间（毫秒）
     */
    private static final int AD_FETCH_TIMEOUT = 3000;


    /**
     * 是否需要自动隐藏底部条
     */
    private static final boolean AUTO_HIDE = true;


    /**
     * Static, so it counts onDestroy calls across every instance in the process.
     */
    public static int destory_total;

    TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen plus no layout limits let the content extend under the system bars.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        handler = new Handler();

        setContentView(R.layout.activity_logo);
        mRoot = findViewById(R.id.activity_logo_root);
        icon = findViewById(R.id.app_icon);
        mAppName = findViewById(R.id.appname);
        inTime = System.currentTimeMillis();

        mContainer = findViewById(R.id.ads_contaner);
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        // The ad container takes 92 percent of the screen height; for a 2000 px screen the cast
        // gives 1840.
        lp.height = (int) (SystemUtils.INSTANCE.getScreenHeight(this) * 0.92f);
        mContainer.setLayoutParams(lp);

        // Offline, onCreate returns here: the config check never runs and the screen finishes
        // after 1000 ms without opening MainActivity.
        if (!SystemUtils.INSTANCE.isNetworkConnected(this)) {
            ToastUtils.showToast(this, "网络无连接");
            handler.postDelayed(() -> {
                finish();
            }, 1000);
            return;
        }

        // When showProduct is false only two market values change the icon, and any other market
        // keeps the layout's image. showProduct holds whatever Config had before this launch's
        // check, which sets it later.
        if(!Config.INSTANCE.getShowProduct()) {
            if(SystemUtils.INSTANCE.getMetaData(LogoActivity.this,"market").equalsIgnoreCase("xiaomi")
            || SystemUtils.INSTANCE.getMetaData(LogoActivity.this,"market").equalsIgnoreCase("oppo")){
                icon.setImageResource(R.drawable.oppo_check);
            }
        }else {
            icon.setImageResource(R.drawable.icon);
        }
               mAppName.setText(SystemUtils.INSTANCE.getMetaData(this,"app_name"));
        mSkipView = findViewById(R.id.skip_view);
        // A stored value of 0, which is also the default, means the agreement dialog has not been
        // accepted yet.
        if(ShareData.INSTANCE.getInt(Config.SHAREDATA.INSTANCE.getSHOW_YHXZ(),0)==0){
            // The accept callback returns null because its type requires a return value.
            new YhxzDialog(this,()->{
                ShareData.INSTANCE.putInt(Config.SHAREDATA.INSTANCE.getSHOW_YHXZ(),1);
                initSDK();
                // The check starts 1000 ms after the SDKs are initialised.
                handler.postDelayed(()->{
                    execute();
                },1000);
                return null;
            }).show();
        }else{
            execute();
        }
    }

    /**
     * Offline, this path calls exit after 2000 ms, which still opens MainActivity, unlike the
     * offline path in onCreate. Otherwise it initialises the SDKs and starts execute one second
     * later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!SystemUtils.INSTANCE.isNetworkConnected(this)) {
            handler.postDelayed(() -> {
                exit();
            }, 2000);
            return;
        }
        LogUtils.INSTANCE.d("sdk init permisson agree : ");
        initSDK();
        handler.postDelayed(()->{

        execute();
        },1000);
    }

    private void requestPermission() {
    }

    /**
     * Initialises sound playback, the ad SDK with the configured app id, and analytics, in that
     * order. The init callback only logs, so an ad SDK failure does not stop the launch flow.
     */
    private void initSDK() {
        LogUtils.INSTANCE.d("sdk init");

        SoundPlayUtils.init(this);
        //step1:初始化sdk
        String appId = Config.TTA.INSTANCE.getAPP_ID();
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                LogUtils.INSTANCE.d("TTAdSdk init success ");
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.INSTANCE.d("TTAdSdk init fail " + msg);
            }
        });
        Analytics.init(this);
    }

    /**
     * The check is posted with a delay of 0, so it starts after execute returns. The two layouts
     * are then handed to ViewCacheUtils.
     */
    private void execute() {
        handler.postDelayed(mCheckRunnable, 0);
        ViewCacheUtils.INSTANCE.load(this,R.layout.activity_pps);
        ViewCacheUtils.INSTANCE.load(this,R.layout.activity_pws);
    }

    /**
     * Starts MainActivity and then finishes, so this screen is not left in the back stack.
     */
    public void exit() {
        handler.postDelayed(() -> {
            Intent intent = new Intent(LogoActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause removed the queued navigation, the check will not post it again, so
        // onResume navigates directly once the check has finished.
        if (bClicked) {
            goToLauch();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending navigation is dropped while paused. onResume navigates again when bClicked
        // is true, which the check sets once it has queued the navigation.
        handler.removeCallbacks(mTimeOutRunable);
        MobclickAgent.onPause(this);

    }

    /**
     * 跳转到主页面
     */
    public Runnable mTimeOutRunable = () -> {
        goToLauch();
    };

    /**
     * Removes any queued mTimeOutRunable before calling exit, so a navigation already queued by
     * the check does not call exit a second time after onResume got here first.
     */
    private synchronized void goToLauch() {
        handler.removeCallbacks(mTimeOutRunable);
        exit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destory_total++;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these key codes, so super never handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {//屏蔽返回键和主页键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the head of the queue and posts a check that navigates only if the queue is empty when
     * it runs. For [0] it takes 0, returns true, and the posted code calls goToLauch; for [0, 1]
     * the posted code sees one entry left and does nothing. For an empty queue it returns false
     * without navigating.
     */
    public boolean doAction(){
        if(mPlayIndex.size()<=0){
            System.out.println("adlog: doAction finish");
            return false;
        }

        // The size check above guarantees poll returns a value here, so unboxing it into an int
        // cannot fail.
        int action=mPlayIndex.poll();
        System.out.println("adlog: doAction : "+action);
        handler.post(()->{
            System.out.println("adlog: doAction 忽略");
            if(mPlayIndex.size()<=0){
                System.out.println("adlog: doAction finish");
                goToLauch();
            }
        });
        return true;
    }
}
