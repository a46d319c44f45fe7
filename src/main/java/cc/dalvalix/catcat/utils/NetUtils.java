/*
 * Runs image uploads, audio uploads and file downloads through one shared lock with three priority
 * queues of task ids. Each public entry point takes the next id from a shared counter, adds it to
 * the queue for its weight and releases the lock. A private worker then takes the lock again and
 * waits on that queue's condition until its id is the head. The transfer runs with the lock held,
 * so at most one transfer is in progress at once, and a finally block removes the id and signals
 * the waiters of that level. init must run before INSTANCE is used, since INSTANCE stays null
 * until then.
 */
package cc.dalvalix.catcat.utils;

import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.PriorityQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.mamoe.mirai.contact.Contact;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.message.data.Image;
import net.mamoe.mirai.message.data.OfflineAudio;
import net.mamoe.mirai.utils.ExternalResource;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//网络工具类
public class NetUtils {
    //获取日志对象
    private static Logger logger = LoggerFactory.getLogger(NetUtils.class.getName());

    //类实例
    public static NetUtils INSTANCE;

    //锁
    private Lock lock;
    //条件
    private Condition conditionHigh;
    /**
     * All three conditions come from lock, so await and signalAll on them are only legal while
     * lock is held.
     */
    private Condition conditionNormal;
    private Condition conditionLow;

    //任务计数，用于生成任务id
    private long total = 0L;
    //等待队列
    private PriorityQueue<Long> queueHigh = new PriorityQueue<>();
    /**
     * Each queue holds the ids of registered but unfinished tasks of one weight; PriorityQueue
     * keeps the smallest id at the head, and since ids only grow, that is the earliest registered
     * task still pending.
     */
    private PriorityQueue<Long> queueNormal = new PriorityQueue<>();
    private PriorityQueue<Long> queueLow = new PriorityQueue<>();

    //私有实例
    private NetUtils(){
        // One ReentrantLock guards total and all three queues, and each condition is created from
        // it.
        this.lock = new ReentrantLock();
        this.conditionHigh = lock.newCondition();
        this.conditionNormal = lock.newCondition();
        this.conditionLow = lock.newCondition();
    }

    /**
     * 初始化
     */
    public static void init(){
        // Assigns a fresh instance with its own lock and empty queues.
        INSTANCE = new NetUtils();
    }

    /**
     * 图片上传
     * @param imageFile 图片文件
     * @return 上传后的图片，失败时为null
     */
    public Image updateImage(Contact contact, File imageFile, Weight weight) throws IOException {
        //预处理
        String md5 = Utils.getFileMD5(imageFile);
        // When the server already has this MD5, the image is built from its id without taking a
        // queue slot or the lock.
        if(Utils.imageEnableTX(md5)){//服务器是否存在
            logger.info("服务器已存在图片，将通过ID构建图片");
            return Image.fromId(Utils.getImageId(imageFile));
        }
        // Counter bump and enqueue happen under the lock, which is then let go until the task
        // waits for its turn.
        lock.lock();
        // total is only changed under lock, so each call gets a distinct id; three calls in a row
        // get 1, 2 and 3 whatever their weights.
        total++;
        long id = total;
        Condition condition;
        PriorityQueue<Long> queue;
        switch (weight){
            case high:
                queueHigh.add(id);
                condition = conditionHigh;
                queue = queueHigh;
                break;
            case normal:
                queueNormal.add(id);
                condition = conditionNormal;
                queue = queueNormal;
                break;
            // The low weight lands here, as the only constant besides high and normal.
            default:
                queueLow.add(id);
                condition = conditionLow;
                queue = queueLow;
        }
        // Between this unlock and the worker taking the lock again, other threads may register
        // ids, but this id already sits in its queue.
        lock.unlock();
        return updateImageReal(id, queue, contact, imageFile, condition);
    }
    private Image updateImageReal(long id, PriorityQueue<Long> queue, Contact contact, File imageFile, Condition condition){
        Image image = null;
        lock.lock();
        try {
            // A loop, not a single wait, because signalAll wakes every waiter of this level and
            // only the head may go on; with queue [4, 7], thread 7 wakes, sees 4 and waits again.
            while (queue.element() != id){
                condition.await();//阻塞线程
            }
            logger.info("上传线程开始：" + id);
            // The upload runs with the lock held, so every other task, in any queue, stays blocked
            // until it ends.
            try (ExternalResource resource = ExternalResource.create(imageFile)) {
                image = contact.uploadImage(resource);
            }
        } catch (InterruptedException e) {
            // After an interrupt, image stays null and the caller gets null.
            logger.info("上传线程暂停：" + id);
        } catch (IOException e) {
            logger.error("上传线程异常：" + id, e);
        } finally {
            // The finally always removes this task's id and wakes the others, also when an
            // interrupt ended the wait before it reached the head.
            queue.remove(id);
            logger.info("上传线程结束：" + id);
            condition.signalAll();//唤醒
            lock.unlock();
        }
        // Null when the wait was interrupted or the upload threw IOException.
        return image;
    }

