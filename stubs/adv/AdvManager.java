// Stand-in: no ad service is built in; the loader loads no ad and reports none.
package adv;

import adkit.AppOpenAd;

public class AdvManager {
    private static final AdvManager instance = new AdvManager();
    private final AdLoader adLoader = new AdLoader();

    public static AdvManager getInstance() {
        return instance;
    }

    public AdLoader getAdLoader() {
        return adLoader;
    }

    public static class AdLoader {

        /** The loaded ad of this type and group: always none. */
        public AppOpenAd getAd(String adType, String groupName) {
            return null;
        }
    }
}
