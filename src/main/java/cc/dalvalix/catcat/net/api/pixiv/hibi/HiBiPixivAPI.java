/*
 * Wraps the pixiv API behind one shared instance. Each public request method fills a parameter map
 * and passes it with an endpoint name to getUrl, which builds the query URL under API.
 * OkHttpUtils.getStr then fetches the body, and Utils.toClass maps the JSON onto an entity class.
 * The date-less getRank steps back one day at a time while a day's list comes back empty. Only
 * getIllust checks the parsed error field, turning it into an IOException.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.Following;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.IllustData;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.IllustList;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.SearchResult;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.TrendTagList;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.UgoiraMetadataInfo;
import cc.dalvalix.catcat.net.api.pixiv.hibi.entity.UserInfo;
import cc.dalvalix.catcat.utils.TimeUtils;
import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * pixiv API 封装
 */
public class HiBiPixivAPI {
    /**
     * Used only by getUrl, to log every URL it builds.
     */
    private static Logger logger = LoggerFactory.getLogger(HiBiPixivAPI.class.getName());

    /**
     * Base prefix for every request. It is public and not final, so reassigning it changes all
     * later URLs. Endpoint names are appended directly, so it must end with a path separator.
     */
    public static String API = "https://api.obfs.dev/api/pixiv/";
    /**
     * Endpoint names that getUrl appends after API to form each request path.
     */
    private static final String ILLUST = "illust";
    private static final String MEMBER = "member";
    private static final String MEMBERILLUST = "member_illust";
    private static final String FAVORITE = "favorite";
    private static final String FOLLOWING = "following";
    private static final String FOLLOWER = "follower";
    private static final String RANK = "rank";
    private static final String SEARCH = "search";
    private static final String TAGS = "tags";
    private static final String RELATED = "related";
    private static final String UGOIRA_METADATA = "ugoira_metadata";

    /**
     * The constructor is private, so this field is the only instance. The class keeps no
     * per-instance state, so sharing it has no side effects between callers.
     */
    public static final HiBiPixivAPI INSTANCE = new HiBiPixivAPI();

    private HiBiPixivAPI(){}

    /**
     * 获取Ugoira(动图)数据
     *
     * @param id
     * @return
     */
    public UgoiraMetadataInfo getUgoiraMetadataInfo(long id) throws IOException {
        // The query carries only the work id, and the body is mapped onto UgoiraMetadataInfo.
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        String url = getUrl(UGOIRA_METADATA, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, UgoiraMetadataInfo.class);
    }

    /**
     * 获取相关作品
     *
     * @param id
     * @return
     */
    public IllustList getRelated(long id, int page, int size) throws IOException {
        // The work id plus paging: page selects the page and size the number of entries per page.
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("page", page);
        args.put("size", size);
        String url = getUrl(RELATED, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, IllustList.class);
    }

