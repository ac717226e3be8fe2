/*
 * Converts raw bytes into a float grayscale image and flips images vertically in place, as the
 * worker does before calling the native detector.
 */
package com.pingan.paeauth;

public class ImageUtils {
	
	// 将图像上下翻转。
	public static void flipVertical(float[] image, final int width, final int height) {
		
		
		// Swaps row y with row height-1-y; for an odd height the middle row stays in place.
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++) {
				final float t = image[y * width + x];
				image[y * width + x] = image[(height - 1 - y) * width + x];
				image[(height - 1 - y) * width + x] = t;
			}
		}
	}
	
	// 按列读取字节，上下颠倒写入浮点灰度图。
	public static void bytesToFloats(float[] gray_image, byte[] bytes, int width, int height) {
		
        
        int i = 0;
	
        // Reads the bytes column by column, and each column is filled from the bottom row upward.
        // For width 2 and height 3, bytes 0-2 fill rows 2, 1 and 0 of column 0. The input needs at
        // least width*height bytes.
        for (int x = 0; x < width; x++) {
			
			for (int y = 0; y < height; y++) {
				
				gray_image[(height - 1 - y) * width + x] = (0xff) & bytes[i++];
				
				if(gray_image[(height - 1 - y) * width + x]<0)
				{				
					gray_image[(height - 1 - y) * width + x]= 0;
				}
			}
		}
	}
	

}
