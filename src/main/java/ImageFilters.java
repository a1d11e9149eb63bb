/*
 * Applies pixel effects to MIDP images. Each public method copies the whole image into an ARGB int
 * array with getRGB, rewrites that array and wraps it in a new image through createRGBImage with
 * alpha processing on. applyFilter chooses one of ten colour or neighbourhood effects by number.
 * addColorOffset and setAlpha change channels directly, and scaleImage resamples through
 * scalePixels. rotateImage maps each output pixel back to a source pixel using integer sine and
 * cosine scaled by 1000, read from a 5-degree table with interpolation.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ImageFilters 	
{    												
	
 	
	/**
	 * Each branch unpacks a pixel into alpha, R, G and B bytes and repacks it with the same alpha,
	 * so transparency survives every colour filter. Filters 0 to 9 each return from their own
	 * branch, and any other number returns an unchanged copy.
	 */
	public static Image applyFilter(Image in, int filter) 
	{
		int[] src = new int[in.getWidth() * in.getHeight()]; 	
		// The scan length equals the width, so pixel (x, y) sits at index y*width + x; the blur's
		// neighbour offsets of plus or minus width depend on this.
		in.getRGB(src, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
		
		int R;
		int G;
		int B;
		
		int alpha;
		
		
		
		
		
		// grayscale
		if(filter==0)	
		{			
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// This is a plain average, not a weighted one: (30, 60, 90) becomes 60 on all
				// three channels.
				int sum = R+G+B;
				R =  sum/3;	
				G =  sum/3;							
				B =  sum/3;		
							
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
			
		
			
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);
		}
		
		
	
		else if(filter==1)//negative	
		{		
			
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				R =  (255-R);	
				G =  (255-G);							
				B =  (255-B);				
							
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
						
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);
		}
	
		else if(filter==2)//decrease brightness	
		{
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// The clamp at 0 keeps a negative value from setting high bits when it is
				// repacked; 15 becomes 0 and 100 becomes 80.
				R =  	(R-20 <0) ? 0 : R-20;
				G =  	(G-20 <0) ? 0 : G-20;							
				B =  	(B-20 <0) ? 0 : B-20;		
							
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
					
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);									
		}
		
		else if(filter==3)//increase brightness	
		{		
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				R =  	(R+20 >255) ? 255 : R+20;
				G =  	(G+20 >255) ? 255 : G+20;							
				B =  	(B+20 >255) ? 255 : B+20;		
							
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
						
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);										
		}
	
	
		else if(filter==4)//sepia	
		{
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// B is reused to hold the average, and R and G are lifted above it. For example
				// (100, 150, 200) has an average of 150, giving R=230, G=190 and B=150.
				B =  	(R+G+B )/3;		
								
				R =  	(B+80)>255 ? 255 : B+80;
				G =  	(B+40)>255 ? 255 : B+40;							
				
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
						
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);								
		}
		else if(filter==5)//blur 1st		
		{
			// The range starts one row plus one pixel in and stops one row plus one pixel before
			// the end. This keeps every index i±width±1 inside the array: the first read is index
			// 0 and the last is length-1.
			for (int i = 1+in.getWidth();
				i < src.length-1-in.getWidth(); i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				
				R = (src[i-1-in.getWidth()] >> 16) & 0xFF;		
				G = (src[i-1-in.getWidth()] >> 8) & 0xFF;	
				B = src[i-1-in.getWidth()] & 0xFF;	
				
				int R1=R;
				int G1=G;
				int B1=B;
				
				
				R = (src[i-in.getWidth()] >> 16) & 0xFF;		
				G = (src[i-in.getWidth()] >> 8) & 0xFF;	
				B = src[i-in.getWidth()] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				R = (src[i+1-in.getWidth()] >> 16) & 0xFF;		
				G = (src[i+1-in.getWidth()] >> 8) & 0xFF;	
				B = src[i+1-in.getWidth()] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				
				R = (src[i-1] >> 16) & 0xFF;		
				G = (src[i-1] >> 8) & 0xFF;	
				B = src[i-1] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				
				R = (src[i+1] >> 16) & 0xFF;		
				G = (src[i+1] >> 8) & 0xFF;	
				B = src[i+1] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				R = (src[i-1+in.getWidth()] >> 16) & 0xFF;		
				G = (src[i-1+in.getWidth()] >> 8) & 0xFF;	
				B = src[i-1+in.getWidth()] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				R = (src[i+in.getWidth()] >> 16) & 0xFF;		
				G = (src[i+in.getWidth()] >> 8) & 0xFF;	
				B = src[i+in.getWidth()] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				R = (src[i+1+in.getWidth()] >> 16) & 0xFF;		
				G = (src[i+1+in.getWidth()] >> 8) & 0xFF;	
				B = src[i+1+in.getWidth()] & 0xFF;	
				
				R1+=R;
				G1+=G;
				B1+=B;
				
				
				// This takes the box average of nine samples. Nine channels of 255 sum to 2295,
				// which divides back to 255, so the result always fits in a byte.
				R=R1/9;
				G=G1/9;
				B=B1/9;
								
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
			
			
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);								
		}
		
		else if(filter==6)//noisy: randomly smears pixels to the left	
		{		
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				Random rand = new Random();
				
				// The unsigned shift clears the sign bit, so the remainder lies in 0..9 and the
				// branch is taken for four values in ten. The check i>0 keeps src[i-1] in range.
				if(((rand.nextInt()>>>1)%10 <4) && i>0)
				{
					// The current pixel is copied over its left neighbour. The values read back
					// are the ones just written, so src[i] keeps its own colour.
					src[i-1] = (alpha << 24) | (R << 16) | (G << 8) | B;	
					
					alpha = (src[i-1] >> 24) & 0xFF;
					R = (src[i-1] >> 16) & 0xFF;		
					G = (src[i-1] >> 8) & 0xFF;	
					B = src[i-1] & 0xFF;	
				}
				
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
					
			
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);	
		}
	
		
	
		else if(filter==7)//black/white flag	
		{
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// The threshold uses the plain average, so an average of exactly 128 maps to black
				// and 129 maps to white.
				if((R+G+B)/3 > 128)
				{
					R=G=B=255;
				}
				else
				{
					R=G=B=0;
				}
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
			
			
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);									
		}
		
		else if(filter==8)//posterize		
		{	
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// Each channel is rounded down to a multiple of 32, which leaves eight levels: 200
				// becomes 192 and 31 becomes 0.
				R =  	R%32 == 0 ? R : R - R%32;
				G =  	G%32 == 0 ? G : G - G%32;							
				B =  	B%32 == 0 ? B : B - B%32;
				
				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
				
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);									
		}
	
		
		else if(filter==9)//gamma	
		{		
			for (int i = 0; i < src.length; i++)
			{
				alpha = (src[i] >> 24) & 0xFF;
				R = (src[i] >> 16) & 0xFF;		
				G = (src[i] >> 8) & 0xFF;	
				B = src[i] & 0xFF;						
				
				// With both arguments set to 192, the table is the identity for 0..191. From 192
				// it falls linearly, from 192 at index 192 down to 0 at index 255.
				byte[] gammaTable=buildGammaTable(192, 192, new byte[256]);
				
				// The mask turns the signed table byte back into 0..255; 192 is stored as -64 and
				// reads back as 192.
				R =  	gammaTable[R] & 0xFF;
				G =  	gammaTable[G] & 0xFF;
				B =  	gammaTable[B] & 0xFF;

				src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;	
			}
		
			return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);									
		}	
		
		// unknown filter: plain copy
		return Image.createRGBImage (src, in.getWidth(), in.getHeight(), true);
	}
	
	
 	
	 	
