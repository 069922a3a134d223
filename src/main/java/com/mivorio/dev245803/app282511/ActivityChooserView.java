package com.mivorio.dev245803.app282511;

import android.widget.BaseAdapter;

/** The share targets' chooser, whose list adapter is told when the ranking changes. */
final class ActivityChooserView {
    BaseAdapter adapter;
}
