package com.syvavel.cgzq.view.activity

import android.content.MutableContextWrapper
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.syvavel.cgzq.utils.ViewCacheUtils

import java.lang.reflect.ParameterizedType

import org.greenrobot.eventbus.EventBus

/**
 * Sets the layout (a view cached by ViewCacheUtils when there is one) and binds it to B through
 * B's static bind(View). Subclasses (each has @Subscribe methods) are registered with EventBus here.
 */
abstract class BaseActivity<B : Any> : AppCompatActivity() {

    lateinit var binding: B

    abstract fun getLayoutResId(): Int

    open fun restart() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cached view was inflated inside a MutableContextWrapper; pointing the wrapper at this
        // activity makes its views belong to this activity.
        val view: View = ViewCacheUtils.take(getLayoutResId())?.also {
            (it.context as? MutableContextWrapper)?.setBaseContext(this)
        } ?: layoutInflater.inflate(getLayoutResId(), null)
        setContentView(view)
        binding = bindTo(this, view)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun setWindowBlackStatusBarColor() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

/**
 * Binds view through the static bind(View) of B, the type argument that owner's class gives its
 * base class (BaseActivity<B> or BaseFragment<B>).
 */
@Suppress("UNCHECKED_CAST")
fun <B> bindTo(owner: Any, view: View): B {
    val bindingClass = (owner.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    return bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
}