/**
 * Adds a signed offset to each colour channel, then clamps to 0..255 and leaves alpha as it was.
 * An offset of +10 on R=250 gives 255, and -30 on R=20 gives 0.
 */
public static Image addColorOffset(Image in, int offR, int offG, int offB) 
{
	int[] src = new int[in.getWidth() * in.getHeight()]; 		
	in.getRGB(src, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight()); 				
			
	for (int i = 0; i < src.length; i++)
	{
		int alpha = (src[i] >> 24) & 0xFF;
		int R = (src[i] >> 16) & 0xFF;		
		int G = (src[i] >> 8) & 0xFF;	
		int B = src[i] & 0xFF;						
		
		R+=offR;
		G+=offG;
		B+=offB;
	
		if(R>255)
			R=255;		
		
		if(R<0)
			R=0;	
		
		if(G>255)
			G=255;		
		
		if(G<0)
			G=0;		
		
		if(B>255)
			B=255;		
		
		if(B<0)
			B=0;		
		
		src[i] = (alpha << 24) | (R << 16) | (G << 8) | B;
	}
	
	return Image.createRGBImage(src, in.getWidth(), in.getHeight(), true);    				
}
	
/**
 * Gives every pixel the same alpha and keeps its colour. Only the low eight bits of alpha survive
 * the shift into the top byte.
 */
