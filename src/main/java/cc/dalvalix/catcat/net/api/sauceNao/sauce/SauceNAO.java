/*
 * Response of a SauceNao search, a header with status and message plus the result list, which
 * toString renders as text with a separate wording for negative, positive and zero status.
 */
package cc.dalvalix.catcat.net.api.sauceNao.sauce;

import java.util.ArrayList;

/**
 * <h1>SauceNAO</h1>
 * <p>SauceNAO获取并解析后的json对象</p>
 */
public class SauceNAO {
    public static final int SUCCESS = 0; // 成功
    Header header;
    ArrayList<Result> results;

    @Override
    public String toString() {
        if(header.getStatus()<0){
            return "失败：" + header.getStatus()+"\n"+header.getMessage();
        }else if(header.getStatus()>0){
            return "服务器错误：" + header.getStatus()+"\n"+header.getMessage();
        }else {
            // Status zero with a null list reads as empty; an empty list instead returns just the
            // heading, and otherwise each result goes on its own line.
            if(results == null){
                return "结果为空";
            }

            String s = "结果如下：";
            for (Result result :
                    results) {
                s += "\n" + result.toString();
            }
            return s;
        }
    }

    /**
     * 获取结果
     */
    public ArrayList<Result> getResults() {
        return results;
    }

    public Header getHeader() {
        return header;
    }
}
