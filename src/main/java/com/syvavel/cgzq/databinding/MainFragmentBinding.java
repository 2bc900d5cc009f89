/*
 * Finds the sixteen views of the main fragment layout once, when bind is called, and keeps them in
 * public final fields. vm and lifecycleOwner start null and change only through their setters.
 * Nothing here inflates, observes or updates views, so the caller inflates the layout first and
 * connects vm to the views itself.
 */
package com.syvavel.cgzq.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.syvavel.cgzq.R;
import com.airbnb.lottie.LottieAnimationView;
import com.syvavel.cgzq.view.custom.LoadingView;
import com.syvavel.cgzq.view.refresh.PullToRefreshLayout;
import com.syvavel.cgzq.viewmodel.MainCategoryViewModel;

/**
 * Binding for res/layout/main_fragment.xml, written by hand as the data binding compiler would make it (no
 * binding compiler runs in this build): the views the code reads, vm and lifecycleOwner.
 */
public class MainFragmentBinding {
    /**
     * The view given to bind, returned unchanged by getRoot.
     */
    private final View root;
    public final LinearLayout container;
    public final LottieAnimationView gold;
    public final LoadingView loaddingView;
    public final TextView nextGoldTime;
    public final TextView phb;
    public final TextView pps;
    public final TextView presentBtn;
    public final TextView pws;
    public final LinearLayout randGoldLayout;
    public final PullToRefreshLayout refresh;
    public final TextView room;
    public final TextView search;
    public final LinearLayout searchLayout;
    public final TextView sjdt;
    public final TextView tili;
    public final LinearLayout tiliTipLayout;
    private MainCategoryViewModel vm;
    private LifecycleOwner lifecycleOwner;

    /**
     * Lookups run in field order; the first id missing from root throws, so no partly built
     * binding is returned.
     */
    private MainFragmentBinding(View root) {
        this.root = root;
        // The cast in Views.required is unchecked, so a view with this id but of another class
        // fails here with ClassCastException.
        container = Views.required(root, R.id.container);
        gold = Views.required(root, R.id.gold);
        loaddingView = Views.required(root, R.id.loadding_view);
        nextGoldTime = Views.required(root, R.id.next_gold_time);
        phb = Views.required(root, R.id.phb);
        pps = Views.required(root, R.id.pps);
        presentBtn = Views.required(root, R.id.present_btn);
        pws = Views.required(root, R.id.pws);
        randGoldLayout = Views.required(root, R.id.rand_gold_layout);
        refresh = Views.required(root, R.id.refresh);
        room = Views.required(root, R.id.room);
        search = Views.required(root, R.id.search);
        searchLayout = Views.required(root, R.id.search_layout);
        sjdt = Views.required(root, R.id.sjdt);
        tili = Views.required(root, R.id.tili);
        tiliTipLayout = Views.required(root, R.id.tili_tip_layout);
    }

    /**
     * root must already contain every id looked up below; bind does not inflate anything.
     */
    public static MainFragmentBinding bind(View root) {
        return new MainFragmentBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public MainCategoryViewModel getVm() {
        return vm;
    }

    /**
     * Stores the reference only; no view is refreshed from it.
     */
    public void setVm(MainCategoryViewModel vm) {
        this.vm = vm;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
