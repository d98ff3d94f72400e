/*
 * Callback that receives two lists together in a single onResult call.
 */
package com.ixronia.nabil_alawadhy_mp3;

import java.util.List;

public interface ListPairCallback {
    public void onResult(List first, List second);
}
