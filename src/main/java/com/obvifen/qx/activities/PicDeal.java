/*
 * Static helpers that crop or scale a bitmap toward a target size and keep no state between calls.
 */
package com.obvifen.qx.activities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PicDeal {

	/**
	 * Crops centred along the one side that exceeds the screen: a 1000x500 image on an 800x600
	 * screen gives x = 500 - 400 = 100 and an 800x500 result. When both sides exceed, the top-left
	 * corner is kept; in any other case img itself is returned.
	 */
	public static Bitmap getPartPicNicetoScreen(Bitmap img,int widthScreen,int heightScreen){
		Bitmap b = img;
		int x,y;
		int img_width = img.getWidth();
		int img_height = img.getHeight();
		if(img_width>widthScreen && img_height<heightScreen){
			x= img_width/2-widthScreen/2;
			b=b.createBitmap(img, x, 0, widthScreen, img_height);
		}
		else if(img_width<widthScreen && img_height>heightScreen){
			y= img_height/2-heightScreen/2;
			b=b.createBitmap(img, 0, y, img_width, heightScreen);
		}
		else if(img_width>widthScreen && img_height>heightScreen){
			b= b.createBitmap(img, 0, 0, widthScreen, heightScreen);
		}
		return b;
	}
	
	/**
	 * Scale comes from the height when the bitmap is wider, else from the width. For 400x200 aimed
	 * at 100x100 the scale is 0.5, so a 200x200 top-left region is scaled down to 100x100.
	 */
	public static Bitmap getSquareThumnil(Bitmap bmp ,int aimx,int aimy){
		int oriWeight = bmp.getWidth();
		int oriHeight = bmp.getHeight();
		
		float scalerate;
		
		if(oriWeight>oriHeight){
			scalerate = (float)aimy/ (float)oriHeight;
		}
		else{
			scalerate= (float)aimx/ (float)oriWeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scalerate, scalerate);
		return Bitmap.createBitmap(bmp, 0, 0, (int)(aimx/scalerate), (int)(aimy/scalerate),matrix, true);
	}
}
