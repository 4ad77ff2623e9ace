/*
 * Builds and starts intents that open a link, share text, launch an app or its store page, and
 * open a post's detail screen. Browser and share requests go through startActivityResolver, which
 * counts the activities that can handle the intent. With none, it shows the failure toast and logs
 * the action. With exactly one, it starts that activity directly, and with more than one, it wraps
 * the intent in a chooser titled by the given string resource. App launching and post detail skip
 * the resolver and call startActivity themselves.
 */
package com.talrivo.salespop.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.talrivo.salespop.R
import com.talrivo.salespop.activities.PostDetailActivity
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.views.PostCardView
import java.net.URL
import kotlin.jvm.JvmStatic

class IntentActions {
    companion object {

        @JvmStatic
        fun intentActionBrowser(activity: Activity, urlString: String) {
            // The working copy can be replaced by the scheme repair below, and an empty string
            // returns before any intent is started.
            var url = urlString
            if (TextUtils.isEmpty(url)) {
                return
            }

            val intent = Intent(Intent.ACTION_VIEW)
            try {
                URL(urlString)
            } catch (e: Exception) {
                // Strip any (possibly malformed) scheme and fall back to plain http
                if (!url.startsWith("http://") || !url.startsWith("https://")) {
                    url = "http://" +
                            url.replace("http://", "")
                                    .replace("http//", "")
                                    .replace("http:/", "")
                                    .replace("https://", "")
                                    .replace("https//", "")
                                    .replace("https:/", "")
                }
            }

            // Uri.parse does no validation, so whether anything can open the result is decided
            // later by the activity count in startActivityResolver.
            intent.data = Uri.parse(url)
            startActivityResolverNoResult(
                activity,
                intent,
                R.string.lng_activity_default_chooser,
                R.string.lng_activity_resolving_failed
            )
        }

        @JvmStatic
        fun startActivityResolverNoResult(activity: Activity, intent: Intent, chooserText: Int, failText: Int) {
            // Passes withResult false and a null request code, so the resolver uses startActivity.
            startActivityResolver(activity, intent, chooserText, failText, false, null)
        }

        @JvmStatic
        fun startActivityResolverWithResult(
            activity: Activity,
            intent: Intent,
            chooserText: Int,
            failText: Int,
            requestCode: Int
        ) {
            // The request code is non-null here, so the resolver's fallback to 0 is never used on
            // this path.
            startActivityResolver(activity, intent, chooserText, failText, true, requestCode)
        }

        @JvmStatic
        private fun startActivityResolver(
            activity: Activity,
            intent: Intent,
            chooserText: Int,
            failText: Int,
            withResult: Boolean,
            requestCode: Int?
        ) {

            val packageManager = activity.packageManager
            var resolvedIntent = intent

            // The number of matching activities picks the branch: 0 means fail, 1 means a direct
            // start, and 2 or more means a chooser.
            val activitiesNum = packageManager.queryIntentActivities(resolvedIntent, 0).size

            if (activitiesNum >= 1) {
                if (activitiesNum > 1) {
                    // chooserText is a string resource id, read here only when a chooser is
                    // actually needed.
                    resolvedIntent = Intent.createChooser(resolvedIntent, activity.getString(chooserText))
                }
                if (withResult) {
                    // The fallback to 0 only applies to a null code, and a null code arrives only
                    // with withResult false.
                    activity.startActivityForResult(resolvedIntent, requestCode ?: 0)
                } else {
                    activity.startActivity(resolvedIntent)
                }
            } else {
                // No handler exists, so the user sees failText and Logcat gets the intent's action
                // under the tag "*".
                Toast.makeText(activity, activity.getString(failText), Toast.LENGTH_LONG).show()
                val error = String.format("Unable to start activity to resolve this action: %s", resolvedIntent.action)
                Log.e("*", error)
            }
        }

        @JvmStatic
        fun shareIntent(activity: Activity, urlString: String) {
            // Plain-text ACTION_SEND puts the string in EXTRA_TEXT, and the "share with" title is
            // shown only when several apps match.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, urlString)
            startActivityResolverNoResult(
                activity,
                intent,
                R.string.lng_activity_share_with,
                R.string.lng_activity_resolving_failed
            )
        }

        @JvmStatic
        fun launchAppOrGoToStore(context: Context, packageName: String) {
            // This returns null when the package is missing or has no launchable activity, and
            // then a market details URI for that package is used instead.
            var intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=$packageName")
            }

            // This start does not go through startActivityResolver; with no app to open it, the
            // same fail toast shows.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(R.string.lng_activity_resolving_failed), Toast.LENGTH_LONG).show()
            }
        }

        @JvmStatic
        fun openPostDetailActivityWithTransitions(
            activity: AppCompatActivity,
            card: PostCardView,
            binding: SalesPopPostBinding?
        ) {
            // The extra is null when the binding, its wrapper or its post is null, so the detail
            // screen must cope with a missing id.
            val intent = Intent(activity, PostDetailActivity::class.java)

            intent.putExtra("BLOG_POST_ID", binding?.dataWrapper?.post?.id)

            val transition: ActivityOptionsCompat?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This runs before the pairs below read each view's transitionName, and any null
                // name is passed as an empty string.
                CommonUtils.createSetTransitionName(card.cardCategory)

                // Image, category, rounded category container and title are shared elements, so
                // each needs a matching transition name on the detail screen.
                transition = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(
                        activity,
                        androidx.core.util.Pair(card.cardImage as View, card.cardImage?.transitionName ?: ""),
                        androidx.core.util.Pair(card.cardCategory as View, card.cardCategory?.transitionName ?: ""),
                        androidx.core.util.Pair(card.categoryContainerRounded as View, card.categoryContainerRounded?.transitionName ?: ""),
                        androidx.core.util.Pair(card.cardTitle as View, card.cardTitle?.transitionName ?: "")
                    )
            } else {
                // Below Lollipop there are no scene transitions, so the bundle is null and the
                // start is plain.
                transition = null
            }

            val transitionBundle = transition?.toBundle()

            // The detail screen is started with request code 0 and the optional transition
            // options.
            activity.startActivityForResult(intent, 0, transitionBundle)
        }
    }
}
