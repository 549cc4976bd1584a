/*
 * Numbers the five service types 0 to 4 and maps each code to its Chinese display label.
 */
package com.prinolin.ddbaobiao.util;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static final int TYPES_WEIXIU = 0;
    public static final int TYPES_BAOYANG = 1;
    public static final int TYPES_XICHE = 2;
    public static final int TYPES_KUAIJIAN = 3;
    public static final int TYPES_JIUYUAN = 4;
    /**
     * Look up a label with TYPES.get(TYPES_XICHE); a code outside 0 to 4 gets null.
     */
    public static final Map<Integer, String> TYPES = new HashMap<Integer, String>();

    static {
        TYPES.put(TYPES_WEIXIU, "维修");
        TYPES.put(TYPES_BAOYANG, "保养");
        TYPES.put(TYPES_XICHE, "洗车");
        TYPES.put(TYPES_KUAIJIAN, "快检");
        TYPES.put(TYPES_JIUYUAN, "救援");
    }
}
