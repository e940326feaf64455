/*
 * Shows queued text rows in one static area. The area opens by growing a clip height, and the
 * current ScrollingText scrolls until its tick returns true. Then either the next queued text
 * slides in or the area closes again. enqueue builds the per-frame step table and starts the
 * opening when the area is idle. tick advances the state once per frame and paint draws it, so
 * init must run before both. The head of lines is the text on show.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScroller
{
	private final static int ST_DECELERATING = 1;
	private final static int ST_SCROLLING = 2;
	private final static int ST_ACCELERATING = 3;
	private static Vector lines;
	private static int originX;
	private static int originY;
	private static int areaWidth;
	private static int areaHeight;
	private static Image background;
	private static ScrollingText scrollingText;
	private static int textHeight;
	private static int scrollY;
	/**
	 * phase is ST_DECELERATING while the area opens, ST_SCROLLING while the text moves and
	 * ST_ACCELERATING while it closes. scrollY is the visible height in pixels.
	 */
	private static int phase;
	private static boolean done;
	private static int speedIndex;
	private static int[] speeds;
	private static ScrollingText prevText;
	private static boolean slidingToPrev;
	private static int slidePxLeft;
	
	public static void init(Image background,int originX, int originY)
	{
		TextScroller.background = background;
		TextScroller.originX = originX;
		TextScroller.originY = 0;
		TextScroller.areaWidth = TextScroller.background.getWidth();
		TextScroller.areaHeight = TextScroller.background.getHeight();
		lines = new Vector();
	}
	
	public static void enqueue(String row)
	{
		ScrollingText st = new ScrollingText(originX,originY,areaWidth,areaHeight);
		st.setText(row,ThemeResources.fontTable[26],0xffffff,20);
		// A new row takes over the display only when nothing is queued or the area is closing.
		// While closing, the head being hidden is dropped first.
		if(lines.size() == 0 || phase == ST_ACCELERATING){
			if(phase == ST_ACCELERATING && lines.size() > 0){
				lines.removeElementAt(0); 
			}
			scrollingText = st;
			// build the per-frame step table used while the text area opens and closes
			int textHeight = st.getAreaHeight();
			TextScroller.textHeight = textHeight;
			final int speedCount = 5;
			// Example: textHeight 20 gives halves 10, 4, 1. The steps are then 1, 4, 10, 4, 1,
			// where the middle step is 20 - 10. speeds becomes 1, 4, 10, 4, 1, whose sum equals
			// textHeight.
			int d = textHeight / 2;
			Vector halves = new Vector();
			while(d > 0){
				halves.addElement(new Integer(d));
				if(d % 2 == 0)d = (d - 1) / 2;
				else d /= 2;
			}
			int[] steps = new int[halves.size() * 2 - 1];
			int pos = halves.size() - 1;
			int total = 0;
			int count = steps.length;
			for(int i = 0; i < count; i++){
				int value = 0;
				if(i < pos){
					value = ((Integer)halves.elementAt(pos - i)).intValue();
					steps[i] = value;
					total += value;
				}else if(i > pos){
					value = ((Integer)halves.elementAt(i - pos)).intValue();
					steps[i] = value;
					total += value;
				}
			}
			steps[pos] = textHeight - total;
			halves = null;
			int table[] = new int[speedCount];
			int p = 2;
			// The middle step and the two before it fill slots 2, 1 and 0. Any earlier steps are
			// folded into slots chosen by (i + 2) % 3, with slot 2 taking double. Slots 3 and 4
			// then copy slots 1 and 0.
			for(int i = pos; i >= 0; --i){
				if(p < 0){
					int t = (i + 2) % (speedCount - 2);
					if(t == 2){
						table[t] += steps[i] << 1;
					}else 
						table[t] += steps[i];
					continue;
				}else
					table[p--] = steps[i];
			}
			for(int i = 3; i < table.length; i++)table[i] = table[(i + 2) % 2];
			speeds = table;
			// setPhase ignores a request for the phase already set, so scrollY and speedIndex are
			// reset only when coming from another phase.
			setPhase(ST_DECELERATING);
		}else{
			// When the area is busy, the new row just waits in the queue, and every queued text is
			// sped up to 5.
			for(int i = lines.size() - 1; i >= 0; i--)
				((ScrollingText)lines.elementAt(i)).setScrollSpeed(5);
		}
		lines.addElement(st);
	}
	
	public static void paint(Graphics g)
	{
		if(lines != null && lines.size() > 0){
			g.setClip(originX, originY, scrollingText.getAreaWidth(), scrollY);
			if(background == null){
				g.setColor(0xff);
				g.fillRect(originX, originY, scrollingText.getAreaWidth(), scrollY);
			}else
				g.drawImage(background, originX, originY, Graphics.LEFT | Graphics.TOP);
			// During a slide, slidePxLeft runs from 0 toward minus the old text's height. This
			// moves the old text up and draws the new one directly under it.
			if(slidingToPrev){
				if(prevText != null){
					prevText.paint(g,0,slidePxLeft);
				}
				scrollingText.paint(g,0,prevText.getAreaHeight()+slidePxLeft);
			}else
				scrollingText.paint(g,0,textHeight-scrollY);
		}
	}
	
	private static void setPhase(int p)
	{
		if(phase == p)return;
		switch(p){
			case ST_DECELERATING:
				scrollY = 0;
				speedIndex = 0;
				break;
			case ST_ACCELERATING:
				scrollY = textHeight;
				speedIndex = speeds.length;
				break;
		}
		phase = p;
	}
	
	public static void clear()
	{
		lines.removeAllElements();
	}
	
	public static int getLineCount()
	{
		return lines.size();
	}
	
	public static void tick()
	{
		if(lines != null && lines.size() > 0){
			AppState.repaintNeeded = true;
			if(!done){
				if(slidingToPrev){
					slidePxLeft -= 2;
					if(Math.abs(slidePxLeft) >= prevText.getAreaHeight())slidingToPrev = false;
					else
						return;
				}
				switch(phase){
					case ST_DECELERATING:
						// With the 20-pixel table, scrollY goes 1, 5, 15, 19, 20 and then switches
						// to scrolling. Closing runs the table backwards: 19, 15, 5, 1, 0.
						scrollY += speeds[speedIndex];
						speedIndex = Math.min(speedIndex + 1,speeds.length - 1);
						if(scrollY >= textHeight)setPhase(ST_SCROLLING);
						break;
					case ST_SCROLLING:
						if(scrollingText.tick()){
							// With a second text queued, done makes the block below remove the
							// head in this same tick, so element 1 becomes element 0.
							// slidingToPrev stops scrollingText from being reassigned there.
							if(lines.size() > 1){
								prevText = scrollingText;
								scrollingText = (ScrollingText)lines.elementAt(1);
								done = true;
								slidingToPrev = true;
								slidePxLeft = 0;
							}else
								setPhase(ST_ACCELERATING);
						}
						break;
					case ST_ACCELERATING:
						speedIndex = Math.max(speedIndex - 1,0);
						scrollY -= speeds[speedIndex];
						if(scrollY <= 0)done = true;
						break;
				}
			}
			// When closing ends, the head is removed but the phase stays ST_ACCELERATING, which
			// lets the next enqueue take over the display.
			if(done){
				lines.removeElementAt(0);
				done = false;
				if(!slidingToPrev && lines.size() > 0)
					scrollingText = (ScrollingText)lines.elementAt(0);
			}
		}
	}
	
}
