/*
 * Static Android helpers on a companion object, all @JvmStatic except lighterColor and
 * getScreenMetrics, so Java code can call most of them without naming Companion. They hold no
 * shared state and work independently of one another, except that setElevation converts through
 * dpToPx.
 */
package com.talrivo.salespop.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import co.metalab.asyncawait.RetrofitHttpError

import com.talrivo.salespop.App
import com.talrivo.salespop.R

class CommonUtils {
    companion object {

        @JvmStatic
        fun dpToPx(dp: Int): Float {
            // Uses the system display metrics, not a context's; at density 2.0, 8 dp gives 16f.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                    Resources.getSystem().displayMetrics)
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun getActivityFromContext(context: Context?): AppCompatActivity? {
            // The activity check must come before the wrapper check, since an activity is itself a
            // ContextWrapper; other wrappers are unwrapped recursively through baseContext, and a
            // null context or a chain without an AppCompatActivity yields null.
            return when (context) {
                is AppCompatActivity -> context
                is ContextWrapper -> getActivityFromContext(context.baseContext)
                else -> null
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun getAppVersion(context: Context): String {
            var versionTxt: String

            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version = packageInfo.versionName
                // %04d zero-pads the build number, so build 37 shows as (0037) after the label and
                // the version name.
                versionTxt = String.format("%s %s (%04d)", context.getString(R.string.lng_app_version), version,
                        context.resources.getInteger(R.integer.app_build_number))
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                versionTxt = ""
            }

            return versionTxt
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun isOnline(): Boolean {
            val connectivityManager = App.appContext
                    ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo

            // Counts a network that is still connecting as online, which is looser than
            // Connectivity.isConnected, where the connection must be complete.
            return (networkInfo != null && networkInfo.isConnectedOrConnecting)
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Android 21 ONLY!!!
         */

        @JvmStatic
        fun setElevation(view: View, dp: Int) {
            view.elevation = dpToPx(dp)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun setTextAppearance(textView: TextView?, textStyle: Int) {
            textView?.apply {
                // The one-argument overload exists from API 23; older versions need the deprecated
                // overload that takes a context, hence the suppression.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(textStyle)
                } else {
                    setTextAppearance(context, textStyle)
                }
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Android 21 ONLY!!!
         */

        @JvmStatic
        fun createSetTransitionName(targetView: View?, forIntent: Intent?, key: String?): String {
            // The nanosecond uptime counter, as a decimal string, gives each call a fresh name;
            // the intent stores it under the key and the view takes it, and each step is skipped
            // when its target is null.
            val transitionName = SystemClock.elapsedRealtimeNanos().toString()

            if (forIntent != null) {
                forIntent.putExtra(key, transitionName)
            }

            if(targetView != null) {
                targetView.transitionName = transitionName
            }

            return transitionName
        }

        /**
         * Android 21 ONLY!!!
         */

        @JvmStatic
        fun createSetTransitionName(targetView: View?) {
            // Uses the same naming as the overload above, but applies the name only from API 21
            // and neither returns nor stores it.
            val transitionName = SystemClock.elapsedRealtimeNanos().toString()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(targetView != null) {
                    targetView.transitionName = transitionName
                }
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun getFilteredDrawable(context: Context, drawable: Int, color: Int): Drawable {
            // Calling mutate() on a new drawable from the constant state keeps the color filter
            // from tinting other drawables loaded from this resource; the !! calls throw if the
            // resource is missing or has no constant state.
            val filteredDrawable = ContextCompat.getDrawable(context, drawable)!!.constantState!!.newDrawable().mutate()
            filteredDrawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
            return filteredDrawable
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Android 21 ONLY!!!
         */

        @JvmStatic
        fun setSelectableItemBackGroundBorderless(context: Context?, view: View?) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }

            val attrs = intArrayOf(R.attr.selectableItemBackgroundBorderless)
            val typedArray = context?.obtainStyledAttributes(attrs)

            // The attribute is resolved from the context's theme; if it is unresolved,
            // getResourceId returns the default 0, and a 0 resource removes the view's background.
            typedArray?.getResourceId(0, 0)?.let {
                view?.setBackgroundResource(it)
            }

            // Recycling returns the TypedArray to its pool and must follow the read.
            typedArray?.recycle()
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun tintProgressBar(progressBar: ProgressBar, color: Int) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 the drawable is wrapped so DrawableCompat can apply a tint, then
                // unwrapped and set back on the bar.
                val wrapDrawable = DrawableCompat.wrap(progressBar.indeterminateDrawable)
                DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(progressBar.context, color))
                progressBar.indeterminateDrawable = DrawableCompat.unwrap(wrapDrawable);
            } else {
                val drawable = progressBar.indeterminateDrawable
                drawable.setColorFilter(ContextCompat.getColor(progressBar.context, color), PorterDuff.Mode.SRC_IN)
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun retrofitIsNoMoreDataException(exception: Exception): Boolean {
            // Only the cause is inspected, not the exception itself: the result is true just when
            // the cause is a RetrofitHttpError whose response code is 400, and a null cause or any
            // other code gives false.
            val cause = exception.cause

            if (cause is RetrofitHttpError) {
                if (cause.errorResponse.code() == 400) {
                    return true
                }
            }

            return false
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun darkenColor(color: Int?, factor: Float): Int {
            // A null color returns 0, which is fully transparent black.
            if (color == null) return 0

            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Scales only the value component, so factor 0.8 turns value 1.0 into 0.8; HSVToColor
            // without an alpha argument returns an opaque color, so the input alpha is dropped.
            hsv[2] *= factor

            return Color.HSVToColor(hsv)
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        fun lighterColor(color: Int, factor: Float): Int {
            // Each channel becomes c*(1-factor) + 255*factor, a blend toward white: red 100 with
            // factor 0.5 gives 50 + 127.5 = 177.5, which is truncated to 177, while alpha is kept.
            val r = (Color.red(color) * (1 - factor) / 255 + factor) * 255
            val g = (Color.green(color) * (1 - factor) / 255 + factor) * 255
            val b = (Color.blue(color) * (1 - factor) / 255 + factor) * 255

            return Color.argb(Color.alpha(color), r.toInt(), g.toInt(), b.toInt())
        }

        //////////////////////////////////////////////////////////////////////////////////////////////

        fun getScreenMetrics(activity: Activity) : DisplayMetrics {
            // Each call fills a new DisplayMetrics from the default display.
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)

            return metrics
        }

        //////////////////////////////////////////////////////////////////////////////////////////////
    }
}
