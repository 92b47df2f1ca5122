/*
 * Custom FrameLayout that inflates one layout and drives its parts: a pulsing mark button the host
 * uses to add or remove a mark, a transcription progress area with a pause/continue/retry button,
 * a network-disconnected notice, a tip banner the user can close, and an elapsed-time and
 * recording-state readout. Hosts push state in through setters such as setProcessing,
 * showTransState, refreshStatus, setRecordingState and updateTimeText. The view keeps flags such
 * as processing, recordMode and playing that later calls read to pick texts, icons and log codes.
 * The transcription button flips processing itself and reports the new value through the
 * OnFlagListener given to setTransBtnClickEventCallback, while mark clicks go out through
 * MaskBtnCallback. Network monitoring runs only between attachListeners and detachListeners.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.monitor.Monitor;
import com.evrovan.dictation.monitor.MonitorListener;
import com.evrovan.dictation.monitor.NetworkMonitor;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.widget.ControllerPanel;
import com.evrovan.dictation.widget.ControllerUnit;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WaveStateView extends FrameLayout {

  /**
   * Receives mark-button clicks; add is true when the add-mark layer was showing at click time and
   * false when the delete-mark layer was.
   */
  public interface MaskBtnCallback {
    public void onMaskClick(boolean add);
  }

  /**
   * Indexed by transcription state 0 to 3 through getStateIcon. Entry 0 must be an
   * AnimationDrawable, because updateTransIcon casts the background to one for state 0.
   */
  private static final int[] transIcons = {
      R.drawable.trans_anim, R.drawable.icon_info, R.drawable.icon_info, R.drawable.icon_info,
  };

  /**
   * Same indexing as transIcons, used instead once setAsRecordMode has set recordMode.
   */
  private static final int[] recordIcons = {
    R.drawable.trans_anim_record, R.drawable.icon_info_record_mode, R.drawable.icon_alert_record_mode, R.drawable.icon_alert_record_mode,
  };

  private List<Monitor> listeners = new ArrayList<Monitor>();
  private boolean noTransMode = false;
  private boolean addMarkVisible = true;
  /**
   * Tracks playback for the mark button. While it is true, the end of a mark animation leaves the
   * add/delete toggle alone.
   */
  private AtomicBoolean playing = new AtomicBoolean(false);

  private Context context;
  private MaskBtnCallback maskBtnCallback;

  private View markBtnAnimLayer;
  private View markArea;
  String tipText;
  private ControllerPanel controllerPanel;

  private RelativeLayout transProcessArea;
  private TextView transProcessPercent;
  private TextView transProcessController;
  private TextView netDisconnectState;

  private ImageView transStateIcon;

  private View maskTimeArea;

  private View tipIconLayout;
  private View tipsTxtFrame;
  private View tipTopIcon;
  private View tipCloseBtn;
  private TextView tipsTxt;

  private TextView timeText;
  private TextView stateText;
  private ImageView soundImageView;
  private View stateFrame;

  private boolean processing;
  private boolean tipsDismissed;
  private int transPercent;
  private boolean defaultEnabled = true;
  private boolean noTranslation;

  private String[] processingTexts;
  private String[] transBtnTexts;
  private boolean switchEnable;

  private AnimationDrawable transStateAnim;
  private AnimationDrawable soundAnim;

  private View markBtnClickMask;
  private View markBtn;
  private ImageView addMarkBtnAnimLayer;
  private ImageView delMarkBtnAnimLayer;

  private View titleMaskView;

  private boolean recordMode;
  private int recordType;

  public WaveStateView(Context context) {
    super(context);
    {
      processingTexts = new String[] {
          "正在处理，请稍候", "已为您暂停转写", "有内容未转完"
      };
      transBtnTexts = new String[] { "暂停转写", "点击继续", "重试" };
      switchEnable = false;
    }
    {
      emptyCallback = new MonitorListener() {
        public void onChanged(Object obj) {
        }
        public void onFailed(Object obj) {
        }
      };
      // When it fires, shows tip 2 (the low-power tip), subject to the same visibility and
      // dismissal checks as every other showTip call.
      retryCallback = new MonitorListener() {
        public void onChanged(Object obj) {
          showTip(2, null);
        }
        public void onFailed(Object obj) {
        }
      };
    }
    {
      this.context = context;
      LayoutInflater.from(context).inflate(R.layout.wave_mask_view_layout, this);
      markBtnAnimLayer = findViewById(R.id.mark_btn_background_anim_layer);
      // Fades to near zero rather than exactly zero while the scale grows to 2.05 times about the
      // centre; together they make a repeating ripple behind the mark button that starts at
      // construction and runs 2000 ms per cycle after a 500 ms offset.
      AlphaAnimation alphaAnim = new AlphaAnimation(1.00f, 0.00001f);
      alphaAnim.setRepeatCount(Integer.MAX_VALUE);
      alphaAnim.setDuration(animDuration);
      alphaAnim.setStartOffset(animStartOffset);
      ScaleAnimation scaleAnim = new ScaleAnimation(
          1.00f, 2.05f, 1.00f, 2.05f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAnim.setRepeatCount(Integer.MAX_VALUE);
      scaleAnim.setDuration(animDuration);
      scaleAnim.setStartOffset(animStartOffset);
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.addAnimation(scaleAnim);
      animationSet.addAnimation(alphaAnim);
      animationSet.setDuration(animDuration);
      animationSet.setStartOffset(animStartOffset);
      animationSet.setRepeatCount(Integer.MAX_VALUE);
      markBtnAnimLayer.startAnimation(animationSet);
      markArea = findViewById(R.id.mark_area);
      addMarkBtnAnimLayer = (ImageView) findViewById(R.id.add_mark_btn_anim_layer);
      addMarkBtnAnimLayer.setBackgroundResource(R.drawable.add_mark_btn_anim);
      delMarkBtnAnimLayer = (ImageView) findViewById(R.id.del_mark_btn_anim_layer);
      delMarkBtnAnimLayer.setBackgroundResource(R.drawable.del_mark_btn_anim);
      markBtnClickMask = findViewById(R.id.mark_btn_click_mask);
      markBtn = findViewById(R.id.mark_btn);
      markBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The animation listener calls maskBtnCallback without a null check, so clicks are
          // ignored until setMaskBtnCallback has supplied one.
          if (maskBtnCallback != null) {
            animateMarkButton(addMarkVisible);
          }
        }
      });
      controllerPanel = (ControllerPanel) findViewById(R.id.controller_panel);
    }
    {
      transProcessArea = (RelativeLayout) findViewById(R.id.wave_trans_process_area);
      transProcessPercent = (TextView) findViewById(R.id.wave_trans_process_percent);
    }
    {
      netDisconnectState = (TextView) findViewById(R.id.wave_trans_net_disconnect_state);
      netDisconnectState.setText("请检查您的网络设置");
    }
    {
      transProcessController = (TextView) findViewById(R.id.wave_trans_process_controller);
    }
    {
      maskTimeArea = findViewById(R.id.wave_mask_time_area);
    }
    {
      tipIconLayout = findViewById(R.id.record_page_tip_icon_layout);
      tipsTxtFrame = findViewById(R.id.record_page_tips_txt_frame);
      tipTopIcon = findViewById(R.id.record_page_tip_top_icon);
      tipCloseBtn = findViewById(R.id.record_page_tip_close_btn);
      // Sets tipsDismissed before hiding, so showTip shows nothing for the rest of this view's
      // life.
      tipCloseBtn.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          tipsDismissed = true;
          hideTips();
        }
      });
      tipCloseBtn.bringToFront();
      tipsTxt = (TextView) findViewById(R.id.record_page_tips_txt);
    }
    {
      stateFrame = findViewById(R.id.wave_mask_view_state_frame);
      timeText = (TextView) findViewById(R.id.wave_mask_view_time);
      timeText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
      stateText = (TextView) findViewById(R.id.wave_mask_view_state);
      stateText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
      stateText.setVisibility(View.INVISIBLE);
      soundImageView = (ImageView) findViewById(R.id.sound_image_view);
      soundImageView.setVisibility(View.INVISIBLE);
      soundImageView.setBackgroundResource(R.drawable.sound_anim);
      // Kept so setRecordingState can start and stop the frames without reading the background
      // again.
      soundAnim = (AnimationDrawable) soundImageView.getBackground();
    }
    {
      transStateIcon = (ImageView) findViewById(R.id.wave_trans_state_icon);
      transStateIcon.setBackgroundResource(R.drawable.trans_anim);
      transStateAnim = (AnimationDrawable) transStateIcon.getBackground();
    }
  }

  /**
   * Besides restyling the button, this sets processing to true and makes getStateIcon use
   * recordIcons, so it affects later icon choices and the log codes written by the transcription
   * button.
   */
  public void setAsRecordMode(int recordType) {
    recordMode = true;
    processing = true;
    this.recordType = recordType;
    findViewById(R.id.space_holder2).setVisibility(GONE);
    transProcessController.setBackgroundResource(R.drawable.play_btn_bg_record_mode);
    transProcessController.setTextColor(Color.parseColor("#99000000"));
    transProcessPercent.setTextColor(Color.parseColor("#b1fcff"));
  }

  /**
   * The flag is inverted: true hides the title mask and false shows it. The view is looked up on
   * the first call only.
   */
  public void setTitleMaskVisible(boolean val) {
    if (titleMaskView == null) {
      titleMaskView = findViewById(R.id.wave_mask_time_area_edit_title_mask);
    }
    titleMaskView.setVisibility(val ? GONE : VISIBLE);
  }

  public ControllerUnit addControllerUnit(String title, String hint,
      int iconResource, int style, ControllerUnit.ClickCallback clickCallback) {
    return controllerPanel.addUnit(title, hint, iconResource, style, clickCallback);
  }

  public void applyPanelTheme() {
    controllerPanel.setDivider(Color.parseColor("#394554"), ViewUtils.dpToPx(0.5f));
  }

  public void setMaskBtnCallback(MaskBtnCallback callback) {
    maskBtnCallback = callback;
  }

  private boolean markAreaVisible;
  /**
   * markAreaVisible starts false, so a first call with false changes nothing, whatever the
   * inflated layout shows.
   */
  public void setMarkAreaVisibility(boolean visibility) {
    if (visibility != markAreaVisible) {
      markArea.setVisibility(visibility ? VISIBLE : GONE);
      markAreaVisible = visibility;
    }
  }

  /**
   * Exactly one of the add and delete layers is visible. The initial state is the add layer,
   * matching the field's default of true.
   */
  public void setAddMarkVisible(boolean addMarkVisible) {
    if (this.addMarkVisible != addMarkVisible) {
      this.addMarkVisible = addMarkVisible;
      addMarkBtnAnimLayer.setVisibility(addMarkVisible ? VISIBLE : GONE);
      delMarkBtnAnimLayer.setVisibility(addMarkVisible ? GONE : VISIBLE);
    }
  }

  public void setPlayState(boolean playing) {
    // Once compareAndSet has run, the flag holds the new value whichever value it had before.
    // Starting playback also resets the toggle to the add layer.
    this.playing.compareAndSet(!playing, playing);
    if (playing) {
      setAddMarkVisible(true);
    }
  }

  /**
   * Shrinks the visible layer to 76.7% for 125 ms. On start it shows the click mask, which
   * presumably blocks a second click, and fires the callback. On end it hides the mask and, when
   * not playing, swaps to the opposite layer, so an add click leaves the delete layer showing.
   */
  private void animateMarkButton(final boolean clickDown) {
    addMarkBtnAnimLayer.clearAnimation();
    delMarkBtnAnimLayer.clearAnimation();
    ScaleAnimation animation = new ScaleAnimation(
        1f, 0.767f, 1f, 0.767f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setFillAfter(false);
    animation.setFillBefore(true);
    animation.setDuration(125);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        markBtnClickMask.setVisibility(View.VISIBLE);
        maskBtnCallback.onMaskClick(clickDown);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        markBtnClickMask.setVisibility(View.GONE);
        if (!playing.get()) {
          setAddMarkVisible(!clickDown);
        }
      }
    });
    if (clickDown) {
      addMarkBtnAnimLayer.startAnimation(animation);
    } else {
      delMarkBtnAnimLayer.startAnimation(animation);
    }
  }

  /**
   * State 0 starts the icon's frame animation. Any other state stops the one kept from state 0.
   * Values outside 0 to 3 throw from getStateIcon before the switch runs.
   */
  private void updateTransIcon(int iconStateType) {
    transStateIcon.setBackgroundResource(getStateIcon(iconStateType));
    switch (iconStateType) {
    case 0:
      transStateAnim = (AnimationDrawable) transStateIcon.getBackground();
      transStateAnim.start();
      break;
    case 1:
    case 2:
    default:
      if (transStateAnim != null) {
        transStateAnim.stop();
        transStateAnim = null;
      }
      break;
    }
  }

  /**
   * At 100 or above the transcription button is hidden. refreshStatus can show it again while the
   * network is up.
   */
  public void setTransPercent(int percent) {
    transPercent = percent;
    if (percent >= 100) {
      transProcessController.setVisibility(View.GONE);
    }
  }

  public void setAsNotranslation(boolean noTranslation) {
    this.noTranslation = noTranslation;
  }

  /**
   * When autoTip is set, builds tipText from processing, switchEnable and noTranslation, and
   * relabels the button if not processing. The tip is written 50 ms later from the field as it is
   * then, so a second call made before that replaces the text. Whether or not autoTip is set, the
   * network flag toggles the progress text, button and disconnect notice, and the icon follows
   * processing (0 or 1).
   */
  public void refreshStatus(boolean netWorkAvailable, boolean autoTip) {
    tipText = "";
    if (autoTip) {
      tipText = processing ? "正在处理，请稍候" : "有内容未转完";
      if (!processing) {
        if (switchEnable) {
          if (noTranslation) {
            tipText = "点击\"立即转写\"即可获取文字";
          } else {
            tipText = "有内容未转完";
          }
          transProcessController.setText("立即转写");
        } else {
          transProcessController.setText("点击继续");
        }
      }
      postDelayed(new Runnable() {
        @Override
        public void run() {
          transProcessPercent.setText(tipText);
        }
      }, 50);
    }
    // The sound icon is hidden when offline, or when online but not processing. Otherwise it keeps
    // whatever visibility it had.
    if (netWorkAvailable) {
      if (!processing) {
        soundImageView.setVisibility(View.INVISIBLE);
      }
    } else {
      soundImageView.setVisibility(View.INVISIBLE);
    }
    transProcessPercent.setVisibility(netWorkAvailable ? VISIBLE : GONE);
    transProcessController.setVisibility(netWorkAvailable ? VISIBLE : GONE);
    netDisconnectState.setVisibility(netWorkAvailable ? GONE : VISIBLE);
    updateTransIcon(processing ? 0 : 1);
  }

  public void setSwitchEnable(boolean enable) {
    switchEnable = enable;
  }

  public void showTransState(int status) {
    showTransStateDetail(status, false);
  }

  /**
   * Status 3 shows the network message and hides the button. Statuses 0 to 2 take their button
   * label from transBtnTexts and their progress text from processingTexts, except that status 0
   * with showUntranslated uses the combined message. Afterwards processing is true only for status
   * 0; for example, status 1 leaves it false.
   */
  public void showTransStateDetail(int status, boolean showUntranslated) {
    updateTransIcon(status);
    if (3 == status) {
      transProcessController.setVisibility(GONE);
      transProcessPercent.setText("请检查您的网络设置");
    } else {
      String percentText = "";
      String controllerText = transBtnTexts[status];
      if (TextUtils.isEmpty(percentText)) {
        percentText = 0 == status && showUntranslated ? "有内容未转完，正在处理，请稍候" :
          processingTexts[status];
      }
      transProcessPercent.setText(percentText);
      transProcessController.setVisibility(VISIBLE);
      transProcessController.setText(controllerText);
    }
    processing = (0 == status);
  }

  private int getStateIcon(int state) {
    return recordMode ? recordIcons[state] : transIcons[state];
  }

  public void setProcessAreaVisible(boolean visible) {
    if (visible) {
      timeText.setVisibility(View.INVISIBLE);
      transProcessArea.setVisibility(View.VISIBLE);
      stateFrame.setVisibility(View.INVISIBLE);
    } else {
      transProcessArea.setVisibility(View.INVISIBLE);
      stateFrame.setVisibility(View.VISIBLE);
      timeText.setVisibility(View.VISIBLE);
    }
  }

  public void setNoTransMode(boolean noTransMode) {
    this.noTransMode = noTransMode;
  }

  // Event codes get a "1" prefix unless the record type is 2
  private void logEvent(String s) {
    LogHelper.log(recordType != 2 ? "1" + s : s);
  }

  private OnFlagListener transBtnCallback;
  /**
   * Replaces any earlier click listener. Each click logs a code chosen from the button's current
   * label and from recordMode and processing, then inverts processing and applies it through
   * setProcessing, which also notifies the callback.
   */
  public void setTransBtnClickEventCallback(OnFlagListener callback) {
    transBtnCallback = callback;
    transProcessController.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String btnText = transProcessController.getText().toString();
        if (!recordMode) {
          if (!processing) {
            if ("点击继续".equalsIgnoreCase(btnText)) {
              logEvent("22JXTX");
            } else if ("重试".equalsIgnoreCase(btnText)) {
              logEvent("22JXTXCS");
            } else if ("立即转写".equalsIgnoreCase(btnText)) {
              if ("有内容未转完".equalsIgnoreCase(tipText)) {
                logEvent("22LJZX");
              } else {
                logEvent("22LJZXW");
              }
            }
          } else {
            logEvent("22JXTXZT");
          }
        } else {
          // In record mode the code prefix is "13" for record type 2 and "12" otherwise, and
          // logEvent is bypassed.
          String type = recordType == 2 ? "13" : "12";
          if ("暂停转写".equalsIgnoreCase(btnText)) {
            LogHelper.log(type + "ZTTZ");
          } else if ("点击继续".equalsIgnoreCase(btnText)) {
            LogHelper.log(type + "ZTTZJXTX");
          } else if ("重试".equalsIgnoreCase(btnText)) {
            LogHelper.log(type + "ZTTZCS");
          }
        }
        processing = !processing;
        setProcessing(processing);
      }
    });
  }

  /**
   * Sets the progress text, button label and icon (0 when processing, 1 when paused) to match,
   * then passes the value to the flag listener if one is set. It notifies whether the change came
   * from a click or from the host.
   */
  public void setProcessing(boolean val) {
    processing = val;
    if (val) {
      transProcessPercent.setText("正在处理，请稍候");
      transProcessController.setText("暂停转写");
    } else {
      transProcessPercent.setText("已为您暂停转写");
      transProcessController.setText("点击继续");
    }
    updateTransIcon(val ? 0 : 1);
    if (transBtnCallback != null) {
      transBtnCallback.onFlagChanged(val);
    }
  }

  /**
   * Leaves processing false and the icon at state 2. Offline it hides the progress text and shows
   * the disconnect notice, but the button's visibility is left as it was.
   */
  public void showRetryState() {
    processing = false;
    transProcessController.setText("重试");
    transProcessPercent.setText("有内容未转完");
    if (isNetworkConnected()) {
      transProcessPercent.setVisibility(View.VISIBLE);
    } else {
      transProcessPercent.setVisibility(View.GONE);
      netDisconnectState.setVisibility(View.VISIBLE);
    }
    updateTransIcon(2);
  }

  /**
   * Asks the NetworkManager component from SystemHolder for the current status. It is read at each
   * call and not cached.
   */
  private boolean isNetworkConnected() {
    return SystemHolder.getInstance().getComponent(NetworkManager.class)
        .getStatus().isNetworkAvailable();
  }

  /**
   * tipIcons and tipTexts share indices: 0 is the mobile-network tip, 1 the storage tip with two
   * %d slots, and 2 the low-power tip.
   */
  private int[] tipIcons = new int[] {
      R.drawable.record_page_tip_mobi, R.drawable.record_page_tip_disk, R.drawable.record_page_tip_power
  };

  private String[] tipTexts = new String[] {
    "您正在使用移动网络，大约\n将会耗费10兆/小时的流量", "剩余空间%d兆，还可以录%d小时", "电量不足，请连接电源或充电宝"
  };

  private MonitorListener retryCallback;
  private MonitorListener emptyCallback;

  /**
   * The single NetworkMonitor is created on the first call only, so repeated attach calls restart
   * the same monitor rather than adding more. Each start and stop uses the context given to the
   * constructor.
   */
  public void attachListeners() {
    if (listeners.size() == 0) {
      listeners.add(new NetworkMonitor(emptyCallback));
    }
    for (Monitor observable: listeners) {
      observable.start(context);
    }
  }

  public void detachListeners() {
    for (Monitor observable: listeners) {
      observable.stop(context);
    }
  }

  /**
   * Shows nothing while the view is not VISIBLE or after the close button was pressed. For type 1
   * with a Long, availTime is the value divided by 15 with integer division, so 300 gives 20.
   */
  private void showTip(int type, Object object) {
    if (getVisibility() == VISIBLE && !tipsDismissed) {
      String text = tipTexts[type];
      if (type == 1 && object instanceof Long) {
        long bytes = (Long) object;
        long availTime = bytes / 5 / 3;
        text = String.format(text, bytes, availTime);
      }
      tipTopIcon.setBackgroundResource(tipIcons[type]);
      tipsTxt.setText(text);
      tipIconLayout.setVisibility(View.VISIBLE);
      tipsTxtFrame.setVisibility(View.VISIBLE);
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the banner's space in the layout.
   */
  private void hideTips() {
    tipIconLayout.setVisibility(View.INVISIBLE);
    tipsTxtFrame.setVisibility(View.INVISIBLE);
  }

  // timeCounter advances twice per second
  private String formatTime(int timeCounter) {
    // Example: 7325 ticks become 3662 seconds, giving second 2, then 61 minutes, giving minutes 1
    // and hours 1, so "01:01:02".
    timeCounter /= 2;
    int second = timeCounter % 60;
    timeCounter /= 60;
    int minutes = timeCounter % 60;
    int hours = timeCounter / 60;
    return String.format("%02d:%02d:%02d", hours, minutes, second);
  }

  /**
   * Measured in the same half-second ticks as timeCounter. The default of Integer.MAX_VALUE means
   * no clamping.
   */
  private int maxTime = Integer.MAX_VALUE;

  private static final int animDuration = 2000;

  private static final int animStartOffset = 500;

  public void setMaxTime(int maxTime) {
    this.maxTime = maxTime;
  }

  /**
   * Values above maxTime display as maxTime, so the readout stops advancing at the limit. The
   * returned string is the one that was shown.
   */
  public String updateTimeText(int timeCounter) {
    String text = formatTime(timeCounter > maxTime ? maxTime : timeCounter);
    timeText.setText(text);
    return text;
  }

  public String getTime() {
    return timeText.getText().toString();
  }

  /**
   * The label depends on noTransMode only while recording. The cast needs stateText's parent to
   * use FrameLayout.LayoutParams. Centred gravity while recording and right-aligned while paused
   * only apply after setLayoutParams, which is why the layout is requested again. The sound icon
   * is shown only while recording.
   */
  public void setRecordingState(boolean recording) {
    if (recording) {
      soundAnim.start();
    } else {
      soundAnim.stop();
    }
    stateText.setText(recording ? (noTransMode ? "正在录音中" : "正在听写中") : "已暂停");
    if (stateText.getVisibility() != View.VISIBLE) {
      stateText.setVisibility(View.VISIBLE);
    }
    if (recording) {
      LayoutParams layoutParams = (LayoutParams) stateText.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER;
      stateText.setLayoutParams(layoutParams);
    } else {
      LayoutParams layoutParams = (LayoutParams) stateText.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
      stateText.setLayoutParams(layoutParams);
    }
    stateText.requestLayout();
    stateText.invalidate();
    if (timeText.getVisibility() != View.VISIBLE) {
      timeText.setVisibility(View.VISIBLE);
    }
    soundImageView.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
  }
}
