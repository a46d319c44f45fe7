/*
 * Demonstration chat commands bound through Yu @Action patterns, plus a command that fetches
 * Lolicon results and sends them back as images. Each command replies by returning a value: a
 * string, an image, a forward message or an array of items. test4 validates the requested count,
 * reports the download queue and hands off to buildLolicon. For each result, buildLolicon chains a
 * Lolicon lookup, HiBiPixivAPI metadata, a NetUtils download and a NetUtils upload. The @Catch
 * methods wrap IOException and TimeoutCancellationException in a MessageThrow that carries an
 * error text.
 */
package cc.dalvalix.catcat.controller;

import cc.dalvalix.catcat.core.controller.ContextSession;
import cc.dalvalix.catcat.core.controller.ann.Controller;
import cc.dalvalix.catcat.core.controller.ann.QMsg;
import cc.dalvalix.catcat.core.controller.ann.TaskLimit;
import cc.dalvalix.catcat.core.controller.ann.Var;
import cc.dalvalix.catcat.core.controller.ex.DoNone;
import cc.dalvalix.catcat.core.controller.ex.MessageThrow;
import cc.dalvalix.catcat.core.controller.ex.WaitNextMessageTimeoutException;
import cc.dalvalix.catcat.core.database.service.CatEventsService;
import cc.dalvalix.catcat.net.api.pixiv.hibi.HiBiPixivAPI;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.Illust;
import cc.dalvalix.catcat.net.api.pixiv.lolicon.Lolicon;
import cc.dalvalix.catcat.net.api.pixiv.lolicon.LoliconData;
import cc.dalvalix.catcat.net.api.pixiv.lolicon.LoliconSetu;
import cc.dalvalix.catcat.utils.NetUtils;
import cc.dalvalix.catcat.utils.Utils;

import com.IceCreamQAQ.Yu.annotation.Action;
import com.IceCreamQAQ.Yu.annotation.Catch;
import com.IceCreamQAQ.Yu.annotation.Synonym;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlinx.coroutines.TimeoutCancellationException;

import net.mamoe.mirai.contact.Contact;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.contact.Member;
import net.mamoe.mirai.message.data.ForwardMessage;
import net.mamoe.mirai.message.data.Image;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.MessageUtils;
import net.mamoe.mirai.message.data.PlainText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Controller
public class TestController {
    private Logger logger = LoggerFactory.getLogger(TestController.class);

    /**
     * Filled by injection; test3 only reports whether this ended up non-null.
     */
    @Inject
    CatEventsService catEventsService;

    @Action("test")
    public String test(Member sender){
        return "Test:"+sender.getNick();
    }

    @Action("转发测试")
    public Object test1(Group group, Member sender, ContextSession session) {
        List<ForwardMessage.Node> list = new ArrayList<>();
        group.sendMessage("请输入消息");
        try {
            MessageChain messages = session.waitNextMessage(1000*25).getOriginalMessage();
            list.add(new ForwardMessage.Node(sender.getId(), 0, sender.getNameCard(), messages));

            List<String> preList = new ArrayList<>();
            preList.add("消息转发");
            // The positional arguments fill the preview lines, title, brief, source and summary of
            // the forward card; only the node list carries the user's message.
            ForwardMessage forwardMessage = new ForwardMessage(
                    preList,
                    "转发的聊天记录",
                    "brief",
                    "source",
                    "summary",
                    list
            );
            return forwardMessage;
        } catch (WaitNextMessageTimeoutException e) {
            return "超时";
        }
    }

    @Action("test {str}")
    @Synonym({"test1 {str}"})
    @QMsg(recall = 8000)
    @TaskLimit(QPS = 1)
    public String test2(Member sender, int str){
        return "1";
    }

    @Action("testDB")
    public String test3(Member sender){
        if(catEventsService == null){
            return "数据库实例注入失败";
        }else{
            return "成功";
        }
    }

    /**
     * Returns an image referenced by a fixed id, so nothing is uploaded here.
     */
    @Action("图片测试")
    public Object test5(){
        return Image.fromId("{7324097F-E12E-CCEE-6C3C-E51C80A36553}.jpg");
    }

