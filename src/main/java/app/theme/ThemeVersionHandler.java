/*
 * Gives the RemoteJsonLoader base the bundled asset path, the remote address and the on-disk path
 * of the theme list version JSON, picking the test or release location by the debug flag.
 */
package app.theme;

import jsonconfig.RemoteJsonLoader;
import util.FileUtil;

public class ThemeVersionHandler extends RemoteJsonLoader {
    @Override
    protected String getLocalPath() {
        return "skin/themes_list_version.json";
    }

    @Override
    protected String getRemoteUrl(boolean debug) {
        return debug ? "http://203.0.113.10:8092/file/bgresource/m9g/themes_list_version.json" :
                "https://cdn.example/m9g/themes_list_version.json";
    }

    @Override
    protected String getSkinPath(boolean debug) {
        return debug ? FileUtil.getBaseDir() + "Test/Skins/themes_list_version.json" :
                FileUtil.getBaseDir() + "Skins/themes_list_version.json";
    }
}
