/*
 * Pairs a display label with a value, and also holds static helpers that work on a MusicFile.
 * readTags picks a tag reader by file extension and copies its fields into the file, loadDuration
 * asks a media Player for the length, and checkEncoding writes tags back. fillFromTags and
 * getTitleAndArtist derive the title and artist used for searching. The helpers that take a file
 * check it first through hasPath; fillFromTags caches its result in the file's search fields,
 * which getTitleAndArtist reads.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class ChoiceOption
{
    public String label;
    public String value;
    public ChoiceOption(String l, String v)
    {
        label = l;
        value = v;
    }
    public ChoiceOption()
    {
    }

    /**
     * Returns the success of the last read tried for the format, not of every read; the extension
     * is lower-cased first, so "MP3" takes the mp3 branch.
     */
    public static boolean readTags(MusicFile mf, boolean readExtended, boolean strictMode, boolean fullRead, boolean verbose)
    {
        if (!hasPath(mf))
            return false;
        boolean result = false;
        String type = mf.getExtension().toLowerCase();
        if (type.equals("mp3"))
        {
            Mp3TagReader reader = new Mp3TagReader();
            result = reader.readTags(mf.getPath(), readExtended, 1, false);
            mf.setTitle(reader.title);
            mf.setArtist(reader.artist);
            mf.setAlbum(reader.album);
            mf.setYear(reader.year);
            mf.setComment(reader.comment);
            mf.setTrack(reader.track);
            mf.setGenre(reader.genre);
            mf.setFileSize(reader.fileSize);
            mf.setModifiedTime(reader.modifiedTime);
            if (readExtended)
            {
                mf.setCopyright(reader.copyright);
                mf.setOriginal(reader.original);
                mf.setFormatVersion(reader.formatVersion);
                mf.setSampleRate(reader.sampleRate);
                mf.setChannelMode(reader.channelMode);
                mf.setBitrate(reader.bitrate);
                mf.setVbr(reader.vbr);
            }
            mf.setHasTag(reader.hasTag);
        } else if (type.equals("wma"))
        {
            Id3v1Reader id3v1 = new Id3v1Reader();
            result = id3v1.readTag(mf.getPath());
            // ID3v1 fields are copied only when that read succeeded.
            if (result)
            {
                mf.setTitle(id3v1.title);
                mf.setArtist(id3v1.artist);
                mf.setAlbum(id3v1.album);
                mf.setYear(id3v1.year);
                mf.setComment(id3v1.comment);
                mf.setTrack(id3v1.track);
                mf.setGenre(id3v1.genre);
                mf.setHasTag(id3v1.hasTag);
            }
            WmaTagReader wmaReader = new WmaTagReader();
            // result is replaced here, so the method reports the WMA read whatever the ID3v1 read
            // returned.
            result = wmaReader.loadFile(mf.getPath());
            // WMA text fields fill in only when the file is not marked as tagged after the ID3v1
            // step, so a found ID3v1 tag takes precedence; size and audio format below always come
            // from the WMA reader.
            if (!mf.hasTag())
            {
                mf.setTitle(wmaReader.title);
                mf.setArtist(wmaReader.artist);
                mf.setAlbum(wmaReader.album);
                mf.setYear(wmaReader.year);
                mf.setComment(wmaReader.comment);
                mf.setTrack(wmaReader.track);
                mf.setGenre(wmaReader.genre);
            }
            mf.setFileSize(wmaReader.fileSize);
            mf.setFormatVersion(wmaReader.formatVersion);
            mf.setSampleRate(wmaReader.sampleRate);
            mf.setChannelMode(wmaReader.channelMode);
            mf.setBitrate(wmaReader.bitrate);
        } else if (type.equals("wav"))
        {
            Id3v1Reader id3v1 = new Id3v1Reader();
            result = id3v1.readTag(mf.getPath());
            if (result)
            {
                mf.setTitle(id3v1.title);
                mf.setArtist(id3v1.artist);
                mf.setAlbum(id3v1.album);
                mf.setYear(id3v1.year);
                mf.setComment(id3v1.comment);
                mf.setTrack(id3v1.track);
                mf.setGenre(id3v1.genre);
                mf.setHasTag(id3v1.hasTag);
            }
            WavFileReader wavReader = new WavFileReader();
            // As with WMA, the reported result is the WAV header read; the header supplies size
            // and audio format while ID3v1 supplies the text fields.
            result = wavReader.readWavHeader(mf.getPath());
            mf.setFileSize(wavReader.fileSize);
            mf.setSampleRate(wavReader.sampleRate);
            mf.setChannelMode(wavReader.channelMode);
            mf.setBitrate(wavReader.bitrate);
        } else
        {
            // Any other extension relies on ID3v1 alone, and its fields are copied even when the
            // read fails.
            Id3v1Reader reader = new Id3v1Reader();
            result = reader.readTag(mf.getPath());
            mf.setTitle(reader.title);
            mf.setArtist(reader.artist);
            mf.setAlbum(reader.album);
            mf.setYear(reader.year);
            mf.setComment(reader.comment);
            mf.setTrack(reader.track);
            mf.setGenre(reader.genre);
            mf.setFileSize(reader.fileSize);
            mf.setHasTag(reader.hasTag);
        }
        return result;
    }

    /**
     * Mode 0 feeds the player a stream read through FileUtils with a MIME type taken from the
     * extension; mode 1 gives it a file URL. Any other mode leaves the player null and ends in the
     * caught exception, so the stored duration stays as it was.
     */
    public static void loadDuration(MusicFile mf, int loadMode, boolean forceReload)
    {
        if (!hasPath(mf))
            return;
        Player player = null;
        try
        {
            switch (loadMode)
            {
                case 0:
                {
                    FileUtils ff = new FileUtils();
                    InputStream is = ff.readFile(mf.getPath(), (int[]) null);
                    if (is == null)
                        throw new Exception("读取文件失败!");
                    player = Manager.createPlayer(is, MediaUtils.findMimeType(mf.getExtension()));
                    break;
                }
                case 1:
                    player = Manager.createPlayer(MediaUtils.toFileUrl(mf.getPath()));
                    break;
            }
            if (player == null)
                throw new Exception("播放器创建失败!");
            // realize and prefetch come first because a Player may report an unknown duration
            // before it has loaded the media; the stored value is in microseconds, as getDuration
            // returns it.
            player.realize();
            player.prefetch();
            mf.setDuration(player.getDuration());
            player.deallocate();
            player.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the file's tag fields back with GB2312 text, through Id3Tagger for mp3 and Id3Writer
     * for every other extension, returning the writer's success.
     */
    public static boolean checkEncoding(MusicFile mf, boolean writeV1, boolean writeV2)
    {
        if (!hasPath(mf))
            return false;
        boolean result = false;
        String type = mf.getExtension().toLowerCase();
        if (type.equals("mp3"))
        {
            new Id3Tagger();
            // only the ID3v1 tag is written for mp3 files
            result = Id3Tagger.writeId3v1(mf, "GB2312");
        } else
        {
            Id3Writer writer = new Id3Writer();
            result = writer.writeTag(mf, "GB2312");
        }
        return result;
    }

    /**
     * Computes search names once per file and returns true at once when they are already set. Tags
     * are read into a fresh MusicFile for the same path, so mf's own fields are not overwritten; a
     * matched singer, when present, replaces the tag artist.
     */
    public static boolean fillFromTags(MusicFile mf)
    {
        if (mf.searchNamesSet)
            return true;
        boolean result = false;
        MusicFile temp = new MusicFile(mf.getPath());
        result = readTags(temp, false, false, true, false);
        if (result)
        {
            mf.searchTitle = temp.getTitle();
            mf.searchArtist = mf.getMatchedSinger() != null ? mf.getMatchedSinger() : temp.getArtist();
            mf.searchNamesSet = true;
        }
        return result;
    }

    private static boolean hasPath(MusicFile mf)
    {
        if (mf == null)
            return false;
        if (mf.getPath() == null)
            return false;
        return true;
    }

    /**
     * Returns a two-element array {title, artist} that never holds null. Matched values are used
     * when both exist; otherwise both come from the cached search names or, if those are unset,
     * from a fresh tag read.
     */
    public static String[] getTitleAndArtist(MusicFile mf, boolean parseFilename)
    {
        String title = mf.getMatchedTitle();
        String artist = mf.getMatchedSinger();
        if (title == null || artist == null)
            if (!mf.searchNamesSet)
            {
                MusicFile temp = new MusicFile(mf.getPath());
                readTags(temp, false, false, true, false);
                title = temp.getTitle();
                artist = temp.getArtist();
            } else
            {
                title = mf.searchTitle;
                artist = mf.searchArtist;
            }
        if ((title == null || title.length() == 0) && (artist == null || artist.length() == 0))
        {
            // fall back to "artist-title" taken from the file name
            String filename = MediaUtils.getBaseName(mf.getPath());
            // Separators are tried in order: ASCII hyphen, then the character 65293, then a space.
            // For "Singer - Song" the hyphen sits at index 7, giving title "Song" and artist
            // "Singer" after trimming.
            int dash = filename.indexOf('-');
            if (dash == -1)
                dash = filename.indexOf(65293);
            if (dash == -1)
                dash = filename.indexOf(' ');
            if (dash != -1)
            {
                title = filename.substring(dash + 1).trim();
                artist = filename.substring(0, dash).trim();
            } else
            {
                title = filename;
                artist = "";
            }
        }
        if (title == null)
            title = "";
        if (artist == null)
            artist = "";
        return new String[]
                {
                        title, artist
                };
    }
}
