package app.loader;

/**
 * Receives the outcome of a LoadTask on the main thread.
 */
public interface LoadCallback {
    void onResult(Result result);

    class Result {
        private final int code;
        private final Object data;

        public Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        /** 1 when data was loaded, 0 when nothing could be read. */
        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }
}
