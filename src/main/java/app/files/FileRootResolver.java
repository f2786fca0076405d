/*
 * Maps a content Uri whose first path segment is a root tag onto a file under that tag's directory
 * in the roots map. The result is rejected if its canonical path ends up outside that directory.
 * Callers must fill roots before calling getFileForUri. The authority field is stored but not read
 * here.
 */
package app.files;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class FileRootResolver {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public FileRootResolver(String authority) { this.authority = authority; }

    // True when path is the root itself or lies below it.
    public static boolean isChildPath(String path, String root) {
        String child = removeTrailingSlash(path);
        String parent = removeTrailingSlash(root);
        // The appended "/" keeps sibling names apart: root "/data/app" matches "/data/app/x", but
        // "/data/appx" fails both tests.
        return child.equals(parent) || child.startsWith(parent + "/");
    }

    private static String removeTrailingSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        // The search starts at index 1 to skip the leading slash. For example, "/docs/a%20b.pdf"
        // yields tag "docs" and decoded file path "a b.pdf".
        int splitIndex = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        String encodedFilePath = path.substring(splitIndex + 1);
        String filePath = Uri.decode(encodedFilePath);
        File base = roots.get(tag);
        if (base == null) throw new IllegalArgumentException("Unable to find configured root for " + uri);
        File file = new File(base, filePath);
        try {
            // Canonicalizing resolves ".." segments and symbolic links, so the check below
            // compares the real location with the root rather than the literal joined path.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (!isChildPath(file.getPath(), base.getPath()))
            throw new SecurityException("Resolved path jumped beyond configured root");
        return file;
    }
}
