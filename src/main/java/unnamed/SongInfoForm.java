/*
 * Builds a form that shows a MusicFile's tags for editing. Title, artist, album, year and genre
 * are input fields, followed by read-only technical details. fillForm must run with a non-null
 * file before saveSong, because saveSong reads the fields fillForm creates, copies them back into
 * the file and then calls ChoiceOption.checkEncoding. The form can be refilled for another file,
 * since fillForm first removes every item.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongInfoForm
{
  private Form form;
  /**
   * Static, so the same Command objects are added to every form this class builds.
   */
  public static Command saveCommand = new Command("Сохр.", Command.OK, 0);
  public static Command backCommand = new Command("Назад", Command.BACK, 0);
  private TextField titleField;
  private TextField artistField;
  private TextField albumField;
  private TextField yearField;
  private ChoiceGroup genreChoice;
  
  public SongInfoForm(String title, CommandListener listener)
  {
      this.form = new Form(title);
      this.form.setCommandListener(listener);
  }

  public final void fillForm(MusicFile musicfile)
  {
	  if (musicfile == null)
	      return;

	  // Clears the previous fill so repeated calls do not stack items.
	  this.form.deleteAll();

	  // Each editable field sits in its own try, so a failure skips only that field. sizeFor keeps
	  // the maximum size at least as large as the text, because TextField rejects text longer than
	  // its maximum size.
	  try
	  {
	     this.titleField = new TextField("Название:", musicfile.getTitle(), sizeFor(musicfile.getTitle(), 50), TextField.ANY);
	     this.form.append(this.titleField);
	  } catch (Exception e) {
     }

	  try
	  {
	     this.artistField = new TextField("Исполнитель:", musicfile.getArtist(), sizeFor(musicfile.getArtist(), 50), TextField.ANY);
	     this.form.append(this.artistField);
	  } catch (Exception e) {
     }

	  try
	  {
	      this.albumField = new TextField("Альбом:", musicfile.getAlbum(), sizeFor(musicfile.getAlbum(), 50), TextField.ANY);
	      this.form.append(this.albumField);
	  } catch (Exception e) {
	  }

	  try
	  {
	     this.yearField = new TextField("Год:", musicfile.getYear(), sizeFor(musicfile.getYear(), 15), TextField.ANY);
	     this.form.append(this.yearField);
	  } catch (Exception e) {
	  }

	  try
	  {
	      this.genreChoice = new ChoiceGroup("Жанр:", ChoiceGroup.POPUP, GenreTable.genres, null);
	      // Scans from the end, so the highest-index entry equal to the file's genre is selected;
	      // with no match the popup keeps its default selection.
	      for (int i = GenreTable.genres.length - 1; i >= 0; i--) {
	          if (!GenreTable.genres[i].equals(musicfile.getGenre()))
	              continue;
	          this.genreChoice.setSelectedIndex(i, true);
	          break;
	      }
	      this.form.append(this.genreChoice);
	  } catch (Exception exception) {
	      exception.printStackTrace();
	  }
	    
	  // A bitrate or sample rate of -1, or a null channel mode, leaves that line out.
	  if (musicfile.getExtension().equals("mp3") || musicfile.getExtension().equals("wma") || musicfile.getExtension().equals("wav"))
	    {
		  if (musicfile.getBitrate() != -1)
	        this.form.append(new TextField("Качество:", "" + musicfile.getBitrate() + "kbps" + (musicfile.isVbr() ? "(VBR)" : ""), 15, TextField.UNEDITABLE));
	      if (musicfile.getSampleRate() != -1)
	        this.form.append(new TextField("Частота:", "" + musicfile.getSampleRate() + "Hz", 15, TextField.UNEDITABLE));
	      if (musicfile.getChannelMode() != null)
	        this.form.append(new TextField("Дорожки:", musicfile.getChannelMode(), 15, TextField.UNEDITABLE));
	    }

	  if (musicfile.getExtension().equals("mp3"))
	    {
	      this.form.append(new TextField("Издание:", musicfile.isOriginal() ? "Да" : "Нет", 15, TextField.UNEDITABLE));
	      this.form.append(new TextField("CopyRight:", musicfile.isCopyright() ? "Да" : "Нет", 15, TextField.UNEDITABLE));
	    }
	  else if ((musicfile.getExtension().equals("wma")) && (musicfile.getFormatVersion() != null))
	  this.form.append(new TextField("WM版本:", "" + musicfile.getFormatVersion(), 15, TextField.UNEDITABLE));

	  // Duration, size and, when present, the path are shown for every format; the path field is
	  // sized to the path's exact length.
	  this.form.append(new TextField("Время:", "" + MediaUtils.formatTime(musicfile.getDuration(), 1), 15, TextField.UNEDITABLE));

	  this.form.append(new TextField("Размер(bytes):", "" + musicfile.getFileSize(), 30, TextField.UNEDITABLE));
	  if (musicfile.getPath() != null)
	      this.form.append(new TextField("Путь:", musicfile.getPath(), musicfile.getPath().length(), TextField.UNEDITABLE));

	  // Adding a command that is already on the form has no effect, so refills do not duplicate
	  // them.
	  this.form.addCommand(saveCommand);
	  this.form.addCommand(backCommand);
  }

  /** A field's size: its usual one, or the length of a longer text the tags already hold. */
  private static int sizeFor(String text, int size)
  {
    // Example: a 12-character title with size 50 gives 50, a 70-character one gives 70, and null
    // gives 50.
    return text != null && text.length() > size ? text.length() : size;
  }

  public final void show(Display display)
  {
    display.setCurrent(this.form);
  }

  public final boolean saveSong(MusicFile musicfile)
  {
    musicfile.setTitle(this.titleField.getString());
    musicfile.setArtist(this.artistField.getString());
    musicfile.setAlbum(this.albumField.getString());
    musicfile.setYear(this.yearField.getString());
    // The genre is looked up by index in GenreTable.genres, the same array the choice group was
    // built from, so the indexes line up.
    musicfile.setGenre(GenreTable.genres[this.genreChoice.getSelectedIndex()]);
    return ChoiceOption.checkEncoding(musicfile, false, true);
  }
}
