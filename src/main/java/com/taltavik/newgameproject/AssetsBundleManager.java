/*
 * Resolves asset paths by preferring a file extracted from a bundle into local storage over the
 * built-in copy, and tracks which bundle versions are installed. InstalledBundles parses the
 * stored "name,version|name,version" string on first use and caches the result. remove rewrites
 * the whole stored string from the entries that remain.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

/**
 * Asset bundles downloaded and extracted into the local folder assets_bundles_extracted. A file
 * found there replaces the built-in asset of the same path. The installed bundles and their
 * versions are kept in Storage as "name,version|name,version".
 */
public class AssetsBundleManager {
    public static final String EXTRACTED_FOLDER = "assets_bundles_extracted";
    public static final String STORAGE_KEY = "installed_assets_bundles";

    /** Bundle names and versions. */
    public static class InstalledBundles {
        private DictionaryKeyValue<String, String> versions;

        private DictionaryKeyValue<String, String> versions() {
            if (versions == null) {
                versions = new DictionaryKeyValue<>();
                // Parsing happens only once; changes made to Storage elsewhere afterwards are not
                // seen by this cache.
                String stored = Storage.get(STORAGE_KEY, "");
                for (String entry : stored.split("\\|")) {
                    String[] parts = entry.split(",");
                    // Entries without exactly one comma, or with an empty name, are dropped; an
                    // empty stored string yields no entries.
                    if (parts.length == 2 && parts[0].length() > 0) {
                        versions.put(parts[0], parts[1]);
                    }
                }
            }
            return versions;
        }

        public boolean contains(String bundleName) {
            return versions().containsKey(bundleName);
        }

        /** The installed version, or null when the bundle is not installed. */
        public String getVersion(String bundleName) {
            return versions().get(bundleName);
        }

        /** Forgets the bundle, so it is downloaded again. */
        public void remove(String bundleName) {
            // Calling versions() first ensures the map is loaded before the field is read directly
            // below.
            versions().remove(bundleName);
            Iterator<String> names = versions.keys();
            String stored = "";
            while (names.hasNext()) {
                String name = names.next();
                // Example: starting from "a,1|b,2", removing a saves "b,2".
                stored += (stored.length() > 0 ? "|" : "") + name + "," + versions.get(name);
            }
            Storage.save(STORAGE_KEY, stored);
        }
    }

    public static InstalledBundles installedBundles = new InstalledBundles();

    /** The extracted bundle file of this asset path when there is one, else the built-in asset. */
    public static FileHandle getFileHandle(String path) {
        // For "Images/x" this checks "assets_bundles_extracted/Images/x" in local storage first.
        FileHandle extracted = Gdx.files.local(EXTRACTED_FOLDER + "/" + path);
        if (extracted.exists()) {
            return extracted;
        }
        return Gdx.files.internal(path);
    }
}
