/*
 * Concrete binding for the logbook detail layout. Its constructor has the data-binding library's
 * mapBindings walk the inflated tree into a 14-slot array: views listed in sViewsWithIds go to the
 * slot given there, and other slots come from layout tags. Each slot is then cast into a
 * base-class field, or wrapped in a nested binding for an included layout. A long of dirty flags,
 * guarded by synchronized(this), tracks whether a rebind is pending. executeBindings only clears
 * those flags, so no view value is computed from the fragment variable.
 */
package com.renlalio.trident.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.freestylelibre3.app.gb.R;

public class LogBookDetailBindingImpl extends LogBookDetailBinding  {

    /**
     * No includes are registered, so the included layouts are found by id or tag and bound one by
     * one in the constructor.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot in the bindings array. For example, R.id.glucose_line_chart
        // goes to slot 10, which the constructor casts to LLLineChartView. Slots 0 to 3 and 7 to 9
        // are not listed and are filled from binding tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.scanResultState, 5);
        sViewsWithIds.put(R.id.noteDetailHeader, 6);
        sViewsWithIds.put(R.id.glucose_line_chart, 10);
        sViewsWithIds.put(R.id.spaceBar, 11);
        sViewsWithIds.put(R.id.srvLogBookDetailList, 12);
        sViewsWithIds.put(R.id.rvLogBookDetailList, 13);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * This and the other two nested bindings below come from slots 7 to 9, and each stays null
     * when its slot is empty.
     */
    @Nullable
    private final com.renlalio.trident.app.binding.NoteBalloonBinding mboundView01;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @Nullable
    private final com.renlalio.trident.app.binding.NotEnoughDataBinding mboundView2;
    @Nullable
    private final com.renlalio.trident.app.binding.GlucoseUnitsBinding mboundView3;

    public LogBookDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the slot count, one more than the highest index used, 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private LogBookDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, consistent with onFieldChange observing nothing. The header,
        // scan-result and toolbar bindings are built only when their slot is non-null, so each of
        // those fields can be null.
        super(bindingComponent, root, 0
            , (com.renlalio.trident.app.ui.widgets.LoadingLayout) bindings[3]
            , (com.renlalio.trident.app.views.charts.LLLineChartView) bindings[10]
            , (android.widget.FrameLayout) bindings[2]
            , (bindings[6] != null) ? com.renlalio.trident.app.binding.NoteDetailHeaderBinding.bind((android.view.View) bindings[6]) : null
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (bindings[5] != null) ? com.renlalio.trident.app.binding.ScanResultItemBinding.bind((android.view.View) bindings[5]) : null
            , (android.view.View) bindings[11]
            , (android.widget.ScrollView) bindings[12]
            , (bindings[4] != null) ? com.renlalio.trident.app.binding.ToolbarBinding.bind((android.view.View) bindings[4]) : null
            );
        // Clears the binding tags that mapBindings read, for each tagged view this class keeps
        // from slots 0 to 3.
        this.chartLoadingView.setTag(null);
        this.lbdetailChart.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (bindings[9] != null) ? com.renlalio.trident.app.binding.NoteBalloonBinding.bind((android.view.View) bindings[9]) : null;
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (bindings[8] != null) ? com.renlalio.trident.app.binding.NotEnoughDataBinding.bind((android.view.View) bindings[8]) : null;
        this.mboundView3 = (bindings[7] != null) ? com.renlalio.trident.app.binding.GlucoseUnitsBinding.bind((android.view.View) bindings[7]) : null;
        // setRootTag ties this binding to the root so it can later be looked up from the view.
        // invalidateAll then schedules the first bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setLogBookDetailsFragment((com.renlalio.trident.app.ui.logbook.view.LogBookDetailFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the fragment without touching mDirtyFlags or requesting a rebind, so setting it does
     * not by itself schedule executeBindings.
     */
    public void setLogBookDetailsFragment(@Nullable com.renlalio.trident.app.ui.logbook.view.LogBookDetailFragment LogBookDetailsFragment) {
        this.mLogBookDetailsFragment = LogBookDetailsFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
