/*
 * Counters that one MediaStore sync fills in: rows read, growth in the stored count, rows the
 * preferences would ignore, and stored entries updated.
 */
package app.sync;

public class ScanResult {
    public int addCount;
    public int ignoreCount;
    public int totalCount;
    public int updateCount;

    @Override
    public String toString() {
        return "ScanResult{totalCount=" + this.totalCount + ", addCount=" + this.addCount + ", ignoreCount=" + this.ignoreCount + ", updateCount=" + this.updateCount + '}';
    }
}
