/*
 * Callback that receives two result lists in a single onResults call.
 */
package com.mivorio.dev245803.app282511;

import java.util.List;

public interface ResultsListener {
	public abstract void onResults(List list, List list1);
}
