/*
 * Plays a timed intro animation on a full-screen canvas, then waits for the fire key. The
 * constructor loads and rotates the sprites, blurs and stretches the title picture, creates an
 * off-screen buffer and starts a thread. That thread advances scrollX, frameCount and state under
 * the object lock every 4 ms and requests a repaint. paint draws what the current state needs, and
 * key presses move to the title state or leave the intro.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SplashScreen extends Canvas implements Runnable
{
	private Font font= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	public int screenWidth;
	public int screenHeight;
	
	public Image[] images;
	public Graphics bufferGraphics;
	
	public Thread thread;
	public byte state=0;//animation phase, 4 shows the title screen
	/**
	 * Serves as the sprite position in states 0 to 2, and as a tick counter after the zoom in
	 * state 3.
	 */
	public int scrollX;
	/**
	 * Counts ticks while the two halves rest together in state 2, and then sets the zoom size in
	 * state 3.
	 */
	public int frameCount=0;
	
	
	
	public SplashScreen()
	{
		setFullScreenMode(true);
		
		images=new Image[6];
		
		screenWidth=getWidth();
		screenHeight=getHeight();
			
		images[1]=loadImage("anm.png", (byte)0);
		images[2]=loadImage("t1.gif", (byte)1);
		// Methods 1 and 5 rotate the same picture by 90 and 270 degrees, giving the two halves
		// that slide in from opposite sides.
		images[3]=loadImage("t1.gif", (byte)5);
		images[4]=loadImage("vzr.gif", (byte)1);
		
		images[5]=loadImage("splash.png", (byte)0);
		images[5]=ImageFilters.applyFilter(images[5], 5);
		images[5]=ImageFilters.scaleImage(images[5], screenWidth, screenHeight);
		
		
		
		images[0]=Image.createImage(screenWidth, screenHeight);//backbuffer
		bufferGraphics=images[0].getGraphics();
		bufferGraphics.setColor(0x00FFFFFF);
		bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		
		// The first sprite starts fully off the left edge.
		scrollX=-images[1].getWidth();
		
		thread = new Thread(this);
		thread.start();
	}
	
	
	public final void paint(Graphics g) 
	{
		setFullScreenMode(true);
		
		// The screen receives the buffer as it was drawn on the previous call. Only after that is
		// the buffer cleared and redrawn, so the display lags one paint behind.
		g.drawImage(images[0], 0,0, Graphics.TOP | Graphics.LEFT);
		
		bufferGraphics.setColor(0x00FFFFFF);
		bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		
		
		if(state==0)
			bufferGraphics.drawImage(images[1], scrollX, screenHeight/2, Graphics.LEFT | Graphics.VCENTER);
		else if(state==1)
		{
			bufferGraphics.drawImage(images[2], scrollX, screenHeight/2, Graphics.LEFT | Graphics.VCENTER);
			bufferGraphics.drawImage(images[3], screenWidth-scrollX, screenHeight/2, Graphics.RIGHT | Graphics.VCENTER);
		}
		else if(state==2)
		{
			bufferGraphics.drawImage(images[2], scrollX, screenHeight/2, Graphics.LEFT | Graphics.VCENTER);
			
			bufferGraphics.drawImage(images[4], screenWidth-scrollX, screenHeight/2, Graphics.RIGHT | Graphics.VCENTER);
			bufferGraphics.drawImage(images[4], screenWidth-scrollX-2, screenHeight/2-3, Graphics.RIGHT | Graphics.VCENTER);
			bufferGraphics.drawImage(ImageFilters.setAlpha(images[4], 0x91), screenWidth-scrollX+4, screenHeight/2-2, Graphics.RIGHT | Graphics.VCENTER);
			bufferGraphics.drawImage(ImageFilters.setAlpha(images[4], 0xCD), screenWidth-scrollX+1, screenHeight/2+1, Graphics.RIGHT | Graphics.VCENTER);
		}
		
		if(state==3 && scrollX<60)
		{
			// Grows the captured centre crop from a sixth of the screen by one pixel per tick past
			// 60; on a 240-wide screen, frameCount 61 gives 41 pixels. The frame rectangle stays
			// centred by subtracting half of the growth.
			g.drawImage(ImageFilters.scaleImage(images[1], (screenWidth/6)+(frameCount-60) , (screenHeight/6)+(frameCount-60)), screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			g.drawRect(screenWidth/2-screenWidth/12 -(frameCount-60)/2, screenHeight/2-screenHeight/12 -(frameCount-60)/2, (screenWidth/6)+(frameCount-60), (screenHeight/6)+(frameCount-60));
			return;
		}
		else if(state==4)
		{
			g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
			
			g.setFont(font);
			
			g.drawString("Press Fire", screenWidth/2, screenHeight/2+screenHeight/10, Graphics.HCENTER | Graphics.TOP);
			
			return;
		}
		
		
		//magnified view of the screen centre
			g.drawImage(ImageFilters.scaleImage(Image.createImage(images[0], screenWidth/2-screenWidth/24, screenHeight/2-screenHeight/24, screenWidth/12, screenHeight/12, Sprite.TRANS_NONE), screenWidth/6, screenHeight/6), screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			// Crops a twelfth of the screen and scales it to a sixth, about 2x; on 240x320 a 20x26
			// crop is shown at 40x53.
			g.drawRect(screenWidth/2-screenWidth/12, screenHeight/2-screenHeight/12, screenWidth/6, screenHeight/6);
		
	}
	
	public final synchronized void keyPressed(int keyCode)
	{ 
		// Any key skips straight to the title state.
		if(keyCode!=0 && state!=4)
		{
			state=4;
		}
			
		
		
		if(getGameAction(keyCode)==Canvas.FIRE)
		{
			ActionGame.midlet.dsp.setCurrent(new LevelCanvas());
			// The intro is no longer shown, so its thread ends.
			thread.interrupt();
		}
	}
	
	public final void keyRepeated(int keyCode) 
	{}
	
	public final void run() 
	{ 
		while(true)
		{
			synchronized(this)
			{
			if(state<=2)
				scrollX+=1;
			
			if(scrollX>screenWidth+5 && state==0)
			{
				state=1;
				
				scrollX=-images[2].getWidth();
			}
			
			// Once the halves reach the point where images[2] is centred, scrollX is pinned there.
			// scrollX still rises by one each tick, so this branch runs on every tick of state 2,
			// and frameCount counts past 60 before state 3.
			if(scrollX>screenWidth/2-images[2].getWidth()/2 && state!=0 && state!=4 && state!=3)
			{
				state=2;
				scrollX=screenWidth/2-images[2].getWidth()/2;
				
				++frameCount;
			}
			
			if(frameCount>60 && state==2)
				state=3;
			
			if(state==3)
			{
				// On the first tick of state 3, the centre of the buffer is captured into
				// images[1], which paint then enlarges.
				if(frameCount==61)
				{
					scrollX=0;
					images[1]=Image.createImage(images[0], screenWidth/2-screenWidth/24, screenHeight/2-screenHeight/24, screenWidth/12, screenHeight/12, Sprite.TRANS_NONE);
				}
				
				// The zoom grows until frameCount reaches screenWidth+10. After that, scrollX
				// counts from 0 past 60, 61 ticks, before the title state begins.
				if(frameCount<screenWidth+10)
					++frameCount;
				else
					++scrollX;
				
				if(scrollX>60)
					state=4;
			}
			
			
			if(scrollX>60 && state>=3)
				state=4;
			}
			
			
			
			
			

		      
			repaint();
			
			// The sleep happens outside the lock, so keyPressed can take the lock between ticks.
			// The interrupt sent on fire arrives here and ends the loop.
			try
		    {Thread.sleep(4);}
		    catch(InterruptedException ie)
		    {return;}
		}
	}
	
	
	/**
	 * Loads an image from /res/. Method 0 keeps it as is, 1 rotates it 90 degrees and any other
	 * value rotates it 270. A read failure is printed and replaced by a blank 2x2 image, so the
	 * constructor can still run.
	 */
	private static Image loadImage(String name, byte method)
	{
		Image source;
		
		try
		{
			if(method==0)
				return Image.createImage("/res/" + name);
			else if(method==1)
			{
				source = Image.createImage("/res/" + name);
				
				return Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT90);
			}
			else
			{
				source = Image.createImage("/res/" + name);
				
				return Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT270);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return Image.createImage(2, 2);
		}
	}
		
}
