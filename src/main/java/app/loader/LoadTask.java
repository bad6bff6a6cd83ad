/*
 * Runs one config load on a worker thread and leaves its outcome in result for LoadManager to
 * deliver on the main thread. A forced reload skips the version check. Otherwise a version handler
 * and a policy together decide whether the loader fetches again or uses the copy it already has.
 * Cancellation is a flag that is set from another thread.
 */
package app.loader;

import android.content.Context;

import app.loader.policy.VersionPolicy;
import jsonconfig.RemoteJsonLoader;
import util.ActivityStackManager;
import xmlconfig.RemoteXmlLoader;

/**
 * Loads one config list: asks the version handler for the server's version, fetches the config
 * again when forced or when the policy says the server has a newer one, then parses the freshest
 * copy. Built with Builder and run by LoadManager.
 */
public class LoadTask implements Runnable {
    private final String tag;
    private final RemoteXmlLoader configHandler;
    private final RemoteJsonLoader versionHandler;
    private final VersionPolicy policy;
    private final boolean forceReload;
    private final LoadCallback callback;
    /**
     * Volatile because cancel is called from LoadManager on one thread while run reads the flag on
     * the executor thread.
     */
    private volatile boolean cancelled;

    private LoadTask(Builder builder) {
        tag = builder.tag;
        configHandler = builder.configHandler;
        versionHandler = builder.versionHandler;
        policy = builder.policy;
        forceReload = builder.forceReload;
        callback = builder.callback;
    }

    public String getTag() {
        return tag;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        cancelled = true;
    }

    /**
     * Written by run on the worker thread and read by LoadManager.deliver only after run has
     * returned.
     */
    LoadCallback.Result result;

    @Override
    public void run() {
        Context context = ActivityStackManager.getInstance().getContext();
        // When this is true, the version handler is never called.
        boolean fetch = forceReload;
        // Without both a handler and a policy, fetch stays false. For example, bundled version 3
        // and server version 5 give shouldUpdate true, so the config is fetched again.
        if (!fetch && versionHandler != null && policy != null) {
            fetch = policy.shouldUpdate(versionHandler.loadVersion(context));
        }
        // Cancellation is checked only here, so a cancel made after the load starts lets it
        // finish, and LoadManager then discards the result. Data that is not null gives code 1,
        // and null gives code 0.
        Object data = cancelled ? null : configHandler.load(context, fetch);
        result = new LoadCallback.Result(data != null ? 1 : 0, data);
    }

    public static class Builder {
        private String tag;
        private RemoteXmlLoader configHandler;
        private RemoteJsonLoader versionHandler;
        private VersionPolicy policy;
        private boolean forceReload;
        private LoadCallback callback;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConfigHandler(RemoteXmlLoader configHandler) {
            this.configHandler = configHandler;
            return this;
        }

        public Builder setVersionHandler(RemoteJsonLoader versionHandler) {
            this.versionHandler = versionHandler;
            return this;
        }

        public Builder setPolicy(VersionPolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setForceReload(boolean forceReload) {
            this.forceReload = forceReload;
            return this;
        }

        public Builder setCallback(LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public LoadTask build() {
            return new LoadTask(this);
        }
    }
}
