package com.syvavel.cgzq.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import java.lang.reflect.ParameterizedType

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
        binding = bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
        onInit()
    }

    @Suppress("UNCHECKED_CAST")
    private fun bind(view: View): B {
        var cls: Class<*>? = javaClass
        while (cls != null) {
            val type = cls.genericSuperclass
            if (type is ParameterizedType && type.rawType == BaseFragment::class.java) {
                val bindingClass = type.actualTypeArguments[0] as Class<*>
                return bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
            }
            cls = cls.superclass
        }
        throw IllegalStateException("no binding type for " + javaClass.name)
    }
}