    @Action("来{numStr}张{key}涩图")
    @Synonym({"来点涩图", "来点{key}涩图", "来{numStr}份{key}涩图"})
    @QMsg(mastAtBot = true, recall = 15000, reply = true)
    @TaskLimit(QPS = 1, coldTime = 1000*5, type = TaskLimit.TaskLimitSource.SOURCE)
    public Object[] test4(Contact group, @Var(defaultValue = "1") String numStr, String key) throws IOException {
        int num = 1;
        try {
            // Integer.decode also accepts hex and octal, so "0x3" gives 3 and "010" gives 8; any
            // non-numeric text replies with numStr plus "?不认识" and no API call is made.
            num = Integer.decode(numStr);
        }catch (NumberFormatException e){
            return new Object[]{numStr+"?不认识"};
        }
        // Announces how many normal-weight downloads are still queued, but only when there are
        // any, so the user can expect a wait.
        int size = NetUtils.INSTANCE.getSize(NetUtils.Weight.normal);
        if(size > 0){
            group.sendMessage("当前下载队列剩余："+size);
        }
        return buildLolicon(group, Lolicon.R18Type.NO_R18, num, null, key);
    }

    /**
     * Returns one array element per result: an image chain on success, or the IOException message
     * text when that single item fails.
     */
    private Object[] buildLolicon(Contact contact, Lolicon.R18Type r18, int num, int[] uids, String keyword) throws IOException {
        LoliconData loliconData = Lolicon.getLolicon(r18,num,uids,keyword, "i.pixiv.re");
        // A result counts as success only when data is non-null and the error is empty; any other
        // combination, including null data with an empty error, falls through to the error reply
        // at the end.
        if(loliconData.getData() != null && Utils.isEmpty(loliconData.getError())){
            if(loliconData.getData().length == 0){
                return new Object[]{
                        MessageUtils.newChain(new PlainText("找不到条件为["+keyword+"]的结果"))
                };
            }else{
                List<Object> list = new ArrayList<>();
                // For each entry the illust is looked up by pid, switched to the proxy host, and
                // page p is downloaded to its output path and uploaded to the contact. An
                // IOException is caught per item, so one bad item does not drop the others.
                for(LoliconSetu setu : loliconData.getData()){
                    try {
                        Illust illust = HiBiPixivAPI.INSTANCE.getIllust(setu.getPid()).illust;
                        illust.setProxy("i.pixiv.re");
                        File file = NetUtils.INSTANCE.fileDownload(illust.getProxyUrl(setu.getP()), illust.getOutputPath(setu.getP()), NetUtils.Weight.normal);
                        Image image = NetUtils.INSTANCE.updateImage(contact, file, NetUtils.Weight.normal);
                        list.add(MessageUtils.newChain(image));
                    } catch (IOException e) {
                        list.add(e.getMessage());
                    }
                }
                return list.toArray();
            }
        }
        // Reached when the API reported an error or returned no data array; the error text may be
        // empty.
        return new Object[]{"错误：" + loliconData.getError()};
    }

    @Action("异常测试")
    @QMsg(mastAtBot = true)
    public void test6() throws IOException {
        throw new IOException("IO异常");
    }

    @Action("DoNone测试")
    @QMsg(mastAtBot = true)
    public void test7(){
        throw new DoNone();
    }

    /**
     * 测试异常捕获
     */
    @Catch(error = IOException.class)
    public void iOException(IOException ioException){
        logger.error("", ioException);
        throw new MessageThrow(MessageUtils.newChain(new PlainText("异常：" + ioException.getMessage())));
    }

    @Catch(error = TimeoutCancellationException.class)
    public void timeoutCancellationException(TimeoutCancellationException timeoutCancellationException){
        logger.error("", timeoutCancellationException);
        throw new MessageThrow(MessageUtils.newChain(new PlainText("异常：" + timeoutCancellationException.getMessage())));
    }
}
