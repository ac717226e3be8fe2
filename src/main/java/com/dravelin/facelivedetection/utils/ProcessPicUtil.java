/*
 * Saves the face frames collected during the shake and nod actions as JPG files in a dated folder,
 * reads them back into a map keyed by the three PIC_BYTE constants, and returns the bytes of the
 * first front-pool candidate that passes the live-detection count and the PGP step. The singleton
 * keeps the pools and the map from the latest processPic5ik call, so getPicResult and clearPicPool
 * act on that call's data. getPicResult returns null until a call gets past the folder check.
 */
package com.dravelin.facelivedetection.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.data.ValueUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProcessPicUtil {

	private static final String TAG = ProcessPicUtil.class.getSimpleName();
	
	public static final String PIC_BYTE_SHAKE_1 = "pic_result_shake1";
	public static final String PIC_BYTE_SHAKE_2 = "pic_result_shake2";
	public static final String PIC_BYTE_NOD = "pic_result_nod";

	private static ProcessPicUtil instance = null;

	/**
	 * Null until processPic5ik stores the caller's pools here, so clearPicPool does nothing before
	 * that call.
	 */
	private SortedPicturePool frontPool = null;
	private QueuePicturePool shakePool = null;
	private QueuePicturePool nodPool = null;


	private byte[] shake1_picbyte;
	private byte[] shake2_picbyte;
	private byte[] nod_picbyte;
	private Map<String, byte[]> picByteMap;

	private ProcessPicUtil() {
	}

	public static ProcessPicUtil getInstance() {
		if (instance == null) {
			synchronized (ProcessPicUtil.class) {
				if (instance == null) {
					instance = new ProcessPicUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 返回备选池中最佳人脸的图片数据
	 */
	public byte[] processPic5ik(SortedPicturePool frontPool,
			QueuePicturePool shakePool, QueuePicturePool nodPool,
			MediaScanner mediaScanner) {
		byte[] picData = null;
		byte[] targetData = null;
		this.frontPool = frontPool;
		this.shakePool = shakePool;
		this.nodPool = nodPool;
		// One folder per TimeUtils.getDateFormat(2) value under DCIM, so calls that get the same
		// value write into and overwrite the same files.
		String targetPath = FileUtils.getSdcardPath() + "/" + "DCIM"  + "/"
				+ TimeUtils.getDateFormat(2) + File.separator;
		// 获取pool 迭代.
		Iterator<Map.Entry<Integer, byte[]>> poolIter = frontPool
				.getPictruePool().entrySet().iterator();
		// 查看文件是否已存在
		File fileFolder = new File(targetPath);
		// 目录不存在，创建
		if (!fileFolder.exists()) {
			// Returning here comes before picByteMap is replaced, so getPicResult still gives the
			// previous call's map.
			boolean hasMkdir = fileFolder.mkdirs();
			if(!hasMkdir) {
				Log.d(TAG, "file.mkdirs() = " + hasMkdir);
				return targetData;
			}
		}
		picByteMap = new HashMap<String, byte[]>();

		// 保存摇头照片，超过3张时去掉第2张
		if (shakePool.getPictruePool().size() >= 3) {
			shakePool.getPictruePool().remove(1);
			Log.d(TAG, "shakePool.getPictruePool().remove(1)");
		}
		// The loop counts down, so index 0 is written last, and for indices other than 1 the last
		// put wins. With two frames, shake_1.jpg fills PIC_BYTE_SHAKE_2 and shake_0.jpg fills
		// PIC_BYTE_SHAKE_1.
		for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
			String shakeFaceName = targetPath + "shake_" + i + ".jpg";
			FileUtils.savePicFromYuvData(shakePool.getPictruePool().get(i),
					shakeFaceName);
			if (i == 1) {
				shake2_picbyte = FileUtils.imageToByte(shakeFaceName);
				picByteMap.put(PIC_BYTE_SHAKE_2, shake2_picbyte);
			} else {
				shake1_picbyte = FileUtils.imageToByte(shakeFaceName);
				picByteMap.put(PIC_BYTE_SHAKE_1, shake1_picbyte);
			}
		}

		// 点头时拍摄的照片
		for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
			String nodFaceName = targetPath + "nod_" + i + ".jpg";
			FileUtils.savePicFromYuvData(nodPool.getPictruePool().get(i),
					nodFaceName);
			nod_picbyte = FileUtils.imageToByte(nodFaceName);
			picByteMap.put(PIC_BYTE_NOD, nod_picbyte);
		}

		// 取备选池的最好人脸
		while (poolIter != null && poolIter.hasNext()) {
			Map.Entry<Integer, byte[]> pic = poolIter.next();
			picData = pic.getValue();
			if (picData.length <= 0) {
				continue;
			}
			// 生成jpg格式的图片文件
			String picName = targetPath + "bestPic2" + ".jpg";
			FileUtils.savePicFromYuvData(picData, picName);
			Bitmap faceImage = FileUtils.getBitmapByPath(picName);
			// If the saved file cannot be decoded, the live check is skipped and the candidate
			// still goes on to doPgp.
			if(faceImage != null) {
				// 活体检测
				int cnt = LiveDetectHelper.liveDetectForCheck(faceImage);
				Log.d(TAG, "processPic5ik(), liveDetectForCheck count  = " + cnt);
				faceImage.recycle();
				if(cnt <= 0) {
					continue;
				}
			}
			// pgp加密
			boolean isPgp = getInstance().doPgp(picName, mediaScanner);
			if (!isPgp) {
				Log.d(TAG, "byte[] processPic5ik() doPgp() fail, succeed = " + isPgp);
				continue;
			}
			targetData = FileUtils.imageToByte(picName);
			break;
		}
		
		// Runs after all bytes are in memory, so the map and the returned array remain usable.
		if(!ValueUtils.isSaveSdcard()) {
			FileUtils.deleteFile(targetPath, null);
		}
		
		return targetData;
	}
	
	public Map<String, byte[]> getPicResult() {
		return picByteMap;
	}
	
	/**
	 * Does nothing unless watermarking is enabled and both the title and the position string are
	 * non-null. The positions are parsed from that string.
	 */
	private void doWater(String picName) { // 加水印
		if (ValueUtils.isWaterable()
				&& StringUtils.isNotNull(ValueUtils.getWaterTitle())
				&& StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
			int[] positions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
			FileUtils.addWatermark(picName, null, ValueUtils.getWaterTitle(), positions);
		}
	}

	/**
	 * Returns true whenever the file gives non-empty bytes. With isAddRectable off, nothing is
	 * encrypted and only that readability check decides.
	 */
	public boolean doPgp(String targetPath, MediaScanner mediaScanner) {
		Log.d(TAG, "doPgp(), targetPath = " + targetPath);
		byte[] byteImg = FileUtils.imageToByte(targetPath);
		if (byteImg != null && byteImg.length > 0 && ValueUtils.isAddRectable())
		{
			ByteArrayInputStream bia = new ByteArrayInputStream(byteImg);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			PgpUtil.buildPGPFromStream(bia, bao, byteImg.length, "JPG");
			byteImg = bao.toByteArray();
			
			if(ValueUtils.isPgpSaveSdcard()) {
				FileUtils.saveImageByByteAndPath(byteImg, targetPath);
				mediaScanner.scanFile(targetPath, "image/*");
			}
			try {
				if (bia != null) {
					bia.close();
				}
				if (bao != null) {
					bao.close();	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return (byteImg != null && byteImg.length > 0);
	}

	/**
	 * These are the caller's own pool objects, so the caller's pools are emptied too.
	 */
	public void clearPicPool() {
		if (frontPool != null) {
			frontPool.clear();
		}
		if (shakePool != null) {
			shakePool.clear();
		}
		if (nodPool != null) {
			nodPool.clear();
		}
	}
}
