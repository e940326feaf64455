/*
 * Runs a lyrics search for the form's target song using the title and artist the user typed, not
 * the file's own tags.
 */
package unnamed;

// 用输入框内容构造歌曲信息并提交的线程任务
final class LyricsRefetchTask implements Runnable {
	private final TitleArtistFormListener owner;
	
	LyricsRefetchTask(TitleArtistFormListener owner) {
		this.owner = owner;
	}
	
	public final void run() {
		AppState.theme.reset();
		MusicFile musicfile;
		(musicfile = new MusicFile(TitleArtistFormListener.getTarget(owner).getPath())).searchTitle = TitleArtistFormListener.getTitleField(owner).getString();
		musicfile.searchArtist = TitleArtistFormListener.getArtistField(owner).getString();
		// The duration is read from the original target rather than from the fresh copy.
		AppState.theme.load(musicfile, TitleArtistFormListener.getTarget(owner).getDuration(), AppState.lyricFormat, 3);
	}
}
