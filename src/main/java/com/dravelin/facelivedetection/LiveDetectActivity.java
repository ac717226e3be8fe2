/*
 * Runs a face liveness session on the camera preview and ends by opening a success or fail screen,
 * or by returning the same result bundle to the caller. Each 640x480 preview frame is mirrored and
 * handed to LiveDetectHelper. The frame first drives an optional guide stage, which uses method 6.
 * It then drives the configured list of head actions, each with a timed round progress bar. Helper
 * callbacks and BaseSurfaceView completion callbacks move the session forward through shared
 * flags. These flags include isGuidePassed, isLiveDetectstart, isLivePassed, hasFinishStart and
 * notSkipBack. Selected frames are kept in three picture pools, and after a pass the best front
 * frame is clipped, combined with the shake and nod frames, wrapped and put into the result
 * bundle.
 */
package com.dravelin.facelivedetection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.anim.Rotate3dAnimation;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.data.ValueUtils;
import com.dravelin.facelivedetection.data.XmlParserHelper;
import com.dravelin.facelivedetection.debug.DrawRectRange;
import com.dravelin.facelivedetection.utils.CameraUtils;
import com.dravelin.facelivedetection.utils.DensityUtils;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.facelivedetection.utils.LogcatFileManager;
import com.dravelin.facelivedetection.utils.MediaScanner;
import com.dravelin.facelivedetection.utils.PgpUtil;
import com.dravelin.facelivedetection.utils.ProcessPicUtil;
import com.dravelin.facelivedetection.utils.SdUtils;
import com.dravelin.facelivedetection.utils.StringUtils;
import com.dravelin.facelivedetection.utils.TimeUtils;
import com.dravelin.facelivedetection.view.BaseSurfaceView;
import com.dravelin.facelivedetection.view.RoundProgressBar;
import com.dravelin.matching.UvcInputAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements the camera, surface, click and handler callbacks itself, so this one instance
 * receives preview frames, surface lifecycle events and the return button.
 */
