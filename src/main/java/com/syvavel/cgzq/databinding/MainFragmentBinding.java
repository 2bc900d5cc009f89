package com.syvavel.cgzq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.syvavel.cgzq.R;
import com.syvavel.cgzq.view.custom.LoadingView;
import com.syvavel.cgzq.view.refresh.PullToRefreshLayout;
import com.syvavel.cgzq.viewmodel.MainCategoryViewModel;

/**
 * Binding for res/layout/main_fragment.xml, written by hand the way the data binding compiler would
 * generate it (no binding compiler runs in this build): the views the code reads, vm, lifecycleOwner.
 */
public class MainFragmentBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LottieAnimationView gold;

    @NonNull
    public final LoadingView loaddingView;

    @NonNull
    public final TextView nextGoldTime;

    @NonNull
    public final TextView phb;

    @NonNull
    public final TextView pps;

    @NonNull
    public final TextView presentBtn;

    @NonNull
    public final TextView pws;

    @NonNull
    public final LinearLayout randGoldLayout;

    @NonNull
    public final PullToRefreshLayout refresh;

    @NonNull
    public final TextView room;

    @NonNull
    public final TextView search;

    @NonNull
    public final LinearLayout searchLayout;

    @NonNull
    public final TextView sjdt;

    @NonNull
    public final TextView tili;

    @NonNull
    public final LinearLayout tiliTipLayout;

    @Nullable
    private MainCategoryViewModel mVm;

    @Nullable
    private LifecycleOwner mLifecycleOwner;

    private MainFragmentBinding(@NonNull View rootView,
            @NonNull LinearLayout container,
            @NonNull LottieAnimationView gold,
            @NonNull LoadingView loaddingView,
            @NonNull TextView nextGoldTime,
            @NonNull TextView phb,
            @NonNull TextView pps,
            @NonNull TextView presentBtn,
            @NonNull TextView pws,
            @NonNull LinearLayout randGoldLayout,
            @NonNull PullToRefreshLayout refresh,
            @NonNull TextView room,
            @NonNull TextView search,
            @NonNull LinearLayout searchLayout,
            @NonNull TextView sjdt,
            @NonNull TextView tili,
            @NonNull LinearLayout tiliTipLayout) {
        this.rootView = rootView;
        this.container = container;
        this.gold = gold;
        this.loaddingView = loaddingView;
        this.nextGoldTime = nextGoldTime;
        this.phb = phb;
        this.pps = pps;
        this.presentBtn = presentBtn;
        this.pws = pws;
        this.randGoldLayout = randGoldLayout;
        this.refresh = refresh;
        this.room = room;
        this.search = search;
        this.searchLayout = searchLayout;
        this.sjdt = sjdt;
        this.tili = tili;
        this.tiliTipLayout = tiliTipLayout;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    public void setVm(@Nullable MainCategoryViewModel vm) {
        this.mVm = vm;
    }

    @Nullable
    public MainCategoryViewModel getVm() {
        return mVm;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.mLifecycleOwner = lifecycleOwner;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    @NonNull
    public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the view tree lacks one of the views. */
    @NonNull
    public static MainFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.container;
            LinearLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.gold;
            LottieAnimationView gold = rootView.findViewById(id);
            if (gold == null) {
                break missingId;
            }

            id = R.id.loadding_view;
            LoadingView loaddingView = rootView.findViewById(id);
            if (loaddingView == null) {
                break missingId;
            }

            id = R.id.next_gold_time;
            TextView nextGoldTime = rootView.findViewById(id);
            if (nextGoldTime == null) {
                break missingId;
            }

            id = R.id.phb;
            TextView phb = rootView.findViewById(id);
            if (phb == null) {
                break missingId;
            }

            id = R.id.pps;
            TextView pps = rootView.findViewById(id);
            if (pps == null) {
                break missingId;
            }

            id = R.id.present_btn;
            TextView presentBtn = rootView.findViewById(id);
            if (presentBtn == null) {
                break missingId;
            }

            id = R.id.pws;
            TextView pws = rootView.findViewById(id);
            if (pws == null) {
                break missingId;
            }

            id = R.id.rand_gold_layout;
            LinearLayout randGoldLayout = rootView.findViewById(id);
            if (randGoldLayout == null) {
                break missingId;
            }

            id = R.id.refresh;
            PullToRefreshLayout refresh = rootView.findViewById(id);
            if (refresh == null) {
                break missingId;
            }

            id = R.id.room;
            TextView room = rootView.findViewById(id);
            if (room == null) {
                break missingId;
            }

            id = R.id.search;
            TextView search = rootView.findViewById(id);
            if (search == null) {
                break missingId;
            }

            id = R.id.search_layout;
            LinearLayout searchLayout = rootView.findViewById(id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.sjdt;
            TextView sjdt = rootView.findViewById(id);
            if (sjdt == null) {
                break missingId;
            }

            id = R.id.tili;
            TextView tili = rootView.findViewById(id);
            if (tili == null) {
                break missingId;
            }

            id = R.id.tili_tip_layout;
            LinearLayout tiliTipLayout = rootView.findViewById(id);
            if (tiliTipLayout == null) {
                break missingId;
            }

            return new MainFragmentBinding(rootView,
                    container,
                    gold,
                    loaddingView,
                    nextGoldTime,
                    phb,
                    pps,
                    presentBtn,
                    pws,
                    randGoldLayout,
                    refresh,
                    room,
                    search,
                    searchLayout,
                    sjdt,
                    tili,
                    tiliTipLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