    /**
     * 语音资源上传
     * @param contact
     * @param audioFile 音乐文件
     * @return 构建的消息
     */
    public OfflineAudio updateAudio(Group contact, File audioFile, Weight weight){
        // Registers the task like updateImage, but with no server check first, so every audio
        // upload takes a queue slot.
        lock.lock();
        total++;
        long id = total;
        Condition condition;
        PriorityQueue<Long> queue;
        switch (weight){
            case high:
                queueHigh.add(id);
                condition = conditionHigh;
                queue = queueHigh;
                break;
            case normal:
                queueNormal.add(id);
                condition = conditionNormal;
                queue = queueNormal;
                break;
            default:
                queueLow.add(id);
                condition = conditionLow;
                queue = queueLow;
        }
        lock.unlock();
        return updateAudioReal(id, queue, contact, audioFile, condition);
    }
    private OfflineAudio updateAudioReal(long id, PriorityQueue<Long> queue, Group contact, File audioFile, Condition condition){
        OfflineAudio offlineAudio = null;
        lock.lock();
        try {
            while (queue.element() != id){
                condition.await();//阻塞线程
            }
            logger.info("上传线程开始：" + id);
            try (ExternalResource resource = ExternalResource.create(audioFile)) {
                offlineAudio = contact.uploadAudio(resource);
            }
        } catch (InterruptedException e) {
            logger.info("上传线程暂停：" + id);
        } catch (IOException e) {
            logger.error("上传线程异常：" + id, e);
        } finally {
            queue.remove(id);
            logger.info("上传线程结束：" + id);
            condition.signalAll();//唤醒
            lock.unlock();
        }
        // Null when the wait was interrupted or the upload threw IOException.
        return offlineAudio;
    }

    /**
     * 文件下载
     * @param url 文件下载地址
     * @param outputFile 输出文件
     * @param weight 权重
     * @return 下载好的文件
     * @throws IOException
     */
    public File fileDownload(String url, File outputFile, Weight weight) throws IOException {
        lock.lock();
        total++;
        //创建id
        long id = total;
        Condition condition;
        PriorityQueue<Long> queue;
        switch (weight){
            case high:
                queueHigh.add(id);
                condition = conditionHigh;
                queue = queueHigh;
                break;
            case normal:
                queueNormal.add(id);
                condition = conditionNormal;
                queue = queueNormal;
                break;
            default:
                queueLow.add(id);
                condition = conditionLow;
                queue = queueLow;
        }
        lock.unlock();
        return fileDownloadReal(id, queue, url, outputFile, condition);
    }

    private File fileDownloadReal(long id, PriorityQueue<Long> queue, String url, File outputFile, Condition condition) throws IOException {
        // Cache check runs before waiting in line, so an existing file is returned without its
        // turn coming; its id leaves the queue under the lock. A download appears under its final
        // name only once complete, so any non-empty file there is a cached one.
        if(outputFile.exists() && outputFile.isFile()){
            if(outputFile.length() > 0){
                logger.info("返回缓存文件：" + outputFile);
                lock.lock();
                queue.remove(id);
                condition.signalAll();
                lock.unlock();
                return outputFile;
            }else {
                // An empty file at the target is deleted, so the download below replaces it.
                outputFile.delete();
            }
        }
        lock.lock();
        logger.info("下载准备中：" + id);
        try {
            // Same head-of-queue wait as the upload workers; the lock is held from here until the
            // finally block.
            while (queue.element() != id){//队头
                condition.await();//阻塞线程
            }
            logger.info("下载线程开始：" + id);
            logger.info(url);

            // The temporary name comes from the current time in milliseconds and sits in the
            // target's own directory, so the rename below does not cross directories.
            File file_tem = new File(outputFile.getParentFile(), System.currentTimeMillis() + "_tem");
            file_tem.deleteOnExit();//设置在程序退出时自动删除
            // Creating the parent here covers a target whose directory does not exist yet.
            if(!file_tem.getParentFile().exists())
                file_tem.getParentFile().mkdirs();

            Response response = OkHttpUtils.get(url);

            //返回的长度，可能无""
            long contentLength = 0;
            try {
                // Appending "" turns a missing header into the text "null", which parseLong
                // rejects, so contentLength stays 0 and only an error is logged.
                contentLength = Long.parseLong(response.header("content-length") + "");
            }catch (Exception e){
                logger.error("文件大小读取失败：" + e.getMessage());
            }

            // The response and both streams are closed when the copy ends, also on an error.
            try (response; InputStream inputStream = response.body().byteStream(); FileOutputStream fileOutputStream = new FileOutputStream(file_tem)) {
                // Copies in 10240-byte chunks; read returns -1 at end of stream, and only the
                // index bytes actually read are written.
                byte[] bytes = new byte[10240];
                int index = inputStream.read(bytes);
                while (index != -1){
                    fileOutputStream.write(bytes, 0, index);
                    fileOutputStream.flush();
                    index = inputStream.read(bytes);
                }
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException here.
            if(!file_tem.renameTo(outputFile)){
                throw new IOException("临时文件名称更改失败");
            }
        } catch (Exception e) {
            logger.error("下载错误：" + id, e);
            // Every exception, including an interrupted wait and the rename failure, reaches the
            // caller as an IOException carrying only the message.
            throw new IOException(e.getMessage());
        } finally {
            // Runs on success and failure alike, so this task's id is removed and waiters are
            // woken.
            queue.remove(id);
            logger.info("下载线程结束：" + id);
            condition.signalAll();//唤醒
            lock.unlock();
        }
        return outputFile;
    }

    /**
     * 返回等待序列数量
     * @return
     */
    public int getSize(){
        // Counts every registered, unfinished id in all three queues, including the task now
        // running, whose id leaves only in its finally block.
        return queueLow.size() + queueNormal.size() + queueHigh.size();
    }

    /**
     * 返回等待序列数量
     * @param weight 指定权重请求队列
     * @return
     */
    public int getSize(Weight weight){
        switch (weight){
            case high:
                return queueHigh.size();
            case normal:
                return queueNormal.size();
            case low:
                return queueLow.size();
        }
        return 0;
    }

    //优先级定义
    public enum Weight {
        /**
         * Chooses which queue and condition a task joins; tasks of different weights never wait on
         * the same condition.
         */
        low, normal, high
    }
}
