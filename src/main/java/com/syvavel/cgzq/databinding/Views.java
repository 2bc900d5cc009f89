package com.syvavel.cgzq.databinding;

import android.view.View;

class Views {
    /**
     * The view with this id under root; a missing one throws, naming the id, as generated bindings do.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T required(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
