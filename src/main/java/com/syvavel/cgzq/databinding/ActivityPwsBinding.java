package com.syvavel.cgzq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.syvavel.cgzq.R;
import com.syvavel.cgzq.viewmodel.PwsViewModel;

/**
 * Binding for res/layout/activity_pws.xml, written by hand the way the data binding compiler would
 * generate it (no binding compiler runs in this build): the views the code reads, vm, lifecycleOwner.
 */
public class ActivityPwsBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout answerLayout;

    @NonNull
    public final LinearLayout matchLayout;

    @NonNull
    public final LinearLayout preapre;

    @Nullable
    private PwsViewModel mVm;

    @Nullable
    private LifecycleOwner mLifecycleOwner;

    private ActivityPwsBinding(@NonNull View rootView,
            @NonNull FrameLayout answerLayout,
            @NonNull LinearLayout matchLayout,
            @NonNull LinearLayout preapre) {
        this.rootView = rootView;
        this.answerLayout = answerLayout;
        this.matchLayout = matchLayout;
        this.preapre = preapre;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    public void setVm(@Nullable PwsViewModel vm) {
        this.mVm = vm;
    }

    @Nullable
    public PwsViewModel getVm() {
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
    public static ActivityPwsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPwsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pws, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the view tree lacks one of the views. */
    @NonNull
    public static ActivityPwsBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.answer_layout;
            FrameLayout answerLayout = rootView.findViewById(id);
            if (answerLayout == null) {
                break missingId;
            }

            id = R.id.match_layout;
            LinearLayout matchLayout = rootView.findViewById(id);
            if (matchLayout == null) {
                break missingId;
            }

            id = R.id.preapre;
            LinearLayout preapre = rootView.findViewById(id);
            if (preapre == null) {
                break missingId;
            }

            return new ActivityPwsBinding(rootView,
                    answerLayout,
                    matchLayout,
                    preapre);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
