/*
 * Converts an mp3 file to AMR-NB through the JAVE encoder, which runs ffmpeg.
 */
package cc.dalvalix.catcat.utils.ffmpeg;

import java.io.File;

import ws.schild.jave.Encoder;
import ws.schild.jave.EncoderException;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

/**
 * 音频处理
 */
public class AudioHandle {
    /**
     * mp3 转 amr（AMR-NB，单声道 8kHz，QQ 语音格式）
     */
    public static void mp3ToAmr(File mp3, File amr) throws EncoderException {
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libopencore_amrnb");
        // 12200 bit/s is the highest AMR-NB mode; the format also allows only mono at 8 kHz, set
        // on the next lines.
        audio.setBitRate(12200);
        audio.setChannels(1);
        audio.setSamplingRate(8000);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setOutputFormat("amr");
        attributes.setAudioAttributes(audio);
        new Encoder().encode(new MultimediaObject(mp3), amr, attributes);
    }
}