    /**
     * 获取趋势标签列表
     *
     * @return
     */
    public TrendTagList getTrendTagList() throws IOException {
        // A null map makes getUrl return the bare endpoint path with no query string.
        String url = getUrl(TAGS, null);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, TrendTagList.class);
    }

    /**
     * 搜索
     *
     * @param word     搜索词
     * @param mode     搜索模式
     * @param order    排序方式
     * @param duration 搜索时间跨度 within_last_month | within_last_week | within_last_day
     * @param page     页码
     * @param size     每页数量
     * @return
     */
    public SearchResult search(String word, String mode, String order, String duration, int page, int size) throws IOException {
        // getUrl drops null or blank values, so passing null for duration leaves it out of the URL
        // entirely. Parameter order in the URL follows HashMap iteration and is not fixed.
        Map<String, Object> args = new HashMap<>();
        args.put("word", word);
        args.put("mode", mode);
        args.put("order", order);
        args.put("duration", duration);
        args.put("page", page);
        args.put("size", size);
        String url = getUrl(SEARCH, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, SearchResult.class);
    }

    /**
     * 获取排行榜
     * mode 见 枚举类
     *
     * @param mode
     * @return
     */
    public IllustList getRank(String mode, int page, int size) throws IOException {
        // Starts from the current day with a retry count of 0.
        return getRank(mode, new Date(), page, size, 0);
    }
    /**
     * Fetches at most three days. For example, if today and yesterday both come back empty, the
     * call for the day before that (num 2) is returned as is, even if it is empty.
     */
    private IllustList getRank(String mode, Date date, int page, int size, int num) throws IOException {
        String time = TimeUtils.dateToString(date, "yyyy-MM-dd");
        IllustList illustList = getRank(mode, time, page, size);
        // This check comes before the null and empty checks, so on the third try even a list whose
        // illusts is null is returned unchanged.
        if(num >= 2)
            return illustList;
        // A null illusts on the first or second try gives a fresh empty IllustList rather than
        // going back further.
        if(illustList.illusts == null){
            return new IllustList();
        }
        if(illustList.illusts.length == 0){
            // Steps back exactly 86,400,000 ms (one day). The new date is then formatted again as
            // yyyy-MM-dd for the retry.
            date = new Date(date.getTime() - (24L * 60L * 60L * 1000L));
            return getRank(mode, date, page, size, ++num);
        }
        return illustList;
    }

    /**
     * 获取排行榜
     *
     * @param mode 见 枚举类
     * @param date 日期 '2010-01-02'
     * @return
     */
    public IllustList getRank(String mode, String date, int page, int size) throws IOException {
        // Unlike the date-less overload, this makes a single request with no fallback to earlier
        // days.
        Map<String, Object> args = new HashMap<>();
        args.put("mode", mode);
        args.put("date", date);
        args.put("page", page);
        args.put("size", size);
        String url = getUrl(RANK, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, IllustList.class);
    }

    @Deprecated
    public void getFollower(long id, int page, int size){}

    public Following getFollowing(long id, int page, int size) throws IOException {
        // Follows the same id, page and size pattern as getRelated, mapped onto Following.
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("page", page);
        args.put("size", size);
        String url = getUrl(FOLLOWING, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, Following.class);
    }

    /**
     * 获取收藏列表
     *
     * @param id
     *            用户id
     * @return
     * @throws java.io.IOException
     */
    public IllustList getMemberFavorite(long id) throws IOException {
        // Defaults to an empty tag and a max_bookmark_id of 0. getUrl drops the blank tag, but 0
        // is not blank, so max_bookmark_id=0 is still sent.
        return getMemberFavorite(id, "", 0);
    }

    public IllustList getMemberFavorite(long id, String tag, long max_bookmark_id) throws IOException {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("tag", tag);
        args.put("max_bookmark_id", max_bookmark_id);
        String url = getUrl(FAVORITE, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, IllustList.class);
    }

    /**
     * 获取用户放出的新作品
     *
     * @param id          用户id
     * @return
     * @throws java.io.IOException
     */
    public IllustList getMemberIllust(long id)  throws IOException {
        // Defaults to the illust type, the first page and 20 entries per page.
        return getMemberIllust(id, IllustType.ILLUST.value, 1, 20);
    }

    public IllustList getMemberIllust(long id, String type, int page, int size) throws IOException {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        // Expects the plain string from an IllustType value, such as "manga", sent under the key
        // illust_type.
        args.put("illust_type", type);
        args.put("page", page);
        args.put("size", size);
        String url = getUrl(MEMBERILLUST, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, IllustList.class);
    }

    /**
     * 获取画师信息
     *
     * @param id 用户id
     * @return
     * @throws java.io.IOException
     */
    public UserInfo getUserInfo(long id) throws IOException {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        String url = getUrl(MEMBER, args);
        String json = OkHttpUtils.getStr(url);
        return Utils.toClass(json, UserInfo.class);
    }

    /**
     * 获取作品数据
     *
     * @param id 作品id
     * @return
     * @throws java.io.IOException
     */
    public IllustData getIllust(long id)  throws IOException {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        String url = getUrl(ILLUST, args);
        String json = OkHttpUtils.getStr(url);
        IllustData illustData = Utils.toClass(json, IllustData.class);
        // If the response carries an error object, its user_message becomes the IOException
        // message. Otherwise the parsed entity is returned.
        if(illustData.getError() != null)
            throw new IOException(illustData.getError().user_message);
        return illustData;
    }

    /**
     * 获取请求的地址
     *
     * @param type          请求类型
     * @param args          参数
     * @return
     */
    private String getUrl(String type, Map<String, Object> args){
        String url = API + type;
        // Only non-null maps get a query string.
        if(args != null) {
            // Counts only the entries actually appended, so a skipped first entry still leaves "?"
            // for the first kept one.
            int i = 0;
            for (Map.Entry entry : args.entrySet()) {
                // Skips null values and values that are blank after trimming.
                if(entry.getValue() == null || entry.getValue().toString().trim().equals(""))
                    continue;
                // Example: {tag:"", id:5} yields favorite?id=5, because the blank tag never uses
                // up the "?".
                if(i == 0)
                    url += "?";
                else
                    url += "&";
                try {
                    // Only the value is URL-encoded, as UTF-8; the key is appended as is.
                    url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so in practice this raw-value
                    // branch is not taken.
                    url += entry.getKey() + "=" + entry.getValue().toString();
                }
                i++;
            }
        }

        // Logs the complete URL, including all query values, at info level.
        logger.info("getUrl: " + url);

        return url;
    }

}
