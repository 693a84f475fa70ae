/*
 * Renders one content item as a stack of pooled child views inside a ConstraintLayout, following
 * an item style made of image layers, text layers, line layers and status layers. onBind builds a
 * fresh ConstraintSet. onBindPost resets the per-bind cursors, then binds images, text, lines and
 * status text in that order, and cleanup finally detaches or drops pooled views that the cursors
 * did not reach. Each text layer gets a container ConstraintLayout holding five vertical
 * LinearLayouts, and its lines are sorted into them from top to bottom. The container is then laid
 * out with one of three ConstraintSets passed in. Images load asynchronously through Picasso with
 * a rounded-corner transformation and a single retry.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import androidx.constraintlayout.widget.ConstraintSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.VectorDrawable
import android.graphics.text.LineBreaker
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXBaseLayer
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXInsets
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.base.TWXTextView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXBorderDrawable
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import java.util.Locale
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

/**
 * Keeps view pools and placement state across calls, so each onBind must fully rebuild what it
 * shows. A null context fails at once through context!!. centerSet, noCenterSet and
 * centerButCenterInvisible are applied to each text container after its lines are placed, chosen
 * by which middle slots received lines. When project is null, no image URL is looked up, so image
 * layers show no picture.
 */
open class TWXItemStyleViewHolder(
    context: Context?,
    private val listener: (TWXBaseCollectionAdapter.CollectionAdapterListener)?,
    private val centerSet: ConstraintSet,
    private val noCenterSet: ConstraintSet,
    private val centerButCenterInvisible: ConstraintSet,
    private val project: TWXProject?) :
    TWXBaseViewHolder<ConstraintLayout>(context!!, ConstraintLayout(context)) {

    /**
     * Cursor into textViews. It is reset to zero for each bind and advanced once per text view
     * used, so after the bind it equals the count in use, and cleanup drops entries at or beyond
     * it.
     */
    private var textIndex = 0
    /**
     * Cursor into imageViews, advanced only when an image layer reaches the end of
     * onBindImageView.
     */
    private var imageIndex = 0
    /**
     * Cursor into iconViews, advanced for each line whose remapped text is the download status
     * placeholder.
     */
    private var iconIndex = 0
    /**
     * Cursor into lineViews; layers with a lineWidth of zero or less do not advance it.
     */
    private var lineIndex = 0
    /**
     * Cursor into constriantLayouts, advanced once per text or status layer bound.
     */
    private var constraintIndex = 0

    /**
     * Style from the last onBind, compared with ==. When the two are equal, layout steps are
     * skipped and the new ConstraintSet is not applied, so positions from the earlier bind stay in
     * force.
     */
    private var previousStyle: TWXItemStyle? = null

    /**
     * The five slot layouts of the container returned by the latest onBindContainer call. Text and
     * icon placement write into whichever container is current, so a layer's lines must be placed
     * before the next container is fetched.
     */
    private var topLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var centerLayout: LinearLayout? = null
    private var centerTopLayout: LinearLayout? = null
    private var centerBottomLayout: LinearLayout? = null

    /**
     * True when any line of the current text layer centers vertically. It is set by the first pass
     * in onBindTWXTextLayers, before any view is placed.
     */
    private var textLayerHasCenter = false
    /**
     * Record which slots have received a line in the current layer. Once a slot is used, later
     * lines are sent to that slot rather than to an earlier one. After placement, unused slots are
     * hidden.
     */
    private var textLayerHadTop = false
    private var textLayerHadCenterTop = false
    private var textLayerHadCenter = false
    private var textLayerHadCenterBottom = false
    private var textLayerHadBottom = false
    /**
     * Index of the last vertically centered line in the current layer. Once a centered line has
     * been seen, lines at or before this index go to the center slot.
     */
    private var lastCenterIndex = 0
    /**
     * Whether the previously placed line had a bottom margin. A bottom-only margin moves a line
     * down a slot only if the line before it did not also have one.
     */
    private var prevHadBottom = false

    /**
     * Pools of reusable views, indexed by the matching cursor fields. Views are looked up by
     * position, not by layer identity, so after a style change the same view may serve a different
     * layer.
     */
    private val textViews = ArrayList<TWXTextView>()
    private val iconViews = ArrayList<ImageView>()
    private val imageViews = ArrayList<ImageView>()
    private val lineViews = ArrayList<View>()
    /**
     * cleanup only detaches containers and never removes them from this list, so they and their
     * five slots persist for reuse.
     */
    private val constriantLayouts = ArrayList<ConstraintLayout>()

    /**
     * A line whose remapped text equals this placeholder, ignoring case, becomes an icon
     * ImageView. A line that merely contains it keeps a text view, with the icon drawn inline as
     * an ImageSpan.
     */
    private val iconDownloadStatus = "{icon-download-status}"
    /**
     * Set during each bind by the image and icon binders; when false, cleanup leaves the matching
     * pool untouched.
     */
    private var shouldCleanImageViews = true
    private var shouldCleanIconViews = true

    /**
     * Walks the pool from its last entry down to index, detaching each view from its parent and,
     * when shouldRemove is set, dropping it from the list. Walking downward keeps removeAt from
     * shifting entries not yet visited. Example: a pool of 5 with index 3 handles entries 4 then
     * 3, while an index of 5 or more handles none.
     */
    private fun <T: View> cleanUpView(views: MutableList<T>, index: Int, shouldRemove: Boolean) {
        if (index < views.size) {
            for (i in views.size - 1 downTo index) {
                if (shouldRemove) {
                    if (views[i].parent != null) {
                        (views[i].parent as ViewGroup).removeView(views[i])
                    }
                    views.removeAt(i)
                } else {
                    if (views[i].parent != null) {
                        (views[i].parent as ViewGroup).removeView(views[i])
                    }
                }
            }
        }
    }

    /**
     * Runs at the end of onBindPost, when each cursor equals the number of views used, and
     * detaches anything beyond it. Containers are detached but kept for the next bind.
     */
    fun cleanup() {
        if (shouldCleanIconViews) {
            cleanUpView(iconViews, index = iconIndex, shouldRemove = true)
        }
        if (shouldCleanImageViews) {
            cleanUpView(imageViews, index = imageIndex, shouldRemove = true)
        }
        cleanUpView(lineViews, index = lineIndex, shouldRemove = true)
        cleanUpView(textViews, index = textIndex, shouldRemove = true)
        cleanUpView(constriantLayouts, index = constraintIndex, shouldRemove = false)
    }

    /**
     * Builds an inner-bordered debug frame. A fill with nonzero alpha is used as given. A
     * transparent fill is replaced by a random color whose alpha byte is masked with 0x55, so it
     * stays translucent: a random alpha of 0xFF becomes 0x55. setPadding does not add inner
     * borders to padding.
     */
    private fun debugDrawable(color: Int, borderColor: Int): Drawable {
        return if (Color.alpha(color) != 0x0) {
            TWXBorderDrawable(color, borderColor, 3f, true, true, true, true, 0.0f).apply {
                isInnerBorder = true
            }
        } else {
            TWXBorderDrawable(TWXColorKit.randomColor() and 0x55FFFFFF, borderColor, 3f, true, true, true, true, 0.0f).apply {
                isInnerBorder = true
            }

        }
    }

    /**
     * Returns the first font whose id equals fontID, or null when the list is null or nothing
     * matches. A null fontID matches only a font with a null id.
     */
    private fun getCustomFont(fontID: String?, fonts: List<TWXCustomFont>?): TWXCustomFont? {
        return fonts?.find { it.id == fontID }
    }

    /**
     * Builds the inline status icon for onBindTextView. Returns null when collection is null or
     * the resource is not a VectorDrawable. The vector is rendered at its intrinsic size and
     * scaled to a square whose edge is spToDp of the line's font size. It is then tinted with the
     * line's text color (black by default) and bounded to the bitmap size. Example: font size 12
     * at a density of 2 gives a 24 by 24 bitmap.
     */
    private fun getDownloadIconDrawable(collection: TWXCollection?, textLine: TWXTextLine): Drawable? {
        if (collection == null) {return null }

        val res = getDrawable(collection.isOffline)
        val tempDrawable = context.resources.getDrawable(res, null)
        if (tempDrawable is VectorDrawable) {
            var bitmap = getBitmap(tempDrawable) ?: return null
            val textSize = if (textLine.style?.font?.size != null) spToDp(textLine.style!!.font!!.size.toFloat()) else null
            if (textSize != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, textSize, textSize, true)
            }
            val color = toColor(textLine.style?.textColor, Color.BLACK)
            val drawable = BitmapDrawable(context.resources, bitmap)
            drawable.setTint(color)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            return drawable
        }
        return null

    }

    /**
     * Chooses the status icon resource: one drawable for an offline collection, another otherwise.
     */
    private fun getDrawable(offline: Boolean) : Int {
        return if (offline) {
            R.drawable.ic_checkmark_square
        } else {
            R.drawable.ic_square_and_arrow_down
        }
    }

    /**
     * Fills an icon ImageView, but only when collection is not null. The view's tag holds the last
     * resource id, compared as text ignoring case, and a match skips rebuilding the bitmap.
     * Otherwise the resource is cast to VectorDrawable, rendered, scaled to a textSize square when
     * a size is given, and set. Click and long-click listeners are attached on every call, and the
     * long click consumes the event.
     */
    private fun includeDownloadIconInImageView(collection: TWXCollection?, item: TWXContentItem?, imageView: ImageView, textSize: Int?) {
        if (collection != null) {

            val res = getDrawable(collection.isOffline)
            if (imageView.tag != null && imageView.tag.toString().equals(res.toString(), true)) {
                shouldCleanIconViews = false
            } else {
                val tempDrawable = context.resources.getDrawable(res, null)
                val tempBitmap = getBitmap(tempDrawable as VectorDrawable)
                val bitmap = if (textSize != null) {
                    Bitmap.createScaledBitmap(tempBitmap!!, textSize, textSize, true)
                } else {
                    tempBitmap
                }
                imageView.setImageBitmap(bitmap)
            }
            imageView.tag = res

            // bind
            imageView.setOnClickListener { item?.let { listener?.onContentItemDownloadIconClicked(it) } }
            imageView.setOnLongClickListener { item?.let { listener?.onContentItemLongClicked(it) }; true }
        }
        shouldCleanIconViews = true
    }

    /**
     * Renders a vector drawable into a new ARGB bitmap at its intrinsic size. Bitmap.createBitmap
     * throws when either size is zero or negative.
     */
    open fun getBitmap(vectorDrawable: VectorDrawable): Bitmap? {
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * Adds the constraints that place a layer's view inside baseView. The view is tied to the
     * parent, sized along one axis to layer.relativeSize as a fraction of the parent, and biased
     * toward one edge. Example: position "bottom" with relativeSize 0.25 gives a height of a
     * quarter of the parent, pushed to the bottom by bias 1.0. A null position is written back
     * into the layer as an empty string. Like "center" or any unknown value, it is then handled
     * the same way as "left".
     */
    private fun layoutLayer(layer: TWXBaseLayer, viewID: Int, set: ConstraintSet) {
        if (layer.position == null) { layer.position = "" }
        set.connect(viewID, 6, ConstraintSet.PARENT_ID, 6)
        set.connect(viewID, 7, ConstraintSet.PARENT_ID, 7)
        set.connect(viewID, 3, ConstraintSet.PARENT_ID, 3)
        set.connect(viewID, 4, ConstraintSet.PARENT_ID, 4)
        when (layer.position) {
            "bottom" -> {
                // A height of 0 means match-constraint, which lets constrainPercentHeight size the
                // view relative to the parent.
                set.constrainHeight(viewID, 0)
                set.constrainPercentHeight(viewID, layer.relativeSize.toFloat())
                set.setVerticalBias(viewID, 1.0f)
            }
            "top" -> {
                set.constrainHeight(viewID, 0)
                set.constrainPercentHeight(viewID, layer.relativeSize.toFloat())
                set.setVerticalBias(viewID, 0.0f)
            }
            "left" -> {
                set.constrainWidth(viewID, 0)
                set.constrainPercentWidth(viewID, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewID, 0.0f)
            }
            "right" -> {
                set.constrainWidth(viewID, 0)
                set.constrainPercentWidth(viewID, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewID, 1.0f)
            }
            else -> { // "center", null
                set.constrainWidth(viewID, 0)
                set.constrainPercentWidth(viewID, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewID, 0.0f)
            }
        }
    }

    /**
     * Binds the item's click handlers and background, then lets onBindPost build all child views.
     * Clicks report item even when it is null. Long clicks fire only when item is not null, and
     * they always consume the event. A null item then throws at item!!. The ConstraintSet filled
     * by the layer binders is applied only when the style differs from the previous bind.
     */
    fun onBind(collection: TWXCollection?, item: TWXContentItem?, itemStyle: TWXItemStyle, fonts: List<TWXCustomFont>?, isDebugEnabled: Boolean) {
        baseView.setOnClickListener { listener?.onContentItemClicked(item) }
        baseView.setOnLongClickListener { item?.let { listener?.onContentItemLongClicked(it) }; true }
        baseView.setBackgroundColor(toColor(itemStyle.backgroundColor, Color.TRANSPARENT))
        // Positive rounded corners replace the flat background with a GradientDrawable of the same
        // color and radius, and clipToOutline clips child views to that rounded shape. Otherwise
        // clipping is turned off, so a reused holder drops any earlier outline clipping.
        if (itemStyle.roundedCorners > 0) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(toColor(itemStyle.backgroundColor, Color.TRANSPARENT))
            drawable.cornerRadius = toPx(itemStyle.roundedCorners.toDouble()).toFloat()
            baseView.background = drawable
            baseView.clipToOutline = true
        } else {
            baseView.clipToOutline = false
        }
        val set = ConstraintSet()
        // skipLayout only suppresses constraint and padding updates; text, colors and images are
        // still rebound below.
        val skipLayout = itemStyle == previousStyle
        onBindPost(collection, item, itemStyle, set, skipLayout, itemStyle.textLayers, itemStyle.imageLayers, itemStyle.lineLayers, itemStyle.statusLayers, item!!.textLibrary, fonts, isDebugEnabled)
        if (!skipLayout) {
            set.applyTo(baseView)
        }
        previousStyle = itemStyle
    }

    /**
     * Order matters here. reset zeroes the cursors and flags first. Image layers are bound next,
     * so their views are added to baseView before the text containers and line views and are drawn
     * beneath them. Status layers come last and draw on top. cleanup must run after every binder
     * has advanced its cursor, so an override must keep reset before the binders and cleanup after
     * them.
     */
    open fun onBindPost(collection: TWXCollection?, item: TWXContentItem?, style: TWXItemStyle?, set: ConstraintSet, skipLayout: Boolean, textLayers: List<TWXTextLayer>?, imageLayers: List<TWXImageLayer>?, lineLayers: List<TWXLineLayer>?, statusLayers: List<TWXTextLayer>?, textLibrary: Map<String, String>?, fonts: List<TWXCustomFont>?, isDebugEnabled: Boolean) {
        reset()
        resetImageViews(baseView)
        onBindTWXImageLayers(imageLayers, skipLayout, collection, item, set, isDebugEnabled)
        onBindTWXTextLayers(collection, item, textLayers, fonts, skipLayout, textLibrary, set, isDebugEnabled)
        onBindTWXLineLayers(lineLayers, set, skipLayout)
        onBindTWXTextLayers(collection, item, statusLayers, fonts, skipLayout, textLibrary, set, isDebugEnabled)
        cleanup()
    }

    private fun onBindTWXImageLayers(imageLayers: List<TWXImageLayer>?, skipLayout: Boolean, collection: TWXCollection?, item: TWXContentItem?, set: ConstraintSet, isDebugEnabled: Boolean) {
        imageLayers?.forEach { imageLayer ->
            onBindImageView(skipLayout, imageLayer, baseView, collection, item, set, isDebugEnabled)
        }
    }

    /**
     * Binds each line layer into baseView in list order; a null list binds nothing.
     */
    fun onBindTWXLineLayers(lineLayers: List<TWXLineLayer>?, set: ConstraintSet, skipLayout: Boolean) {
        lineLayers?.forEach { lineLayer ->
            onBindLineView(skipLayout, lineLayer, baseView, set)
        }
    }

    /**
     * For each layer, fetches a container, clears the slot flags, and makes two passes over
     * textLines. The first pass finds whether any line centers vertically and the index of the
     * last such line. The second binds each line both as a text view and as an icon view, and the
     * placeholder check decides which of the two produces a view. The slots used then pick the
     * ConstraintSet applied to the container, and slots that received no line are set GONE.
     */
    fun onBindTWXTextLayers(collection: TWXCollection?, item: TWXContentItem?, textLayers: List<TWXTextLayer>?, fonts: List<TWXCustomFont>?, skipLayout: Boolean, textLibrary: Map<String, String>?, set: ConstraintSet, isDebugEnabled: Boolean) {
        textLayers?.forEach { textLayer ->
            val constraintLayout = onBindContainer(skipLayout, textLayer, set, isDebugEnabled)
            textLayerHasCenter = false
            textLayerHadTop = false
            textLayerHadCenterTop = false
            textLayerHadCenter = false
            textLayerHadCenterBottom = false
            textLayerHadBottom = false
            lastCenterIndex = 0
            prevHadBottom = false
            // A layer with null textLines still takes a container, but no ConstraintSet is applied
            // to it and no slot is hidden.
            textLayer.textLines?.let { lines ->
                for (i in 0 until lines.size) {
                    val textLine = textLayer.textLines!![i]
                    if (textLine.layout != null && textLine.layout!!.centerVertically) {
                        textLayerHasCenter = true
                        lastCenterIndex = i
                    }
                }
                for (i in 0 until lines.size) {
                    val textLine = textLayer.textLines!![i]
                    onBindTextView(collection, textLine, textLibrary, fonts, i, isDebugEnabled)
                    onBindIconView(collection, item, textLine, textLibrary, i, isDebugEnabled)
                }
                // Example with three lines: A has no layout flags, B is centered, and C has only a
                // bottom margin. The first pass gives lastCenterIndex 1. A goes to the top slot
                // and B to the center slot. C comes after the last centered line and follows B,
                // which has no bottom margin, so it goes to the bottom slot. The center flag then
                // selects centerSet, and the two slots beside the center are hidden.
                if (textLayerHadCenter) {
                    centerSet.applyTo(constraintLayout)
                } else if (textLayerHadCenterBottom || textLayerHadCenterTop) {
                    centerButCenterInvisible.applyTo(constraintLayout)
                } else {
                    noCenterSet.applyTo(constraintLayout)
                }
                // GONE slots take no space in the container, so empty slots leave no gap.
                if (!textLayerHadCenterTop) { centerTopLayout!!.visibility = View.GONE }
                if (!textLayerHadCenterBottom) { centerBottomLayout!!.visibility = View.GONE }
                if (!textLayerHadBottom) { bottomLayout!!.visibility = View.GONE }
                if (!textLayerHadTop) { topLayout!!.visibility = View.GONE }
            }
        }
    }

    /**
     * Returns the container for the current text layer and points the five slot fields at its
     * children. A pooled container is reused by cursor position, and its slots are found by their
     * fixed ids. Otherwise a new one is built with five vertical LinearLayouts of match-constraint
     * width, positioned by the ConstraintSet that onBindTWXTextLayers applies later.
     */
    private fun onBindContainer(skipLayout: Boolean, textLayer: TWXTextLayer, set: ConstraintSet, isDebugEnabled: Boolean): ConstraintLayout {
        var constraintLayout: ConstraintLayout?
        if (constraintIndex < constriantLayouts.size) {
            constraintLayout = constriantLayouts[constraintIndex]
            centerTopLayout = constraintLayout.findViewById(R.id.center_top_container)
            centerBottomLayout = constraintLayout.findViewById(R.id.center_bottom_container)
            centerLayout = constraintLayout.findViewById(R.id.center_container)
            topLayout = constraintLayout.findViewById(R.id.top_container)
            bottomLayout = constraintLayout.findViewById(R.id.bottom_container)
        } else {
            // A new container gets a generated id so that layoutLayer can constrain it within
            // baseView.
            constraintLayout = ConstraintLayout(context)
            constraintLayout.id = View.generateViewId()

            centerTopLayout = LinearLayout(context)
            centerTopLayout!!.id = R.id.center_top_container
            centerTopLayout!!.gravity = Gravity.BOTTOM
            centerTopLayout!!.orientation = LinearLayout.VERTICAL

            centerBottomLayout = LinearLayout(context)
            centerBottomLayout!!.id = R.id.center_bottom_container
            centerBottomLayout!!.orientation = LinearLayout.VERTICAL

            centerLayout = LinearLayout(context)
            centerLayout!!.id = R.id.center_container
            centerLayout!!.orientation = LinearLayout.VERTICAL

            topLayout = LinearLayout(context)
            topLayout!!.id = R.id.top_container
            topLayout!!.orientation = LinearLayout.VERTICAL

            bottomLayout = LinearLayout(context)
            bottomLayout!!.orientation = LinearLayout.VERTICAL
            bottomLayout!!.gravity = Gravity.BOTTOM
            bottomLayout!!.id = R.id.bottom_container

            constraintLayout.addView(topLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constraintLayout.addView(centerTopLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constraintLayout.addView(centerLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constraintLayout.addView(centerBottomLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constraintLayout.addView(bottomLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constriantLayouts.add(constraintLayout)
        }
        // Removing and re-adding moves the container to the end of baseView's children, so it
        // draws above views added earlier in this bind. It also re-attaches a container that
        // cleanup detached in the previous bind.
        baseView.removeView(constraintLayout)
        baseView.addView(constraintLayout)

        // Debug frames use inner borders, so setPadding below adds no border width for them.
        if (isDebugEnabled) {
            topLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.YELLOW)
            centerTopLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.MAGENTA)
            centerLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#800080"))
            centerBottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffc3a0"))
            bottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffa5ff"))
            constraintLayout.background = debugDrawable(toColor(textLayer.backgroundColor, Color.TRANSPARENT), TWXColorKit.parseColor("#065535"))
        } else {
            centerTopLayout!!.background = null
            centerBottomLayout!!.background = null
            centerLayout!!.background = null
            topLayout!!.background = null
            bottomLayout!!.background = null
            constraintLayout.setBackgroundColor(toColor(textLayer.backgroundColor, Color.TRANSPARENT))
        }
        // Slots get no insets beyond their background border. The container gets the layer padding
        // plus any outer border width, and layoutLayer records its placement in set.
        if (!skipLayout) {
            setPadding(centerTopLayout, null)
            setPadding(centerBottomLayout, null)
            setPadding(centerLayout, null)
            setPadding(topLayout, null)
            setPadding(bottomLayout, null)
            setPadding(constraintLayout, textLayer.padding)
            layoutLayer(textLayer, constraintLayout.id, set)
        }
        // Advanced after use so that the next layer takes the next pooled container.
        constraintIndex += 1
        return constraintLayout
    }

    /**
     * Binds a line only when its remapped text equals the placeholder, reusing the next pooled
     * ImageView. Styling mirrors onBindTextView: a border background or debug frame, a color
     * filter from the text color, and gravity from the text alignment, which a present layout then
     * overrides. Unlike the text binder, a NaN margin does not count as set here. Returns the
     * view. For ordinary text it returns null, after noting a vertically centered line.
     */
    private fun onBindIconView(collection: TWXCollection?, item: TWXContentItem?, textLine: TWXTextLine, textLibrary: Map<String, String>?, index: Int, isDebugEnabled: Boolean): ImageView? {
        val text = textLine.text
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val remappedString = TWXString.remapString(text, textLibrary)
        if (remappedString.equals(iconDownloadStatus, true)) {
            val imageView: ImageView
            if (iconIndex < iconViews.size) {
                imageView = iconViews[iconIndex]
            } else {
                imageView = ImageView(context)
                imageView.id = View.generateViewId()
                iconViews.add(imageView)
            }

            // The icon edge comes from the line's font size through spToDp. It is null when the
            // style has no font, which leaves the icon at its intrinsic size.
            val textSize = if (textLine.style?.font?.size != null) spToDp(textLine.style!!.font!!.size.toFloat()) else null
            includeDownloadIconInImageView(collection, item, imageView, textSize)

            if (textLine.style != null) {
                val initialStyle = textLine.style!!
                if (isDebugEnabled) {
                    imageView.background = debugDrawable(toColor(initialStyle.backgroundColor, Color.TRANSPARENT), Color.RED)
                } else {
                    imageView.background = TWXBorderDrawable(
                        toColor(initialStyle.backgroundColor, Color.TRANSPARENT),
                        toColor(initialStyle.borderColor, Color.BLACK),
                        toPx(initialStyle.borderWidth).toFloat(),
                        initialStyle.isHasLeftBorder,
                        initialStyle.isHasRightBorder,
                        initialStyle.isHasTopBorder,
                        initialStyle.isHasBottomBorder,
                        toPx(initialStyle.roundedCorners.toDouble()).toFloat()
                    )
                }

                // Tints the icon with the line's text color so that it matches the surrounding
                // text.
                imageView.setColorFilter(toColor(initialStyle.textColor, Color.BLACK))

                if(initialStyle.textAlignment != null) when (initialStyle.textAlignment) {
                    "left" -> layoutParams.gravity = Gravity.START
                    "right" -> layoutParams.gravity = Gravity.END
                    "center" -> layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    "justify" -> layoutParams.gravity = Gravity.START
                    else -> layoutParams.gravity = Gravity.START
                } else layoutParams.gravity = Gravity.START

            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT)
                imageView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                imageView.setColorFilter(Color.GRAY)
            }

            // The background is already set at this point, which matters because setPadding adds
            // the width of an outer border.
            if (textLine.layout != null) {
                val layout = textLine.layout!!
                setPadding(imageView, layout.padding)
                var leftInit = false
                var rightInit = false
                var bottomInit = false
                var topInit = false

                if (layout.margins != null) {
                    val margins = layout.margins!!
                    if (margins.left != null && !margins.left!!.isNaN()) {
                        layoutParams.leftMargin = toPx(margins.left)
                        leftInit = true
                    }
                    if (margins.right != null && !margins.right!!.isNaN()) {
                        layoutParams.rightMargin = toPx(margins.right)
                        rightInit = true
                    }
                    if (margins.bottom != null && !margins.bottom!!.isNaN()) {
                        layoutParams.bottomMargin = toPx(margins.bottom)
                        bottomInit = true
                    }
                    if (margins.top != null && !margins.top!!.isNaN()) {
                        layoutParams.topMargin = toPx(margins.top)
                        topInit = true
                    }
                }

                // Horizontal gravity comes from the margins: with both sides set the view is
                // centered, with only the right set it aligns to the end, and otherwise it aligns
                // to the start. centerHorizontally overrides all of these. With both margins set
                // and no centering, the view also fills the width.
                if (!layout.centerHorizontally) {
                    if (rightInit && leftInit) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (rightInit) {
                        layoutParams.gravity = Gravity.END
                    } else {
                        layoutParams.gravity = Gravity.START
                    }
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                }

                if (leftInit && rightInit && !layout.centerHorizontally) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Slot choice follows the same rules as in onBindTextView. Icon and text lines of
                // one layer therefore share the slot flags and keep their relative order.
                if (!layout.centerVertically) {
                    if (textLayerHadCenter && index <= lastCenterIndex) {
                        recycleImageViewIfNeeded(imageView, centerLayout)
                        textLayerHadCenter = true
                    } else if (textLayerHasCenter) {
                        if (textLayerHadCenter) {
                            if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadBottom) {
                                recycleImageViewIfNeeded(imageView, bottomLayout)
                                textLayerHadBottom = true
                            } else {
                                recycleImageViewIfNeeded(imageView, centerBottomLayout)
                                textLayerHadCenterBottom = true
                            }
                        } else {
                            if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadCenterTop) {
                                recycleImageViewIfNeeded(imageView, centerTopLayout)
                                textLayerHadCenterTop = true
                            } else {
                                recycleImageViewIfNeeded(imageView, topLayout)
                                textLayerHadTop = true
                            }
                        }
                    } else {
                        if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadBottom) {
                            recycleImageViewIfNeeded(imageView, bottomLayout)
                            textLayerHadBottom = true
                        } else {
                            recycleImageViewIfNeeded(imageView, topLayout)
                            textLayerHadTop = true
                        }
                    }
                } else {
                    recycleImageViewIfNeeded(imageView, centerLayout)
                    textLayerHadCenter = true
                }
                // Recorded after placement so that the next line of the layer, icon or text, sees
                // this line's bottom margin.
                prevHadBottom = bottomInit
            } else {
                setPadding(imageView, null)
            }

            imageView.layoutParams = layoutParams

            iconIndex += 1
            return imageView
        }
        // Records a vertically centered line that produced no icon, so later lines of the layer
        // see the center as reached.
        if (textLine.layout != null && textLine.layout!!.centerVertically) {
            textLayerHadCenter = true
        }

        return null
    }

    /**
     * Binds one image layer into baseView when its image key is non-null. It reuses the next
     * pooled ImageView, cancels any pending load for it, and resolves a URL. Unless skipLayout is
     * set, it records constraints. It then re-adds the view at the end of baseView's children and
     * posts the actual load. Returns null for a null image or when the view's tag already matches.
     */
    private fun onBindImageView(skipLayout: Boolean, imageLayer: TWXImageLayer, constraintLayout: ConstraintLayout, collection: TWXCollection?, item: TWXContentItem?, set: ConstraintSet, isDebugEnabled: Boolean): ImageView? {
        if (imageLayer.image != null) {
            val imageView: ImageView
            if (imageIndex < imageViews.size) {
                imageView = imageViews[imageIndex]
            } else {
                imageView = ImageView(context)
                imageView.id = View.generateViewId()
                imageView.cropToPadding = true
                imageViews.add(imageView)
            }
            // Cancelling first keeps a load started for the view's previous image from landing
            // after the new one.
            Picasso.get().cancelRequest(imageView)

            var url: String? = null
            // No URL is resolved when the item lacks this image or project is null; the view is
            // still bound and cleared, but nothing is loaded. The last argument is true only when
            // collection is non-null, isFree is exactly false and previewCollectionId is set. The
            // view's current width and height are passed along and may be 0 before layout. A null
            // result throws at !!.
            if (item!!.hasImage(imageLayer.image) && project != null) {
                url = item.getImage(imageLayer.image,
                    !project.offlineMode,
                    imageView.width,
                    imageView.height,
                    (if (collection != null) collection.isFree == false else false) && collection!!.previewCollectionId != null
                )!!

                // The tag keeps the URL's path part plus only the v parameter, so other query
                // parameters do not defeat the match. Example: "a/b.jpg?w=300&v=7" becomes
                // "a/b.jpg?v=7", and "a/b.jpg?w=300" becomes "a/b.jpg".
                val parsedUrl = Uri.parse(url)
                val version = parsedUrl.getQueryParameter("v")
                var imageViewTag: String
                if (version != null) {
                    val urlWithoutParameters = url.substringBefore("?")
                    imageViewTag = "$urlWithoutParameters?v=${parsedUrl.getQueryParameter("v")}"
                } else {
                    imageViewTag = url.substringBefore("?")
                }

                // Skip if the view already shows this image.
                if (imageView.tag != null && imageView.tag.toString().equals(imageViewTag, true)) {
                    // On a match, cleanup leaves the image pool alone for this bind, and the
                    // method returns without advancing imageIndex or re-adding the view.
                    shouldCleanImageViews = false
                    return null
                } else {
                    shouldCleanImageViews = true
                    imageView.tag = imageViewTag
                }
            }

            // When a title is present, contentDescription joins contentType and title with a
            // space; a contentType "story" with title "Tides" gives "story Tides".
            if (!skipLayout) {
                if (isDebugEnabled) {
                    imageView.background = debugDrawable(toColor(imageLayer.backgroundColor, Color.TRANSPARENT), Color.BLUE)
                } else {
                    imageView.setBackgroundColor(toColor(imageLayer.backgroundColor, Color.TRANSPARENT))
                }
                if (item.title != null) {
                    imageView.contentDescription = "${item.contentType} ${item.title}"
                }
                setPadding(imageView, imageLayer.padding)
                layoutLayer(imageLayer, imageView.id, set)
            }

            // add to view
            val parentP = imageView.parent
            // Only a ConstraintLayout parent is detached here. addView below throws if the view
            // still has any other parent.
            val parent = (if (parentP is ConstraintLayout) parentP else null)
            parent?.removeView(imageView)
            constraintLayout.addView(imageView)

            // updatedOn becomes the t parameter appended to the URL, or "0" when absent, so a
            // changed item yields a different URL. Example: "a/b.jpg?v=7" with updatedOn 42 gives
            // "a/b.jpg?v=7&t=42".
            var updatedOn = item.updatedOn?.toString()
            if (updatedOn == null) {
                updatedOn = "0"
            }
            val finalUrl = url?.let { Uri.parse(it).buildUpon().appendQueryParameter("t", updatedOn).build().toString() }
            // The load is deferred onto the view's message queue and runs after this bind returns.
            // setImageStyleConstant reads the container's width and height at that time. The
            // drawable is cleared first so the previous image does not show while loading.
            imageView.post {
                imageView.setImageDrawable(null)
                setImageStyleConstant(finalUrl, constraintLayout, imageLayer, imageView, !TWXReaderSettings.isReviewerMode())
            }
            imageIndex += 1
            return imageView
        }
        return null
    }

    /**
     * Binds one line layer as a plain View in baseView carrying a TWXBorderDrawable. A layer with
     * a lineWidth of zero or less returns null without using a pool slot. The view is detached and
     * re-added on every bind to keep draw order, while the border and constraints are rebuilt only
     * when skipLayout is false.
     */
    private fun onBindLineView(skipLayout: Boolean, lineLayer: TWXLineLayer, constraintLayout: ConstraintLayout, set: ConstraintSet): View? {
        if (lineLayer.lineWidth <= 0) { return null; }

        var view: View
        if (lineIndex < lineViews.size) {
            view = lineViews[lineIndex]
        } else {
            view = View(context)
            view.id = View.generateViewId()
            lineViews.add(view)
        }
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        constraintLayout.addView(view)

        if (!skipLayout) {
            // linePosition picks the one edge drawn with the line color and width; "top", for
            // example, draws only the top edge. A null position draws no edge. An unknown value
            // matches no side, so it draws none either.
            if (lineLayer.linePosition != null) {
                view.background = TWXBorderDrawable(
                    Color.TRANSPARENT,
                    toColor(lineLayer.lineColor, Color.BLACK),
                    toPx(lineLayer.lineWidth).toFloat(),
                    lineLayer.linePosition == "left",
                    lineLayer.linePosition == "right",
                    lineLayer.linePosition == "top",
                    lineLayer.linePosition == "bottom",
                    0.0f
                )
            } else {
                view.background = TWXBorderDrawable(
                    Color.TRANSPARENT,
                    toColor(lineLayer.lineColor, Color.BLACK),
                    toPx(lineLayer.lineWidth).toFloat(),
                    false,
                    false,
                    false,
                    false,
                    0.0f
                )
            }

            // Layer padding becomes ConstraintSet margins on the matching sides, not view padding,
            // so it offsets the line view itself within baseView.
            if (lineLayer.padding != null) {
                if (lineLayer.padding!!.left != null) {
                    set.setMargin(view.id, 6, toPx(lineLayer.padding!!.left))
                }
                if (lineLayer.padding!!.right != null) {
                    set.setMargin(view.id, 7, toPx(lineLayer.padding!!.right))
                }
                if (lineLayer.padding!!.bottom != null) {
                    set.setMargin(view.id, 4, toPx(lineLayer.padding!!.bottom))
                }
                if (lineLayer.padding!!.top != null) {
                    set.setMargin(view.id, 3, toPx(lineLayer.padding!!.top))
                }
            }
            layoutLayer(lineLayer, view.id, set)
        }
        lineIndex += 1
        return view
    }

    /**
     * Binds a line as a TWXTextView unless its remapped text equals the placeholder. The text is
     * remapped through textLibrary, transformed by the style's textTransform, styled, and placed
     * into one of the current container's five slots. When it contains the placeholder, it also
     * gets the status icon inline. Returns the view. For a placeholder line it returns null, after
     * noting a vertically centered line.
     */
    private fun onBindTextView(collection: TWXCollection?, textLine: TWXTextLine, textLibrary: Map<String, String>?, fonts: List<TWXCustomFont>?, index: Int, isDebugEnabled: Boolean): TextView? {
        val text = textLine.text
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        var remappedString = TWXString.remapString(text, textLibrary)

        if (!remappedString.equals(iconDownloadStatus, true)) {
            val textView: TWXTextView
            if (textIndex < textViews.size) {
                textView = textViews[textIndex]
            } else {
                textView = TWXTextView(context)
                textView.id = View.generateViewId()
                textViews.add(textView)
            }
            if (textLine.style != null) {
                // "titlecase" relies on TWXString.toTitleCase returning non-null; the lowercase
                // and uppercase cases use the default locale.
                remappedString = when (textLine.style!!.textTransform) {
                    "lowercase" -> { remappedString.lowercase(Locale.getDefault()) }
                    "uppercase" -> { remappedString.uppercase(Locale.getDefault()) }
                    "titlecase" -> { TWXString.toTitleCase(remappedString)!! }
                    else -> { remappedString }
                }
            }
            // A blank line stays invisible but holds one space, so it still takes one line of
            // height. Trimming drops every character up to and including space, so a tab followed
            // by spaces counts as blank.
            if (remappedString.trim { it <= ' ' }.isEmpty()) {
                textView.visibility = View.INVISIBLE
                textView.text = " "
            } else {
                textView.visibility = View.VISIBLE
                textView.text = remappedString
            }
            textView.gravity = Gravity.TOP
            if (textLine.style != null) {
                val initialStyle = textLine.style!!
                if (isDebugEnabled) {
                    textView.background =
                        debugDrawable(
                            toColor(
                                initialStyle.backgroundColor,
                                Color.TRANSPARENT
                            ),
                            Color.RED
                        )
                } else {
                    textView.background = TWXBorderDrawable(
                        toColor(initialStyle.backgroundColor, Color.TRANSPARENT),
                        toColor(initialStyle.borderColor, Color.BLACK),
                        toPx(initialStyle.borderWidth).toFloat(),
                        initialStyle.isHasLeftBorder,
                        initialStyle.isHasRightBorder,
                        initialStyle.isHasTopBorder,
                        initialStyle.isHasBottomBorder,
                        toPx(initialStyle.roundedCorners.toDouble()).toFloat()
                    )
                }

                textView.setTextColor(toColor(initialStyle.textColor, Color.BLACK))
                if (initialStyle.font != null) {
                    // The font size is reduced by 2 before conversion from sp, and that conversion
                    // includes the user's font scale. Example: size 16 becomes 14 sp, which is 28
                    // px at a scaled density of 2.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx((initialStyle.font!!.size - 2).toFloat()).toFloat())

                    // A matching custom font wins. Otherwise the font id, which must be non-null
                    // here, picks a built-in family and style through case-sensitive substring
                    // checks.
                    val font = getCustomFont(initialStyle.font!!.id, fonts)
                    if (font != null) {
                        textView.typeface = font.getTypeface(context)
                    } else {
                        val italicStyle = initialStyle.font!!.id!!.contains("italic", false)
                        val boldStyle = initialStyle.font!!.id!!.contains("bold", false)
                        // Example: an id of "x-bold-italic" gives BOLD_ITALIC, and "x-light" gives
                        // NORMAL.
                        val style = if (italicStyle && boldStyle) {
                            Typeface.BOLD_ITALIC
                        } else if (italicStyle) {
                            Typeface.ITALIC
                        } else if (boldStyle) {
                            Typeface.BOLD
                        } else {
                            Typeface.NORMAL
                        }

                        val stroke = initialStyle.font!!.id!!
                        // The family checks run in the order thin, light, medium, bold, black. So
                        // "x-light-bold" gets the light family with BOLD style.
                        val tf = if (stroke.contains("thin", false)) {
                            Typeface.create("sans-serif-thin", style)
                        } else if (stroke.contains("light", false)) {
                            Typeface.create("sans-serif-light", style)
                        } else if (stroke.contains("medium", false)) {
                            Typeface.create("sans-serif-medium", style)
                        } else if (stroke.contains("bold", false)) {
                            Typeface.create("sans-serif-bold", style)
                        } else if (stroke.contains("black", false)) {
                            Typeface.create("sans-serif-black", style)
                        } else {
                            Typeface.create("sans-serif", style)
                        }
                        textView.typeface = tf
                    }
                } else {
                    textView.typeface = Typeface.DEFAULT
                }
                // "justify" aligns to the view start and, from Android Q on, adds inter-word
                // justification; on older versions the text is simply start-aligned.
                if(initialStyle.textAlignment != null) when (initialStyle.textAlignment) {
                    "left" -> textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    "right" -> textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                    "center" -> textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    "justify" -> {
                        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            textView.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
                        }
                    }
                    else -> textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                } else textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                // lineHeightMultiple is used as the spacing multiplier, with no extra spacing
                // added.
                textView.setLineSpacing(0f, initialStyle.lineHeightMultiple.toFloat())
            } else {
                // A line without a style gets neutral defaults, so a reused view drops the
                // previous line's styling.
                textView.setBackgroundColor(Color.TRANSPARENT)
                textView.setTextColor(Color.BLACK)
                textView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                textView.setLineSpacing(0f, 1f)
                textView.typeface = Typeface.DEFAULT
            }

            if (textLine.layout != null) {
                val layout = textLine.layout!!
                // The background is already set above, so setPadding adds an outer border's width
                // to the layout padding.
                setPadding(textView, layout.padding)

                var leftInit = false
                var rightInit = false
                var bottomInit = false
                var topInit = false
                // Here a margin counts as set whenever it is non-null, even when it is NaN, which
                // toPx turns into 0 px.
                if (layout.margins != null) {
                    val margins = layout.margins!!
                    if (margins.left != null) {
                        leftInit = true
                        layoutParams.leftMargin = toPx(margins.left)
                    }
                    if (margins.right != null) {
                        rightInit = true
                        layoutParams.rightMargin = toPx(margins.right)
                    }
                    if (margins.bottom != null) {
                        bottomInit = true
                        layoutParams.bottomMargin = toPx(margins.bottom)
                    }
                    if (margins.top != null) {
                        topInit = true
                        layoutParams.topMargin = toPx(margins.top)
                    }
                }

                if (!layout.centerHorizontally) {
                    if (rightInit && leftInit) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (rightInit) {
                        layoutParams.gravity = Gravity.END
                    } else {
                        layoutParams.gravity = Gravity.START
                    }
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                }

                if (leftInit && rightInit && !layout.centerHorizontally) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT // WRAP_CONTENT
                }
                // Slot choice for a line that is not itself centered. Once a centered line has
                // been seen, lines up to lastCenterIndex join the center slot. In a layer with a
                // centered line, earlier lines go to top, or to center-top when they have a
                // bottom-only margin not preceded by one, and once center-top is used later lines
                // stay there. Lines after the center go to center-bottom, or to bottom by the same
                // margin rule, and likewise stay. Without any centered line, the choice is just
                // top or bottom by that rule.
                if (!layout.centerVertically) {
                    if (textLayerHadCenter && index <= lastCenterIndex) {
                        recycleTextViewIfNeeded(textView, centerLayout)
                        textLayerHadCenter = true
                    } else if (textLayerHasCenter) {
                        if (textLayerHadCenter) {
                            if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadBottom) {
                                recycleTextViewIfNeeded(textView, bottomLayout)
                                textLayerHadBottom = true
                            } else {
                                recycleTextViewIfNeeded(textView, centerBottomLayout)
                                textLayerHadCenterBottom = true
                            }
                        } else {
                            if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadCenterTop) {
                                recycleTextViewIfNeeded(textView, centerTopLayout)
                                textLayerHadCenterTop = true
                            } else {
                                recycleTextViewIfNeeded(textView, topLayout)
                                textLayerHadTop = true
                            }
                        }
                    } else {
                        if ((bottomInit && !topInit && !prevHadBottom) || textLayerHadBottom) {
                            recycleTextViewIfNeeded(textView, bottomLayout)
                            textLayerHadBottom = true
                        } else {
                            recycleTextViewIfNeeded(textView, topLayout)
                            textLayerHadTop = true
                        }
                    }
                } else {
                    recycleTextViewIfNeeded(textView, centerLayout)
                    textLayerHadCenter = true
                }

                // A numberOfLines of 0 means no limit.
                if (layout.numberOfLines == 0) {
                    textView.setMaxLines(Integer.MAX_VALUE)
                } else {
                    textView.setMaxLines(layout.numberOfLines)
                }
                prevHadBottom = bottomInit
            } else {
                setPadding(textView, null)
                textView.setMaxLines(Integer.MAX_VALUE)
            }


            // Text cut by maxLines ends with an ellipsis. Font padding is turned off so the view
            // adds no extra space above and below the glyphs.
            textView.includeFontPadding = false
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.layoutParams = layoutParams

            textIndex += 1

            // show the download icon in place of the status placeholder
            if (remappedString.contains(iconDownloadStatus, true)) {
                val iconDrawable = getDownloadIconDrawable(collection, textLine)
                if (iconDrawable != null) {
                    // The placeholder, matched case-insensitively, is overlaid by the icon, drawn
                    // as a square of the bitmap's height and raised by half the font descent.
                    // Example: a descent of 8 and a height of 24 give vertical bounds from -4 to
                    // 20. The span covers only the placeholder characters, and the rest of the
                    // text is unchanged.
                    val sp = SpannableStringBuilder(remappedString)
                    val start = remappedString.indexOf(iconDownloadStatus, 0, true)
                    val end = start + iconDownloadStatus.length
                    val scalingOffset = (textView.paint.fontMetrics.descent / 2).toInt()
                    iconDrawable.setBounds(0, -scalingOffset, iconDrawable.bounds.height(), iconDrawable.bounds.height() - scalingOffset)
                    val imageSpan = ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM)
                    sp.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    textView.text = sp
                }
            }
            return textView
        }
        if (textLine.layout != null && textLine.layout!!.centerVertically) {
            textLayerHadCenter = true
        }
        return null
    }

    /**
     * Sets pixel padding on view from padding, which may be null. It also adds the widths of a
     * TWXBorderDrawable background when the border is not an inner one, so the content clears the
     * border. Each side is summed first and converted once through toPx, and a null side adds
     * nothing. view must be non-null. Example: a left padding of 8 with an outer left border width
     * of 2 gives toPx(10).
     */
    private fun setPadding(view: View?, padding: TWXInsets?) {
        var lExtra = 0.0
        var tExtra = 0.0
        var rExtra = 0.0
        var bExtra = 0.0
        if (view!!.background is TWXBorderDrawable) {
            val border = view.background as TWXBorderDrawable
            if (!border.isInnerBorder) {
                lExtra = border.leftBorderWidth.toDouble()
                tExtra = border.topBorderWidth.toDouble()
                rExtra = border.rightBorderWidth.toDouble()
                bExtra = border.bottomBorderWidth.toDouble()
            }
        }
        var left = lExtra
        var top = tExtra
        var right = rExtra
        var bottom = bExtra
        if (padding != null) {
            if (padding.left != null) {
                left += padding.left!!
            }
            if (padding.right != null) {
                right += padding.right!!
            }
            if (padding.top != null) {
                top += padding.top!!
            }
            if (padding.bottom != null) {
                bottom += padding.bottom!!
            }
        }
        view.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    /**
     * Zeroes every cursor and placement flag. onBindPost calls it first so that the binders start
     * at the head of each pool.
     */
    fun reset() {
        textIndex = 0
        imageIndex = 0
        iconIndex = 0
        lineIndex = 0
        constraintIndex = 0
        textLayerHasCenter = false
        textLayerHadTop = false
        textLayerHadCenterTop = false
        textLayerHadCenter = false
        textLayerHadCenterBottom = false
        textLayerHadBottom = false
        lastCenterIndex = 0
        prevHadBottom = false
    }

    /**
     * Always returns false; nothing is released here.
     */
    fun onUnbind(): Boolean {
        return false
    }

    /**
     * Loads url into imageView and does nothing for a null or empty url. With try2ndCall, the
     * request neither reads nor writes the memory cache. Without it, the request skips only the
     * memory cache read, shows no placeholder, and is not retried. Any exception while building
     * the request is logged, and the view stays empty.
     */
    private fun setImageStyleConstant(url: String?, constraintLayout: ConstraintLayout, imageLayer: TWXImageLayer, imageView: ImageView, try2ndCall: Boolean) {
        if (url != null && url.isNotEmpty()) {
            try {
                val request: RequestCreator = if (try2ndCall) {
                    val creator = Picasso.get().load(url)
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    creator
                } else {
                    val creator = Picasso.get().load(url)
                    creator.noPlaceholder()
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE)
                    creator
                }

                // The target size is the container's size minus the image view's padding and is
                // passed to resize. Both values come from layout at the time the posted load runs.
                val scaleType = imageLayer.contentMode
                var width = constraintLayout.width
                width -= imageView.paddingLeft + imageView.paddingRight
                var height = constraintLayout.height
                height -= imageView.paddingTop + imageView.paddingBottom

                // Draws the loaded bitmap through a clamped shader into a rounded rectangle of the
                // layer's corner radius in px, then recycles the source. The key includes the
                // radius, so results with different radii are kept apart.
                val transformation = object: Transformation {
                    override fun key(): String? {
                        return "rounded_corners_${imageLayer.roundedCorners}"
                    }

                    override fun transform(source: Bitmap): Bitmap? {
                        val radius = toPx(imageLayer.roundedCorners.toDouble()).toFloat()

                        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(output)

                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

                        val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
                        canvas.drawRoundRect(rect, radius, radius, paint)

                        source.recycle()
                        return output
                    }

                }
                if (transformation.key() == null) {
                    throw IllegalArgumentException("Transformation key must not be null.")
                }
                request.transform(transformation)

                // Every mode resizes to the target size. "scaleAspectFill" crops to fill it, while
                // the other modes fit inside it, and the view's scale type then controls how the
                // result sits in the view.
                when (scaleType) {
                    "center" -> {
                        request.centerInside()
                        request.resize(width, height)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                    }
                    "scaleAspectFill" -> {
                        request.centerCrop(17)
                        request.resize(width, height)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    "scaleAspectFit" -> {
                        request.centerInside()
                        request.resize(width, height)
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    "scaleToFill" -> {
                        request.centerInside()
                        request.resize(width, height)
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    else -> { // "center"
                        request.centerInside()
                        request.resize(width, height)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                    }
                }

                val callback = object : Callback {
                    // A failure of the first variant retries once with the second variant.
                    override fun onError(e: Exception) {
                        if (try2ndCall) {
                            setImageStyleConstant(url, constraintLayout, imageLayer, imageView, false)
                        }
                    }

                    override fun onSuccess() {}
                }
                request.into(imageView, callback)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * Returns defaultColor for a null color. Otherwise it parses hex, which must be non-null, with
     * the given alpha through TWXColorKit.parseColor.
     */
    fun toColor(color: TWXColor?, defaultColor: Int): Int {
        if (color == null) {
            return defaultColor
        } else {
            return TWXColorKit.parseColor(color.hex!!, defaultColor, color.alpha)
        }
    }

    /**
     * Null or NaN yields 0; any other value is converted through TWXPixelKit.scaledPixel.
     */
    fun toPx(value: Double?): Int {
        return if (value != null && !value.isNaN()) {
            TWXPixelKit.scaledPixel(value.toFloat(), context)
        } else {
            0
        }
    }

    /**
     * Sp units follow the user's font scale, and toInt truncates toward zero, so 14.7 px becomes
     * 14.
     */
    fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()).toInt()
    }

    /**
     * Uses COMPLEX_UNIT_DIP, so the user's font scale does not apply. Callers use the result as a
     * bitmap edge in pixels.
     */
    private fun spToDp(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, context.getResources().getDisplayMetrics()).toInt()
    }

    /**
     * Moves view to the end of viewGroup, first detaching it from any current parent. A null
     * viewGroup throws. Appending keeps the lines in a slot in the order they are bound.
     */
    private fun recycleTextViewIfNeeded(view: TextView, viewGroup: ViewGroup?) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
            viewGroup!!.addView(view)
        } else {
            viewGroup!!.addView(view)
        }
    }

    /**
     * Icon counterpart of recycleTextViewIfNeeded, with the same detach, append and null rules.
     */
    private fun recycleImageViewIfNeeded(view: ImageView, viewGroup: ViewGroup?) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
            viewGroup!!.addView(view)
        } else {
            viewGroup!!.addView(view)
        }
    }

    /**
     * Clears the drawable, tag and content description of every ImageView directly inside
     * baseView. This covers image layer views but not the icons inside slots, which sit one level
     * deeper in the containers.
     */
    private fun resetImageViews(baseView: ConstraintLayout) {
        baseView.forEach {
            if (it is ImageView) {
                it.setImageDrawable(null)
                it.tag = null
                it.contentDescription = null
            }
        }
    }

}
