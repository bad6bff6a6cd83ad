/*
 * Common entry point for sync passes: scan takes a Context and the quick-scan flag.
 */
package app.sync;

import android.content.Context;

public interface ScanStrategy {
    ScanResult scan(Context context, boolean quickScan);
}
