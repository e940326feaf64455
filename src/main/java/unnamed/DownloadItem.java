package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A queued or finished download. toBytes and fromBytes must keep the same field order.
 */
public final class DownloadItem {
    public String url;
    public String path;
    public String title;
    public long size;
    public long received;
    public boolean persistent;
    public boolean retryPending;
    public boolean failed;
    private String songName;
    private String singerName;
    private String price;

    public DownloadItem(String url, String path, boolean persistent) {
        this.url = url;
        this.path = path;
        // title is never stored; it is always rebuilt from path, both here and when a record is
        // loaded.
        this.title = MediaUtils.getBaseName(path);
        this.persistent = persistent;
        this.received = 0L;
        this.size = 0L;
        this.failed = false;
    }

    public final void setMeta(String songName, String singerName, String price, long size) {
        this.songName = songName;
        this.singerName = singerName;
        this.price = price;
        this.size = size;
    }

    /**
     * Written order is url, path, size, received, persistent, failed, songName, singerName, price.
     * title and retryPending are not written. A null string is written as NONE, so a string equal
     * to NONE also reads back as null.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(this.url == null ? "NONE" : this.url);
            dataOutputStream.writeUTF(this.path == null ? "NONE" : this.path);
            dataOutputStream.writeLong(this.size);
            dataOutputStream.writeLong(this.received);
            dataOutputStream.writeBoolean(this.persistent);
            dataOutputStream.writeBoolean(this.failed);
            dataOutputStream.writeUTF(this.songName == null ? "NONE" : this.songName);
            dataOutputStream.writeUTF(this.singerName == null ? "NONE" : this.singerName);
            dataOutputStream.writeUTF(this.price == null ? "NONE" : this.price);
        }
        catch (Exception exception) {
            // If a write fails, for example a string over 65535 encoded bytes for writeUTF, the
            // bytes written up to that point are still returned.
            exception.printStackTrace();
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return bytes;
    }

    public static DownloadItem fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String url = null;
        // Each field is read in its own try. A short record keeps the defaults (null, 0, false)
        // for every field after the break instead of losing the whole item. Null comes back only
        // for null input.
        try {
            url = (url = dataInputStream.readUTF()).equals("NONE") ? null : url;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        String path = null;
        try {
            path = (path = dataInputStream.readUTF()).equals("NONE") ? null : path;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        long size = 0;
        try {
            size = dataInputStream.readLong();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        long received = 0;
        try {
            received = dataInputStream.readLong();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        boolean persistent = false;
        try {
            persistent = dataInputStream.readBoolean();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        boolean failed = false;
        try {
            failed = dataInputStream.readBoolean();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        String songName = null;
        try {
            songName = (songName = dataInputStream.readUTF()).equals("NONE") ? null : songName;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        String singerName = null;
        try {
            singerName = (singerName = dataInputStream.readUTF()).equals("NONE") ? null : singerName;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        String price = null;
        try {
            price = (price = dataInputStream.readUTF()).equals("NONE") ? null : price;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        DownloadItem downloadItem;
        downloadItem = new DownloadItem(url, path, persistent);
        downloadItem.size = size;
        downloadItem.received = received;
        downloadItem.failed = failed;
        downloadItem.songName = songName;
        downloadItem.singerName = singerName;
        downloadItem.price = price;
        return downloadItem;
    }

    public final boolean isComplete() {
        // An item is complete once something has arrived and received has reached size. Going past
        // size also counts, e.g. 1050 of 1000 gives 105.
        if (this.received > 0L && (this.received == this.size || this.received * 100L / this.size >= 100L)) {
            return true;
        }
        return false;
    }

    public final boolean equals(Object object) {
        DownloadItem downloadItem;
        // Equality is by url only. DownloadManager.addItem relies on this through Vector.contains
        // to refuse a second entry for the same URL.
        if (object == null || (downloadItem = (DownloadItem)object).url == null) {
            return false;
        }
        return downloadItem.url.equals(this.url);
    }
}
