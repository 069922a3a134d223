package com.mivorio.dev245803.app282511;

/** How an opened feed item is shown: its content in the detail pager. */
enum RssDisplayMode {
    SHOW_RSS_CONTENT
}
