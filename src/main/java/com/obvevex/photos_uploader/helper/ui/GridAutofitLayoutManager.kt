/*
 * Grid layout manager that picks its span count from the space available, so that columns about
 * 200 dp wide fill the RecyclerView. The dp width is converted to pixels once, in init. On each
 * layout pass the current size is compared with the last size seen, and the span count is
 * recomputed only when the size has changed. Layout then goes on through GridLayoutManager.
 */
package com.obvevex.photos_uploader.helper.ui

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridAutofitLayoutManager(context: Context) : GridLayoutManager(context, 1) {
    /**
     * Target column width in dp. It is declared above init, so it is already set when init reads
     * it.
     */
    private var columnWidth = 200f
    private var mColumnWidth: Int
    private var mLastWidth = 0
    private var mLastHeight = 0
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val width = width
        val height = height
        // The whole recompute is skipped while the view has no size yet or while the pixel width
        // is zero.
        if (mColumnWidth > 0 && width > 0 && height > 0) {
            if (mLastWidth != width || mLastHeight != height) {
                val space: Int
                if (orientation == LinearLayoutManager.VERTICAL) {
                    // The vertical orientation divides the width into columns, and the horizontal
                    // orientation divides the height into rows, with padding excluded in both
                    // cases.
                    space = width - paddingRight - paddingLeft
                } else {
                    space = height - paddingTop - paddingBottom
                }
                // Example: at density 2, mColumnWidth is 400 px, so 1080 px of space gives 1080 /
                // 400 = 2 spans. Any space under 400 px is raised to 1 span.
                var spanCount = space / mColumnWidth
                if (spanCount < 1) {
                    spanCount = 1
                }
                this.spanCount = spanCount
            }
        }
        mLastWidth = width
        mLastHeight = height

        // Exceptions from the base layout pass are printed and not rethrown.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        val resources = context.resources
        mColumnWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            columnWidth,
            resources.displayMetrics
        ).toInt()
    }
}
