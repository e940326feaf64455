package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtils {

    /**
     * Accumulates matches during one listFiles call; it is emptied before listFiles returns so the
     * next call starts fresh.
     */
    private Vector found = new Vector(0, 1);

    public final String[] listFiles(String path, String[] suffixes, int depth) {
        // Searches only the directory itself: collectFiles is called with a maxDepth of 1 whatever
        // depth is passed.
        collectFiles(path, suffixes, 1);
        String[] result = new String[found.size()];
        for (int i = 0; i < found.size(); i++) {
            result[i] = (String) found.elementAt(i);
        }
        if (found != null) {
            found.removeAllElements();
        }
        return result;
    }

    /**
     * Returns null for a missing path or a directory. When outSize is given, it also returns null
     * for a file whose size is 0. Otherwise the file size goes into outSize[0] and an input stream
     * is returned.
     */
    public static InputStream readFile(String path, int[] outSize) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);

            if (fc.exists() == false) {
                fc.close();
                return null;
            }

            if (fc.isDirectory()) {
                fc.close();
                return null;
            }

            InputStream is;
            if (outSize == null) {
                is = fc.openInputStream();
                fc.close();
                return is;
            }

            outSize[0] = (int) fc.fileSize();
            if (outSize[0] > 0) {
                is = fc.openInputStream();
                fc.close();
                return is;
            }

            fc.close();
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return null;
    }

    /**
     * An existing file is truncated to zero length first, so data replaces the old content. With
     * null data the result is an empty file, and the call still returns true.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (path == null) {
            return false;
        }

        FileConnection fc = null;
        OutputStream os;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);

            if (fc.exists() == false) {
                fc.create();
            } else {
                fc.truncate(0);
            }

            if (data != null && (os = fc.openOutputStream()) != null) {
                os.write(data);
                os.flush();
                os.close();
            }
            fc.close();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    public static boolean appendFile(String path, byte[] data) {
        FileConnection fc = null;
        OutputStream os;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);

            long size = 0;
            if (fc.exists() == false) {
                fc.create();
            } else {
                size = fc.fileSize();
            }

            if (size == 0) {
                fc.truncate(0);
            }

            // The output stream opens at the current file size, so data lands after the existing
            // bytes: for a 10-byte file writing starts at offset 10, while a new or empty file
            // starts at 0.
            if (data != null && (os = fc.openOutputStream(size)) != null) {
                os.write(data);
                os.flush();
                os.close();
            }
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Removes whatever exists at the path, file or directory; a path that does not exist still
     * counts as success.
     */
    public static boolean deleteFile(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);

            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception e) {
            try {
                if (fc != null) fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Like deleteFile but leaves directories alone, still returning true when it does so.
     */
    public static boolean deleteRegularFile(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);

            if (fc.exists() && !fc.isDirectory()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception e) {
            try {
                if (fc != null) fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Returns true when the file already exists as well as when it is created.
     */
    public static boolean createFile(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path);

            if (fc.exists() == false) {
                fc.create();
            }
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Same pattern as createFile, with mkdir instead of create.
     */
    public static boolean createDirectory(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path);

            if (fc.exists() == false) {
                fc.mkdir();
            }
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Any failure to open or query the path reports false.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        Connection con = null;
        try {
            con = (Connection) Connector.open("file:///" + path, Connector.READ);
            if (((FileConnection) con).exists()) {
                exists = true;
            }
            con.close();
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (con != null) con.close();
            } catch (Exception e2) {
                // ignore
            }
        }
        return exists;
    }

    /**
     * Appends to found the entries under path that end with one of suffixes, or all entries when
     * suffixes is null. path must end with '/', since entry names are appended to it directly.
     * JSR-75 listings mark directories with a trailing '/', and they are descended into only while
     * maxDepth is above 1, each level lowering it by one. At maxDepth 1 a directory name is
     * matched like a file name, which is how a suffix of "/" collects subdirectories.
     */
    private void collectFiles(String path, String[] suffixes, int maxDepth) {
        if (maxDepth == 0) {
            return;
        }

        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            if (fc != null && fc.exists() == false) {
                fc.close();
                return;
            }

            if (fc != null && fc.isDirectory()) {
                Enumeration en = fc.list();
                fc.close();
                while (en.hasMoreElements()) {
                    String name = (String) en.nextElement();
                    if (name.indexOf('/') != -1 && maxDepth != 1) {
                        String subPath = path + name;
                        collectFiles(subPath, suffixes, maxDepth - 1);
                    } else if (suffixes == null) {
                        found.addElement(path + name);
                    } else {
                        for (int i = 0; i < suffixes.length; i++) {
                            if (name.endsWith(suffixes[i])) {
                                found.addElement(path + name);
                                break;
                            }
                        }
                    }
                }
            }
            if (fc != null) {
                fc.close();
            }
        } catch (Exception e) {
            try {
                if (fc != null) fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                if (fc != null) fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tries name, name1, name2 and so on under basePath until no file with that name and extension
     * exists, then returns the free name without basePath or extension. If a.txt and a1.txt exist,
     * name "a" with extension "txt" gives "a2". If an exception stops the loop, the suffix reached
     * so far is used.
     */
    public static String uniqueName(String basePath, String name, String extension) {
        FileConnection fc = null;
        int suffix = 0;
        try {
            boolean unique = false;
            while (!unique) {
                String suffixStr = suffix == 0 ? "" : "" + suffix;
                String testPath = basePath + name + suffixStr + "." + extension;
                fc = (FileConnection) Connector.open("file:///" + testPath, Connector.READ_WRITE);
                if (fc.exists() == false) {
                    unique = true;
                } else {
                    suffix++;
                }
                fc.close();
            }
        } catch (Exception e) {
            // ignore
        }
        String result = name + (suffix == 0 ? "" : "" + suffix);
        return result;
    }

    public static boolean renameFile(String path, String newName, String extension) {
        FileConnection fc = null;
        try {
            // Check if target already exists
            String targetPath = MediaUtils.getParentPath(path) + newName + "." + extension;
            // The target name is checked in the same parent directory, obtained from
            // MediaUtils.getParentPath, and an existing target makes the rename fail rather than
            // overwrite it.
            fc = (FileConnection) Connector.open("file:///" + targetPath, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.close();
                return false;
            }
            fc.close();

            // Perform rename
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
            if (fc.exists() == false) {
                fc.close();
                return false;
            }
            // rename takes only the new name, not a path, so the file stays in its directory.
            fc.rename(newName + "." + extension);
            fc.close();
        } catch (Exception e) {
            try {
                if (fc != null) fc.close();
            } catch (Exception e2) {
                // ignore
            }
            return false;
        }
        return true;
    }

    /**
     * Any failure is ignored, so callers get no sign of whether the attribute changed.
     */
    public static void setHidden(String path, boolean hidden) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.setHidden(hidden);
            }
            fc.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