@SuppressWarnings("deprecation")
public class LiveDetectActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback, Handler.Callback, SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Plays the prompt clips by number: 0 shake, 1 nod, 2 gaze, 6 left, 7 right, 3 success and 4
	 * fail. Its completion callbacks drive the next step.
	 */
	BaseSurfaceView mBaseSurfaceView;
	/**
	 * hasFinishStart is set once the session is ending, and most callbacks return early after
	 * that. notSkipBack is set once the action stage starts, and it makes pause or resume evaluate
	 * the result.
	 */
	boolean hasFinishStart, notSkipBack;
	private boolean isPalyOver, isFailPlaying;
	boolean isSuccessPlaying;
	private boolean hasToastShowed;
	private MediaScanner mMediaScanner;
	private Toast mToast;
	/**
	 * isGuidePassed ends the guide stage, isLivePassed records the helper's pass verdict, and
	 * isFinished forces the session to end on the next result check.
	 */
	boolean isGuidePassed,isLivePassed, isFinished;
	//是否解析过xml文件
	private boolean hasXmlParsed;
	/**
	 * Action code now being checked: 0 gaze, 1 shake, 2 nod, 3 left, 4 right, and 6 for the guide
	 * method.
	 */
	int currentAction;
	/**
	 * Action codes in the order they are prompted, parsed from configuration and optionally
	 * shuffled.
	 */
	int[] positions;
	/**
	 * Progress counter shared with the progress thread. Each loop adds 11, and the action times
	 * out once it passes 1000.
	 */
	int mCount;
	/**
	 * Static, so a suffix added in processPic would outlive this activity; processPic therefore
	 * resets it to the base DCIM folder before it returns.
	 */
	private static String dirPicSave=FileUtils.getSdcardPath()+"/DCIM/";
	private static String sdcardPath="bestPic.jpg";
	private static String sdcardPath1="bestPic1.jpg";
	private static String sdcardPath2="bestPic2.jpg";
	private static String shakePath="shakePic.jpg";
	private static String nodPath="nodPic.jpg";
	private String currTime;
	/**
	 * One-shot guards: isOnly lets setExtraForIntentV1_2 evaluate the result once, and isFailOnly
	 * lets sendFailMsg run once.
	 */
	boolean isOnly = true, isFailOnly = true;
	boolean isLiveDetectstart = true;
	/**
	 * Index into positions of the action being prompted.
	 */
	int ntimes = 0;
	/**
	 * Letter for the last prompted action (g, s, n, l or r), sent in the fail bundle as mMove.
	 */
	private String mMove = "o";
	/**
	 * Reason code sent in the fail bundle. It is "6" when the helper passed but picture processing
	 * failed, and "0" for a timeout.
	 */
	String mRezion = "0";
	/**
	 * Milliseconds the progress thread sleeps per step. It is zeroed when the bar is stopped.
	 */
	int sleepTime;
	int nSuccessCnt;
	final String TAG = LiveDetectActivity.class.getSimpleName();
	
	/**
	 * Front frames ranked by face quality score, with capacity from configuration. These are the
	 * candidates for the result picture.
	 */
	SortedPicturePool frontPool = new SortedPicturePool(ValueUtils.getMaxImgNum());
	/**
	 * Holds the last three frames taken while the shake action runs.
	 */
	private QueuePicturePool shakePool = new QueuePicturePool(3);
	/**
	 * Holds the last single frame taken while the nod action runs.
	 */
	private QueuePicturePool nodPool = new QueuePicturePool(1);
	/**
	 * Final result bytes. toSuccess reports check_pass as true only when this is not null.
	 */
	private byte[] picbyte;
	private String actionHint;
	/**
	 * Guide rectangle from DrawRectRange, used to score frames during the guide and gaze stages.
	 */
	private FaceDetect.THIDFaceRect guideTHIDFaceRect;

	LinearLayout llLeft, llShake, llNod, llRight, llGaze;
	private LinearLayout llStart;
	TextView tvGaze;
	boolean flickerable = false;
	AnimationDrawable backgroundAnim = null, succeedAnim = null;
	boolean isGuiVoiceOver = false;
	private ImageView imgShake, imgNod, imgleft, imgright,
			imgSucceed;
	// 动画
	private AnimationDrawable adShake, adNod, adLeft, adRight;
	ImageView imgGuider;
	private ImageView ivStart, ivFaceRect, ivReturn, ivGuider;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	RoundProgressBar mRoundProgressBar;
	/**
	 * Volatile because the progress thread compares itself to this field to see whether it has
	 * been stopped or replaced.
	 */
	volatile Thread threadForProgress;
	// 释放主线程进度条flag
	boolean isProgressRun, isProgressOver = true;
	private int widthPixels, heightPixels;
	private LogcatFileManager log;
	/**
	 * isPause is set in releaseForCommon and never cleared here, so once the screen has paused,
	 * frames, prompts and timeouts are ignored from then on.
	 */
	boolean isPause, hasActionSuccess;
	Handler mHandler;
	/**
	 * While true, guide frames are not scored into frontPool. A bad-continuity callback clears it,
	 * and startFaceInRunnable sets it again.
	 */
	boolean ignorBadContinuity = true;
	private TextView txtMessage;
	private Animation animationForR2LOut;
	RelativeLayout rlForTip;
	private TextView tvTip;
	boolean isGuidVoiceStart = false;
	// 是否是第一遍播放提示动画
	private boolean firstActionPlayCount = true;
	boolean isFirstPlay;
	boolean isUnderExposure = false;

	/**
	 * Order matters: configuration is parsed before initForCreate, because the action order and
	 * SDK setup read ValueUtils.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(this);
		FileUtils.init(this);
		//获取xml配置文件相关数据
		hasXmlParsed = false;
		XmlParserHelper.getInstance().getConfigData(this, null);
		initForCreate();

		// Only now are camera-open failures allowed to toast and finish. surfaceCreated checks
		// this flag and clears it, so that handling runs once.
		hasXmlParsed = true;
		initLiveDectCallback();
	}

	private void openLog(){
		log = LogcatFileManager.getInstance();
		if (null != log) {
			currTime = TimeUtils.getDateFormat(2);// 调用系统方法获得系统时间并设置格式
			File fileLog = new File(FileUtils.getCrashLogPath() + currTime + "/");
			if (!fileLog.exists()) {
				fileLog.mkdirs();// 创建日志文件
			}
			String filePath = fileLog.getAbsolutePath();
			log.start(filePath + "/" + "log.txt");
		}
	}

	/**
	 * Registers every LiveDetectHelper callback. Some post all their work to mHandler. Others
	 * change flags and pools on whichever thread invokes them and post only the view updates.
	 */
	private void initLiveDectCallback(){
		LiveDetectHelper liveDetectHelper = new LiveDetectHelper();
		//三维校验找不到平面
		liveDetectHelper.setBad3dStructureCallback(new LiveDetectHelper.Bad3DStructureCallback(){
			@Override
			public void onBad3DStructureResult() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (rlForTip != null) {
							rlForTip.setVisibility(View.VISIBLE);
						}
						if (tvTip != null) {
							tvTip.setText(getString(FileUtils
									.getResIdByTypeAndName("string",
											"htjc_guide_remind_3d_structure")));
						}
						// Hides the 3D-structure tip again two seconds after showing it.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (rlForTip != null) {
									rlForTip.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});
			}
		});
		//算法调用失败回调函数
		liveDetectHelper.setBadColorCallback(new LiveDetectHelper.BadColorCallback(){
			@Override
			public void onBadColorResult() {
				Log.e(TAG, "算法调用失败回调函数");
				// The light tip is touched only during the guide stage (method 6). Note that the
				// tip layout is hidden here, not shown.
				if (currentAction == 6){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (rlForTip != null) {
								rlForTip.setVisibility(View.GONE);
							}
							if (tvTip != null) {
								tvTip.setText(getString(FileUtils
										.getResIdByTypeAndName("string",
												"htjc_guide_remind_light")));
							}
						}
					});
				}
			}
		});
		//引导时连续性异常回调函数；引导时有人脸进入了，但人脸不在矩形框中时回调
		liveDetectHelper.setBadContinuityCallback(new LiveDetectHelper.BadContinuityCallback(){
			@Override
			public void onBadContinuityResult() {
				if (currentAction == 6){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (rlForTip != null) {
								rlForTip.setVisibility(View.VISIBLE);
							}
							if (tvTip != null) {
								tvTip.setText(getString(FileUtils
										.getResIdByTypeAndName("string",
												"htjc_guide_remind_far_new")));
							}
						}
					});
				}
				// From now on, guide frames are quality-scored into frontPool by onPreviewFrame.
				ignorBadContinuity = false;
				resetGuide();
			}
		});
		//不合法的动作回调函数，没有按照动作用户在动作时，提前做了其他动作；比如开始需要摇头，用户却点了点头
		liveDetectHelper.setBadMovementCallback(new LiveDetectHelper.BadMovementCallback(){
			@Override
			public void onBadMovementTypeResult() {
				Log.e(TAG, "onBadMovement : ");
				// Ignored once the session is ending. It is also ignored while the helper reports
				// a method as already set, or has no face info yet.
				if (hasFinishStart) {
					return;
				}
				if (LiveDetectHelper.isHasSetMethod() || null==LiveDetectHelper.getFaceInfo())
				{
					return;
				}
				if (currentAction == 6){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (rlForTip != null) {
								rlForTip.setVisibility(View.VISIBLE);
							}
							if (tvTip != null) {
								tvTip.setText(getString(FileUtils
										.getResIdByTypeAndName("string",
												"htjc_pass_next")));
							}
						}
					});
				}
				// A wrong movement fails the whole session. The progress bar and animation stop,
				// every pool is emptied, and the fail clip (notNeedCheck false) plays.
				stopProgressBar(false);
				stopAnimation(ntimes);
				shakePool.clear();
				nodPool.clear();
				frontPool.clear();
				resetGuide();
				sendFailMsg(false);
			}
		});
		//引导时没有人脸进入时回调函数
		liveDetectHelper.setNoFaceCallback(new LiveDetectHelper.NoFaceCallBack(){
			@Override
			public void onNoFaceResult() {
				// The face-detected flag is cleared before the early returns, so it is reset even
				// when no tip is shown.
				ValueUtils.setbIsFaceDetected(false);
				if (hasFinishStart) {
					return;
				}
				if (isFinishing()) {
					return;
				}
				if (CameraUtils.isHasForbidden()) {
					return;
				}
				if (currentAction == 6){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (rlForTip != null) {
								rlForTip.setVisibility(View.VISIBLE);
							}
							if (tvTip != null) {
								tvTip.setText(getString(FileUtils
										.getResIdByTypeAndName("string",
												"htjc_guide_remind_far_new")));
							}
						}
					});
				}
			}

		});
		//活检不通过回调函数
		liveDetectHelper.setNotLiveCallback(new LiveDetectHelper.NotLiveCallback(){
			@Override
			public void onNotLiveCallback() {
				if (hasFinishStart) {
					return;
				}
				Log.e(TAG, "onNotLive : 不是活体");
				// The start animation restarts only when voice prompts are enabled. The failure
				// itself is always sent.
				if (ValueUtils.isNeedVoicePrompt()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ivStart != null) {
								ivStart.setBackgroundResource(FileUtils.getResIdByTypeAndName("drawable", "htjc_animation"));
								backgroundAnim = (AnimationDrawable)ivStart.getBackground();
								backgroundAnim.start();
							}
						}
					});
				}
				stopProgressBar(false);
				resetGuide();
				sendFailMsg(false);
			}
		});
		//非单人脸回调函数
		liveDetectHelper.setNotSingleFaceCallback(new LiveDetectHelper.NotSingleFaceCallback(){
			@Override
			public void onNotSingleFaceResult() {
				if (hasFinishStart) {
					return;
				}
				Log.e(TAG, "onNotOneFace : singleface");

				stopProgressBar(false);
				isLiveDetectstart = false;
				stopAnimation(ntimes);
				//如果是引导过程中的多人脸抛出异常，则假定当前活检动作已经失败
				if (!isGuidePassed) {
					isOnly = true;
					isFailOnly = true;
					frontPool.clear();
					if (null != shakePool) {
						shakePool.clear();
					}
					if (null != nodPool) {
						nodPool.clear();
					}
					resetGuide();
					if (isFinishing()) {
						return;
					}
					if (currentAction == 6){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (rlForTip != null) {
									rlForTip.setVisibility(View.VISIBLE);
								}
								if (tvTip != null) {
									tvTip.setText(getString(FileUtils
											.getResIdByTypeAndName("string",
													"htjc_guide_remind_far_new")));
								}
							}
						});
					}

					return;
				}
				// After the guide, more than one face fails the session.
				shakePool.clear();
				nodPool.clear();
				frontPool.clear();
				resetGuide();
				sendFailMsg(false);
			}

		});
		//活检通过回调函数
		liveDetectHelper.setLiveDetectPassCallback(new LiveDetectHelper.LiveDetectPassCallback(){
			@Override
			public void onLiveDetectPass() {
				// Posted to the main thread because it changes views and plays clips.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (hasFinishStart) {
							return;
						}
						Log.e(TAG, "活体检测通过");
						isLivePassed = true;
						// Turns off the extra check, so processLiveDetectResult evaluates the
						// result as soon as isLivePassed is seen.
						new ValueUtils().setNeedCheck(false);
						stopAnimation(ntimes);
						// A pass before the guide finishes only plays the success clip. The result
						// is evaluated later, once isGuidePassed is set.
						if (!isGuidePassed) {
							mBaseSurfaceView.play(3);
							return;
						}
						isLiveDetectstart = false;
						if (ValueUtils.isNeedVoicePrompt()) {
							if (ivStart != null) {
								ivStart.setBackgroundResource(FileUtils.getResIdByTypeAndName("drawable", "htjc_animation"));
								backgroundAnim = (AnimationDrawable)ivStart.getBackground();
								backgroundAnim.start();
							}
						}
					}
				});
			}
		});
		//曝光不足回调函数
		liveDetectHelper.setUnderExposureCallback(new LiveDetectHelper.UnderExposureCallback(){
			@Override
			public void onUnderExposure() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isUnderExposure = true;
						frontPool.clear();
						resetGuide();
						updateUIOnUnderExposure();
					}
				});
			}
		});
		//曝光过度回调函数
		liveDetectHelper.setOverExposureCallback(new LiveDetectHelper.OverExposureCallback(){
			@Override
			public void onOverExposure() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The same flag marks both exposure problems, so a later quality-check
						// callback clears whichever tip is showing.
						isUnderExposure = true;
						frontPool.clear();
						resetGuide();
						updateUIOnOverExposure();
					}
				});
			}
		});
		//视频质量检测不符合条件回调函数
		liveDetectHelper.setQualityCheckFailCallback(new LiveDetectHelper.QualityCheckFailCallback(){
			@Override
			public void onQualityCheckFail() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Clears the underlying map directly, so the pool's own clear is not used
						// on this path.
						if (frontPool!=null && frontPool.getPictruePool()!=null)
							frontPool.getPictruePool().clear();
						resetGuide();
						if (isUnderExposure) {
							isUnderExposure = false;
							Log.e(TAG, "QUALITY_CHECK_FAIL 重新引导 ");
							updateUIOnQualityCheckFail();
						}
					}
				});
			}
		});
		//视频质量检测符合条件回调函数
		liveDetectHelper.setQualityCheckSucessCallback(new LiveDetectHelper.QualityCheckSucessCallback(){
			@Override
			public void onQualityCheckSucess() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isUnderExposure) {
							isUnderExposure = false;
							updateUIOnQualityCheckSucess();
						}
						// Called on every quality success, but startLiveDectAfterGuide acts only
						// the first time.
						startLiveDectAfterGuide();
					}
				});
			}
		});
		//图片质量检测符合条件回调函数
		liveDetectHelper.setQualityCheckValidCallback(new LiveDetectHelper.QualityCheckValidCallback(){
			@Override
			public void onQualityCheckValid() {
				// Ends the guide stage on the calling thread. The next preview frame takes the
				// action branch with the gaze code.
				currentAction = 0;
				isGuidePassed = true;// 引导设置
				Log.e(TAG, "onQualityCheckValid, byte[] newData " + isGuidePassed);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the bar drawing before the shared release steps run.
		mRoundProgressBar.setProgressRunnable(false);
		releaseForCommon();

		try {
			CameraUtils.stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(LiveDetectActivity.this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
		}
		LiveDetectHelper.setGazeSucceed(false);
		mCount = 0;
		// Drops the helper wrapper so a later session builds a fresh one.
		LiveDetectHelper.setmFaceLiveDetectWrapper(null);
		frontPool.clear();
		shakePool.clear();
		nodPool.clear();
		if (log!=null){
			log.stop();
		}
		//最后一个activity释放mContext，防止内存泄漏
		FileUtils.setmContext(null);
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive after pause are dropped untouched.
		if (isPause) {
			return;
		}
		// The frame is transformed in place at a fixed 640x480 size. For the listed device models
		// it is also flipped, before any detection sees it.
		UvcInputAPI.UVCYuvSPMirror(640, 480, data, 90, 1);
		if (Build.MODEL.equals("ATH-UL00") || Build.MODEL.equals("ATH-AL00") ||
				Build.MODEL.equals("ATH AL00") ||    Build.MODEL.equals("N1T") ||
				Build.MODEL.equals("OPPO N5117") || Build.MODEL.equals("OPPO N5207") || Build.MODEL.equals("OPPO N5209")) {
			UvcInputAPI.UVCYuvFlip(640, 480, data);
		}

		try {
			if (isGuidePassed) {// 引导结束开始倒计时
				// 设置活检方法
				if (isLiveDetectstart) {
					// On the first pass, detection waits until the view reports status 6. That
					// sets isPalyOver, which opens the detection gate below.
					if (isFirstPlay) {
						// 如果video未播放完毕 ,第一次检测眨眼时不进行活检
						if (mBaseSurfaceView.getStatus() == 6){
							isFirstPlay = false;
							isPalyOver = true;
						}
					}			
					// Detection runs only until the helper passes or the session is forced to
					// finish.
					if (!isLivePassed && isPalyOver && !isFinished) {
						// 统计帧率
						int fps = LiveDetectHelper.getFps();

						LiveDetectHelper.startLiveDetect(data, null);
						// During gaze, only frames where the helper's frame count is even are
						// quality-scored. A frame with no score is not added to frontPool.
						if (currentAction == 0 && fps % 2 == 0) {
							Log.d("gaze","fps%2==0  && currentAction = "+currentAction);
							FaceDetect.THIDFaceQualityScore qualityScore = LiveDetectHelper.qualityCheckForGuide(guideTHIDFaceRect, data, false);
							if (qualityScore != null) {
								frontPool.updatePicturePool(new FaceQualityScoreCompare(qualityScore), data);
							}
						}
						// Shake frames go into the three-frame queue, and nod frames into the
						// single-frame queue. processPic uses them for clipping.
						if (currentAction == 1) {
							shakePool.updatePicturePool(data);
						}
						if (currentAction == 2) {
							nodPool.updatePicturePool(data);
						}
						LiveDetectHelper.setFps(fps++);
					}

					// Runs even when the detection gate is closed, so isFinished from an earlier
					// frame still ends the session.
					processLiveDetectResult();
				}
			} else {
				//引导过程中的process

				if (ValueUtils.isNeedGuide()) {
					//设置引导方法
					LiveDetectHelper.liveDetectSetMethod(new int[]{ 6 });
					currentAction = 6;
					Log.e("引导过程", "引导过程中的活检启动");
					//开始活检
					LiveDetectHelper.startLiveDetect(data, null);
					//做连续性校验
					if (!ignorBadContinuity) {
						FaceDetect.THIDFaceQualityScore qualityScore = LiveDetectHelper
								.qualityCheckForGuide(guideTHIDFaceRect, data, true);
						if (qualityScore != null) {
							frontPool.updatePicturePool(new FaceQualityScoreCompare(qualityScore), data);
						}
					}
				} else {
					if (!isPause) {
						// Without a guide, the first frame starts the actions right away.
						// liveStart sets isGuidePassed, so this runs once.
						liveStart();
					}

				}

			}
		} catch (OutOfMemoryError error) {
			Toast.makeText(LiveDetectActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
			error.printStackTrace();
			isFinished = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
                               int arg3) {
		// 开始预览
		isLiveDetectstart = false;
		FileUtils.setmSaveBitmapIndex(0);
		FileUtils.setTmpIndex(0);
		try {
			CameraUtils.startPreView(this, this,mHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// A preview that cannot start marks the camera as forbidden, shows the toast at most
			// once, and closes the screen.
			CameraUtils.setHasForbidden(true);
			if (!hasToastShowed) {
				hasToastShowed = true;
				showToast(getResources()
						.getString(
								FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
			}
			LiveDetectActivity.this.finish();
		}
	}

	// 打开摄像头
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			LogUtil.i(TAG, "openCameranew before");
			// On success, message 4 is sent after 1 s and startFaceInRunnable runs after 2 s.
			// isFirstPlay is set so the first action waits for the clip.
			if (CameraUtils.openCamera(this, mSurfaceHolder)) {
				mSurfaceHolder.setKeepScreenOn(true);
				CameraUtils.setHasForbidden(false);
				hasToastShowed = false;
				isFirstPlay = true;
				mHandler.postDelayed(
						new Runnable() {
							
							@Override
							public void run() {
								mHandler.sendEmptyMessage(4);
								
							}
						},
						1000);
				mHandler.postDelayed(startFaceInRunnable, 2000);
				LogUtil.i(TAG, "openCameranew after");
			} else {
				// The failure branch runs at most once, because it clears hasXmlParsed. Setting
				// hasFinishStart stops pending callbacks from acting.
				if (hasXmlParsed) {
					hasXmlParsed = false;
					CameraUtils.setHasForbidden(true);
					if (!hasToastShowed) {
						hasToastShowed = true;
						showToast(getResources()
								.getString(
										FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
					}
					hasFinishStart = true;
					finish();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (hasXmlParsed) {
				hasXmlParsed = false;
				CameraUtils.setHasForbidden(true);
				if (!hasToastShowed) {
					hasToastShowed = true;
					showToast(getResources()
							.getString(
									FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
				}
				LiveDetectActivity.this.finish();
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(false);
			// Removes this callback so no further surface events reach a screen whose camera is
			// stopping.
			mSurfaceHolder.removeCallback(this);
		}
		try {
			CameraUtils.stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(LiveDetectActivity.this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
			CameraUtils.setHasForbidden(true);
			if (!hasToastShowed) {
				hasToastShowed = true;
				showToast(getResources()
						.getString(
								FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
			}
			finish();
		}
		Log.d(TAG, "surfaceDestroyed() , stopCameranew");
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	/**
	 * Also clears isUnderExposure, so the tip is hidden once per exposure episode.
	 */
	final void updateUIOnQualityCheckFail() {
		if (rlForTip != null){
			isUnderExposure = false;
			rlForTip.setVisibility(View.GONE);
		}
	}

	private void updateUIOnQualityCheckSucess() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.GONE);
		}
		if (ivStart != null) {
			ivStart.setBackgroundResource(FileUtils.getResIdByTypeAndName(
					"drawable",
					"htjc_normal"));	 
		}
	}

	final void updateUIOnOverExposure() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (tvTip != null) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_bright")));
		}
	}

	final void updateUIOnUnderExposure() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (tvTip != null) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_dark")));
		}
	}

	/**
	 * Reached from each gated preview frame. Once isFinished or isLivePassed is set, it marks the
	 * session as ending and evaluates the result. On the pass path it waits until the helper's
	 * check flag has been cleared.
	 */
	private void processLiveDetectResult() {
		if (isFinished || isLivePassed) {

			hasFinishStart = true;
			if (isFinished) {
				isFinished = false;
				if (notSkipBack) {
					// A forced finish evaluates with notNeedCheck false. processPic then fails,
					// because isLivePassed is false, and the fail clip plays.
					setExtraForIntentV1_2(false);
				}
			}
			if (isLivePassed) {
				Log.d("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中3");
				if (!ValueUtils.isNeedCheck() && notSkipBack) {
					setExtraForIntentV1_2(false);
				}
			}
		}
	}

	/**
	 * With true, only sleepTime is zeroed, so a running counter finishes its remaining steps
	 * without waiting. With false, the progress thread is released as well.
	 */
	final void stopProgressBar(boolean isTrue) {
		if (isTrue) {
			sleepTime = 0;
		} else {
			releaseThreadForProgress();
			sleepTime=0;
		}
	}

	@Override
	public void onClick(View v) {
		// The return button finishes the screen only while the session has not already started
		// ending.
		if (v.getId() == FileUtils.getResIdByTypeAndName("id", "iv_return")) {
			if (!hasFinishStart) {
				hasFinishStart = true;
				finish();
			}

		}
	}

	private void initForCreate() {
		//解析
		initPositions();

		// The SDK is given the action order, so positions must be parsed first. Code -10 and any
		// other non-zero code each close the screen with its own toast.
		int nResult = LiveDetectHelper.initSdk(this, positions);
		currentAction = positions[0];
		if (nResult == -10) {
			Toast.makeText(this, "sdk授权已到期", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (nResult != 0) {
			Toast.makeText(this, "sdk初始化错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		LiveDetectHelper.setGazeSucceed(false);
		if (!CameraUtils.checkCameraHardware(this)) {
			CameraUtils.setHasForbidden(true);
			if (!hasToastShowed) {
				hasToastShowed = true;
				showToast(getResources()
						.getString(
								FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
			}
			finish();
		}
		// Finishes when external storage is unavailable, because pictures are saved and read
		// there.
		if (!SdUtils.isSDCardEnable()) {
			Toast.makeText(this, "sdcard无法打开", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mMediaScanner = new MediaScanner(getApplicationContext());// 构造函数
		// Created here, after the checks above, so initBaseSurfaceView can register callbacks on
		// it.
		mBaseSurfaceView = new BaseSurfaceView(this, null);
		initBaseSurfaceView();

	}
	//解析动作顺序配置
	private void initPositions(){
		positions = StringUtils.stringToInts(ValueUtils.getActions());
		if(ValueUtils.isRandomable()){
			changePosition();
		}
	}
	//乱序处理活体动作
	private void changePosition() {
		Random random = new Random();
		for (int i = positions.length - 1; i >= 0; i--) {
			int j = random.nextInt(i + 1);
			exchange(j, i);
		}

	}
	//交换两个数
	private void exchange(int i, int j) {
		int t;
		t = positions[i];
		positions[i] = positions[j];
		positions[j] = t;
	}
	//baseSurfaceView Callback 初始化
	private void initBaseSurfaceView(){
		//动作完成后调用
		mBaseSurfaceView.setActionCompletionCallback(new BaseSurfaceView.ActionCompletionCallback(){
			@Override
			public void onActionCompletion() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LiveDetectHelper.setGazeSucceed(true);
						showPromptMessage(ntimes);
					}
				});
			}
		});
		//摄像头框内脸部
		mBaseSurfaceView.setFaceInCompletionCallback(new BaseSurfaceView.FaceInCompletionCallback(){
			@Override
			public void onFaceInCompletion() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hasFinishStart) {
							preLiveDetectStart();
						}
					}
				});
			}
		});
		//校验不通过后调用
		mBaseSurfaceView.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback(){
			@Override
			public void onFailCompletionCallback() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hasFinishStart) {
							//失败时调用
							failResult();
						}
					}
				});
			}
		});
		//下一个动作前延时
		mBaseSurfaceView.setNextOneCompletionCallback(new BaseSurfaceView.NextOneCompletionCallback(){
			@Override
			public void onNextOneCompletion() {
				// Waits one second before prompting the next action in positions.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!hasFinishStart) {
							ntimes++;
							showPromptMessage(ntimes);
						}
					}
				}, 1000);
			}
		});
		//活检校验通过后调用
		mBaseSurfaceView.setPassCompletionCallback(new BaseSurfaceView.PassCompletionCallback(){
			@Override
			public void onPassCompletionCallback() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hasFinishStart) {
							toSuccess();
						}
					}
				});
			}
		});
	}
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		setContentView(FileUtils.getResIdByTypeAndName("layout", "htjc_activity_livedetect"));
		// 摄像头预览
		mSurfaceView = (SurfaceView) findViewById(FileUtils.getResIdByTypeAndName("id", "sfv_preview"));// 取景框
		// 调整SurfaceView的宽度适配屏幕宽度,高度按640:480比例计算
		int screenWidth = widthPixels;
		ViewGroup.LayoutParams surfaceParams = mSurfaceView.getLayoutParams();
		surfaceParams.width = screenWidth;
		surfaceParams.height = surfaceParams.width * 640 / 480;
		if (surfaceParams.width > screenWidth) {
			surfaceParams.width = screenWidth;
		}
		mSurfaceView.setLayoutParams(surfaceParams);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Captured once. Guide and gaze quality checks in onPreviewFrame score faces against this
		// rectangle.
		guideTHIDFaceRect = new DrawRectRange(this).getGuidRect();
		ivFaceRect = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_facerect"));

		ivGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_guider"));
		// 圆形进度条
		mRoundProgressBar = (RoundProgressBar) findViewById(FileUtils.getResIdByTypeAndName("id", "roundProgressBar"));
		llStart = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_start"));
		ivStart = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_start"));
		ivReturn = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_return"));
		ivReturn.setOnClickListener(this);
		ivReturn.setVisibility(View.GONE);
		txtMessage = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "txt_message"));
		tvGaze = (TextView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "tv_gaze"));
		rlForTip = (RelativeLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "rl_tip"));
		tvTip = (TextView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "tv_tip"));
		imgShake = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_shake"));
		imgNod = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_nod"));
		imgleft = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_left"));
		imgright = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_right"));
		llShake = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_shake"));
		llNod = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_nod"));
		llGaze = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_gaze3"));
		llLeft = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_left"));
		llRight = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_right"));
		imgGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_guider"));
		imgSucceed = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_succeed"));
		// 预先获取动作动画
		adShake = (AnimationDrawable) imgShake.getBackground();
		adNod = (AnimationDrawable) imgNod.getBackground();
		adLeft = (AnimationDrawable) imgleft.getBackground();
		adRight = (AnimationDrawable) imgright.getBackground();
		initAnim();

	}

	private void initAnim() {
		int centerX = DensityUtils.dp2px(LiveDetectActivity.this, 140);
		int centerY = DensityUtils.dp2px(LiveDetectActivity.this, 140);

		// Flips a prompt 0 to 180 degrees about a centre at half of 140 dp, over 300 ms with
		// acceleration.
		animationForR2LOut = new Rotate3dAnimation(0, 180, centerX / 2.0F,centerY / 2, 0F, false);
		animationForR2LOut.setDuration(300);
		animationForR2LOut.setFillAfter(false);
		animationForR2LOut.setInterpolator(new AccelerateInterpolator());

	}

	/**
	 * Evaluates the result once, guarded by isOnly. On success processPic has already started the
	 * success clip. On failure the reason is "6" if the helper passed, and the failure is sent
	 * with the same notNeedCheck.
	 */
	private void setExtraForIntentV1_2(boolean notNeedCheck) {
			if (isOnly) {
			isOnly = false;
			isLiveDetectstart = false;

			if (!isFinishing()) {
				stopAnimation(ntimes);
			}
			//后台处理
			if (!processPic(notNeedCheck)) {
				if (isLivePassed) {

					mRezion = "6";
				}
				sendFailMsg(notNeedCheck);
				return;
			}

		}

	}

	/**
	 * Tries the shake and nod frames newest first and keeps a stream to the first one that clips.
	 * If the helper passed, it processes each front frame, combines it with both action pictures,
	 * and wraps it. It returns true at the first front frame that yields result bytes.
	 */
	private boolean processPic(boolean notNeedCheck) {

		Iterator iter = frontPool.getPictruePool()
				.entrySet().iterator();
		FileInputStream shuake = null;
		FileInputStream nodstream = null;
		List<String> picPath = FileUtils.getPicPath();
		for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
			// Empties the shared path list so that index 0, read below, refers to the file this
			// save produced.
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(shakePool.getPictruePool().get(i));
			byte[] imgShakeData = FileUtils.imageToByte(picPath.get(0));
			Bitmap BestBitmap;
			BestBitmap = BitmapFactory.decodeByteArray(imgShakeData, 0,imgShakeData.length);
			boolean isClipingSucess = LiveDetectHelper.faceClipping(BestBitmap, picPath.get(0));
			if (isClipingSucess) {
				try {
					shuake = new FileInputStream(picPath.get(0));// 打开输入流
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				break;
			}

		}
		for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(nodPool.getPictruePool().get(i));
			byte[] imgNodData = FileUtils.imageToByte(picPath.get(0));
			Bitmap BestBitmap;
			BestBitmap = BitmapFactory.decodeByteArray(imgNodData, 0,
					imgNodData.length);
			boolean isClipingSucess = LiveDetectHelper.faceClipping(
					BestBitmap, picPath.get(0));
			if (isClipingSucess) {
				try {
					nodstream = new FileInputStream(picPath.get(0));// 打开输入流
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
		// Without a helper pass no picture is built, and the method returns false.
		if (isLivePassed) {
			// Saves into a dated sub-folder of DCIM. The folder is deleted, and the static path
			// reset, on both the success and failure paths.
			dirPicSave=dirPicSave+TimeUtils.getDateFormat(2)+"/";
			File dir = new File(dirPicSave);
			if (!dir.exists()) {
				boolean result = dir.mkdirs();
				Log.d(TAG, "file.mkdirs() = " + result);
			}
			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter
						.next();
				byte[] bestPicture = (byte[]) entry.getValue();
				if (isLivePassed && bestPicture.length > 0) {

					picPath.removeAll(picPath);
					FileUtils.savePicByBlur(bestPicture, null);
					picbyte = FileUtils.imageToByte(picPath.get(0));
					Bitmap bitmap = FileUtils.getBitmapByPath(picPath.get(0));
					if (null != bitmap) {
						// Runs the helper's check on the decoded front picture. bitmap.recycle()
						// then frees its pixels right away.
						LiveDetectHelper.liveDetectForCheck(bitmap);
						bitmap.recycle();
						bitmap = null;
					}

					if (picbyte != null && picbyte.length > 0) {
						FileUtils.saveImageByByteAndPath(picbyte,dirPicSave+sdcardPath);

						// A watermark is added only when it is enabled and both the title and the
						// position string are set.
						if(ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle()) && StringUtils.isNotNull(ValueUtils.getWaterPositions())){
							int[] positions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
							FileUtils.addWatermark(dirPicSave+sdcardPath, null, ValueUtils.getWaterTitle(), positions);
						}


						try {
							FileInputStream imgIn=new FileInputStream(dirPicSave+sdcardPath);

							// 摇头和点头图片都裁剪成功时才合成
							if(shuake!=null&&nodstream!=null){
								PgpUtil.encPhotoInfo(shuake, new byte[]{1}, dirPicSave+shakePath);
								shuake.close();
								shuake=null;
								PgpUtil.encPhotoInfo(nodstream, new byte[]{2}, dirPicSave+nodPath);
								nodstream.close();
								PgpUtil.encPhotoInfo(imgIn, FileUtils.imageToByte(dirPicSave + shakePath), dirPicSave
										+ sdcardPath1);
								imgIn.close();
								byte[] nodData = FileUtils.imageToByte(dirPicSave + nodPath);
								imgIn = new FileInputStream(dirPicSave + sdcardPath1);
								PgpUtil.encPhotoInfo(imgIn, nodData, dirPicSave
										+ sdcardPath2);
								imgIn.close();
								shuake = null;
								nodstream = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// On success the success clip plays, and the bar counter is left to finish
						// without waiting. The working folder is then removed and the static path
						// reset before returning.
						if (waterAndPgpV1_2(dirPicSave + (new File(dirPicSave + sdcardPath2).exists() ? sdcardPath2 : sdcardPath),
								notNeedCheck)) {

							isSuccessPlaying = true;
							stopProgressBar(true);
							updateTxtMessage();
							mBaseSurfaceView.play(3);
							FileUtils.deleteFile(dirPicSave, null);
							dirPicSave =FileUtils.getSdcardPath()+"/DCIM/";
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							return true;

						}

					}
				}

			}
			FileUtils.deleteFile(dirPicSave, null);
				}
		dirPicSave = FileUtils.getSdcardPath()+"/DCIM/";
		return false;
	}
	private boolean processPic5ik(boolean notNeedCheck){
		boolean bReturn =true;
		if(isLivePassed)
		{
			picbyte = ProcessPicUtil.getInstance().processPic5ik(frontPool,shakePool,nodPool,mMediaScanner);
			if(picbyte!=null && picbyte.length>0){
				isSuccessPlaying = true;
				stopProgressBar(true);
				updateTxtMessage();
				mBaseSurfaceView.play(3);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return bReturn;
			}
		}
		else{
			Log.d(TAG, "processPic5ik(), isLivePassed is false");
		}
		bReturn = false;
		return bReturn;
	}

	private void updateTxtMessage() {
		if (txtMessage != null) {
			txtMessage.setText("");
		}
	}

	/**
	 * Sends the failure once, guarded by isFailOnly. With notNeedCheck true it goes straight to
	 * the fail screen with reason "0". Otherwise it plays fail clip 4, and the fail screen follows
	 * from the fail-completion callback or from dealResult.
	 */
	final void sendFailMsg(boolean notNeedCheck) {
		if (isFailOnly) {
			isFailOnly = false;

			stopProgressBar(false);
			if (notNeedCheck) {
				LogUtil.i(TAG, " +++++ 752 LIVE_CALLBACK_12 ++++");
				mRezion = "0";
				failResult();
			} else {
				isFailPlaying = true;
				LogUtil.i(TAG, " +++++ 760 LIVE_CALLBACK_12 ++++");
				mBaseSurfaceView.play(4);
			}

		}
	}

	/**
	 * hasFinishStart is set after toFail, so every pending callback ignores later events.
	 */
	final void failResult() {
		toFail();
		hasFinishStart = true;
		isFailPlaying = false;
	}

	/**
	 * Reads the chosen picture back from storage and lets addedByPgpV1_2 replace picbyte. The
	 * result is true whenever the file yielded any bytes, whether or not the add step ran.
	 */
	private boolean waterAndPgpV1_2(String picPath, boolean notNeedCheck) {

		Log.e("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中1");
		picbyte = FileUtils.imageToByte(picPath);

		if (picbyte != null && picbyte.length > 0) {
			addedByPgpV1_2(picbyte, picPath);
		}
		return (picbyte != null && picbyte.length > 0);

	}

	/**
	 * Flips the current action's prompt out with the shared rotation. The matching listener hides
	 * that prompt and detaches itself when the flip ends.
	 */
	final void showPromptMessageForOut(int ntimes) {
		LogUtil.i(TAG, " 535 positions[index] = " + positions[ntimes]);
		switch (positions[ntimes]) {
			case 0:
				animationForR2LOut.setAnimationListener(animationListenerGaze);
				llGaze.startAnimation(animationForR2LOut);
				break;
			case 1:
				animationForR2LOut.setAnimationListener(animationListenerShake);
				llShake.startAnimation(animationForR2LOut);
				break;
			case 2:
				animationForR2LOut.setAnimationListener(animationListenerNod);
				llNod.startAnimation(animationForR2LOut);
				break;
			case 3:
				animationForR2LOut.setAnimationListener(animationListenerLeft);
				llLeft.startAnimation(animationForR2LOut);
				break;
			case 4:
				animationForR2LOut.setAnimationListener(animationListenerRight);
				llRight.startAnimation(animationForR2LOut);
				break;
		}

	}

	//开启动作播放动画
	final void showPromptMessage(int index) {
		Log.d(TAG, "showPromptMessage() , index(ntimes) = "+index+", positions[index] = "+positions[index]);
		if (isPause) {
			return;
		}
		actionHint = null;
		//设置动作对应的动画播放和提示文字显示
		switch (positions[index]) {

			case 0:
				llGaze.setVisibility(View.VISIBLE);
				actionHint = "请注视屏幕";
				Log.e("gaze", "凝视语音和字母开始");
				mBaseSurfaceView.play(2);
				mMove = "g";
				break;
			case 1:
				llShake.setVisibility(View.VISIBLE);
				adShake.start();
				actionHint = "请缓慢摇头";
				mBaseSurfaceView.play(0);
				mMove = "s";
				break;
			case 2:
				llNod.setVisibility(View.VISIBLE);
				adNod.start();
				actionHint = "请缓慢点头";
				mBaseSurfaceView.play(1);
				mMove = "n";
				break;
			case 3:
				llLeft.setVisibility(View.VISIBLE);
				adLeft.start();
				actionHint = "请左转头摆正";
				mBaseSurfaceView.play(6);
				mMove = "l";
				break;
			case 4:
				llRight.setVisibility(View.VISIBLE);
				adRight.start();
				actionHint = "请右转头摆正";
				mBaseSurfaceView.play(7);
				mMove = "r";
				break;
			default:
				break;
		}
		// The hint text is not changed while the fail clip plays or once the session is ending.
		if (!isFailPlaying && !hasFinishStart) {
			txtMessage.setText(actionHint);
			txtMessage.invalidate();
			Log.d(TAG, "更新动作提示");
		}
		showProgressbar();
		//1秒
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasFinishStart) {
					return;
				}
				//首先开始调用活检方法,相当于初始化活检参数
				LiveDetectHelper.liveDetectSetMethod(new int[]{(positions[ntimes])});
				//设置动作采集
				LiveDetectHelper.fpsCountByAction(positions[ntimes]);
				currentAction = positions[ntimes];
				Log.e("gaze", "开启动作采集fpsCountByAction");
				//post动作完成校验
				postDelayGazeSucceed();
				isLiveDetectstart = true;
				//更新异常捕获callback中不断判断的启动标志
				LiveDetectHelper.updateStartLiveDetect(true);
			}
		}, 1000);
	}

	/**
	 * Only gaze has a fixed 3000 ms limit. If the same action is still current when it elapses,
	 * the session fails without the fail clip.
	 */
	final void postDelayGazeSucceed() {
		if (currentAction == 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!hasFinishStart && currentAction == positions[ntimes]) {
						Log.e("gaze", "判断是否是凝视动作");
						LiveDetectHelper.setHasSetMethod(false);
						sendFailMsg(true);
					}
				}
			}, 3000);
		}
	}

	private void stopAnimation(int ntimes) {
		// Gaze (code 0) has no frame animation, so it falls to default.
		switch (positions[ntimes]) {
			case 1:
				adShake.stop();
				break;
			case 2:
				adNod.stop();
				break;
			case 3:
				adLeft.stop();
				break;
			case 4:
				adRight.stop();
				break;
			default:
				break;
		}
	}

	/**
	 * Starts a fresh counter thread for each action. The per-step delay comes from configuration,
	 * and the counter grows 11 per step, so the bar times out after 91 steps (11*91 = 1001). With
	 * a 20 ms delay that is about 1.8 s.
	 */
	private void showProgressbar() {
		isProgressOver = true;
		mCount = 0;
		sleepTime = getSleepTime();
		mRoundProgressBar.setMax(1000);
		mRoundProgressBar.setProgress(0);
		threadForProgress = new Thread() {
			@Override
			public void run() {
				while (isProgressRun && threadForProgress == this && mCount < 1000000) {
					++mCount;
					int nskeeptime  = sleepTime;
					try {
						Thread.sleep(nskeeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep, because releaseThreadForProgress may have
					// replaced or nulled the thread while it slept.
					if (threadForProgress != this) {
						break;
					}
					mCount += 10;
					if (mCount > 1000) {// 超时
						isProgressRun = false;
                        break;
					}
					mRoundProgressBar.setProgress(mCount);
				}
				// A paused screen, or a thread that was stopped or replaced, ends without reporting
				// a timeout.
				if (isPause || threadForProgress != this) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A timeout before the guide has passed fails only when detection has
						// started and the camera is usable. After the guide it fails unless the
						// session is already ending.
						if (!isGuidePassed) {
							LogUtil.i(TAG, "超时2  isGuidePassed： "+isGuidePassed );
							if (isLiveDetectstart && !CameraUtils.isHasForbidden()) {
								LogUtil.i(TAG, "+++++ 926 LIVE_CALLBACK_12 ++++");
								sendFailMsg(true);
							}
						} else {
							if (!hasFinishStart)
								sendFailMsg(true);
						}
					}
				});

			}
		};
		// Set before start, so the new thread's loop condition is true when it first runs.
		isProgressRun = true;
		threadForProgress.start();
	}

	/**
	 * Nulling the field makes the running thread see it is no longer current. It then exits
	 * without posting a timeout.
	 */
	final void releaseThreadForProgress() {
		if (threadForProgress != null) {
			isProgressRun = false;
			threadForProgress = null;
		}
	}

	private void liveStart() {
		// Marks the guide as done, swaps the guide views for the face frame, and shows the first
		// action's prompt layout. The first prompt is then posted.
		isGuidePassed = true;
		//成功
		ivFaceRect.setVisibility(View.VISIBLE);
		ivGuider.setVisibility(View.GONE);
		llStart.setVisibility(View.GONE);
		if (positions[0] == 0) {
			llGaze.setVisibility(View.VISIBLE);
		} else if (1 == positions[0]) {
			llShake.setVisibility(View.VISIBLE);
		} else if (2 == positions[0]) {
			llNod.setVisibility(View.VISIBLE);
		} else if (3 == positions[0]) {
			llLeft.setVisibility(View.VISIBLE);
		} else if (4 == positions[0]) {
			llRight.setVisibility(View.VISIBLE);
		}
		// 开始第一个动作
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (hasFinishStart) {
					return;
				}
				preLiveDetectStart();
			}
		}, 1);
	}

	/**
	 * Shared pause handling. If the camera already failed to open, it only finishes. Otherwise it
	 * stops the progress thread and clips, clears the cache, and either evaluates the result when
	 * actions had started or closes the screen.
	 */
	private void releaseForCommon() {
		if (hasToastShowed && hasXmlParsed) {// 表示摄像头开启失败，需要直接关闭activity
			finish();
			return;
		}
		LogUtil.i(TAG, " +++++ 706 releaseForCommon ++++ notSkipBack = "+notSkipBack+" hasFinishStart = "+hasFinishStart);
		isPause = true;
		releaseThreadForProgress();

		FileUtils.deleteFile(FileUtils.getCachePath(), null);
		FileUtils.setmSaveBitmapIndex(0);
		FileUtils.setTmpIndex(0);
		LiveDetectHelper.setHasSetMethod(false);
		if (null != mBaseSurfaceView) {
			mBaseSurfaceView.stop();
		}
		if (!hasFinishStart) {
			if (notSkipBack) {
				notSkipBack = false;
				LogUtil.i(TAG, "+++++ 1033 LIVE_CALLBACK_12 ++++");
				setExtraForIntentV1_2(true);
			} else {
				finish();
			}
		}
		// Runs last, so a success or fail clip that was still playing at pause time still leads to
		// its result screen.
		dealResult();
	}

	private void dealResult() {
		if (isFailPlaying) {
			toFail();
		}
		if (isSuccessPlaying) {
			toSuccess();
		}
	}

	/**
	 * Starts SuccessActivity when the class can be loaded. Otherwise it returns the same bundle
	 * with RESULT_OK, and in both cases it finishes. check_pass reflects whether picbyte is set.
	 */
	final void toSuccess() {
		Bundle bundle = new Bundle();
		bundle.putByteArray("pic_result", picbyte);
		if(picbyte !=null){
			bundle.putBoolean("check_pass", true);
		}else {
			bundle.putBoolean("check_pass", false);
		}

		ClassLoader cloader = LiveDetectActivity.class.getClassLoader(); 
		try {
			Class<?> name = cloader.loadClass("com.dravelin.facelivedetection.SuccessActivity");
			Intent intent = new Intent(this, name);
			intent.putExtra("result", bundle);
			startActivity(intent);
			LogUtil.i(TAG, "toSuccess() mRezion = " + mRezion);
		} catch (ClassNotFoundException e) {
			Intent intent = new Intent();
			intent.putExtra("result", bundle);
			setResult(Activity.RESULT_OK, intent);
			LogUtil.i(TAG, "toSuccess()_RESULT_OK mRezion = " + mRezion);
		}
		finish();
	}

	/**
	 * Same routing as toSuccess, but with no picture, check_pass false, and the move letter and
	 * reason code added. The caller tells the outcomes apart by check_pass, because both return
	 * RESULT_OK.
	 */
	private void toFail() {
		Bundle bundle = new Bundle();
		bundle.putByteArray("pic_result", null);
		bundle.putBoolean("check_pass", false);
		bundle.putString("mMove", mMove);
		bundle.putString("mRezion", mRezion);

		ClassLoader cloader = LiveDetectActivity.class.getClassLoader(); 
		try {
			Class<?> name = cloader.loadClass("com.dravelin.facelivedetection.FailActivity");
			Intent intent = new Intent(this, name);
			intent.putExtra("result", bundle);
			startActivity(intent);
			LogUtil.i(TAG, "toFail() mRezion = " + mRezion);
		} catch (ClassNotFoundException e) {
			Intent intent = new Intent();
			intent.putExtra("result", bundle);
			setResult(Activity.RESULT_OK, intent);
			LogUtil.i(TAG, "toFail()_RESULT_OK mRezion = " + mRezion);
		}
		finish();
	}

	/**
	 * Runs only when enabled in ValueUtils. It replaces picbyte with the stream built from the
	 * picture, can save it over the source path, and registers that path with the media scanner.
	 */
	private synchronized void addedByPgpV1_2(byte[] bestPicture, String path) {
		if (ValueUtils.isAddRectable()) {
			ByteArrayInputStream in = new ByteArrayInputStream(bestPicture);

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			PgpUtil.buildPGPFromStream(in, out, bestPicture.length, "JPG");

			picbyte = out.toByteArray();

			if (ValueUtils.isPgpSaveSdcard()) {
				FileUtils.saveImageByByteAndPath(picbyte,
						path);
				mMediaScanner.scanFile(path, "image/*");
			}

			try {
				in.close();
				in = null;
			} catch (IOException er) {
				er.printStackTrace();
			}
			try {
				out.close();
				out = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses a single toast, so repeated messages replace the text instead of stacking.
	 */
	private void showToast(CharSequence text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	private void hideToast(){
		if (mToast != null){
			mToast.cancel();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fifty milliseconds after resuming, a session whose actions had started but which is not
		// ending is evaluated with notNeedCheck true.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "onResumeonResumeonResume " + notSkipBack );
				if (notSkipBack) {
					notSkipBack = false;
					if (!hasFinishStart) {
						LogUtil.i(TAG, " +++++ 1212 LIVE_CALLBACK_12 ++++");
						setExtraForIntentV1_2(true);
					}
				}
			}
		}, 50);
	}

	private int getSleepTime() {
		int due = ValueUtils.getSingleActionDectTime();
		return due;
	}

	final void startSucceedAnim(){
		imgSucceed.setVisibility(View.VISIBLE);
		succeedAnim= (AnimationDrawable) imgSucceed.getBackground();
		succeedAnim.start();
	}

	protected void stopSucceedAnim() {
		imgSucceed.setVisibility(View.GONE);
	}


	/**
	 * Restarts the action sequence from the first entry and resets the success count. notSkipBack
	 * is set so a later pause or resume evaluates the result.
	 */
	final void preLiveDetectStart() {
		if (isPause) {
			return;
		}
		nSuccessCnt = 0;
		ntimes = 0;

		showPromptMessage(ntimes);
		notSkipBack = true;
	}


	/**
	 * Runs two seconds after the camera opens. The guide flag is cleared through ValueUtils before
	 * it is read back here. Each branch sets the matching method: 0 for gaze without a guide, 6
	 * for the guide.
	 */
	Runnable startFaceInRunnable = new Runnable() {
		@Override
		public void run() {
			// 没有引导
			new ValueUtils().setNeedGuide(false);
			ignorBadContinuity = true;
			if (!ValueUtils.isNeedGuide()) {
				isGuidePassed = true;// 引导结束设置
				LiveDetectHelper.setHasSetMethod(false);
				LiveDetectHelper.liveDetectSetMethod(new int[]{ 0 });
				currentAction = 0;
				Log.e(TAG, "startFaceInRunnable " + isGuidePassed);
			} else {
				LiveDetectHelper.setHasSetMethod(false);
				LiveDetectHelper.liveDetectSetMethod(new int[]{ 6 });
				currentAction = 6;
			}
			// When the first action is gaze and there is no guide, the actions start here instead
			// of waiting for a quality callback.
			if (positions[0] == 0) {
				isGuiVoiceOver = true;
				if (!ValueUtils.isNeedGuide()) {
					startLiveDectAfterGuide();
				}

			}

			// Closes the screen if a camera failure was recorded in the meantime.
			if (CameraUtils.isHasForbidden()) {
				LiveDetectActivity.this.finish();
			}
		}
	};

	/**
	 * Runs once, guarded by firstActionPlayCount, because quality success can be reported many
	 * times. It clears the tip, enables detection and starts the first action.
	 */
	final void startLiveDectAfterGuide(){
		if (!firstActionPlayCount){
			return;
		}
		firstActionPlayCount = false;
		updateUIOnQualityCheckSucess();
		isLiveDetectstart = true;
		notSkipBack = true;
		liveStart();
		Log.e(TAG, "引导过程结束，启动动作检测 ");
	}

	/**
	 * Each listener hides its own prompt layout when the flip ends and detaches itself from the
	 * shared animation.
	 */
	private Animation.AnimationListener animationListenerGaze = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llGaze.setVisibility(View.GONE);
			animationForR2LOut.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation.AnimationListener animationListenerNod = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llNod.setVisibility(View.GONE);
			animationForR2LOut.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation.AnimationListener animationListenerShake = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llShake.setVisibility(View.GONE);
			animationForR2LOut.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation.AnimationListener animationListenerLeft = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llLeft.setVisibility(View.GONE);
			animationForR2LOut.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation.AnimationListener animationListenerRight = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llRight.setVisibility(View.GONE);
			animationForR2LOut.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};


	/**
	 * Empties the front candidates and resets the helper's guide counter, so the guide stage
	 * scores from a clean start.
	 */
	final void resetGuide(){
		frontPool.clear();
		LiveDetectHelper.resetGuilderCount();
		Log.e(TAG, "引导过程在声音提示时出现连续性异常");
	}

}
