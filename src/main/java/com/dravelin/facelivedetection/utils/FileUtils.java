/*
 * Static file and image helpers for a camera-based face capture flow. init(Context) must run
 * first, because it stores the context and builds the cache, SDK data, best-picture, video and
 * crash-log paths that the other methods read. Camera frames arrive as 480x640 YUV byte arrays.
 * The native UvcInputAPI converter turns them into RGBA in a buffer from getByteForUVCYuvtoRgb,
 * and they are written as size-limited JPEGs named by slot number under the cache directory. The
 * picPath list, the per-slot score arrays, mSaveBitmapIndex and tmpIndex are shared static state:
 * the save methods fill them, and the selection methods read them later to pick or reorder the
 * saved frames.
 */
package com.dravelin.facelivedetection.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.data.ValueUtils;
import com.dravelin.facelivedetection.db.SharedPreferencesUtils;
import com.dravelin.matching.UvcInputAPI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	/**
	 * 获取根目录路径
	 */
	private static String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * 获取cache目录路径
	 */
	private static String cachePath;
	/**
	 * 原始图片名称
	 */
	private static String encryptPicPath;
	/**
	 * 压缩图片名称
	 */
	private static String copressPicPath;
	/**
	 * 最佳照片数据
	 */
	private static byte[] bestPicData;
	private static byte[] encryptBestPicData;

	/**
	 * Paths of recently saved slot JPEGs in save order; savePicByRawAndIndex drops the oldest
	 * entry once the list reaches getSavePicMax(), and the same path can appear twice when a slot
	 * is rewritten.
	 */
	private static List<String> picPath = new ArrayList<>();

	/**
	 * Per-slot score indexed by slot number, sized once at class load from getSavePicMax();
	 * savePicByPriority writes it together with mouthAngleArray for the same slot.
	 */
	private static float[] priorityArray = new float[ValueUtils.getSavePicMax()];

	/**
	 * Mouth angle per slot, truncated to int; selectPicByMouthAngle reads the first
	 * mSaveBitmapIndex entries.
	 */
	private static int[] mouthAngleArray = new int[ValueUtils.getSavePicMax()];

	/**
	 * Per-slot sharpness score read by getBestBlurPicPath over the first mSaveBitmapIndex slots.
	 */
	private static float[] blurArray = new float[ValueUtils.getSavePicMax()];

	private static float[] faceNumArray = new float[ValueUtils.getSavePicMax()];

	/**
	 * Number of filled slots for savePicByPriority, which is also the next slot it fills until the
	 * count reaches getSavePicMax(); selectPicByMouthAngle lowers it to at most 10.
	 */
	private static int mSaveBitmapIndex;

	/**
	 * Set by init to the app files directory plus "sdkdata"; copySdkFiles copies into it.
	 */
	private static String sdkPath;

	/**
	 * SD卡上最佳图片路径
	 */
	private static String bestPicPathForSdcard;

	/**
	 * Cache中最佳图片路径
	 */
	private static String bestPicPathForCache;

	/**
	 * 录制视频路径
	 */
	private static String videoPathForCache;

	/**
	 * Set by init to "bestPicsuo.jpg" under the cache directory.
	 */
	private static String bestPicPathForCacheSuo;


	/**
	 * 崩溃日志文件存放路径
	 */
	private static String crashLogPath;

	/**
	 * Set through init or setmContext; copySdkFiles and getResIdByTypeAndName dereference it, so
	 * they must run after one of these.
	 */
	private static Context mContext;

	private static Bitmap savedBitmap;

	/**
	 * Next file number for savePicByBlur and saveActionPic; it grows by one per saved frame and is
	 * only reset through setTmpIndex.
	 */
	private static int tmpIndex;

	/**
	 * Holds the callback from the latest savePicByBlur call; each call replaces it.
	 */
	private static FileCallback mFileCallback;

	/**
	 * Must be called before any method that uses a path field, since all of them stay null until
	 * here; it also rereads the external storage root, replacing the value from class load.
	 */
	public static void init(Context context){
		setmContext(context);
		sdcardPath = Environment.getExternalStorageDirectory().getPath();
		//设置cachePath
		cachePath = context.getCacheDir().getPath();
		//设置sdkPath
		sdkPath = context.getFilesDir().getAbsolutePath()  + File.separator + "sdkdata";
		//设置bestPicPathForSdcard
		bestPicPathForSdcard = sdcardPath + File.separator + "Best_pic.jpg";
		//设置bestPicPathForCache
		bestPicPathForCache = cachePath + File.separator + "bestPic" + ".jpg";
		//设置videoPathForCache
		videoPathForCache = cachePath + File.separator + "record" + ".avi";
		//设置bestPicPathForCacheSuo
		bestPicPathForCacheSuo = cachePath + File.separator + "bestPic" + "suo" + ".jpg";

		// Ends with a separator so callers can append a log file name directly.
		crashLogPath = sdcardPath + File.separator + "facelivedetection" + File.separator + "Log" + File.separator;

	}

	/**
	 * If the file already exists, createNewFile leaves it as is; an IOException is only printed,
	 * so the returned File may not exist on disk.
	 */
	public static File createFile(String baseDir, String fileName) {
		File file = new File(baseDir + File.separator + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回文件对象
		return file;
	}
	/**
	 * 批量删除指定文件夹下的文件
	 * 
	 * @param dir
	 */
	public static void deleteFilesByDirectory(File dir) {
		// Only direct children are deleted; File.delete returns false for a non-empty
		// subdirectory, so those are left in place without any error.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File item : dir.listFiles()) {
				item.delete();
			}
		}
	}
	/**
	 * 创建目录
	 * 
	 * @param baseDir
	 */
	public static File createDir(String baseDir) {
		// 创建对象
		File file = new File(baseDir);
		// 判断文件是否存在
		if (!file.exists()) {
			// The result of mkdirs is ignored, so callers get the File even if it could not be
			// created.
			file.mkdirs();
		}
		// 返回文件对象
		return file;
	}
	/**
	 * 文件是否存在
	 * 
	 * @param dir
	 * @param isCreate
	 * @return
	 */
	public static boolean dirIsExists(String dir, boolean isCreate) {
		// Returns true only when the path is an existing directory or mkdirs created it; an
		// existing plain file at that path gives false.
		boolean isExists = false;
		try {
			File file = new File(dir);
			if (file.exists()) {
				isExists = file.isDirectory();
			} else {
				if (isCreate) {
					isExists = file.mkdirs();
				}
			}
		} catch (Exception e) {
		}
		return isExists;
	}

	/**
	 * When passwordFile passes StringUtils.isNotNull it is joined to baseDir; otherwise baseDir
	 * itself is the target.
	 */
	public static void deleteFile(String baseDir, String passwordFile) {
		// 判断参数字符串是否为null
		if (StringUtils.isNotNull(baseDir)) {
			File fil;
			// 判断文件名是否存在
			if (StringUtils.isNotNull(passwordFile)) {
				// 不为空文件
				fil = new File(baseDir + File.separator + passwordFile);
			} else {
				// 为空文件
				fil = new File(baseDir);
			}
			if (fil.exists()) {
				if (fil.isFile()) {
					// 如果是文件直接删除
					fil.delete();
				} else if (fil.isDirectory()) {
					// 如果是目录则删除下面的所有文件
					File[] files = fil.listFiles();
					int fileLeng = files.length;
					// 判断文件夹中是否存在文件
					if (fileLeng > 0) {
						for (int i = 0; i < fileLeng; i++) {
							// 逐个删除文件夹中的文件
							files[i].delete();
						}
					}
					// Removing the directory succeeds only if every child was deleted above, since
					// File.delete refuses a non-empty directory.
					fil.delete();
				}
			}
		}
	}

	/**
	 * Does nothing when the source is missing, and the boolean result of File.renameTo is
	 * discarded, so a failed rename is silent.
	 */
	public static void renameTo(String sourceBaseDir, String sourceFile,
			String desBaseDir, String desFile) {
		// 创建源文件对象
		File sourceFil = new File(sourceBaseDir + File.separator + sourceFile);
		// 创建目标文件对象
		File desFil = new File(desBaseDir + File.separator + desFile);
		// 判断源文件是否存在
		if (sourceFil.exists()) {
			// 调用替换方法重命名文件
			sourceFil.renameTo(desFil);
		}
	}

	/**
	 * The source stream is opened before the destination is deleted, so a missing source throws
	 * FileNotFoundException first and leaves the destination untouched.
	 */
	public static void copyFile(String srcPathName, String desPathName) {
		try {
			File sourceFile = new File(srcPathName);
			FileInputStream sourcestream = new FileInputStream(sourceFile);
			File desFile = new File(desPathName);
			desFile.delete();
			FileOutputStream deststream = new FileOutputStream(desFile);
			byte[] buffer = new byte[sourcestream.available()];
			sourcestream.read(buffer);
			deststream.write(buffer);
			deststream.close();
			sourcestream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断图片存在与否
	 * @param path
	 * @return
	 */
	public static boolean isFileExist(String path) {
		// A null path gives false; a directory at the path counts as existing.
		boolean isExist = false;
		if (path != null) {
			File file = new File(path);
			isExist = file.exists();
		}
		return isExist;
	}

	/**
	 * Creates the directory and an empty file, then copies the stream in 4 KiB chunks; on an
	 * IOException the partly written file is still returned, and both streams are closed in the
	 * finally block.
	 */
	public static File inputStream2File(String baseDir, String fileName,
			InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			// 创建目录
			createDir(baseDir);
			// 生成文件对象
			file = createFile(baseDir, fileName);
			// 生成输出流对象
			output = new FileOutputStream(file);
			// 创建缓冲区
			byte[] buffer = new byte[4 * 1024];
			int temp;
			// 循环读取流文件
			while ((temp = input.read(buffer)) != -1) {
				// 循环写文件流
				output.write(buffer, 0, temp);
			}
			// 将缓冲区的文件刷新
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流对象
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 返回文件对象
		return file;
	}

	/**
	 * buffer must hold width*height*4 RGBA bytes for copyPixelsFromBuffer, and size is a limit in
	 * KB. With index 3 the file is "<cache>/3.jpg", so the same index overwrites the same slot
	 * file.
	 */
	public static void savePicByRawAndIndex(byte[] buffer, int width, int height, int index, int size){
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(byteBuffer);
		FileUtils.createDir(cachePath);
		String picPath = cachePath + File.separator + index + ".jpg";
		savePicBySizeAndPath(bitmap, size, picPath);
		// Keeps the list at getSavePicMax() entries: with a max of 5 and 5 entries, the first is
		// removed before adding, leaving 5.
		if (FileUtils.picPath.size() >= ValueUtils.getSavePicMax()) {
			FileUtils.picPath.remove(0);
		}
		FileUtils.picPath.add(picPath);
		LogUtil.i(TAG, " +++++ 344 +++++ picPath.size =  " + FileUtils.picPath.size() + "picPath.last = " + picPath);

	}

	/**
	 * Reads the whole file in one read, encodes it with Base64.DEFAULT (which inserts line breaks)
	 * and writes the text to destinationPath. It returns the encoded string, or null if the source
	 * is missing or reading fails.
	 */
	public static String encodeBase64File(String srcPathName,
			String destinationPath) {
		String filebase64 = null;
		try {
			// 根据目录路径创建文件对象
			File file = new File(srcPathName);
			// 判断文件是否存在
			if (file.exists()) {
				// 创建获取文件流的对象
				FileInputStream inputFile = new FileInputStream(file);
				// 实例化一个指定长度的数组
				byte[] buffer = new byte[(int) file.length()];
				// 从文件中读取数据存入数组
				inputFile.read(buffer);
				inputFile.close();
				// 对文件进行base64编码
				String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
				// 创建编码后文件对象
				File encodedFile = new File(destinationPath);
				// 创建文件
				encodedFile.createNewFile();
				// A FileNotFoundException on the output is caught here, so the encoded string is
				// still returned even when the destination could not be written.
				try {
					// 创建输出流对象
					FileOutputStream output = new FileOutputStream(encodedFile);
					output.write(encoded.getBytes());
					// 清空缓冲区
					output.flush();
					output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				filebase64 = encoded;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回base64编码字符串
		return filebase64;
	}

	/**
	 * Reads the file in 1 KB chunks into memory; returns null when the file is missing or a read
	 * fails.
	 */
	public static byte[] imageToByte(String srcPathName) {
		Log.e("result", "imageToByte  begin");
		byte[] buffer = null;
		try {
			// 根据目录路径创建文件对象
			File file = new File(srcPathName);
			// 创建获取文件流的对象
			FileInputStream fis = new FileInputStream(file);
			// 创建输出流对象
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len;
			// 读取二进制流文件，进行类型转换
			while ((len = fis.read(bytes)) != -1) {
				bos.write(bytes, 0, len);
			}
			// 将输出流转换为字节
			buffer = bos.toByteArray();
			bos.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("result", "imageToByte  end ");
		// 返回字节类型
		return buffer;
	}

	/**
	 * Runs only when the native converter is loaded. Until getSavePicMax() slots are filled, each
	 * frame goes into the next slot at an 80 KB limit with score 180. After that, the
	 * lowest-scored slot is found, and the first one wins ties because the comparison is strict.
	 * That slot is overwritten only if its score is below 180: scores [180,120,150] pick slot 1,
	 * and it is then set back to 180.
	 */
	public static void savePicByPriority( byte[] imageData, float mouthAngle) {
		if(UvcInputAPI.isSoLoaded){
			byte[] rgb = getByteForUVCYuvtoRgb();
			// Width 480 and height 640 match the fixed 480*640*4 RGBA buffer from
			// getByteForUVCYuvtoRgb.
			UvcInputAPI.UVCYuvtoRgb(480,640, imageData, rgb);
			int saveBitmapMax = ValueUtils.getSavePicMax();
			if (mSaveBitmapIndex < saveBitmapMax) {
				savePicByRawAndIndex(rgb, 480, 640, mSaveBitmapIndex, 80);
				priorityArray[mSaveBitmapIndex] = 180f;
				mouthAngleArray[mSaveBitmapIndex] = (int) mouthAngle;
				mSaveBitmapIndex++;
			} else {
				float priority = priorityArray[0];
				int indexOfLeast = 0;
				int mouthAngleOfLeast = 0;
				for (int i = 1; i < saveBitmapMax; i++) {
					if (priority > priorityArray[i]) {
						priority = priorityArray[i];
						mouthAngleOfLeast = mouthAngleArray[i];
						indexOfLeast = i;
					}
				}
				if (180f > priority) {
					savePicByRawAndIndex(rgb,480, 640 , indexOfLeast, 80);
					priorityArray[indexOfLeast] = 180f;
					mouthAngleArray[indexOfLeast] = mouthAngleOfLeast;
				}
			}
		}

	}

	/**
	 * Does nothing if either argument is null. Otherwise it overwrites the file in 8019-byte
	 * chunks; exceptions are printed and the streams are closed quietly.
	 */
	public static void saveImageByByteAndPath( byte[] imageData,
			String imgPathName) {
		if (imageData != null && imgPathName != null) {
			OutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				inputStream = new ByteArrayInputStream(imageData);
				outputStream = new FileOutputStream(imgPathName);
				byte b[] = new byte[8019];
				int len = 0;
				while ((len = inputStream.read(b)) > 0) {
					outputStream.write(b, 0, len);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e2) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e2) {
					}
				}
			}
		}
	}


	/**
	 * Synchronized on the class together with savePicByBlur and saveActionPic, so conversions from
	 * these three do not interleave; the frame is saved to the given path at a 100 KB limit.
	 */
	public synchronized static void savePicFromYuvData(byte[] data, String imgPathName) {
		if(UvcInputAPI.isSoLoaded){
			byte[] rgb = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb);
			ByteBuffer byteBuffer = ByteBuffer.wrap(rgb);
			Bitmap bitmap = Bitmap.createBitmap(480,640,Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(byteBuffer);
			savePicBySizeAndPath(bitmap,100,imgPathName);
		}else{
			Log.d(TAG,"savePicFromYuvData(), UvcInputAPI.isSoLoaded = " + UvcInputAPI.isSoLoaded);
		}
	}



	/**
	 * Saves to the tmpIndex slot at a 100 KB limit and shares that counter with saveActionPic, so
	 * frames from both get one running numbering.
	 */
	public synchronized static void savePicByBlur(byte[] data,FileCallback fileCallback) {
		mFileCallback = fileCallback;
		if(UvcInputAPI.isSoLoaded){
			byte[] rgb = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb);
			savePicByRawAndIndex(rgb, 480, 640, tmpIndex, 100);
			tmpIndex += 1;
		}
	}

	/**
	 * Same path as savePicByBlur but with a 20 KB limit, so quality drops further for these
	 * frames.
	 */
	public synchronized static void saveActionPic(byte[] data) {
		if(UvcInputAPI.isSoLoaded){
			byte[] rgb = getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgb);
			savePicByRawAndIndex(rgb, 480, 640,tmpIndex,20);
			tmpIndex += 1;
		}

	}

	/**
	 * Picks the highest blurArray value among the first mSaveBitmapIndex slots, keeping the first
	 * on ties: [0.2,0.7,0.7] gives "1.jpg". With no filled slots it returns the path for slot 0.
	 */
	public static String getBestBlurPicPath(){
		float blur = blurArray[0];
		int indexOfHighest = 0;
		for (int i = 0; i < mSaveBitmapIndex; i++) {
			if (blur < blurArray[i]) {
				blur = blurArray[i];
				indexOfHighest = i;
			}
		}
		return cachePath + File.separator + indexOfHighest + ".jpg";
	}

	/**
	 * Keeps the 10 frames with the smallest mouth angles in files 0.jpg to 9.jpg. The first 10
	 * frames fill the window. Each later frame replaces the current highest kept angle if it is
	 * smaller, deleting that slot file and renaming its own file into that slot. For example, with
	 * kept angles [5,9,3,...] and frame 10 at angle 4, slot 1 becomes 4 and 10.jpg becomes 1.jpg.
	 */
	public static void selectPicByMouthAngle(){
		int[] currentSelectAngle = new int[10];
		int currentIndex = 0;
		for(int i = 0; i< mSaveBitmapIndex;i++){
			if(i < 10){
				currentSelectAngle[i] = mouthAngleArray[i];
				currentIndex+=1;
			}else{
				int angle = currentSelectAngle[0];
				int indexOfHighest = 0;
				for (int j = 0; j < 10; j++) {
					if (angle < currentSelectAngle[j]) {
						angle = currentSelectAngle[j];
						indexOfHighest = j;
					}
				}
				// The comparison is strict, so a frame with the same angle as the highest kept one
				// does not replace it.
				if(mouthAngleArray[i] < angle){
					currentSelectAngle[indexOfHighest] = mouthAngleArray[i];
					String imgPathName =indexOfHighest + ".jpg";
					deleteFile( cachePath, imgPathName);
					renameTo(cachePath, i + ".jpg" , cachePath, indexOfHighest + ".jpg");
				}

			}

		}
		// Afterwards the slot count is the smaller of the old count and 10.
		mSaveBitmapIndex = currentIndex;

	}

	/**
	 * Lists the "sdkdataV72m" asset folder, makes sure sdkPath exists, and copies only entries
	 * whose destination file is absent, so files from an earlier run are not overwritten. mContext
	 * must be set by init first.
	 */
	public static void copySdkFiles() {
		// 创建sdkFiles集合
		String[] sdkFiles = null;
		try {
			sdkFiles = mContext.getAssets().list("sdkdataV72m");
		} catch (IOException e) {
		}
		if (sdkFiles.length != 0) {
			if (dirIsExists(sdkPath, true)) {
				for (String sdkFile : sdkFiles) {
					String destPath = sdkPath + File.separator + sdkFile;
					File desFile = new File(destPath);
					if(!desFile.exists()){
						copyFile("sdkdataV72m" + File.separator+sdkFile, destPath);
					}
				}
			}
		}
	}

	/**
	 * Replaces any existing file with a quality-80 JPEG. A recycled bitmap skips compression and
	 * leaves an empty file, because the stream is already open. The second close after a
	 * successful write is harmless for a FileOutputStream.
	 */
	public static void bitmapToJpeg(Bitmap bm, String path) {
		// 创建文件
		if (bm != null && path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			// 定义输出流对象
			OutputStream stream = null;
			try {
				// 调用输出流保存位图文件
				stream = new FileOutputStream(file);
				if ((bm.isRecycled()) ? false :bm.compress(
						Bitmap.CompressFormat.JPEG, 80, stream)) {
					stream.flush();
					stream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 判断流是否关闭
			if (stream != null) {
				try {
					// 关闭流对象
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * size is in KB. The method starts at quality 100 and drops 10 per pass until the encoded size
	 * fits. Example: 150 KB at 100, then 95 KB at 90, then 70 KB at 80 stops at quality 80 for
	 * size 80. The destination file is opened, and so truncated, before any encoding.
	 */
	public static void savePicBySizeAndPath(final Bitmap bitmap, final int size,
			final String picPathName) {
		try {
			FileOutputStream fos = new FileOutputStream(picPathName);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int quality = 100;
			//将压缩数据压缩到该压缩流中
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			//压缩当前流大小，如果大于目标值，循环
			while (stream.toByteArray().length / 1024 > size) {
				stream.reset();//重置baos即清空baos
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			}
			//写入图片
			stream.writeTo(fos);
			stream.flush();
			stream.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes as ARGB_8888 and returns null if the file is missing or BitmapFactory cannot decode
	 * it.
	 */
	public static Bitmap getBitmapByPath(String picPathName) {
		// 定义位图对象
		Bitmap bitmap = null;
		FileInputStream fis;
		try {
			// 创建文件输入流
			fis = new FileInputStream(picPathName);
			// 创建缓冲流对象
			BufferedInputStream bis = new BufferedInputStream(fis);
			// 创建位图解码选项
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// 设置位图编码模式
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 创建位图
			bitmap = BitmapFactory.decodeStream(bis, null, bitmapOptions);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 返回位图
		return bitmap;
	}

	/**
	 * inSampleSize shrinks each side by that factor, and Android rounds it down to a power of two:
	 * a scale of 4 on a 480x640 image gives 120x160, and values of 1 or less keep full size.
	 * Returns null if the file is missing.
	 */
	public static Bitmap getBitmapByPathAndScale(String picPathName, int scale) {
		FileInputStream fis = null;
		try {
			// 创建文件输入流
			fis = new FileInputStream(picPathName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// 创建缓冲流对象
		BufferedInputStream bis = new BufferedInputStream(fis);
		// 创建位图解码选项
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置采样率
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		// 生成位图对象
		Bitmap bi = BitmapFactory.decodeStream(bis, null, options);
		try {
			// 关闭流对象
			fis.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回位图
		return bi;
	}

	/**
	 * in must not be null, since ByteArrayInputStream rejects it; returns null when the bytes are
	 * not a decodable image.
	 */
	public static Bitmap getBitmapByBytesAndScale(byte[] in, int scale) {
		InputStream is = new ByteArrayInputStream(in);
		InputStream fis = is;
		// 创建位图解码选项
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置采样率
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		// 生成位图对象
		Bitmap bi = BitmapFactory.decodeStream(fis, null, options);
		try {
			// 关闭流对象
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回位图
		return bi;
	}

	/**
	 * Draws the source into a new ARGB bitmap, adds an optional image mark at alpha 50 and
	 * optional red text of size 32, then overwrites sourcePath with a quality-80 JPEG through
	 * bitmapToJpeg. Nothing happens if the source cannot be loaded.
	 */
	public static void addWatermark(String sourcePath, String waterMarkPath,
			String waterMarkText, int[] position) {
		Bitmap srcBitmap = null;
		if (StringUtils.isNotNull(sourcePath)) {
			srcBitmap = getBitmapByPath(sourcePath);
		}
		Bitmap markBitmap = null;
		if (StringUtils.isNotNull(waterMarkPath)) {
			markBitmap = getBitmapByPath(waterMarkPath);
		}
		LogUtil.i(TAG, " +++++ 922 +++++ ");
		if (srcBitmap != null) {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			// waterMarkText may be null; its length is used only when the text is drawn below.
			int textLen = waterMarkText != null ? waterMarkText.length() : 0;
			Bitmap newmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newmap);
			canvas.drawBitmap(srcBitmap, 0, 0, null);
			Paint pt = new Paint();
			if (markBitmap != null) {
				pt.setAlpha(50);
				// The +5 pushes the mark 5 px past the right and bottom edges: on 480x640 with a
				// 100x50 mark it is drawn at x=385, y=595.
				int y = height - markBitmap.getHeight() + 5;
				int x = width - markBitmap.getWidth() + 5;
				canvas.drawBitmap(markBitmap, x, y, pt);
			}
			if (waterMarkText != null) {
				LogUtil.i(TAG, " +++++ 943 +++++ ");
				pt.setColor(Color.RED);
				pt.setTextSize(32);
				// Checked in the order 0, 3, 1, 2, and the first match wins; these draw at
				// top-left, bottom-left, top-right and bottom-right, and no match draws the text
				// in all four corners.
				if (StringUtils.isArrayContainInteger(position, 0)) {
					canvas.drawText(waterMarkText, 10, 32, pt);
				} else if (StringUtils.isArrayContainInteger(position, 3)) {
					canvas.drawText(waterMarkText, 10, height - 10, pt);
				} else if (StringUtils.isArrayContainInteger(position, 1)) {
					// Right-side x estimates 32 px per character: 5 characters on a width of 480
					// give 480-160-10=310.
					canvas.drawText(waterMarkText, width - 32 * textLen - 10,
							32, pt);
				} else if (StringUtils.isArrayContainInteger(position, 2)) {
					canvas.drawText(waterMarkText, width - 32 * textLen - 10,
							height - 10, pt);
				} else {
					canvas.drawText(waterMarkText, 10, 32, pt);
					canvas.drawText(waterMarkText, 10, height - 10, pt);
					canvas.drawText(waterMarkText, width - 32 * textLen - 10,
							32, pt);
					canvas.drawText(waterMarkText, width - 32 * textLen - 10,
							height - 10, pt);
				}
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			// Only the source bitmap is recycled here; the mark bitmap and newmap are left to the
			// garbage collector.
			srcBitmap.recycle();
			LogUtil.i(TAG, " +++++ 965 +++++ ");
			bitmapToJpeg(newmap, sourcePath);
		}
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource matches; mContext must already be set.
	 */
	public static int getResIdByTypeAndName(String defType, String fileName) {
		return mContext.getResources().getIdentifier(fileName, defType,
				mContext.getPackageName());
	}

	/**
	 * Grows the face box to 1.5 times its width and 2 times its height around its centre and
	 * shifts it inside a 480x640 frame. It then crops that area from the decoded image and deletes
	 * the image file. For a face at left 100, top 200, right 200, bottom 300, the crop is 150x200
	 * at (75,150).
	 */
	public static Bitmap getCutImage(String imagePath, FaceDetect.THIDFaceRect face) {
		// 定义图片对象
		Bitmap bitmap = null;
		// 判断文件路径以及人脸检测信息是否存在
		if (imagePath != null && face != null) {
			int left = face.left;
			int top = face.top;
			int right = face.right;
			int bottom = face.bottom;
			LogUtil.i(TAG, "1004 left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
			int width = right - left;
			int height = bottom - top;
			// 调整截取人脸的尺寸
			int enlargeWidth = (int) (width * 1.5);
			int enlargeHeight = height * 2;
			int enlargeTop = top - (enlargeHeight - height) / 2;
			int enlargeBottom = bottom + (enlargeHeight - height) / 2;
			int enlargeLeft = left - (enlargeWidth - width) / 2;
			int enlargeRight = right + (enlargeWidth - width) / 2;
			LogUtil.i(TAG, "895 enlargeWidth = " + enlargeWidth + " enlargeHeight = " + enlargeHeight + " enlargeTop = " + enlargeTop
					+ " enlargeBottom = " + enlargeBottom + " enlargeLeft = "
					+ enlargeLeft + " enlargeRight = " + enlargeRight);
			// 防止截取人脸越界
			if (enlargeTop < 0) {
				enlargeTop = 0;
				enlargeBottom = enlargeHeight;
			}
			// A box from 500 to 700 with height 200 moves to 440 to 640; if the box is taller than
			// 640, top is clamped to 0 and it shrinks to the frame.
			if (enlargeBottom > 640) {
				enlargeBottom = 640;
				enlargeTop = 640 - enlargeHeight;
				if (enlargeTop < 0) {
					enlargeTop = 0;
				}
			}
			if (enlargeLeft < 0) {
				enlargeLeft = 0;
				enlargeRight = enlargeWidth;
			}
			if (enlargeRight > 480) {
				enlargeRight = 480;
				enlargeLeft = 480 - enlargeWidth;
				if (enlargeLeft < 0) {
					enlargeLeft = 0;
				}
			}

			// Recomputed because clamping can shrink the box when it is larger than the frame.
			width = enlargeRight - enlargeLeft;
			height = enlargeBottom - enlargeTop;
			// 加载图片
			Bitmap srcBitmap = null;
			srcBitmap = FileUtils.getBitmapByPath(imagePath);
			// 判断图片是否存在
			if (srcBitmap != null) {
				LogUtil.i(TAG, "926 width = " + srcBitmap.getWidth() + " height = "
						+ srcBitmap.getHeight()
						+ " |||||||  x+width = " + (enlargeLeft + width)
						+ " y+height = " + (enlargeTop + height) + "  width = "
						+ width + "  enlargeLeft = " + enlargeLeft
						+ " height = " + height + " enlargeTop = " + enlargeTop);

				LogUtil.i(TAG, "941 width = " + srcBitmap.getWidth() + " height = "
						+ srcBitmap.getHeight()
						+ " |||||||  x+width = " + (enlargeLeft + width)
						+ " y+height = " + (enlargeTop + height) + "  width = "
						+ width + "  enlargeLeft = " + enlargeLeft
						+ " height = " + height + " enlargeTop = " + enlargeTop);

				// Assumes the file decodes to at least 480x640; createBitmap throws
				// IllegalArgumentException if the rectangle extends past the decoded bitmap.
				bitmap = Bitmap.createBitmap(srcBitmap, enlargeLeft, enlargeTop, width,
						height);
				// 删除源文件并释放图片对象
				FileUtils.deleteFile(imagePath, null);
				srcBitmap.recycle();
			}
		}
		// 返回图片对象
		return bitmap;
	}

	/**
	 * 480*640 pixels at 4 bytes each is 1,228,800 bytes, and a fresh array is allocated on every
	 * call.
	 */
	public static byte[] getByteForUVCYuvtoRgb(){
		byte[] bytes = new byte[480* 640 * 4];
		return bytes;
	}

	public static InputStream byte2Inputstream(byte[] in) {
		InputStream is = new ByteArrayInputStream(in);
		return is;
	}

	/**
	 * Reads in 100-byte chunks until read returns 0 or less. The stream is not closed here, and
	 * data read before an IOException is still returned.
	 */
	public static byte[] inputstream2Byte(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[100];
		try {
			int tmp;
			while ((tmp = in.read(buf, 0, 100)) > 0) {
				out.write(buf, 0, tmp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Encodes at JPEG quality 100.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static String getSdcardPath() {
		return sdcardPath;
	}


	public static void setSdcardPath(String sdcardPath) {
		FileUtils.sdcardPath = sdcardPath;
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String cachePath) {
		FileUtils.cachePath = cachePath;
	}

	public static String getCopressPicPath() {
		return copressPicPath;
	}

	public static String getEncryptPicPath() {
		return encryptPicPath;
	}

	public static byte[] getBestPicData() {
		return bestPicData;
	}

	public static byte[] getEncryptBestPicData() {
		return encryptBestPicData;
	}

	/**
	 * Returns the live list, so changes made by callers change this class's state.
	 */
	public static List<String> getPicPath() {
		return picPath;
	}

	public static int getmSaveBitmapIndex() {
		return mSaveBitmapIndex;
	}

	/**
	 * Values written here are used as slot indexes by savePicByPriority, so they must stay between
	 * 0 and getSavePicMax().
	 */
	public static void setmSaveBitmapIndex(int mSaveBitmapIndex) {
		FileUtils.mSaveBitmapIndex = mSaveBitmapIndex;
	}

	public static String getSdkPath() {
		return sdkPath;
	}


	public static String getBestPicPathForSdcard() {
		return bestPicPathForSdcard;
	}

	public static String getBestPicPathForCache() {
		return bestPicPathForCache;
	}

	public static String getVideoPathForCache() {
		return videoPathForCache;
	}

	public static String getBestPicPathForCacheSuo() {
		return bestPicPathForCacheSuo;
	}

	public static String getCrashLogPath() {
		return crashLogPath;
	}

	public static int getTmpIndex() {
		return tmpIndex;
	}

	public static void setTmpIndex(int tmpIndex) {
		FileUtils.tmpIndex = tmpIndex;
	}

	/**
	 * Used heap is total minus free memory. It is compared with the value stored under
	 * "memory_test" on the previous call, or 0 on the first call, and then the current value is
	 * saved. Example: 20480 KB used after 18432 KB reports an increase of 2048 KB.
	 */
	public static String analyzeMemory(Context context)  {
		Runtime info = Runtime.getRuntime();
		//UsedMemory：已经使用的内存
		long totalMemory = info.totalMemory() - info.freeMemory();
		StringBuilder append = new StringBuilder().append("已经使用的内存 ：")

		// 打印已经使用的内存
		.append("\nUsedMemory:").append((totalMemory / 1024)).append("kbytes；\n").append("---------------------------------\n");

		// 原来使用的内存
		long old =  (long) SharedPreferencesUtils.get(context, "memory_test", (long) 0);

		append.append("  增加的内存 ：").append((totalMemory - old) / 1024).append("kbytes；\n");
		String str = append.toString();

		// 将当前的内存存入SharedPreferences，便于下次比对
		SharedPreferencesUtils.put(context, "memory_test", totalMemory);

		// 内存使用情况
		return str;
	}

	public static byte[] convertUVCToJPG(byte[] nv21){
		return null;
	}


	public static void setmContext(Context mContext) {
		FileUtils.mContext = mContext;
	}

	public static Context getmContext() {
		return mContext;
	}

	/**
	 * Callback type that savePicByBlur stores in mFileCallback.
	 */
	public interface FileCallback{
		void onResult();
	}

}
