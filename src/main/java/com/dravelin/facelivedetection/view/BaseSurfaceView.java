/*
 * Plays raw audio prompt clips on a dedicated HandlerThread and fires a completion callback for
 * each clip after a fixed delay chosen per clip, not from MediaPlayer's own completion event.
 * play() takes a one-permit semaphore for clips that are actually played and posts a start
 * message. processEvent then posts a delayed Runnable, whose processSoundCompletion releases the
 * permit, tears down the player and dispatches to the callback matching the clip. curIndex,
 * playState and mMediaPlayer are shared between the caller's thread and the player thread. Once a
 * pass or fail clip is current, later play calls do nothing.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class BaseSurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	public interface BaseSurfaceViewCallback {
		void onResult(int resultCode);
	}

	private MediaPlayer mMediaPlayer = null;
	private Context mContext = null;

	private static final int PLAYER_MSG_START = 100;
	private static final int PLAYER_MSG_STOP = 101;
	private Thread mThread;
	private PlayerHandler mPlayerHandler;
	/**
	 * States in which handlePrepared may start the player; onPrepared sets PREPARED just before,
	 * so a freshly created clip qualifies.
	 */
	private int[] playAbleArray = new int[] { STATE_PREPARED, STATE_PAUSE,
			STATE_BUFFER, STATE_PLAY };
	/**
	 * States in which releaseResource stops and frees the player; ERROR and STOP are left out, so
	 * after an error the player object stays until handlePlay replaces it.
	 */
	private int[] stopAbleArray = new int[] { STATE_INIT, STATE_PREPARED,
			STATE_PLAY, STATE_BUFFER, STATE_PAUSE, STATE_OVER };
	/**
	 * Clip indices whose completion goes to actionCompletionCallback; READY, TIME_OUT, NEXT_ONE,
	 * FACE_IN, PASS and FAIL are not in it.
	 */
	private int[] actionArray = new int[] { AUDIO_SHAKE, AUDIO_NOD, AUDIO_GAZE,
			AUDIO_LEFT, AUDIO_RIGHT };

	public BaseSurfaceView(Context context, BaseSurfaceViewCallback callback) {
		this.mContext = context;
		initRes();
		if (null != mThread && mThread.isAlive()) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mThread = null;
		}
		// One looper thread runs every start, stop and delayed completion in the order posted.
		mThread = new HandlerThread("dravelin-mediaplayer");
		mThread.start();
		if (null != mPlayerHandler) {
			mPlayerHandler.removeCallbacksAndMessages(this);
			mPlayerHandler = null;
		}
		mPlayerHandler = new PlayerHandler(
				((HandlerThread) mThread).getLooper(), this);
		// One permit: a played clip holds it from play until its timed completion, so a second
		// play call blocks until then.
		semp = new Semaphore(1);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	private Semaphore semp;

	/**
	 * Maps every AUDIO_* index, 0 through 10, to a raw resource id looked up by name; handlePlay
	 * reads this map to create the player.
	 */
	private void initRes() {
		map.put(AUDIO_SHAKE,
				FileUtils.getResIdByTypeAndName("raw", "htjc_shake"));
		map.put(AUDIO_NOD, FileUtils.getResIdByTypeAndName("raw", "htjc_nod"));
		map.put(AUDIO_GAZE, FileUtils.getResIdByTypeAndName("raw", "htjc_gaze"));
		map.put(AUDIO_PASS, FileUtils.getResIdByTypeAndName("raw", "htjc_pass"));
		map.put(AUDIO_FAIL, FileUtils.getResIdByTypeAndName("raw", "htjc_fail"));
		map.put(AUDIO_TIME_OUT,
				FileUtils.getResIdByTypeAndName("raw", "htjc_timeout"));
		map.put(AUDIO_LEFT, FileUtils.getResIdByTypeAndName("raw", "htjc_left"));
		map.put(AUDIO_RIGHT,
				FileUtils.getResIdByTypeAndName("raw", "htjc_right"));
		map.put(AUDIO_READY,
				FileUtils.getResIdByTypeAndName("raw", "htjc_ready"));
		map.put(AUDIO_NEXT_ONE,
				FileUtils.getResIdByTypeAndName("raw", "htjc_nextone"));
		map.put(AUDIO_FACE_IN,
				FileUtils.getResIdByTypeAndName("raw", "htjc_facein"));
	}

	HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	/**
	 * Clip last requested or started; PASS or FAIL here makes play ignore all later calls, and a
	 * NEXT_ONE completion before the session has finished resets it to -1.
	 */
	private int curIndex;
	static final int ISERR = 100, ISSTOP = 101, ISCOMPLETE = 102;
	/**
	 * Set when a pass or fail completion runs; afterwards a NEXT_ONE completion no longer reaches
	 * its callback.
	 */
	boolean hasFinished;
	boolean hasCompleted;
	public static final int AUDIO_NOD = 1;
	public static final int AUDIO_GAZE = 2;
	public static final int AUDIO_PASS = 3;
	public static final int AUDIO_FAIL = 4;
	public static final int AUDIO_TIME_OUT = 5;
	public static final int AUDIO_SHAKE = 0;
	public static final int AUDIO_LEFT = 6;
	public static final int AUDIO_RIGHT = 7;
	public static final int AUDIO_READY = 8;
	public static final int AUDIO_NEXT_ONE = 9;
	public static final int AUDIO_FACE_IN = 10;

	/**
	 * Pass and fail are only scheduled for their callbacks, while other clips are also sent to the
	 * player thread to be played.
	 */
	public synchronized void play(int index) {
		Log.e(TAG, "ValueUtils.OPEN_SOUND = true , index = " + index);
		if (curIndex != BaseSurfaceView.AUDIO_FAIL
				&& curIndex != BaseSurfaceView.AUDIO_PASS) {
			if (index != BaseSurfaceView.AUDIO_PASS
					&& index != BaseSurfaceView.AUDIO_FAIL) {
				// Pass and fail skip both the player and the semaphore, so only played clips take
				// a permit.
				acquireSemp();
				mPlayerHandler.obtainMessage(PLAYER_MSG_START, index)
						.sendToTarget();
			}
			// Runs for pass and fail too, so their callbacks are still scheduled, with zero delay.
			processEvent(index);
		}
	}

	private void acquireSemp() {
		try {
			Log.e("result", "\u83b7\u53d6\u4fe1\u53f7\u91cf\u524d");
			semp.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the delay after which the clip counts as finished, for example NEXT_ONE completes 2500
	 * ms after play and FACE_IN after 3500 ms; an index not in the switch gets 0 ms.
	 */
	private void processEvent(int index) {
		Log.e(TAG, "processEvent index = " + index);
		curIndex = index;
		final int completedIndex = index;
		long timeDelayed = 0;
		switch (index) {
		case AUDIO_FAIL:
			timeDelayed = 0;
			break;
		case AUDIO_PASS:
			timeDelayed = 0;
			break;
		case AUDIO_SHAKE:
		case AUDIO_GAZE:
		case AUDIO_NOD:
		case AUDIO_LEFT:
		case AUDIO_RIGHT:
		case AUDIO_READY:
			timeDelayed = 2000;
			break;
		case AUDIO_NEXT_ONE:
			timeDelayed = 2500;
			break;
		case AUDIO_FACE_IN:
			timeDelayed = 3500;
			break;
		case AUDIO_TIME_OUT:
			timeDelayed = 1500;
			break;
		}
		// The Runnable goes on the same looper as the start message sent just before it, so
		// completion runs after handlePlay.
		mPlayerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				processSoundCompletion(completedIndex);
			}
		}, timeDelayed);
	}

	private PassCompletionCallback passCompletionCallback = null;

	public interface PassCompletionCallback {
		void onPassCompletionCallback();
	}

	public void setPassCompletionCallback(PassCompletionCallback passComplete) {
		passCompletionCallback = passComplete;
	}

	private FailCompletionCallback failCompletionCallback = null;

	public interface FailCompletionCallback {
		void onFailCompletionCallback();
	}

	public void setFailCompletionCallback(FailCompletionCallback failComplete) {
		failCompletionCallback = failComplete;
	}

	private ActionCompletionCallback actionCompletionCallback = null;

	public interface ActionCompletionCallback {
		void onActionCompletion();
	}

	public void setActionCompletionCallback(ActionCompletionCallback actionComplete) {
		actionCompletionCallback = actionComplete;
	}

	private FaceInCompletionCallback faceInCompletionCallback = null;

	public interface FaceInCompletionCallback {
		void onFaceInCompletion();
	}

	public void setFaceInCompletionCallback(
			FaceInCompletionCallback faceInComplete) {
		faceInCompletionCallback = faceInComplete;
	}

	private NextOneCompletionCallback nextOneCompletionCallback = null;

	public interface NextOneCompletionCallback {
		void onNextOneCompletion();
	}

	public void setNextOneCompletionCallback(
			NextOneCompletionCallback nextOneComplete) {
		nextOneCompletionCallback = nextOneComplete;
	}

	boolean isCompleteding = true;

	/**
	 * Completes whatever clip is current at the moment of the call.
	 */
	final void processSoundCompletion() {
		processSoundCompletion(curIndex);
	}

	private void processSoundCompletion(int index) {
		Log.e("result", "\u91ca\u653e\u4fe1\u53f7\u91cf");
		releaseSemp();
		hasCompleted = true;
		isCompleteding = true;
		releaseResource();
		// Overrides the STOP that releaseResource just set, so getStatus reports OVER after a
		// timed completion and STOP only after stop().
		playState = STATE_OVER;
		Log.e("result", "processSoundCompletion currentIndex  = " + index);
		// Example: NEXT_ONE before pass or fail calls nextOneCompletionCallback; NEXT_ONE after
		// them, READY or TIME_OUT match no branch and call nothing.
		if (AUDIO_NEXT_ONE == index && !hasFinished) {
			curIndex = -1;
			if (null != nextOneCompletionCallback) {
				nextOneCompletionCallback.onNextOneCompletion();
			}
		} else {
			if (AUDIO_PASS == index) {
				hasFinished = true;
				if (null != passCompletionCallback) {
					passCompletionCallback.onPassCompletionCallback();
				}
			} else if (AUDIO_FAIL == index) {
				hasFinished = true;
				if (null != failCompletionCallback) {
					failCompletionCallback.onFailCompletionCallback();
				}
			} else if (AUDIO_FACE_IN == index) {
				if (null != faceInCompletionCallback) {
					faceInCompletionCallback.onFaceInCompletion();
				}
			} else if (StringUtils.isArrayContainInteger(actionArray, index)) {
				if (null != actionCompletionCallback) {
					actionCompletionCallback.onActionCompletion();
				}
			}
		}
	}

	private void releaseSemp() {
		semp.release();
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		playState = STATE_ERROR;
		return true;
	}

	private void handlePrepared() {
		if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {
			try {
				mMediaPlayer.start();
				isCompleteding = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			playState = STATE_PLAY;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "OnPreparedListener  mp==" + mp);
		playState = STATE_PREPARED;
		handlePrepared();
	}

	/**
	 * Runs start and stop messages on the player thread against the view passed in as binder.
	 */
	private class PlayerHandler extends WeakReferenceHandler<BaseSurfaceView> {
		public PlayerHandler(Looper looper, BaseSurfaceView binder) {
			super(looper, binder);
		}

		@Override
		protected void handleMessage(BaseSurfaceView binder, Message msg) {
			// This locks the handler, not the view.
			synchronized (this) {
				switch (msg.what) {
				case PLAYER_MSG_START:
					Log.e("result", "PLAYER_MSG_START curIndex = " + curIndex);
					binder.handlePlay((Integer) msg.obj);
					break;
				case PLAYER_MSG_STOP:
					binder.handleStop();
					break;
				}
			}
		}
	}

	/**
	 * Frees any earlier player before creating the next one, so at most one player exists at a
	 * time.
	 */
	private void handlePlay(int type) {
		curIndex = type;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			try {
				// If create returns null, or the map has no entry for type, the next call throws
				// and the catch leaves mMediaPlayer unset for the new clip.
				mMediaPlayer = MediaPlayer.create(mContext, map.get(type));
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				// MediaPlayer.create returns an already prepared player, so onPrepared is called
				// directly instead of waiting for the listener.
				onPrepared(mMediaPlayer);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "play()  end ");
	}

	public static final int STATE_INIT = -1;
	public static final int STATE_PREPARED = 0;
	public static final int STATE_PLAY = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_BUFFER = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_STOP = 5;
	public static final int STATE_OVER = 6;

	private int playState;
	private final String TAG = BaseSurfaceView.class.getSimpleName();

	/**
	 * Posts to the player thread, so the release runs after any start message already queued.
	 */
	public synchronized void stop() {
		mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();
	}

	private void handleStop() {
		Log.d(TAG, "stop() start ");
		releaseResource();
		Log.d(TAG, "stop() end ");
	}

	int mSeekPlayPosition = 0;
	int currentPosition = 0;
	int mBufferCount = 0;

	/**
	 * Returns playState when it is one of the STATE_* values and INIT when nothing has been set;
	 * any other value maps to a fixed code.
	 */
	public int getStatus() {
		int normal = STATE_INIT;
		Log.d(TAG, "getStatus start ");
		if (playState != STATE_INIT) {
			if (playState == STATE_STOP) {
				normal = STATE_STOP;
			} else if (playState == STATE_PREPARED) {
				normal = STATE_PREPARED;
			} else if (playState == STATE_PLAY) {
				normal = STATE_PLAY;
			} else if (playState == STATE_PAUSE) {
				normal = STATE_PAUSE;
			} else if (playState == STATE_BUFFER) {
				normal = STATE_BUFFER;
			} else if (playState == STATE_OVER) {
				normal = STATE_OVER;
			} else if (playState == STATE_ERROR) {
				normal = STATE_ERROR;
			} else {
				Log.d(TAG, "getStatus error ");
				normal = 66;
			}
		}
		Log.d(TAG, "getStatus end   normal=" + normal);
		return normal;
	}

	/**
	 * Runs stop, reset and release each in its own try, so a failure in one step does not skip the
	 * later ones.
	 */
	private void releaseResource() {
		Log.e(TAG, "releaseResource start currentAction = " + curIndex);
		if (mMediaPlayer != null
				&& StringUtils.isArrayContainInteger(stopAbleArray, playState)) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
		}
		playState = STATE_STOP;
		Log.d(TAG, "releaseResource end ");
	}

	AudioManager mAudioManager = null;

	@Override
	public void onCompletion(MediaPlayer mp) {

	}
}
