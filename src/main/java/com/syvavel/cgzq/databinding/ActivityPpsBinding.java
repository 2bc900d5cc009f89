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
import com.syvavel.cgzq.viewmodel.PpsViewModel;

/**
 * Binding for res/layout/activity_pps.xml, written by hand the way the data binding compiler would
 * generate it (no binding compiler runs in this build): the views the code reads, vm, lifecycleOwner.
 */
public class ActivityPpsBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout answerLayout;

    @NonNull
    public final LinearLayout matchLayout;

    @NonNull
    public final LinearLayout preapre;

    @Nullable
    private PpsViewModel mVm;

    @Nullable
    private LifecycleOwner mLifecycleOwner;

    private ActivityPpsBinding(@NonNull View rootView,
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

    public void setVm(@Nullable PpsViewModel vm) {
        this.mVm = vm;
    }

    @Nullable
    public PpsViewModel getVm() {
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
    public static ActivityPpsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPpsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the view tree lacks one of the views. */
    @NonNull
    public static ActivityPpsBinding bind(@NonNull View rootView) {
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

            return new ActivityPpsBinding(rootView,
                    answerLayout,
                    matchLayout,
                    preapre);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
