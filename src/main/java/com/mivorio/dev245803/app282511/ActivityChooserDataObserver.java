package com.mivorio.dev245803.app282511;

import android.database.DataSetObserver;

/**
 * Forwards changes and invalidations of the observed data set to chooserView.adapter, so its list
 * updates.
 */
final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserDataObserver(ActivityChooserView view) {
        chooserView = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
