/*
 * Callback interface that delivers one SelectionResult per onSelected call.
 */
package quanomex;

import quanomex.h.SelectionResult;

public interface SelectionListener {
    void onSelected(SelectionResult result);
}
