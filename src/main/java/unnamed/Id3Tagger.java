package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// Id3Tagger - writes ID3v1 and ID3v2 tags to MP3 files
public final class Id3Tagger {
    
    // WriteID3v1 - write ID3v1 tag to mp3 file
    public static boolean writeId3v1(MusicFile file, String charsetName) {
        // Only files with an "mp3" extension, in any case, are tagged. A null extension also
        // returns false.
        if (file.getExtension() == null || !file.getExtension().toLowerCase().equals("mp3")) {
            return false;
        }
        
        try {
            FileConnection fc = (FileConnection)Connector.open(
                MediaUtils.toFileUrl(file.getPath()));
            
            if (!fc.exists()) {
                fc.close();
                return false;
            }
            
            // A size of zero or less is treated as unknown. The real size is then read from the
            // file and stored back on the MusicFile.
            long fileSize = file.getFileSize();
            if (fileSize <= 0L) {
                fileSize = fc.fileSize();
                file.setFileSize(fileSize);
            }
            
            // If the file already ends in a 128-byte ID3v1 tag, writing starts at that tag so the
            // new one replaces it. Otherwise the tag is appended. Example: a 5000-byte tagged file
            // is written from offset 4872.
            long dataSize = fileSize;
            if (file.hasTag()) {
                dataSize -= 128L;
            }
            
            // A file shorter than the tag it claims to carry is left untouched.
            if (dataSize < 0L) {
                fc.close();
                return false;
            }
            
            // The stream starts writing at byte dataSize, so the audio before that offset is kept.
            OutputStream os = fc.openOutputStream(dataSize);
            
            // Tag layout: 0-2 "TAG", 3-32 title, 33-62 artist, 63-92 album, 93-96 year, 97-126
            // comment, 127 genre. Bytes with no value stay zero. Longer values are cut at the
            // field width, even in the middle of a multibyte character.
            byte[] tag = new byte[128];
            
            // Try gb2312 encoding for Chinese characters
            if (charsetName.toLowerCase().equals("gb2312") && !AppState.encodingSupported) {
                Gb2312Encoder rm = new Gb2312Encoder("/gb2312.dat");
                
                byte[] header = rm.toBytes("TAG");
                System.arraycopy(header, 0, tag, 0, header.length);
                
                if (file.getTitle() != null) {
                    byte[] title = rm.toBytes(file.getTitle());
                    System.arraycopy(title, 0, tag, 3, Math.min(title.length, 30));
                }
                
                if (file.getArtist() != null) {
                    byte[] artist = rm.toBytes(file.getArtist());
                    System.arraycopy(artist, 0, tag, 33, Math.min(artist.length, 30));
                }
                
                if (file.getAlbum() != null) {
                    byte[] album = rm.toBytes(file.getAlbum());
                    System.arraycopy(album, 0, tag, 63, Math.min(album.length, 30));
                }
                
                if (file.getYear() != null) {
                    byte[] year = rm.toBytes(file.getYear());
                    System.arraycopy(year, 0, tag, 93, Math.min(year.length, 4));
                }
                
                if (file.getTrack() == null) {
                    if (file.getComment() != null) {
                        byte[] comment = rm.toBytes(file.getComment());
                        System.arraycopy(comment, 0, tag, 97, Math.min(comment.length, 30));
                    }
                } else {
                    // The comment can fill bytes 97-126, so the track bytes must be written after
                    // it. Byte 125 becomes 0 and byte 126 holds the track, which overwrites the
                    // last two comment bytes.
                    if (file.getComment() != null) {
                        byte[] comment = rm.toBytes(file.getComment());
                        System.arraycopy(comment, 0, tag, 97, Math.min(comment.length, 30));
                    }
                    tag[125] = 0;
                    tag[126] = (byte)Id3Writer.trackNumber(file.getTrack());
                }
                
                rm.clear();
            } else {
                byte[] header = "TAG".getBytes(charsetName);
                System.arraycopy(header, 0, tag, 0, header.length);
                
                if (file.getTitle() != null) {
                    byte[] title = file.getTitle().getBytes(charsetName);
                    System.arraycopy(title, 0, tag, 3, Math.min(title.length, 30));
                }
                
                if (file.getArtist() != null) {
                    byte[] artist = file.getArtist().getBytes(charsetName);
                    System.arraycopy(artist, 0, tag, 33, Math.min(artist.length, 30));
                }
                
                if (file.getAlbum() != null) {
                    byte[] album = file.getAlbum().getBytes(charsetName);
                    System.arraycopy(album, 0, tag, 63, Math.min(album.length, 30));
                }
                
                if (file.getYear() != null) {
                    byte[] year = file.getYear().getBytes(charsetName);
                    System.arraycopy(year, 0, tag, 93, Math.min(year.length, 4));
                }
                
                if (file.getTrack() == null) {
                    if (file.getComment() != null) {
                        byte[] comment = file.getComment().getBytes(charsetName);
                        System.arraycopy(comment, 0, tag, 97, Math.min(comment.length, 30));
                    }
                } else {
                    if (file.getComment() != null) {
                        byte[] comment = file.getComment().getBytes(charsetName);
                        System.arraycopy(comment, 0, tag, 97, Math.min(comment.length, 30));
                    }
                    tag[125] = 0;
                    tag[126] = (byte)Id3Writer.trackNumber(file.getTrack());
                }
            }
            
            // Genre
            if (file.getGenre() != null) {
                // The genre list is searched from the end. A genre not in the list leaves -1,
                // which is stored as byte 0xFF. A null genre leaves byte 127 at zero.
                int genreIdx = -1;
                for (int i = GenreTable.genres.length - 1; i >= 0; i--) {
                    if (GenreTable.genres[i].equals(file.getGenre())) {
                        genreIdx = i;
                        break;
                    }
                }
                tag[127] = (byte)genreIdx;
            }
            
            os.write(tag);
            os.flush();
            os.close();
            fc.close();
            return true;
            
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    // WriteID3v2 - add ID3v2 tag to mp3 file
    public final boolean writeId3v2(MusicFile file, String charsetName) {
        // Same extension rule as writeId3v1: only "mp3" files get a tag.
        if (file.getExtension() == null || !file.getExtension().toLowerCase().equals("mp3")) {
            return false;
        }
        
        byte[] titleBytes = null;
        byte[] artistBytes = null;
        byte[] albumBytes = null;
        byte[] yearBytes = null;
        byte[] commentBytes = null;
        byte[] genreBytes = null;
        
        byte[] titleHeader = null;  // title header
        byte[] artistHeader = null;
        byte[] albumHeader = null;
        byte[] yearHeader = null;
        byte[] commentHeader = null;
        byte[] genreHeader = null;
        
        int totalSize = 0;
        int titleSize = 0;
        int artistSize = 0;
        int albumSize = 0;
        int yearSize = 0;
        int commentSize = 0;
        int genreSize = 0;
        
        // Any encoding failure, such as an unknown charset, returns false before the file is
        // opened.
        try {
            // Encode each field
            if (file.getTitle() != null) {
                titleBytes = file.getTitle().getBytes(charsetName);
                titleSize = titleBytes.length;
            }
            if (file.getArtist() != null) {
                artistBytes = file.getArtist().getBytes(charsetName);
                artistSize = artistBytes.length;
            }
            if (file.getAlbum() != null) {
                albumBytes = file.getAlbum().getBytes(charsetName);
                albumSize = albumBytes.length;
            }
            if (file.getYear() != null) {
                yearBytes = file.getYear().getBytes(charsetName);
                yearSize = yearBytes.length;
            }
            if (file.getComment() != null) {
                commentBytes = file.getComment().getBytes(charsetName);
                commentSize = commentBytes.length;
            }
            if (file.getGenre() != null) {
                genreBytes = file.getGenre().getBytes(charsetName);
                genreSize = genreBytes.length;
            }
        } catch (Exception e) {
            return false;
        }
        
        // Build frame headers and calculate total size
        int fieldSize = 0;
        
        // Each text frame costs a 10-byte header plus one encoding byte plus its text. Example: a
        // 5-byte title adds 16 to totalSize. Empty fields get no frame.
        if (titleSize != 0) {
            titleHeader = new byte[11];  // frame header plus one zero byte
            fieldSize = titleHeader.length + titleSize;
            totalSize += fieldSize;
        }
        if (artistSize != 0) {
            artistHeader = new byte[11];
            fieldSize = artistHeader.length + artistSize;
            totalSize += fieldSize;
        }
        if (albumSize != 0) {
            albumHeader = new byte[11];
            fieldSize = albumHeader.length + albumSize;
            totalSize += fieldSize;
        }
        if (yearSize != 0) {
            yearHeader = new byte[11];
            fieldSize = yearHeader.length + yearSize;
            totalSize += fieldSize;
        }
        if (genreSize != 0) {
            genreHeader = new byte[11];
            fieldSize = genreHeader.length + genreSize;
            totalSize += fieldSize;
        }
        if (commentSize != 0) {
            // COMM needs 15 bytes: the 10-byte header, the encoding byte, 3 language bytes and an
            // empty description terminator.
            commentHeader = new byte[15];
            fieldSize = commentHeader.length + commentSize;
            totalSize += fieldSize;
        }
        
        // ID3v2 main header
        byte[] id3header = new byte[10];
        id3header[0] = 73;   // 'I'
        id3header[1] = 68;   // 'D'
        id3header[2] = 51;   // '3'
        // Version 3, revision 0, no flags.
        id3header[3] = 3;    // version
        id3header[4] = 0;
        id3header[5] = 0;
        id3header[6] = 0;
        id3header[7] = 0;
        id3header[8] = 0;
        id3header[9] = 0;
        
        // synchsafe integer: bits are shifted and masked
        id3header[6] |= (byte)(((byte)(totalSize >> 21)) & 0x7F);
        id3header[7] |= (byte)(((byte)(totalSize >> 14)) & 0x7F);
        id3header[8] |= (byte)(((byte)(totalSize >> 7)) & 0x7F);
        id3header[9] |= (byte)(((byte)(totalSize & 0x7F)));
        
        // TIT2 frame (title)
        if (titleSize != 0) {
            // A frame size counts the encoding byte and the text but not the 10-byte header. It is
            // plain big-endian, not synchsafe. Example: a 5-byte title is stored with size 6.
            int titleFrameSize = titleSize + 1;
            titleHeader[0] = (byte)84;   // 'T'
            titleHeader[1] = (byte)73;   // 'I'
            titleHeader[2] = (byte)84;   // 'T'
            titleHeader[3] = (byte)50;   // '2'
            titleHeader[4] = (byte)0;
            titleHeader[5] = (byte)0;
            titleHeader[6] = (byte)0;
            titleHeader[7] = (byte)0;
            titleHeader[4] |= titleFrameSize >> 24;
            titleHeader[5] |= (byte)(titleFrameSize >> 16);
            titleHeader[6] |= (byte)(titleFrameSize >> 8);
            titleHeader[7] |= (byte)titleFrameSize;
            titleHeader[8] = (byte)0;
            titleHeader[9] = (byte)0;
            // Byte 10 is the encoding byte and is always left at 0.
            titleHeader[10] = (byte)0;
        }
        // TPE1 frame (artist)
        if (artistSize != 0) {
            int artistFrameSize = artistSize + 1;
            artistHeader[0] = (byte)84;   // 'T'
            artistHeader[1] = (byte)80;   // 'P'
            artistHeader[2] = (byte)69;   // 'E'
            artistHeader[3] = (byte)49;   // '1'
            artistHeader[4] = (byte)0;
            artistHeader[5] = (byte)0;
            artistHeader[6] = (byte)0;
            artistHeader[7] = (byte)0;
            artistHeader[4] |= artistFrameSize >> 24;
            artistHeader[5] |= (byte)(artistFrameSize >> 16);
            artistHeader[6] |= (byte)(artistFrameSize >> 8);
            artistHeader[7] |= (byte)artistFrameSize;
            artistHeader[8] = (byte)0;
            artistHeader[9] = (byte)0;
            artistHeader[10] = (byte)0;
        }
        // TALB frame (album)
        if (albumSize != 0) {
            int albumFrameSize = albumSize + 1;
            albumHeader[0] = (byte)84;   // 'T'
            albumHeader[1] = (byte)65;   // 'A'
            albumHeader[2] = (byte)76;   // 'L'
            albumHeader[3] = (byte)66;   // 'B'
            albumHeader[4] = (byte)0;
            albumHeader[5] = (byte)0;
            albumHeader[6] = (byte)0;
            albumHeader[7] = (byte)0;
            albumHeader[4] |= albumFrameSize >> 24;
            albumHeader[5] |= (byte)(albumFrameSize >> 16);
            albumHeader[6] |= (byte)(albumFrameSize >> 8);
            albumHeader[7] |= (byte)albumFrameSize;
            albumHeader[8] = (byte)0;
            albumHeader[9] = (byte)0;
            albumHeader[10] = (byte)0;
        }
        // TYER frame (year)
        if (yearSize != 0) {
            int yearFrameSize = yearSize + 1;
            yearHeader[0] = (byte)84;   // 'T'
            yearHeader[1] = (byte)89;   // 'Y'
            yearHeader[2] = (byte)69;   // 'E'
            yearHeader[3] = (byte)82;   // 'R'
            yearHeader[4] = (byte)0;
            yearHeader[5] = (byte)0;
            yearHeader[6] = (byte)0;
            yearHeader[7] = (byte)0;
            yearHeader[4] |= yearFrameSize >> 24;
            yearHeader[5] |= (byte)(yearFrameSize >> 16);
            yearHeader[6] |= (byte)(yearFrameSize >> 8);
            yearHeader[7] |= (byte)yearFrameSize;
            yearHeader[8] = (byte)0;
            yearHeader[9] = (byte)0;
            yearHeader[10] = (byte)0;
        }
        // COMM frame (comment)
        if (commentSize != 0) {
            // COMM adds 5 to its size: 1 encoding byte, 3 language bytes and 1 terminator, all
            // written as zero.
            int commentFrameSize = commentSize + 5;
            commentHeader[0] = (byte)67;   // 'C'
            commentHeader[1] = (byte)79;   // 'O'
            commentHeader[2] = (byte)77;   // 'M'
            commentHeader[3] = (byte)77;   // 'M'
            commentHeader[4] = (byte)0;
            commentHeader[5] = (byte)0;
            commentHeader[6] = (byte)0;
            commentHeader[7] = (byte)0;
            commentHeader[4] |= commentFrameSize >> 24;
            commentHeader[5] |= (byte)(commentFrameSize >> 16);
            commentHeader[6] |= (byte)(commentFrameSize >> 8);
            commentHeader[7] |= (byte)commentFrameSize;
            commentHeader[8] = (byte)0;
            commentHeader[9] = (byte)0;
            commentHeader[10] = (byte)0;
            commentHeader[11] = (byte)0;
            commentHeader[12] = (byte)0;
            commentHeader[13] = (byte)0;
            commentHeader[14] = (byte)0;
        }
        // TCON frame (genre)
        if (genreSize != 0) {
            int genreFrameSize = genreSize + 1;
            genreHeader[0] = (byte)84;   // 'T'
            genreHeader[1] = (byte)67;   // 'C'
            genreHeader[2] = (byte)79;   // 'O'
            genreHeader[3] = (byte)78;   // 'N'
            genreHeader[4] = (byte)0;
            genreHeader[5] = (byte)0;
            genreHeader[6] = (byte)0;
            genreHeader[7] = (byte)0;
            genreHeader[4] |= genreFrameSize >> 24;
            genreHeader[5] |= (byte)(genreFrameSize >> 16);
            genreHeader[6] |= (byte)(genreFrameSize >> 8);
            genreHeader[7] |= (byte)genreFrameSize;
            genreHeader[8] = (byte)0;
            genreHeader[9] = (byte)0;
            genreHeader[10] = (byte)0;
        }
        
        // Original file handle
        FileConnection fc = null;
        // Modified file handle
        FileConnection tempFc = null;
        
        // The new tag and the copied audio go to a sibling file whose name is the path plus "1".
        // That file then replaces the original.
        try {
            String filePath = file.getPath();
            
            // Open original file for read/write
            fc = (FileConnection)Connector.open(
                MediaUtils.toFileUrl(filePath), Connector.READ_WRITE);
            InputStream is = fc.openInputStream();
            long originalSize = fc.fileSize();
            
            // Open modified file
            tempFc = (FileConnection)Connector.open(
                MediaUtils.toFileUrl(filePath) + "1", Connector.READ_WRITE);
            
            if (!tempFc.exists()) {
                tempFc.create();
            }
            // Truncating clears any leftover temp file from an earlier failed run, so writing
            // starts at byte 0.
            tempFc.truncate(0L);
            
            OutputStream os = tempFc.openOutputStream();
            
            // Write ID3v2 header
            os.write(id3header);
            
            // Write all frames in order: TIT2, TPE1, TALB, TYER, COMM, TCON
            if (titleSize != 0) {
                os.write(titleHeader);
                os.write(titleBytes);
            }
            if (artistSize != 0) {
                os.write(artistHeader);
                os.write(artistBytes);
            }
            if (albumSize != 0) {
                os.write(albumHeader);
                os.write(albumBytes);
            }
            if (yearSize != 0) {
                os.write(yearHeader);
                os.write(yearBytes);
            }
            if (commentSize != 0) {
                os.write(commentHeader);
                os.write(commentBytes);
            }
            if (genreSize != 0) {
                os.write(genreHeader);
                os.write(genreBytes);
            }
            
            // Skip the leading bytes of the original file and copy the rest
            long dataOffset = file.getModifiedTime();
            long remaining = originalSize - dataOffset;
            skipBytes(is, dataOffset);
            
            // The copy runs in 5120-byte chunks. The last, shorter chunk gets a buffer of exactly
            // its size, so readFully never waits for bytes past the end.
            byte[] buf = new byte[5120];
            while (remaining > 0L) {
                if (remaining < (long)buf.length) {
                    buf = new byte[(int)remaining];
                }
                readFully(is, buf);
                os.write(buf);
                remaining -= buf.length;
            }
            
            os.flush();
            os.close();
            is.close();
            // The original must be deleted before the rename can take its name. Until the rename
            // succeeds, the data exists only under the temp name.
            fc.delete();
            fc.close();
            fc = null;
            // The file is renamed to name.extension in the same directory.
            tempFc.rename(file.getName() + "." + file.getExtension());
            tempFc.close();
            
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fc != null) {
                    fc.close();
                }
                if (tempFc != null) {
                    tempFc.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }
    
    // Skip n bytes from input stream
    private static void skipBytes(InputStream is, long count) throws IOException {
        byte[] buf = new byte[10240];
        long remaining = count;
        
        if (count > (long)buf.length) {
            int read = is.read(buf, 0, buf.length);
            if (read == -1) throw new IOException("eof when skipbytes");
            remaining = count - read;
        } else {
            int read = is.read(buf, 0, (int)count);
            if (read == -1) throw new IOException("eof when skipbytes");
            remaining = count - read;
        }
        
        while (remaining > 0L) {
            if (remaining > (long)buf.length) {
                int read = is.read(buf, 0, buf.length);
                if (read == -1) throw new IOException("eof when skipbytes");
                remaining -= read;
            } else {
                int read = is.read(buf, 0, (int)remaining);
                if (read == -1) throw new IOException("eof when skipbytes");
                remaining -= read;
            }
        }
    }
    
    // Read fully from input stream
    private static void readFully(InputStream is, byte[] buf) throws IOException {
        int total = is.read(buf, 0, buf.length);
        if (total == -1) throw new IOException("eof when skipbytes");
        while (total < buf.length) {
            int read = is.read(buf, total, buf.length - total);
            if (read == -1) throw new IOException("eof when skipbytes");
            total += read;
        }
    }
}
