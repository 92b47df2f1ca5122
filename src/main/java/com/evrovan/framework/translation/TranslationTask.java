/*
 * Runnable that pulls voice parts from a VoicePartStorage reader and hands each one, with the
 * wrapped listener, to a VoicePartSink until the audio ends or the task stops. In the recording
 * phase it reads live audio from position onward; in record_complete it walks the start times from
 * setTimestamps one session after another. Between parts, getState blocks while the task is
 * PAUSED. initialize, then setPosition or setTimestamps, must come before run, and finish closes
 * every exit path.
 */
package com.evrovan.framework.translation;

import android.util.Log;

import com.evrovan.dictation.util.FileLogger;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.VoicePartSink;
import com.evrovan.speech.framework.recognize.VoiceRequest;
import com.evrovan.speech.framework.sync.ConditionWaiter;

import java.util.List;

public class TranslationTask implements Runnable {
	
	private  TaskPhase phase ;
	private  RecognitionListener  listener ;
	private  VoicePartSink  resultSink;
	
	
	private  VoicePartStorage.PartReader   partReader  ;
	private  VoicePartStorage partStorage;
	
	boolean useTcp = PreferenceUtil.getBoolean("use_tcp_translator", false);

	private  ConditionWaiter pauseGuard ;
	private  final Object stateLock = new Object();
	
	private   Object listenerLock = new Object();
	
	private  TaskState state = TaskState.IDLE;

	private  TransStore transStore;
	
	
	private  int mode ; 
	
	private  long sessionStart;
	
	private List<Long> timestamps = null;
	
	private long position = -1;
	private volatile boolean firstPass = true;
	private volatile int protocolVersion=2;
	private FileLogger fileLogger;

	public TranslationTask() {
	}

	public TranslationTask(long ts ,String sessionId,  TaskPhase phase ,int mode,
			RecognitionListener   callback,VoicePartStorage factory,VoicePartSink  resultSink) {
		initialize(ts, sessionId, phase, mode, callback, factory, resultSink);
	}

	private void processAudio()  {
		
		long startTime  = 0;
		boolean firstPart = false;
		int voiceOffset = 0;
        VoicePart part = new VoicePart(mode); 
        int index = 0;
        int retries = 0;
        while (true){
			// Runs once per task. Recording starts at offset 0 and flags the first read as a first
			// part only when a positive position was set; the other phase starts from the first
			// timestamp, so timestamps must be set and non-empty.
			if (this.firstPass) {
				this.firstPass = false;
				if (this.phase ==TaskPhase.recording ) {
					voiceOffset = 0;
					firstPart = position > 0;
				} else {
					startTime = this.timestamps.get(index);
					index  = 0;
				}
			}
			
			if (this.phase ==TaskPhase.recording) {
            	//实时模式
				part.reset();
                // voiceOffset counts the bytes already read in the current utterance: after parts
                // of 3200 and 3200 bytes the next read uses 6400. A last part resets it to 0, and
                // the next read is flagged as first.
                int readLen = this.partReader.readPart(position, firstPart,  voiceOffset, part, true);
                // A negative length means there is no more audio, which ends the task.
                if (readLen >= 0) {  
                	resultSink.onVoicePart(getListener(), part.getStartTime(), part.getEndTime(),  
                			part.getData(),part.getLength(),part.isFirstPart(),part.isLastPart());

                	if(part.isFirstPart()){
                		// position takes the start time of each first part and is passed to every
                		// later read.
                		position = part.getStartTime();
                	}
                	if(part.isLastPart()){
                		firstPart = true;
                		voiceOffset = 0;
                	} else {
                		voiceOffset += part.getLength();
                		firstPart = false;
                	}
                } else {
                	 finish();
                	 return;
                }

                if (getState() == TaskState.STOPPED) {
                	 Log.d("speech_sdk", "stop");
     				finish();
     				return;
                }
                
			}else {
				//后验模式。
				part.reset();
                // Reads whole parts from startTime, with no live flag and no offset.
                int readLen = this.partReader.readPart(startTime, false, 0, part, false);
                if(readLen >=0 ){
                	   resultSink.onVoicePart(getListener(), part.getStartTime(), part.getEndTime(),  
                   			part.getData(),part.getLength(),part.isFirstPart(),part.isLastPart());
                	   
                	   // retries counts parts without a valid start time over the whole run and is
                	   // never reset, so the 11th such part ends the loop.
                	   if(part.getStartTime() <0){
                		   retries++;
                		   if(retries>10){
                			   // give up after repeated parts without a valid start time
                			   break;
                		   }
                	   }
                	   if(part.isFirstPart()){
                		   startTime = part.getStartTime();
                	   }
                	   // With three timestamps, the third last part makes index 3 and breaks the
                	   // loop; otherwise reading continues at the next start time.
                	   if(part.isLastPart()){
                		   // After the last listed session the loop breaks and the task finishes.
                		   index ++;   //next session
                		   if(index >= timestamps.size()){
                			   break;
                		   }
                		   startTime = timestamps.get(index);
                	   }
                }else {
                	break;
                }
                if (getState() == TaskState.STOPPED) {
                	 Log.d("speech_sdk", "stop");
    				 finish();
    				 return;
    			 }
			}
        }
        finish();
    }
	
