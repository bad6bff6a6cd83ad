package app.sync;

import android.content.Context;

public class FixedScanStrategy implements ScanStrategy {
    // Stored only; the scan uses the flag passed to scan().
    private boolean forceScan;

    public FixedScanStrategy(boolean forceScan) {
        this.forceScan = forceScan;
    }

    @Override
    public ScanResult scan(Context context, boolean quickScan) {
        // Each call uses a fresh MusicSyncTask with no excluded paths.
        return new MusicSyncTask().scan(context, quickScan);
    }
}
