/*
 * A SlideInBanner that never shows. canShow, show and showAnimated all return false, bindView
 * reports no binding, createView returns null and both resource ids are 0.
 */
package com.mivorio.dev245803.app282511;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdSlot extends SlideInBanner {
    @Override
    protected final boolean bindView(View inflatedItemView) {
        return false;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }

    /**
     * Callers get null instead of a view and must not add it to a layout.
     */
    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup mainContainer, SlideDirection mode) {
        return false;
    }
}
