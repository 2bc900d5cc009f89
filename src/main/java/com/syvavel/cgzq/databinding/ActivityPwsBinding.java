package com.syvavel.cgzq.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.syvavel.cgzq.R;
import com.syvavel.cgzq.viewmodel.PwsViewModel;

/**
 * Binding for res/layout/activity_pws.xml, written by hand as the data binding compiler would make it (no
 * binding compiler runs in this build): the views the code reads, vm and lifecycleOwner.
 */
public class ActivityPwsBinding {
    private final View root;
    public final FrameLayout answerLayout;
    public final LinearLayout matchLayout;
    public final LinearLayout preapre;
    private PwsViewModel vm;
    private LifecycleOwner lifecycleOwner;

    private ActivityPwsBinding(View root) {
        this.root = root;
        answerLayout = Views.required(root, R.id.answer_layout);
        matchLayout = Views.required(root, R.id.match_layout);
        preapre = Views.required(root, R.id.preapre);
    }

    public static ActivityPwsBinding bind(View root) {
        return new ActivityPwsBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public PwsViewModel getVm() {
        return vm;
    }

    public void setVm(PwsViewModel vm) {
        this.vm = vm;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
