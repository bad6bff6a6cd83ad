/*
 * Gives the RemoteXmlLoader base the bundled, remote and on-disk locations of a theme list XML,
 * and turns that XML into a list of ThemeGroup objects. parse reads the document once. It opens a
 * group at each group tag and attaches each later picture tag to the latest group. It then makes
 * sure an "All" group exists, adds saved custom themes to it, and stamps every theme with the type
 * passed to the constructor.
 */
package app.theme;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;
import util.ListUtils;
import util.FileUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import settings.SettingsManager;
import theme.ThemeManager;
import xmlconfig.RemoteXmlLoader;

public class ThemeConfigHandler extends RemoteXmlLoader {
    /**
     * Type value copied into every parsed Theme, so all of this list's themes are tagged with it.
     */
    private final int type;

    static {
        // Runs once when the class loads, so the settings singleton's debug flag matches
        // DebugConfig before any handler is built.
        SettingsManager.getInstance().setDebug(DebugConfig.debug);
    }

    public ThemeConfigHandler(int type) {
        this.type = type;
    }

    @Override
    protected String getLocalPath() {
        return "skin/themes_list.xml";
    }

    @Override
    protected String getRemoteUrl(boolean debug) {
        return debug ? "http://203.0.113.10:8092/file/bgresource/m9g/themes_list.xml" :
                "https://cdn.example/m9g/themes_list.xml";
    }

    @Override
    protected String getSkinPath(boolean debug) {
        return debug ? FileUtil.getBaseDir() + "Test/Skins/themes_list.xml" :
                FileUtil.getBaseDir() + "Skins/themes_list.xml";
    }

    @Override
    protected List parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        List groups = new ArrayList<>();
        ThemeGroup group = null;
        // Default base address for picture names. A server attribute on the themes tag replaces it
        // unless the test server is in use.
        String server = DebugConfig.useTestServer ? "http://203.0.113.10:8092/file/bgresource/m9g/" : "https://cdn.example/m9g/";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("themes".equals(xmlPullParser.getName())) {
                    int count = xmlPullParser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        if ("server".equals(xmlPullParser.getAttributeName(i)) && !DebugConfig.useTestServer) {
                            server = xmlPullParser.getAttributeValue(i);
                        }
                    }
                } else if ("group".equals(xmlPullParser.getName())) {
                    String name = xmlPullParser.getAttributeValue(null, "name");
                    group = new ThemeGroup();
                    group.setName(name);
                    groups.add(group);
                } else if ("picture".equals(xmlPullParser.getName())) {
                    Theme theme = new Theme();
                    int count = xmlPullParser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String key = xmlPullParser.getAttributeName(i);
                        String value = xmlPullParser.getAttributeValue(i);
                        // A url attribute gives a full address, while a name attribute is joined
                        // to the server base. Both call setUrl, so whichever comes later in the
                        // tag wins.
                        if ("url".equals(key)) {
                            theme.setUrl(value);
                        } else if ("name".equals(key)) {
                            theme.setUrl(server + value);
                        }
                    }
                    // Pictures that appear before any group tag have no group and are discarded.
                    if (group != null) {
                        group.addPicture(theme);
                    }
                }
            }
            eventType = xmlPullParser.next();
        }

        // When the XML has no "All" group, one is built from every other group's pictures and put
        // first. For example, Nature with 3 pictures and Animal with 2 give an All group of 5 at
        // index 0.
        ThemeGroup allGroup = (ThemeGroup) ListUtils.find(groups, themeGroup -> ((ThemeGroup) themeGroup).isAll());
        if (allGroup == null) {
            allGroup = new ThemeGroup();
            allGroup.setName("All");
            for (ThemeGroup item : (List<ThemeGroup>) groups) {
                allGroup.getPictures().addAll(item.getPictures());
            }
            groups.add(0, allGroup);
        }
        try {
            // Any failure here, including a failed cast of the factory, is logged, and the groups
            // are returned without custom themes.
            CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getFactory();
            List<Theme> list = factory.getSavedThemes();
            if (!list.isEmpty()) {
                allGroup.getPictures().addAll(list);
                if (DebugConfig.logEnabled) {
                    for (Theme item : list) {
                        Log.e("ThemeConfigHandler", "custom theme path :" + item.getPath());
                    }
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("ThemeConfigHandler", e);
        }
        // Runs after the custom themes are added, so they get this handler's type too.
        for (ThemeGroup item : (List<ThemeGroup>) groups) {
            for (Theme theme : (List<Theme>) item.getPictures()) {
                theme.setType(type);
            }
        }
        return groups.isEmpty() ? null : groups;
    }
}
