/*
 * Handles "点歌 {name}" song requests. It searches NeteaseCloudMusicInfo by keyword, lists up to
 * five songs and waits 15 seconds in the session for the user to reply with an index. For the
 * chosen song it fetches play info, probes the file size with an HTTP GET, downloads the audio at
 * low weight and converts it to AMR with AudioHandle unless an AMR file already exists. It then
 * uploads the result as group audio. The song menu is recalled once a choice is accepted, and also
 * on each failure handled by the outer catches.
 */
package cc.dalvalix.catcat.controller.music.netease;

import cc.dalvalix.catcat.core.controller.ContextSession;
import cc.dalvalix.catcat.core.controller.ann.Controller;
import cc.dalvalix.catcat.core.controller.ex.WaitNextMessageTimeoutException;
import cc.dalvalix.catcat.net.api.netease.music.msg.PlayeInfoMessage;
import cc.dalvalix.catcat.net.api.netease.music.msg.SearchMessage;
import cc.dalvalix.catcat.net.api.netease.music.song.Song;
import cc.dalvalix.catcat.utils.NetUtils;
import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.ffmpeg.AudioHandle;
import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import com.IceCreamQAQ.Yu.annotation.Action;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.message.MessageReceipt;
import net.mamoe.mirai.message.data.Message;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.MessageUtils;
import net.mamoe.mirai.message.data.PlainText;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.yumbo.util.music.musicImpl.netease.NeteaseCloudMusicInfo;

import ws.schild.jave.EncoderException;

@Controller
public class NeteaseCloudMusicController {
    private static Logger logger =  LoggerFactory.getLogger(NeteaseCloudMusicController.class.getName());

    @Action("点歌 {name}")
    public Object neteaseCloudMusic(Group group, String name, ContextSession session){
        // Rejects an empty name before any API call is made.
        if(Utils.isEmpty(name)){
            return MessageUtils.newChain(new PlainText("输入的歌曲名称不能为空"));
        }
        NeteaseCloudMusicInfo neteaseCloudMusicInfo = new NeteaseCloudMusicInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("keywords", name);

        JSONObject result = neteaseCloudMusicInfo.search(jsonObject);

        // The search JSON is reparsed into SearchMessage; a code other than 200 counts as an API
        // failure, and a missing result or songs array counts as no match.
        SearchMessage searchMessage = Utils.toClass(result.toString(), SearchMessage.class);
        if(searchMessage.getCode() != 200) {
            return MessageUtils.newChain(new PlainText("API响应错误，总之肯定是哪里没弄对"));
        }else{    //状态正常
            if(searchMessage.getResult() == null || searchMessage.getResult().getSongs() == null){
                return MessageUtils.newChain(new PlainText("未搜索到歌曲："+name));
            }
            MessageChain messages = MessageUtils.newChain(new PlainText("请选择要播放的音乐(回复序号即可):\n"));
            for(int i=0;i<5 && i<searchMessage.getResult().getSongs().length;i++){
                messages = MessageUtils.newChain(new Message[]{messages,
                        new PlainText(i + "." + searchMessage.getResult().getSongs()[i].getName() + " - " +
                                searchMessage.getResult().getSongs()[i].getAllArtistName() + "\n")});
            }
            // The "(15s)" hint matches the 1000*15 wait below.
            messages = MessageUtils.newChain(new Message[]{messages,new PlainText("(15s)")});
            // The receipt is kept so the menu can be recalled whichever way the selection ends.
            MessageReceipt<Group> messageReceipt = group.sendMessage(messages);

            try {
                // The whole reply must decode as an integer (Integer.decode, so "0x1" also works);
                // text, extra content or an index outside the listed songs cancels as a format
                // error.
                int index = Integer.decode(session.waitNextMessage(1000*15).getOriginalMessage().serializeToMiraiCode());
                // Mirrors the loop bounds, so an index that was never listed, such as 7, is
                // treated as a format error.
                if (index < 0 || index >= 5 || index >= searchMessage.getResult().getSongs().length)
                    throw new NumberFormatException("不在列表中：" + index);
                // The menu is removed as soon as a valid choice arrives, before the slow network
                // work starts.
                messageReceipt.recall();

                Song song = searchMessage.getResult().getSongs()[index];
                PlayeInfoMessage playeInfoMessage = song.getPlayerInfo();

                // Only the first data entry's URL is used, so a non-200 code or empty data ends
                // the request here.
                if(playeInfoMessage.getCode() != 200 || playeInfoMessage.getData()==null || playeInfoMessage.getData().length==0){
                    return "歌曲信息获取失败";
                }
                //获取文件大小
                PlayeInfoMessage.Data data = playeInfoMessage.getData()[0];

                // The "-1" placeholder is always overwritten, either by the formatted size or by
                // the failure text.
                String totalStr = "-1";
                try(Response response = OkHttpUtils.get(data.getUrl())){
                    // Concatenating with "" turns a missing header into "null", which parseLong
                    // rejects; that and any request error are caught here, so the download still
                    // proceeds without a size, and try-with-resources closes the response because
                    // only the header is read.
                    long total = Long.parseLong(""+response.header("content-length"));
                    totalStr = Utils.unitConversion(total);
                }catch (Exception e){
                    logger.error("文件大小读取失败："+e.getMessage());
                    totalStr = "文件大小获取失败";
                }

                group.sendMessage("开始获取，请稍后("+totalStr+"):\n"+
                        searchMessage.getResult().getSongs()[index].getName()+" - "+
                        searchMessage.getResult().getSongs()[index].getAllArtistName());

                try {
                    // The download happens first; the AMR file sits beside the output path as the
                    // id plus "_amr", and if it already exists it is uploaded without converting
                    // again.
                    File musicFile = NetUtils.INSTANCE.fileDownload(data.getUrl(), Song.getOutputPath(song.getId()), NetUtils.Weight.low);
                    File amr_file = new File(Song.getOutputPath(song.getId()).getParentFile(), song.getId()+"_amr");

                    if(amr_file.exists() && amr_file.isFile()){
                        return NetUtils.INSTANCE.updateAudio(group, amr_file, NetUtils.Weight.low);
                    }

                    // A conversion failure gets its own reply instead of the generic download
                    // error.
                    try{
                        AudioHandle.mp3ToAmr(musicFile, amr_file);
                    }catch (EncoderException e){
                        return "音频转换错误："+e.getMessage();
                    }
                    return NetUtils.INSTANCE.updateAudio(group, amr_file, NetUtils.Weight.low);
                }catch (Exception e){
                    logger.error("歌曲下载错误",e);
                    return "歌曲下载出错，可能是该歌曲需要会员或者网络原因\n"+e.getMessage();
                }
            } catch (NumberFormatException e){
                messageReceipt.recall();
                return "输入格式错误，取消本次响应";
            } catch (WaitNextMessageTimeoutException e) {
                messageReceipt.recall();
                return "点歌超时，取消本次响应";
            }catch (IOException e){
                logger.error("", e);
                messageReceipt.recall();
                return "网络异常："+e.getMessage();
            }catch (Exception e){
                logger.error("",e);
                messageReceipt.recall();
                return "未知错误";
            }
        }
    }
}
