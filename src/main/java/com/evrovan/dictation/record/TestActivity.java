/*
 * Test screen for batch recordings stored as speex files under the current account's data
 * directory, located by a batch timestamp and a part number typed into text fields. One button
 * hashes an inclusive byte range of a part file with MD5. Another decodes a part to a WAV file
 * next to it, then uploads the raw speex bytes for recognition; results come back through the
 * RequestCallback methods and are appended to a text view. A third button starts the translation
 * scheduler's sync.
 */
package com.evrovan.dictation.record;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.dictation.R;
import com.evrovan.dictation.recognition.SpeechUploader;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.TranslationScheduler;
import com.evrovan.framework.util.ByteShortConverter;
import com.evrovan.framework.util.WavWriter;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.Md5Utils;
import com.evrovan.speech.framework.audiosource.AudioSource;
import com.evrovan.speech.framework.audiosource.DefaultAudioSource;
import com.evrovan.speech.framework.request.DefaultRequestExecutor;
import com.evrovan.speech.framework.request.Request;
import com.evrovan.speech.framework.request.RequestCallback;
import com.evrovan.speech.framework.request.RequestExecutor;
import com.evrovan.speech.framework.request.RequestTimer;
import com.evrovan.speech.framework.speex.SpeexDecoder;
import com.evrovan.speech.framework.speex.SpeexEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity implements RequestCallback {
    LinearLayout wholeLayout;
    private EditText timeInput;
    private EditText startTimeInput;
    private EditText offsetStartInput;
    private EditText offsetEndInput;
    private Button md5Button;
    private Button translateButton;
    private Button scheduleButton;
    private TextView resultText;
    private TextView md5ResultText;

    @Override
    public boolean onSuccess(Request request, int responseCode, String result) {
        Log.d("test_translatw", "onSuccess:responseCode:" + responseCode + ",result:" + result);
        showResult("Suc：partNo:" + request.getPartNo() + ",result:" + result);
        return true;
    }

    @Override
    public void onFailure(Request request, int responseCode, int errorCode, Exception e) {
        Log.d("test_translatw", "onFailure:responseCode:" + responseCode + ",errorCode:" + errorCode);
        showResult("Fail：responseCode:" + responseCode + ",errorCode:" + errorCode);
    }

    private void showResult(final String result) {
        // Posting through a view runs the append on that view's UI thread after 1 ms, whatever
        // thread the callback came from.
        translateButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultText.append(result + "\n");
            }
        }, 1);

    }

    @Override
    public boolean shouldRetry(Request request, int responseCode, int errorCode, int number, Exception e) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        wholeLayout = (LinearLayout) findViewById(R.id.whole);
        timeInput = (EditText) findViewById(R.id.time);
        startTimeInput = (EditText) findViewById(R.id.start_time);
        offsetStartInput = (EditText) findViewById(R.id.offset_start_time);
        offsetEndInput = (EditText) findViewById(R.id.offset_end_time);
        resultText = (TextView) findViewById(R.id.result_txt);
        md5ResultText = (TextView) findViewById(R.id.md5_result);
        md5Button = (Button) findViewById(R.id.start_md5);
        md5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses all four fields: batch timestamp, part number, and first and last byte
                // offset.
                calcFileMd5(getTrimmedText(timeInput), getTrimmedText(startTimeInput), getTrimmedText(offsetStartInput), getTrimmedText(offsetEndInput));
            }
        });
        translateButton = (Button) findViewById(R.id.start_translate);
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestActivity.this, "已开始转写，勿重复点击", Toast.LENGTH_SHORT).show();
                // Only the timestamp and part-number fields are used; the start-time field
                // supplies the part number.
                decodeAndPlay(getTrimmedText(timeInput), getTrimmedText(startTimeInput));
            }
        });
        scheduleButton = (Button) findViewById(R.id.test_schedule);
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemHolder.getInstance().getComponent(TranslationScheduler.class).startSync();
            }
        });
    }

    /**
     * @return 字符串，去除了spaces。
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void calcFileMd5(String timeStamp, String startTime, String offsetStart, String offsetEnd) {
        md5ResultText.setText("");
        RandomAccessFile file = null;
        try {
            // Files live at <dataDir>/bat_trans//<timestamp>/<part>.speex, e.g. timestamp 1500 and
            // part 3 give .../bat_trans//1500/3.speex.
            String batchPath = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir() + "/bat_trans//" + timeStamp;
            String filePath = batchPath + "/" + startTime + ".speex";
            file = new RandomAccessFile(filePath, "r");
            int start = Integer.parseInt(offsetStart);
            // The range is inclusive: offsets 10 and 19 give a 10-byte buffer.
            byte[] toCalc = new byte[Integer.parseInt(offsetEnd) - start + 1];
            file.seek(start);
            // A single read call; any bytes past end of file stay zero in the buffer and are still
            // hashed.
            file.read(toCalc);
            md5ResultText.setText(Md5Utils.hashBytes(toCalc));
        } catch (Exception e) {
            md5ResultText.setText("请核对时间");
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Recreated by initRecognizer on every decode, wrapping the executor built there.
     */
    private RequestTimer requestTimer;

    private RequestExecutor requestExecutor;

    /**
     * Each call replaces the encoder, executor and timer. The uploader gets the batch timestamp,
     * this activity as callback, and the encoder prepared with the audio source's format.
     */
    private void initRecognizer(long timeStamp) {
        AudioSource audioSource = new DefaultAudioSource(this);
        speexEncoder = new SpeexEncoder();
        requestExecutor = new DefaultRequestExecutor(new SpeechUploader(timeStamp, 0, "http://tape.speech.example/index.cgi", this, speexEncoder.prepare(audioSource.getFormat())), 2);
        requestTimer = new RequestTimer(requestExecutor, 120000);
    }

    private SpeexEncoder speexEncoder;
    /**
     * 本地解码为wav文件，并上传原始speex数据进行转写。
     */
    private void decodeAndPlay(String timestamp, String partNo) {
        resultText.setText("");
        FileInputStream is = null;
        try {
            String batchPath = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir() + "/bat_trans//" + timestamp;
            String filePath = batchPath + "/" + partNo + ".speex";
            File file = new File(filePath);
            is = new FileInputStream(file);
            SpeexDecoder decoder = new SpeexDecoder();
            // One complete encoded frame of the decoder's size is decoded at a time; a trailing
            // partial frame is dropped.
            byte[] buffer = new byte[decoder.getFrameSize()];
            // Holds every decoded byte boxed in memory until the WAV file is written.
            List<Byte> rawWav = new ArrayList<Byte>();
            int read;
            int filled = 0;
            // Partial reads accumulate in the buffer until it is full. With a frame size of 20,
            // reads of 12 and then 8 bytes reach 20, which triggers one decode and resets the fill
            // count.
            while ((read = is.read(buffer, filled, buffer.length - filled)) != -1) {
                filled += read;
                if (filled < buffer.length)
                    continue;
                filled = 0;
                short[] samples = decoder.decode(buffer);
                byte[] toPlay = ByteShortConverter.shortsToBytes(samples);
                for (byte b : toPlay) {
                    rawWav.add(b);
                }
            }
            String wavPath = batchPath + "/" + partNo + "_decoded.wav";
            if (!FileUtils.isFile(wavPath))
                FileUtils.createFile(wavPath);
            // FileOutputStream truncates any earlier file, so the header replaces old content. The
            // stream is closed before the appendToFile call places the samples after the header.
            FileOutputStream out = new FileOutputStream(new File(wavPath));
            WavWriter.writeWavHeader(out, rawWav.size());
            out.close();
            byte[] wavBytes = toPrimitiveBytes(rawWav.toArray(new Byte[rawWav.size()]));
            // A non-numeric timestamp throws here after the header is already written, and ends in
            // the catch toast.
            initRecognizer(Long.parseLong(timestamp));
            FileUtils.appendToFile(wavPath, wavBytes, wavBytes.length);


            byte[] rawBytes = FileUtils.readFileBytes(filePath);
            // Uploads the raw speex bytes rather than the decoded WAV, giving 0 and length - 1 as
            // the first and last index.
            requestTimer.send(this, 0, rawBytes.length - 1, rawBytes, rawBytes.length, true, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or a bad number, shows the enter-a-correct-time
            // toast.
            Toast.makeText(this, "输入正确的时间", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Unboxes element by element; the list filled in decodeAndPlay never holds null, so unboxing
     * cannot fail there.
     */
    byte[] toPrimitiveBytes(Byte[] boxed) {
        byte[] primitive = new byte[boxed.length];
        for (int i = 0; i < boxed.length; i++)
            primitive[i] = boxed[i];
        return primitive;
    }


}