	@Override
	public void run() {
		   processAudio();
		
	}
	
	public  void initialize(long ts ,String sessionId,  TaskPhase phase ,int mode,
			RecognitionListener   callback,VoicePartStorage factory,VoicePartSink  resultSink){
		this.phase = phase;
		this.sessionStart = ts;
		this.partStorage = factory;
		this.partReader  = factory.newReader();
		
		this.resultSink = resultSink;
		this.transStore= new TransStore(sessionId);
		this.mode = mode;
		this.fileLogger = new FileLogger(sessionId, ts);
		setListener(callback);
		
        pauseGuard = new ConditionWaiter(stateLock, new ConditionWaiter.Condition() {
			
			@Override
			public boolean isMet() {
				return isNotPaused();
			}
		});
	}
	
	
	/**
	 * The wrapper forwards every call. onPartComplete returns true whatever the callback returns,
	 * while onPartError passes its result through. Because the swap happens under listenerLock, a
	 * new listener takes effect from the next part.
	 */
	public void setListener(final RecognitionListener callback){
		synchronized (this.listenerLock) {
			this.listener = new RecognitionListener() {

				@Override
				public boolean onPartComplete(VoiceRequest request,
						int sequenceNo, String text) {
					callback.onPartComplete(request, sequenceNo, text);
					return true;
				}

				@Override
				public void onGroupError(VoiceRequest request,
						int taskHashCode, int sequenceNo, Exception exception) {
					callback.onGroupError(request, taskHashCode, sequenceNo,
							exception);
				}

				@Override
				public boolean onPartError(VoiceRequest request,
						int taskHashCode, int sequenceNo, int groupQuantity,
						Exception exception) {
					return callback.onPartError(request, taskHashCode, sequenceNo,
							groupQuantity, exception);
				}
			};
		}
	}
	
	public RecognitionListener getListener(){
		synchronized (this.listenerLock) {
			return this.listener;
		}
	}
	
	private  boolean isNotPaused(){
		return state != TaskState.PAUSED;
	}
	
	public void setTimestamps(  List<Long> timestamps){
		this.timestamps = timestamps;
	}
	
	public void setPosition(long recordPos){
		this.position = recordPos;
	}
	
	
	public  enum TaskState{
		IDLE,STARTED,PAUSED,STOPPED
	}
	
	public  enum TaskPhase{
		recording,record_complete
	}
	
	/**
	 * Waits through pauseGuard, on stateLock, until the state is not PAUSED; changeState and stop
	 * notify stateLock to wake it. A paused task therefore stalls after its current part.
	 */
	private TaskState getState() {
		synchronized (this.stateLock) {
			this.pauseGuard.waitUntilMet();
			return state;
		}
	}

	public  void start()  {
		changeState(TaskState.STARTED);
	}
	public  void pause() {
		changeState(TaskState.PAUSED);
	}
	
	/**
	 * Repeated calls do nothing. notify wakes a paused reader so it sees STOPPED, and cancelling
	 * partReader lets a pending read end.
	 */
	public  void stop(){
		synchronized (stateLock) {
			if(state != TaskState.STOPPED){
				state = TaskState.STOPPED;
				stateLock.notify();
				partReader.cancel();
			}
		}
	}

	/**
	 * processAudio calls this on each of its exit paths. stop runs first, so the state is already
	 * STOPPED when the sink's onFinish is called.
	 */
	public  void finish(){
		stop();
		
		if (resultSink != null) {
			resultSink.onFinish();
		}
	}
	
	/**
	 * Pause does not overwrite STOPPED; start can.
	 */
	private void changeState(TaskState state){
		synchronized (stateLock) {
			Log.d("speech_sdk", "changeStateAndNotify:"+state);
			if (state == TaskState.PAUSED && this.state == TaskState.STOPPED) {
				return;
			}
			this.state = state;
			stateLock.notify();
		}
	}

}
