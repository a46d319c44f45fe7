/*
 * Calls the random-image API at API: getLolicon packs the R18 mode, count, author ids, keyword and
 * proxy into a map, getUrl turns the non-blank values into a GET query string, and the fetched
 * JSON is mapped onto LoliconData. Parameters follow HashMap iteration order, which is
 * unspecified, so their order in the URL can vary.
 */
package cc.dalvalix.catcat.net.api.pixiv.lolicon;

import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lolicon {
    private static Logger logger = LoggerFactory.getLogger(Lolicon.class.getName());
    private static final String API = "https://api.lolicon.app/setu/v2";

    /**
     * r18 is dereferenced, so it must not be null; num is boxed and therefore always sent, while a
     * null keyword, proxy or uids is dropped by getUrl.
     */
    public static LoliconData getLolicon(R18Type r18, int num, int[] uids, String keyword, String proxy) throws IOException {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("r18", r18.value);
        args.put("num", num);
        args.put("uid", uids);
        args.put("keyword", keyword);
        args.put("proxy", proxy);

        String url = getUrl(args);
        String json = OkHttpUtils.getJson(url).toJSONString();
        return Utils.toClass(json, LoliconData.class);
    }

    //获取url请求地址
    private static String getUrl(Map<String, Object> args) {
        String url = API;
        if(args != null){
            int i = 0;
            for(Map.Entry<String, Object> entry : args.entrySet()){
                // Values that are null or blank after trimming are skipped, so a keyword of "  "
                // sends nothing; i counts only appended parameters, so the first gets ? and the
                // rest &.
                if(entry.getValue() != null && !entry.getValue().toString().trim().equals("")){
                    if(i == 0){
                        url += "?";
                    }else{
                        url += "&";
                    }

                    try {
                        // An int array (the author ids) goes as one parameter per element, the GET
                        // form of an array.
                        if(entry.getValue() instanceof int[]){
                            // For uids {1, 2} this appends uid=1&uid=2; an empty array still
                            // passes the blank check, because an array's toString is never empty,
                            // and yields a bare uid=.
                            url += entry.getKey() + "=" + Arrays.stream((int[]) entry.getValue()).mapToObj(String::valueOf).collect(Collectors.joining("&" + entry.getKey() + "="));
                        }else{
                            url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        url += entry.getKey() + "=" + entry.getValue().toString();
                    }

                    i++;
                }
            }
        }

        logger.info("getUrl: "+url);
        return url;
    }

    /**
     * value is the number sent as r18: 0 for non-R18, 1 for R18, 2 for mixed.
     */
    public enum R18Type{
        NO_R18("非R18",0),
        R18("R18",1),
        MIX("R18与非R18混合",2);

        private String name = "";
        private int value = 0;

        R18Type(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }
}
