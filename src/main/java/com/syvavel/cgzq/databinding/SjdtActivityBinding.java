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
import com.syvavel.cgzq.viewmodel.SjdtActivityViewModel;

/**
 * Binding for res/layout/sjdt_activity.xml, written by hand the way the data binding compiler would
 * generate it (no binding compiler runs in this build): the views the code reads, vm, lifecycleOwner.
 */
public class SjdtActivityBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView back;

    @NonNull
    public final TextView bigTitle;

    @NonNull
    public final LottieAnimationView cdView;

    @NonNull
    public final LinearLayout choose1;

    @NonNull
    public final LinearLayout choose2;

    @NonNull
    public final LinearLayout choose3;

    @NonNull
    public final LinearLayout choose4;

    @NonNull
    public final TextView confirm;

    @NonNull
    public final TextView curGold;

    @NonNull
    public final LottieAnimationView gold;

    @NonNull
    public final TextView loadingMusic;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final LinearLayout rateLayout;

    @NonNull
    public final TextView rightAnswer;

    @NonNull
    public final LinearLayout rightLayout;

    @NonNull
    public final TextView rightTimes;

    @NonNull
    public final TextView share;

    @NonNull
    public final TextView tili;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView wrongTimes;

    @NonNull
    public final LinearLayout wzLayout;

    @Nullable
    private SjdtActivityViewModel mVm;

    @Nullable
    private LifecycleOwner mLifecycleOwner;

    private SjdtActivityBinding(@NonNull View rootView,
            @NonNull TextView back,
            @NonNull TextView bigTitle,
            @NonNull LottieAnimationView cdView,
            @NonNull LinearLayout choose1,
            @NonNull LinearLayout choose2,
            @NonNull LinearLayout choose3,
            @NonNull LinearLayout choose4,
            @NonNull TextView confirm,
            @NonNull TextView curGold,
            @NonNull LottieAnimationView gold,
            @NonNull TextView loadingMusic,
            @NonNull LoadingView loadingView,
            @NonNull LinearLayout rateLayout,
            @NonNull TextView rightAnswer,
            @NonNull LinearLayout rightLayout,
            @NonNull TextView rightTimes,
            @NonNull TextView share,
            @NonNull TextView tili,
            @NonNull TextView title,
            @NonNull TextView wrongTimes,
            @NonNull LinearLayout wzLayout) {
        this.rootView = rootView;
        this.back = back;
        this.bigTitle = bigTitle;
        this.cdView = cdView;
        this.choose1 = choose1;
        this.choose2 = choose2;
        this.choose3 = choose3;
        this.choose4 = choose4;
        this.confirm = confirm;
        this.curGold = curGold;
        this.gold = gold;
        this.loadingMusic = loadingMusic;
        this.loadingView = loadingView;
        this.rateLayout = rateLayout;
        this.rightAnswer = rightAnswer;
        this.rightLayout = rightLayout;
        this.rightTimes = rightTimes;
        this.share = share;
        this.tili = tili;
        this.title = title;
        this.wrongTimes = wrongTimes;
        this.wzLayout = wzLayout;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    public void setVm(@Nullable SjdtActivityViewModel vm) {
        this.mVm = vm;
    }

    @Nullable
    public SjdtActivityViewModel getVm() {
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
    public static SjdtActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SjdtActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.sjdt_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the view tree lacks one of the views. */
    @NonNull
    public static SjdtActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.back;
            TextView back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.big_title;
            TextView bigTitle = rootView.findViewById(id);
            if (bigTitle == null) {
                break missingId;
            }

            id = R.id.cd_view;
            LottieAnimationView cdView = rootView.findViewById(id);
            if (cdView == null) {
                break missingId;
            }

            id = R.id.choose1;
            LinearLayout choose1 = rootView.findViewById(id);
            if (choose1 == null) {
                break missingId;
            }

            id = R.id.choose2;
            LinearLayout choose2 = rootView.findViewById(id);
            if (choose2 == null) {
                break missingId;
            }

            id = R.id.choose3;
            LinearLayout choose3 = rootView.findViewById(id);
            if (choose3 == null) {
                break missingId;
            }

            id = R.id.choose4;
            LinearLayout choose4 = rootView.findViewById(id);
            if (choose4 == null) {
                break missingId;
            }

            id = R.id.confirm;
            TextView confirm = rootView.findViewById(id);
            if (confirm == null) {
                break missingId;
            }

            id = R.id.cur_gold;
            TextView curGold = rootView.findViewById(id);
            if (curGold == null) {
                break missingId;
            }

            id = R.id.gold;
            LottieAnimationView gold = rootView.findViewById(id);
            if (gold == null) {
                break missingId;
            }

            id = R.id.loading_music;
            TextView loadingMusic = rootView.findViewById(id);
            if (loadingMusic == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LoadingView loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.rate_layout;
            LinearLayout rateLayout = rootView.findViewById(id);
            if (rateLayout == null) {
                break missingId;
            }

            id = R.id.right_answer;
            TextView rightAnswer = rootView.findViewById(id);
            if (rightAnswer == null) {
                break missingId;
            }

            id = R.id.right_layout;
            LinearLayout rightLayout = rootView.findViewById(id);
            if (rightLayout == null) {
                break missingId;
            }

            id = R.id.right_times;
            TextView rightTimes = rootView.findViewById(id);
            if (rightTimes == null) {
                break missingId;
            }

            id = R.id.share;
            TextView share = rootView.findViewById(id);
            if (share == null) {
                break missingId;
            }

            id = R.id.tili;
            TextView tili = rootView.findViewById(id);
            if (tili == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.wrong_times;
            TextView wrongTimes = rootView.findViewById(id);
            if (wrongTimes == null) {
                break missingId;
            }

            id = R.id.wz_layout;
            LinearLayout wzLayout = rootView.findViewById(id);
            if (wzLayout == null) {
                break missingId;
            }

            return new SjdtActivityBinding(rootView,
                    back,
                    bigTitle,
                    cdView,
                    choose1,
                    choose2,
                    choose3,
                    choose4,
                    confirm,
                    curGold,
                    gold,
                    loadingMusic,
                    loadingView,
                    rateLayout,
                    rightAnswer,
                    rightLayout,
                    rightTimes,
                    share,
                    tili,
                    title,
                    wrongTimes,
                    wzLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
