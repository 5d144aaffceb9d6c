/*
 * Custom toolbar whose show methods switch the header between a title text and a page image, set a
 * clickable navigation icon and store one listener. Taps on its children arrive at onClick, which
 * forwards them to that listener by view id. Every method finds its child views by id, so the
 * toolbar's content must already hold pageTitle, pageImage and navigationIconImageView; otherwise
 * the lookup returns null and the first access throws. Each show call replaces the listener stored
 * by the previous one.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.freestylelibre3.app.gb.R

class AppToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : Toolbar(context, attrs, defStyle), View.OnClickListener {

    /**
     * Callback for toolbar taps; onActionClick has an empty default, so implementers only have to
     * supply onNavigationClick.
     */
    interface NavigationClickListener {
        fun onActionClick() {}

        fun onNavigationClick()
    }

    private var onNavigationClickListener: NavigationClickListener? = null
    /**
     * Resource id of the icon set by the latest show method, or -1 until one runs; setImageIcon
     * does not update it.
     */
    var currentNavigationIconResId: Int = -1

    fun showImageWithNavigation(
        listener: NavigationClickListener?,
        pageImageResId: Int,
        navigationIconResId: Int
    ) {
        // Unlike the title variants, this hides the title and shows pageImage in its place.
        val pageTitleTextView = findViewById<AppCompatTextView>(R.id.pageTitle)
        pageTitleTextView.isVisible = false

        findViewById<AppCompatImageView>(R.id.pageImage).also {
            it.isVisible = true
            it.setImageResource(pageImageResId)
        }

        currentNavigationIconResId = navigationIconResId
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImageResource(navigationIconResId)
            // The view's tag carries the same resource id as currentNavigationIconResId.
            it.tag = navigationIconResId
            it.isVisible = true
            // The toolbar itself handles the click and forwards it to onNavigationClickListener,
            // so passing a null listener turns the tap into a no-op.
            it.setOnClickListener(this)
        }

        onNavigationClickListener = listener
    }

    fun showTitleResWithNavigation(
        listener: NavigationClickListener?, titleResId: Int,
        navigationIconResId: Int
    ) {
        findViewById<AppCompatTextView>(R.id.pageTitle).also {
            it.setText(titleResId)
            it.isVisible = true
        }
        findViewById<AppCompatImageView>(R.id.pageImage).isVisible = false

        currentNavigationIconResId = navigationIconResId
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImageResource(navigationIconResId)
            it.tag = navigationIconResId
            it.isVisible = true
            it.setOnClickListener(this)
        }

        onNavigationClickListener = listener
    }

    fun showTitleWithNavigation(
        listener: NavigationClickListener?,
        title: String,
        navigationIconResId: Int
    ) {
        findViewById<AppCompatTextView>(R.id.pageTitle).also {
            it.text = title
            it.isVisible = true
        }
        findViewById<AppCompatImageView>(R.id.pageImage).isVisible = false

        currentNavigationIconResId = navigationIconResId
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImageResource(navigationIconResId)
            it.tag = navigationIconResId
            it.isVisible = true
            // Only this variant marks the icon as important for accessibility and labels it with
            // the back string; the other show methods leave its description as it was.
            it.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
            it.contentDescription = context.getString(R.string.back)
            it.setOnClickListener(this)
        }

        onNavigationClickListener = listener
    }

    fun showNavigationIcon(listener: NavigationClickListener?, iconResId: Int) {
        // Hides the title but leaves pageImage with whatever visibility it already had.
        val pageTitleTextView = findViewById<AppCompatTextView>(R.id.pageTitle)
        pageTitleTextView.isVisible = false

        currentNavigationIconResId = iconResId
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImageResource(iconResId)
            it.tag = iconResId
            it.isVisible = true
            it.setOnClickListener(this)
        }

        onNavigationClickListener = listener
    }

    override fun onClick(view: View?) {
        // Dispatch is by child id; clicks from any other view match no branch and are ignored.
        when (view!!.id) {
            R.id.actionIconImageView -> onNavigationClickListener?.onActionClick()

            R.id.navigationIconImageView -> onNavigationClickListener?.onNavigationClick()
        }
    }

    fun setAccessibilityContentDescription(typeOfNavigationIcon: Int) {
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
            // A value of 0 selects the home label; any other value, negative ones included,
            // selects back.
            if (typeOfNavigationIcon == 0) {
                val contentDescription = context.getString(R.string.home)
                it.contentDescription = contentDescription
            } else {
                val contentDescription = context.getString(R.string.back)
                it.contentDescription = contentDescription
            }
        }
    }

    fun setPageTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.pageTitle).also {
            it.text = title
        }
    }

    /**
     * Changes only the drawable, while tag, visibility, listener and currentNavigationIconResId
     * stay as the last show call set them.
     */
    fun setImageIcon(navigationIconResId: Int) {
        findViewById<AppCompatImageView>(R.id.navigationIconImageView).also {
            it.setImageResource(navigationIconResId)
        }
    }

}