public static Image setAlpha(Image in, int alpha) 
{
	
	int[] src = new int[in.getWidth() * in.getHeight()];   
	in.getRGB(src, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
		
	
	for (int i = 0; i < src.length; i++)
	{			
		int R_or=(src[i] >> 16) & 0xFF;
		int G_or=(src[i] >> 8) & 0xFF;
		int B_or=(src[i]) & 0xFF;
		
		src[i] = (alpha << 24) | (R_or << 16) | (G_or << 8) | B_or;
	}
	
	return Image.createRGBImage(src, in.getWidth(), in.getHeight(), true);							
	
}
	
	
	
//------------------------scale---------------------------
private static int[] scalePixels(int[] src, int w1, int h1, int w2, int h2)
{
	int[] dst = new int[w2*h2];
	
	for(int i=0; i<h2; i++)
	{
		// Uses nearest-neighbour sampling: output row i reads source row i*h1/h2 and column j
		// reads j*w1/w2, both rounded down. Halving a 100-wide image reads columns 0, 2, 4 and so
		// on. Because i<h2 and j<w2, both source indices stay below h1 and w1.
		int srcRow=i*h1/h2;
		
		for(int j=0; j<w2; j++)
		{
			dst[w2*i + j] = src[w1*srcRow + j*w1/w2];
		}
	}
	
	return dst;
}

public static Image scaleImage(Image img, int scaleWidth, int scaleHeight)
{
	int w1 = img.getWidth();
	int h1 = img.getHeight();
	
	int w2, h2;
	
	w2 = scaleWidth<0 ? -scaleWidth: scaleWidth;
	h2 = scaleHeight<0? -scaleHeight: scaleHeight;
	// Negative sizes count as their magnitude.
	
	int[] rgb = new int[w1*h1];
	img.getRGB(rgb, 0, w1, 0, 0, w1, h1);
	
	rgb = scalePixels(rgb, w1, h1, w2, h2);
	
	return Image.createRGBImage(rgb, w2, h2, true);
}
//-----------------------/scale---------------------------


public static Image rotateImage(Image img, int degrees)
{
	int width, height;
	int sin, cos;
	int blankData=0x00000000;
	int x, y;
	int offx, offy;
	
	width=img.getWidth();
	height=img.getHeight();
	
	// Both values are fixed point scaled by 1000, so 30 degrees gives sin=500 and cos=866. The
	// /1000 below scales the products back to pixels.
	sin= sine(degrees);
	cos= cosine(degrees);
	
	// The rotation turns about the image centre. The output keeps the input's size, so corners
	// that rotate out of the frame are cut off.
	offx=width/2;
	offy=height/2;
	
	int[] pixels=new int[width*height];
	int[] newPixels=new int[width*height];
	
	img.getRGB(pixels, 0, width, 0, 0, width, height);
	
	for(int j=0; j<height; ++j)
	{
		for(int i=0; i<width; ++i)
		{
			newPixels[j*width+i]=blankData;
			
			// This is an inverse mapping: each output pixel (i, j) looks up its source position,
			// so each output pixel is written at most once. At 90 degrees (sin=1000, cos=0) it
			// gives x = j - offy + offx and y = offx - i + offy.
			x=(((cos*(i-offx) + sin*(j-offy)))/1000) + offx;
			y=(-((sin*(i-offx) - cos*(j-offy)))/1000) + offy;
			
			if(y>-1 && x>-1 && y<height && x<width)
				newPixels[j*width+i]=pixels[y*width+x];
		}
	}
	
	return Image.createRGBImage(newPixels, width, height, true);
}


	
	/**
	 * Fills a 256-entry tent-shaped table. Entries below T rise linearly toward maxUp, and entries
	 * from T to 255 fall from maxUp to 0. T=255 would divide by zero in the second loop. Values
	 * are stored as signed bytes, so callers mask them with 0xFF.
	 */
	private static byte[] buildGammaTable(int maxUp, int T, byte[] outputTable)  //lookup table for the gamma filter
	{
	    for (int i = 0; i <  T; i++)
	    {
	        int value = i * maxUp / T;
	        outputTable[i] = (byte)((value > 255) ? 255 : (value));
	    }

	    for (int i =  T; i < 256; i++)
	    {
	        int value = (255 - i) * maxUp / (255 - T);
	        outputTable[i] = (byte)((value > 255) ? 255 : (value));
	    }
	    
	    return outputTable;
	}
	
	
	
	
	
	
	
	//-------rotation_sinus---------------
	// sine values (x1000) in 5 degree steps from 0 to 90
	private static int sinTable[]={0, 87, 174, 259, 342, 423, 500, 574, 643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000};


	/**
	 * Returns the cosine scaled by 1000 for any integer degree. The angle is reduced to -359..359
	 * and negatives are folded, since cosine is even; each quadrant is then mapped onto tableSine.
	 * For example, 120 degrees gives -tableSine(30) = -500.
	 */
	private static int cosine(int x)
	{
		int co=1;
		
		x%=360;
		
		if(x<0)
			x=-x;
		
		if(x<=90)
		{
			co = tableSine(90-x);
		}
		else if(x<=180)
		{
			co = -tableSine(x-90);
		}
		else if(x<=270)
		{
			co = -tableSine(270-x);
		}
		else
		{
			co = tableSine(x-270);
		}
		
		
		return co;
	}

	/**
	 * Returns the sine scaled by 1000. A negative angle is made positive and the sign is flipped,
	 * since sine is odd. 200 degrees returns -tableSine(20) = -342, and -30 returns -500.
	 */
	private static int sine(int x)
	{
		int co=1;
		
		
		if( (x%=360) <0)
		{
			x=-x;
			co=-1;
		}
			
		
		if(x<=90)
		{
			co*=tableSine(x);
		}
		else if(x<=180)
		{
			co*=tableSine(180-x);
		}
		else if(x<=270)
		{
			co*=-tableSine(x-180);
		}
		else
		{
			co*=-tableSine(360-x);
		}
		
		
		return co;
	}

	/**
	 * Covers 0..90 degrees and interpolates linearly between the 5-degree entries. For 32 it uses
	 * entries 6 and 7 (500 and 574) and returns 500 + 74*2/5 = 529. Multiples of 5, including 90,
	 * take the first branch, so index 19 is never read.
	 */
	private static int tableSine(int x)
	{	
		if(x%5==0)
			return sinTable[x/5];
		else
			return sinTable[x/5] + ((sinTable[x/5+1] -sinTable[x/5])* (x%5))/5;
	}
	//-------/rotation_sinus---------------	
}
