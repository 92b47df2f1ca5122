/*
 * Demo screen that puts a StrongerTextViewWithFloatActionMenu inside an ObservableScrollView and
 * feeds it sample text. It registers a menu callback returning three fixed labels, a floating-menu
 * callback and a click callback that show toasts, and gives each newline-ended paragraph a margin
 * bullet drawable. A button appends new bulleted text from a worker thread and scrolls to the
 * bottom. It ends with calls to setHighlightRange and scheduleHandleHide on the text view.
 */
package com.evrovan.dictation.widget.strongertextview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DrawableMarginSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.dictation.R;

public class SampleActivity extends AppCompatActivity {

    StrongerTextViewWithFloatActionMenu textView;
    RelativeLayout container;
    ObservableScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        container = (RelativeLayout) findViewById(R.id.activity_sample);

        this.textView = new StrongerTextViewWithFloatActionMenu(this, true);

        textView.setCreateActionMenuCallBack(new ActionMenuCallback() {
            @Override
            public void onMenuItemClick(SpanRange rng) {
            }

            // Returns the same three labels for any index.
            @Override
            public String[] getMenuItems(int currentIndex) {
                return new String[]{
                        "发送到摘要",
                        "复制",
                        "删重点"
                };
            }
        });

        textView.setFloatMenuCallback(new FloatMenuCallback() {
            @Override
            public void onFloatMenuAction(String item, int start, int end) {
                // Shows the chosen label and its start and end offsets in a long toast.
                Toast.makeText(SampleActivity.this, "action:" + item + ",start:" + start + ",end:" + end, Toast.LENGTH_LONG).show();
            }
        });

        // Only onEditEnded reacts, showing its first argument in a toast; all other events are
        // ignored.
        textView.setClickContentCallback(new ContentClickListener() {
            @Override
            public void onClickAt(int x, int y) {
            }

            @Override
            public void onLongClickAt(int x, int y) {
            }

            @Override
            public void onTextInserted(int offset, int length, CharSequence text) {

            }

            @Override
            public void onMergeWithPrevious(int offset, String text) {
            }

            @Override
            public void onLineBreak(int range, String msg, String url, int startOffset, int endOffset) {
            }

            @Override
            public void onDoubleTap(int groupIndex, int childIndex, Object span) {

            }

            @Override
            public void onEditEnded(int groupIndex, int childIndex, Object span) {
                Toast.makeText(SampleActivity.this, "play voice,offset:"
                        + groupIndex, Toast.LENGTH_SHORT).show();
            }
        });

        // Each newline-terminated paragraph gets a DrawableMarginSpan from its first character
        // through its newline, with a 10-pixel gap. Odd paragraphs (i = 1, 3, ...) use my_circle2,
        // even ones my_circle; the loop stops once indexOf finds no further newline, so text after
        // the last newline gets no bullet. For the eight paragraphs of newsText, eight spans are
        // set.
        content = new SpannableStringBuilder(newsText);
        String s = newsText;
        int lastIndex = 0;
        for (int i = 1, index = 0; index != -1; ++i) {
            index = s.indexOf('\n', lastIndex);
            if (index != -1) {
                DrawableMarginSpan span = new DrawableMarginSpan(getResources().getDrawable(
                        i % 2 == 0 ? R.drawable.my_circle : R.drawable.my_circle2), 10);
                // Inclusive-exclusive, so text inserted at a paragraph's start joins its span,
                // while text at its end falls to the next paragraph.
                content.setSpan(span, lastIndex, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                lastIndex = index + 1;
            }
        }
        // Passed as SPANNABLE so the view stores the text as a Spannable along with its spans.
        textView.setText(content, TextView.BufferType.SPANNABLE);

        scrollView = new ObservableScrollView(this);
        // fillViewport stretches the text view to at least the scroll view's height while its own
        // height wraps its content.
        scrollView.setFillViewport(true);
        scrollView.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(scrollView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Button doInsert = new Button(this);
        doInsert.setText("start insert");
        doInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker thread only paces the appends: each iteration posts the UI work
                // through runOnUiThread and then sleeps 2 seconds, insertMax times.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (insertCount = 0; insertCount < insertMax; ++insertCount) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = "insert_" + insertCount;
                                    DrawableMarginSpan span = new DrawableMarginSpan(
                                            getResources().getDrawable(R.drawable.my_circle2), 10);
                                    SpannableString spannable = new SpannableString(s);
                                    spannable.setSpan(span, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                    // Appends to the shared builder and sets it again so the view
                                    // shows the longer text; the appended piece carries its own
                                    // bullet span.
                                    content.append(spannable);
                                    textView.setText(content, TextView.BufferType.SPANNABLE);
                                    // Posted with a 1 ms delay so the scroll runs in a later pass
                                    // of the UI message loop, after setText has returned.
                                    scrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    }, 1);

                                }
                            });
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "insert data").start();
            }
        });
        container.addView(doInsert);

        textView.setHighlightRange(Color.RED, 10, 20, Color.WHITE);
        textView.scheduleHandleHide(3000);
    }

    /**
     * Built in onCreate and appended to only inside runnables run on the UI thread.
     */
    SpannableStringBuilder content;
    int insertCount;
    /**
     * Number of appends each button press performs; every press starts a new thread.
     */
    final int insertMax = 1;

    /**
     * Eight paragraphs, each ending in a newline, which the bullet loop splits on.
     */
    private String newsText = "央视新闻消息，今天（11月10日）7时42分，我国在酒泉卫星发射中心用长征十一号运载火箭，成功发射了脉冲星试验卫星。该星主要用于验证脉冲星探测器性能指标和空间环境适应性，积累在轨试验数据，为脉冲星探测体制验证奠定技术基础。脉冲星被称作宇宙中的灯塔，它们特征明显、易于辨识，在宇宙中的定位位置比较精准。\n" +
            "另据中国航天科技集团微博报道，脉冲星试验卫星属于太阳同步轨道卫星，卫星入轨后，将开展在轨技术试验，验证星载脉冲星探测器性能指标和空间环境适应性，积累在轨实测脉冲星数据，为脉冲星探测及技术体制验证奠定技术基础。\n" +
            "此次发射还搭载了4颗微纳卫星。“一箭五星”刷新了我国固体运载火箭一箭多星的发射纪录。\n" +
            "长征十一号运载火箭是我国新一代运载火箭中唯一一型固体火箭。这是它继2015年9月首飞之后，第二次执行发射任务。\n" +
            "用于此次发射的脉冲星试验卫星和长十一火箭分别由中国航天科技集团公司五院和一院研制。\n" +
            "这是长征系列运载火箭的第239次飞行。\n" +
            "什么是脉冲星？\n" +
            "“脉冲星”其实是死亡恒星的一种遗骸。它的密度极大，每立方厘米的脉冲星质量高达10亿吨，同时它又在高速旋转，每秒可自转上千次。极大的质量和极高的转速，保证了脉冲星具备极其稳定的周期性，稳定度比当今世界最稳定的氢原子钟还要高一万倍，被誉为“自然界中最稳定的天文时钟”。\n";
}
