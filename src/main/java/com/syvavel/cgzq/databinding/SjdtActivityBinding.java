/*
 * Looks up the 21 views of the sjdt_activity layout once, when bind is called, and exposes them as
 * public final fields. vm and lifecycleOwner start null and change only through their setters. No
 * view is inflated, observed or refreshed here, so the caller inflates the layout and connects vm
 * to the views.
 */
package com.syvavel.cgzq.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.syvavel.cgzq.R;
import com.airbnb.lottie.LottieAnimationView;
import com.syvavel.cgzq.view.custom.LoadingView;
import com.syvavel.cgzq.viewmodel.SjdtActivityViewModel;

/**
 * Binding for res/layout/sjdt_activity.xml, written by hand as the data binding compiler would make it (no
 * binding compiler runs in this build): the views the code reads, vm and lifecycleOwner.
 */
public class SjdtActivityBinding {
    /**
     * The view given to bind, returned unchanged by getRoot.
     */
    private final View root;
    public final TextView back;
    public final TextView bigTitle;
    public final LottieAnimationView cdView;
    public final LinearLayout choose1;
    public final LinearLayout choose2;
    public final LinearLayout choose3;
    public final LinearLayout choose4;
    public final TextView confirm;
    public final TextView curGold;
    public final LottieAnimationView gold;
    public final TextView loadingMusic;
    public final LoadingView loadingView;
    public final LinearLayout rateLayout;
    public final TextView rightAnswer;
    public final LinearLayout rightLayout;
    public final TextView rightTimes;
    public final TextView share;
    public final TextView tili;
    public final TextView title;
    public final TextView wrongTimes;
    public final LinearLayout wzLayout;
    private SjdtActivityViewModel vm;
    private LifecycleOwner lifecycleOwner;

    /**
     * Lookups run in field order; the first id absent from root throws, and no binding is
     * returned.
     */
    private SjdtActivityBinding(View root) {
        this.root = root;
        // Because the cast in Views.required is unchecked, a view with this id but another class
        // fails here with ClassCastException. One example is a LinearLayout where a TextView is
        // declared.
        back = Views.required(root, R.id.back);
        bigTitle = Views.required(root, R.id.big_title);
        cdView = Views.required(root, R.id.cd_view);
        choose1 = Views.required(root, R.id.choose1);
        choose2 = Views.required(root, R.id.choose2);
        choose3 = Views.required(root, R.id.choose3);
        choose4 = Views.required(root, R.id.choose4);
        confirm = Views.required(root, R.id.confirm);
        curGold = Views.required(root, R.id.cur_gold);
        gold = Views.required(root, R.id.gold);
        loadingMusic = Views.required(root, R.id.loading_music);
        loadingView = Views.required(root, R.id.loading_view);
        rateLayout = Views.required(root, R.id.rate_layout);
        rightAnswer = Views.required(root, R.id.right_answer);
        rightLayout = Views.required(root, R.id.right_layout);
        rightTimes = Views.required(root, R.id.right_times);
        share = Views.required(root, R.id.share);
        tili = Views.required(root, R.id.tili);
        title = Views.required(root, R.id.title);
        wrongTimes = Views.required(root, R.id.wrong_times);
        wzLayout = Views.required(root, R.id.wz_layout);
    }

    /**
     * root must already hold every id looked up below; bind neither inflates nor attaches
     * anything.
     */
    public static SjdtActivityBinding bind(View root) {
        return new SjdtActivityBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public SjdtActivityViewModel getVm() {
        return vm;
    }

    /**
     * Stores the reference only; no view is updated from vm.
     */
    public void setVm(SjdtActivityViewModel vm) {
        this.vm = vm;
    }

    /**
     * Null until setLifecycleOwner is called.
     */
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
