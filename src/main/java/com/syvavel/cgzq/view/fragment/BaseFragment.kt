package com.syvavel.cgzq.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.syvavel.cgzq.view.activity.bindTo

/**
 * Inflates getLayoutRes() and binds it to B through B's static bind(View). Once the view exists,
 * onViewReady() runs and then onInit().
 */
abstract class BaseFragment<B : Any> : Fragment() {

    var binding: B? = null

    abstract fun getLayoutRes(): Int

    abstract fun onViewReady()

    abstract fun onInit()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)
        binding = bindTo(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
        onInit()
    }
}
