/*
 * Holds the app's endpoint addresses, request and response key names, and several built-in
 * strings, with the deployment target fixed at compile time by two private boolean flags.
 * getHttpHost picks a host string from hostPro or hostUAT according to those flags. The URL
 * getters join that host with path segments and endpoint names by plain concatenation, so every
 * derived URL follows the same flag choice. The host and key strings are rebuilt on each call from
 * tables of ints, each shifted and cast to one byte, while the two certificate getters return hex
 * text. Nothing here keeps mutable state, so the getters can be called in any order.
 */
package cn.com.raldato.mlearning.common;

/**
 * Every member is static and the class keeps no instance state; environment selection rests
 * entirely on the ISUAT and ISDEV constants below, which are read by each selector method.
 */
public class ConstantUtils {
    /**
     * When true, selects the UAT host and UAT paths. ISUAT is tested before ISDEV in getMedia,
     * getHttpHost and getHttpApi, so if both were true the UAT branch would win wherever the two
     * differ.
     */
    private static final boolean ISUAT = false;
    /**
     * When true and ISUAT is false, selects the DEV media path and the dev-prefixed auth path;
     * getHttpHost still resolves to hostUAT in this case, so DEV differs from UAT only in path
     * segments.
     */
    private static final boolean ISDEV = false;

    /**
     * Key name handed out by getUserimage for storing or looking up the user's avatar value.
     */
    private static final String CONSTANT_USERIMAGE = "userimage";
    // req url
    private static final String HTTP_API_AUTH_UAT = "api/service-authorize/auth/";
    /**
     * The UAT and PRO auth paths are the same text, so switching between those two changes only
     * the host; the DEV path adds a dev/ segment in front.
     */
    private static final String HTTP_API_AUTH_PRO = "api/service-authorize/auth/";
    private static final String HTTP_API_AUTH_DEV = "dev/api/service-authorize/auth/";
    /**
     * getHttpApiService appends HTTP_API_SERVICE whatever the flags are, so for the service base
     * only the host part follows ISUAT or ISDEV.
     */
    private static final String HTTP_API_SERVICE_UAT = "api/service-app/app/api";
    private static final String HTTP_API_SERVICE_DEV = "dev/api/service-app/app/api";
    private static final String HTTP_API_SERVICE = "api/service-app/app/api";
    /**
     * Media path segments chosen by getMedia; UAT and PRO share one value and DEV uses a different
     * directory name.
     */
    private static final String HTTP_MEDIA_UAT = "nrserver/";
    private static final String HTTP_MEDIA_PRO = "nrserver/";
    private static final String HTTP_MEDIA_DEV = "mediaserver/";
    // req api
    private static final String HTTP_API_AUTH_LOAGIN = "login";
    private static final String HTTP_API_AUTH_LOGINOUT = "loginout";
    private static final String HTTP_API_AUTH_VERSION = "gv";
    // req default params
    public static final String LOGIN_PARAMS_LOGINNAME = "loginname";
    public static final String LOGIN_PARAMS_PWD = "pwd";
    public static final String LOGIN_PARAMS_TOKEN = "token";
    public static final String LOGIN_PARAMS_VERSION="versionCode";
    public static final String LOGIN_PARAMS_APP = "appVersion";
    public static final String LOGIN_PARAMS_MOBILE = "mobileType";//公共参数
    public static final String LOGIN_PARAMS_DEVICETYPE = "device";
    public static final String LOGIN_PARAMS_DEVICEID = "deviceid";

    public static final String LOGIN_PARAMS_ORGID = "orgId";
    public static final String LOGIN_PARAMS_ORGTYPE = "orgType";

    /**
     * Parameter key named para, kept beside the login keys for request building elsewhere.
     */
    public static final String LOGIN_PARAMS = "para";
    // login result matchkey
    public static final String LOGIN_RESULT_CODE = "code";
    public static final String LOGIN_RESULT_DATA = "data";
    public static final String LOGIN_RESULT_DATA_USERID = "userid";
    public static final String LOGIN_RESULT_DATA_USERNAME = "username";
    public static final String LOGIN_RESULT_DATA_HEADER = "img_URL";
    //拼接用户名码 app_工号
    public static final  String APP_USERCODE = "工号：";

    /**
     * Returns true exactly when neither ISUAT nor ISDEV is set; with both false, as declared
     * above, it yields true.
     */
    public static boolean getIsProd(){
        boolean isProd =true;
        if (ISUAT || ISDEV){
            isProd = false;
        }
        return isProd;
    }
    /**
     * api host HTTP_API_SERVICE
     * @return
     */
    public static String getHttpApiService(){
        // With both flags false this is hostPro() followed by api/service-authorize... no, by
        // api/service-app/app/api, joined with no separator, so the host string's own ending
        // decides how the two parts meet.
        String url = getHttpHost() + HTTP_API_SERVICE;
        return url;

    }
    /**
     * api host media
     * @return
     */
    public static String getMedia(){
        // Returns only the media path segment, not a full URL; getMediaApi prefixes the host.
        // Starts from the PRO value and overrides it only when a flag is set, so with both flags
        // false the PRO path is kept.
        String url = HTTP_MEDIA_PRO;
        if (ISUAT){
            url = HTTP_MEDIA_UAT;
        }else if (ISDEV){
            url = HTTP_MEDIA_DEV;
        }
        return url;
    }
    /**
     * api host media
     * @return
     */
    public static String getMediaApi(){
        // Full media base: the flag-chosen host followed by the flag-chosen media segment, for
        // example hostPro() plus nrserver/ when both flags are false.
        String url = getHttpHost() + getMedia();
        return url;
    }
    /**
     * api host
     * @return
     */
    public static String getHttpHost(){
        // Defaults to hostPro and replaces it with hostUAT when either flag is set; both branches
        // call hostUAT, so ISDEV does not have a separate host. Each call rebuilds the host string
        // from its byte table.
        String url = hostPro();
        if (ISUAT){
            url = hostUAT();
        }else if (ISDEV){
            url = hostUAT();
        }
        return url;
    }

    /**
     * api auth host
     * @return
     */
    public static String getHttpApi(){
        // Computes the production form first and recomputes with the UAT or DEV segment when a
        // flag is set, calling getHttpHost again in that branch. With both flags false the result
        // is hostPro() plus api/service-authorize/auth/.
        String url = getHttpHost() + HTTP_API_AUTH_PRO;
        if (ISUAT){
            url = getHttpHost() + HTTP_API_AUTH_UAT;
        }else if (ISDEV){
            url = getHttpHost() + HTTP_API_AUTH_DEV;
        }
        return url;
    }
    /**
     * api login
     * @return
     */
    public static String getLoginApi(){
        // Trace with both flags false: hostPro() + api/service-authorize/auth/ + login. Logout and
        // version follow the same pattern, ending in loginout and gv.
        String api = getHttpApi() +  HTTP_API_AUTH_LOAGIN;
        return api;
    }
    /**
     * api loginout
     * @return
     */
    public static String getLoginoutApi(){
        String api = getHttpApi() +  HTTP_API_AUTH_LOGINOUT;
        return api;
    }
    /**
     * api version
     * @return
     */
    public static String getAppVersionApi(){
        String api = getHttpApi() +  HTTP_API_AUTH_VERSION;
        return api;
    }

    /**
     * 获取用户头像键值
     * @return
     */
    public static String getUserimage(){
        return CONSTANT_USERIMAGE;
    }

    /**
     * subsite org list api
     * @return
     */
    public static String getOrgListApi(){
        // Relative path for the subsite org list; the code below picks a prefix for it according
        // to the resolved host and then puts the host in front.
        String api = "pydxapi/subsite/getOrgList";
        // The branch depends on whether the host text contains pydxtest, not on the flags
        // directly, so a host change alone can switch branches; getHttpHost is called again for
        // the final URL.
        if (getHttpHost().contains("pydxtest")){
            String serviceUAT = "";
            api = serviceUAT +  api;
        }else {
            String servicePRO = "";
            api = servicePRO +  api;
        }
        // Final URL is host + prefix + path, all by concatenation with no separator inserted.
        String url = getHttpHost() + api;
        return url;
    }

    // string assembled at runtime from shifted ints
    public static String getDESKeyForPC() {
        // Returns a 24-byte string built inside an anonymous object's toString, which runs at call
        // time; each call makes a new object and a new String, so callers share no buffer.
        return new Object() {
            // Scratch field reassigned before every byte; it carries no value between bytes or
            // between calls.
            int t;

            public String toString() {
                // The array size fixes the byte length of the result, and each index from 0 to 23
                // is written exactly once below.
                byte[] buf = new byte[24];
                t = -842881627;
                // Each step keeps only the low eight bits of the shifted int; for a made-up value
                // 0x12345678 shifted right by 8 this gives 0x00123456, and the cast keeps 0x56.
                // The high bits of the constant are discarded.
                buf[0] = (byte) (t >>> 18);
                t = -1234227580;
                buf[1] = (byte) (t >>> 13);
                t = 102740598;
                buf[2] = (byte) (t >>> 7);
                t = 1101994743;
                buf[3] = (byte) (t >>> 13);
                t = 1018814146;
                buf[4] = (byte) (t >>> 1);
                t = 2061541094;
                buf[5] = (byte) (t >>> 17);
                t = 470654096;
                buf[6] = (byte) (t >>> 22);
                t = 118294609;
                buf[7] = (byte) (t >>> 20);
                t = -1824949775;
                buf[8] = (byte) (t >>> 15);
                t = 1957977046;
                buf[9] = (byte) (t >>> 6);
                t = 1602676282;
                buf[10] = (byte) (t >>> 5);
                t = 2127334382;
                buf[11] = (byte) (t >>> 14);
                t = 523278823;
                buf[12] = (byte) (t >>> 7);
                t = 439033501;
                buf[13] = (byte) (t >>> 23);
                t = -2033360752;
                buf[14] = (byte) (t >>> 14);
                t = 7197541;
                buf[15] = (byte) (t >>> 17);
                t = 939306606;
                buf[16] = (byte) (t >>> 1);
                t = 1468610747;
                buf[17] = (byte) (t >>> 8);
                t = -164389120;
                buf[18] = (byte) (t >>> 12);
                t = 613493953;
                buf[19] = (byte) (t >>> 2);
                t = 1793265151;
                buf[20] = (byte) (t >>> 11);
                t = -1551892284;
                buf[21] = (byte) (t >>> 1);
                t = 207684944;
                buf[22] = (byte) (t >>> 21);
                t = 1693374578;
                buf[23] = (byte) (t >>> 24);
                // Decodes the bytes with the platform default charset, so any byte above 0x7F may
                // map to a different character, or a replacement character, depending on that
                // charset.
                return new String(buf);
            }
        }.toString();
    }

    /**
     * Builds the 29-byte host string used by getHttpHost when ISUAT or ISDEV is set, with the same
     * one-byte-per-int scheme and a fresh object on every call.
     */
    public static String hostUAT() {
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[29];
                t = 1823747001;
                buf[0] = (byte)(t >>> 15);
                t = -1482373311;
                buf[1] = (byte)(t >>> 4);
                t = -345793237;
                buf[2] = (byte)(t >>> 6);
                t = 1892816813;
                buf[3] = (byte)(t >>> 24);
                t = -119466192;
                buf[4] = (byte)(t >>> 4);
                t = -1128700084;
                buf[5] = (byte)(t >>> 5);
                t = 797980948;
                buf[6] = (byte)(t >>> 24);
                t = 1173001742;
                buf[7] = (byte)(t >>> 21);
                t = 295934987;
                buf[8] = (byte)(t >>> 6);
                t = 1425156918;
                buf[9] = (byte)(t >>> 17);
                t = 827167609;
                buf[10] = (byte)(t >>> 10);
                t = -1582855423;
                buf[11] = (byte)(t >>> 12);
                t = 966917027;
                buf[12] = (byte)(t >>> 3);
                t = -523400401;
                buf[13] = (byte)(t >>> 3);
                t = 1287241221;
                buf[14] = (byte)(t >>> 15);
                t = -1129411040;
                buf[15] = (byte)(t >>> 13);
                t = -1408527946;
                buf[16] = (byte)(t >>> 14);
                t = -1477730583;
                buf[17] = (byte)(t >>> 11);
                t = -1999761270;
                buf[18] = (byte)(t >>> 13);
                t = 456295207;
                buf[19] = (byte)(t >>> 3);
                t = -980850121;
                buf[20] = (byte)(t >>> 18);
                t = -1758323508;
                buf[21] = (byte)(t >>> 23);
                t = 1981559226;
                buf[22] = (byte)(t >>> 7);
                t = -2013893128;
                buf[23] = (byte)(t >>> 5);
                t = -1274167685;
                buf[24] = (byte)(t >>> 13);
                t = -1317774878;
                buf[25] = (byte)(t >>> 19);
                t = -1308751185;
                buf[26] = (byte)(t >>> 23);
                t = -1904363080;
                buf[27] = (byte)(t >>> 10);
                t = 6920189;
                buf[28] = (byte)(t >>> 7);
                return new String(buf);
            }
        }.toString();
    }

    /**
     * Builds a 33-byte string by the same shift-and-cast scheme; it is public, and no selector in
     * this class calls it, so its use lies with callers.
     */
    public static String hostUATHTTP() {
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[33];
                t = 2019496772;
                buf[0] = (byte)(t >>> 3);
                t = -371638831;
                buf[1] = (byte)(t >>> 2);
                t = 879187780;
                buf[2] = (byte)(t >>> 4);
                t = -1020497908;
                buf[3] = (byte)(t >>> 8);
                t = -1902148948;
                buf[4] = (byte)(t >>> 22);
                t = -1361789583;
                buf[5] = (byte)(t >>> 10);
                t = -1359501851;
                buf[6] = (byte)(t >>> 5);
                t = -369916440;
                buf[7] = (byte)(t >>> 11);
                t = -338924257;
                buf[8] = (byte)(t >>> 19);
                t = 487359909;
                buf[9] = (byte)(t >>> 13);
                t = 1326318628;
                buf[10] = (byte)(t >>> 21);
                t = 489406411;
                buf[11] = (byte)(t >>> 22);
                t = -1088071302;
                buf[12] = (byte)(t >>> 6);
                t = -2117314599;
                buf[13] = (byte)(t >>> 18);
                t = -1278461416;
                buf[14] = (byte)(t >>> 7);
                t = -1123310492;
                buf[15] = (byte)(t >>> 14);
                t = -1696566308;
                buf[16] = (byte)(t >>> 8);
                t = 1489896710;
                buf[17] = (byte)(t >>> 13);
                t = -727928294;
                buf[18] = (byte)(t >>> 7);
                t = -1558789226;
                buf[19] = (byte)(t >>> 19);
                t = 1519858744;
                buf[20] = (byte)(t >>> 15);
                t = -867510055;
                buf[21] = (byte)(t >>> 6);
                t = 248374392;
                buf[22] = (byte)(t >>> 13);
                t = 766995191;
                buf[23] = (byte)(t >>> 21);
                t = -368618779;
                buf[24] = (byte)(t >>> 4);
                t = 315036401;
                buf[25] = (byte)(t >>> 17);
                t = -1704040045;
                buf[26] = (byte)(t >>> 16);
                t = 988891218;
                buf[27] = (byte)(t >>> 24);
                t = 1495022225;
                buf[28] = (byte)(t >>> 15);
                t = 873757668;
                buf[29] = (byte)(t >>> 24);
                t = -345902271;
                buf[30] = (byte)(t >>> 4);
                t = 1362312229;
                buf[31] = (byte)(t >>> 16);
                t = 680584698;
                buf[32] = (byte)(t >>> 5);
                return new String(buf);
            }
        }.toString();
    }

    /**
     * Builds the 28-byte default host returned by getHttpHost when neither flag is set; every
     * production URL getter in this class starts with this string.
     */
    public static String hostPro() {
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[28];
                t = 264669961;
                buf[0] = (byte)(t >>> 12);
                t = -291597842;
                buf[1] = (byte)(t >>> 21);
                t = 1146239509;
                buf[2] = (byte)(t >>> 7);
                t = -574385115;
                buf[3] = (byte)(t >>> 18);
                t = -823671484;
                buf[4] = (byte)(t >>> 17);
                t = -1411585414;
                buf[5] = (byte)(t >>> 10);
                t = -846885912;
                buf[6] = (byte)(t >>> 6);
                t = 1434083013;
                buf[7] = (byte)(t >>> 9);
                t = 1960869437;
                buf[8] = (byte)(t >>> 17);
                t = -2093254171;
                buf[9] = (byte)(t >>> 2);
                t = 1729622417;
                buf[10] = (byte)(t >>> 2);
                t = 1641576539;
                buf[11] = (byte)(t >>> 8);
                t = 2024841029;
                buf[12] = (byte)(t >>> 15);
                t = 919306997;
                buf[13] = (byte)(t >>> 11);
                t = -837371941;
                buf[14] = (byte)(t >>> 21);
                t = 1773237422;
                buf[15] = (byte)(t >>> 11);
                t = 948149937;
                buf[16] = (byte)(t >>> 11);
                t = 141434004;
                buf[17] = (byte)(t >>> 13);
                t = -1557858618;
                buf[18] = (byte)(t >>> 19);
                t = 129058923;
                buf[19] = (byte)(t >>> 15);
                t = 1519877211;
                buf[20] = (byte)(t >>> 15);
                t = 1264829393;
                buf[21] = (byte)(t >>> 16);
                t = -151023436;
                buf[22] = (byte)(t >>> 20);
                t = -559836454;
                buf[23] = (byte)(t >>> 1);
                t = 1171541535;
                buf[24] = (byte)(t >>> 21);
                t = 2065204125;
                buf[25] = (byte)(t >>> 19);
                t = -1846954187;
                buf[26] = (byte)(t >>> 7);
                t = -243496377;
                buf[27] = (byte)(t >>> 19);
                return new String(buf);
            }
        }.toString();
    }
    /**
     *  get hostPolyv
     * @return
     */
    public static String hostPolyv() {
        // Builds a 21-byte string by the same scheme. Like the other builders, it decodes with the
        // default charset and returns a new String per call.
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[21];
                t = 1794533405;
                buf[0] = (byte)(t >>> 8);
                t = 991381869;
                buf[1] = (byte)(t >>> 12);
                t = -1753792350;
                buf[2] = (byte)(t >>> 12);
                t = -439633884;
                buf[3] = (byte)(t >>> 7);
                t = 1097977244;
                buf[4] = (byte)(t >>> 10);
                t = 730770370;
                buf[5] = (byte)(t >>> 14);
                t = -1537322718;
                buf[6] = (byte)(t >>> 17);
                t = -1812890445;
                buf[7] = (byte)(t >>> 11);
                t = -2051664337;
                buf[8] = (byte)(t >>> 12);
                t = 1846455179;
                buf[9] = (byte)(t >>> 21);
                t = 1777623887;
                buf[10] = (byte)(t >>> 3);
                t = -1601928465;
                buf[11] = (byte)(t >>> 4);
                t = 1881557660;
                buf[12] = (byte)(t >>> 24);
                t = -604479977;
                buf[13] = (byte)(t >>> 22);
                t = 1194102167;
                buf[14] = (byte)(t >>> 5);
                t = 1073248545;
                buf[15] = (byte)(t >>> 8);
                t = 1422447539;
                buf[16] = (byte)(t >>> 3);
                t = 773195752;
                buf[17] = (byte)(t >>> 24);
                t = 1060936607;
                buf[18] = (byte)(t >>> 6);
                t = -1493880155;
                buf[19] = (byte)(t >>> 7);
                t = 1464472571;
                buf[20] = (byte)(t >>> 20);
                return new String(buf);
            }
        }.toString();
    }


    /**
     * Builds a 32-byte string by the same scheme for callers that need the auth key; its length is
     * fixed by the array below, whatever charset later reads the bytes.
     */
    public static String sm4keyForAuth(){
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[32];
                t = -1935194822;
                buf[0] = (byte)(t >>> 21);
                t = -435234384;
                buf[1] = (byte)(t >>> 21);
                t = -1775556361;
                buf[2] = (byte)(t >>> 11);
                t = -1923539951;
                buf[3] = (byte)(t >>> 14);
                t = -891711685;
                buf[4] = (byte)(t >>> 10);
                t = 485529636;
                buf[5] = (byte)(t >>> 23);
                t = 213040569;
                buf[6] = (byte)(t >>> 21);
                t = -1307295320;
                buf[7] = (byte)(t >>> 3);
                t = -108522636;
                buf[8] = (byte)(t >>> 4);
                t = -1717200662;
                buf[9] = (byte)(t >>> 22);
                t = 1771976597;
                buf[10] = (byte)(t >>> 19);
                t = 1689606499;
                buf[11] = (byte)(t >>> 6);
                t = 908521598;
                buf[12] = (byte)(t >>> 24);
                t = 1851667780;
                buf[13] = (byte)(t >>> 8);
                t = -254473186;
                buf[14] = (byte)(t >>> 18);
                t = 863456126;
                buf[15] = (byte)(t >>> 23);
                t = -430864250;
                buf[16] = (byte)(t >>> 20);
                t = 940674087;
                buf[17] = (byte)(t >>> 24);
                t = -839748676;
                buf[18] = (byte)(t >>> 9);
                t = 907701995;
                buf[19] = (byte)(t >>> 9);
                t = 211649999;
                buf[20] = (byte)(t >>> 10);
                t = -785191232;
                buf[21] = (byte)(t >>> 15);
                t = 1898566083;
                buf[22] = (byte)(t >>> 3);
                t = -1290492323;
                buf[23] = (byte)(t >>> 23);
                t = -1104832058;
                buf[24] = (byte)(t >>> 3);
                t = -1536932324;
                buf[25] = (byte)(t >>> 4);
                t = -556601134;
                buf[26] = (byte)(t >>> 2);
                t = 659632381;
                buf[27] = (byte)(t >>> 7);
                t = 1186295948;
                buf[28] = (byte)(t >>> 21);
                t = -1205621666;
                buf[29] = (byte)(t >>> 5);
                t = 856085517;
                buf[30] = (byte)(t >>> 20);
                t = 1959920233;
                buf[31] = (byte)(t >>> 18);
                return new String(buf);
            }
        }.toString();

    }

    /**
     * Builds a 32-byte string by the same scheme, paired by name with sm4keyForAuth; each of the
     * 32 slots is filled once before the String is made.
     */
    public static String sm4viForAuth(){
        return new Object()
        {
            int t;
            public String toString() {
                byte[] buf = new byte[32];
                t = 607338126;
                buf[0] = (byte)(t >>> 16);
                t = -2101319018;
                buf[1] = (byte)(t >>> 9);
                t = -1665918464;
                buf[2] = (byte)(t >>> 7);
                t = 256349810;
                buf[3] = (byte)(t >>> 1);
                t = -1957321158;
                buf[4] = (byte)(t >>> 4);
                t = -1699884107;
                buf[5] = (byte)(t >>> 23);
                t = 1839597209;
                buf[6] = (byte)(t >>> 5);
                t = -533245099;
                buf[7] = (byte)(t >>> 4);
                t = 1209017880;
                buf[8] = (byte)(t >>> 4);
                t = 337429266;
                buf[9] = (byte)(t >>> 3);
                t = 174518570;
                buf[10] = (byte)(t >>> 16);
                t = 1184613036;
                buf[11] = (byte)(t >>> 15);
                t = 1865768265;
                buf[12] = (byte)(t >>> 16);
                t = -223320417;
                buf[13] = (byte)(t >>> 5);
                t = -141675921;
                buf[14] = (byte)(t >>> 8);
                t = -1735717308;
                buf[15] = (byte)(t >>> 22);
                t = -1022473469;
                buf[16] = (byte)(t >>> 20);
                t = 643287858;
                buf[17] = (byte)(t >>> 21);
                t = 48997577;
                buf[18] = (byte)(t >>> 1);
                t = 1130443301;
                buf[19] = (byte)(t >>> 7);
                t = -2085508656;
                buf[20] = (byte)(t >>> 11);
                t = -1439286346;
                buf[21] = (byte)(t >>> 16);
                t = -663501562;
                buf[22] = (byte)(t >>> 17);
                t = 2038321348;
                buf[23] = (byte)(t >>> 1);
                t = -1659525555;
                buf[24] = (byte)(t >>> 5);
                t = 461340370;
                buf[25] = (byte)(t >>> 23);
                t = 827789747;
                buf[26] = (byte)(t >>> 23);
                t = 900944298;
                buf[27] = (byte)(t >>> 24);
                t = 647439564;
                buf[28] = (byte)(t >>> 1);
                t = -1744144672;
                buf[29] = (byte)(t >>> 23);
                t = 1649601739;
                buf[30] = (byte)(t >>> 5);
                t = 1159479970;
                buf[31] = (byte)(t >>> 15);
                return new String(buf);
            }
        }.toString();
    }

    /**
     * Builds another 32-byte string by the same scheme; it is independent of the environment flags
     * and returns the same text on every call.
     */
    public static String getSM4Key() {
        return new Object() {
            int t;

            public String toString() {
                byte[] buf = new byte[32];
                t = -1313552274;
                buf[0] = (byte) (t >>> 23);
                t = 1858502489;
                buf[1] = (byte) (t >>> 17);
                t = 968822605;
                buf[2] = (byte) (t >>> 24);
                t = -244475400;
                buf[3] = (byte) (t >>> 7);
                t = -262116104;
                buf[4] = (byte) (t >>> 9);
                t = -402132537;
                buf[5] = (byte) (t >>> 3);
                t = -2091724440;
                buf[6] = (byte) (t >>> 20);
                t = -260256206;
                buf[7] = (byte) (t >>> 6);
                t = -1721560289;
                buf[8] = (byte) (t >>> 12);
                t = -1699427000;
                buf[9] = (byte) (t >>> 10);
                t = 2009898312;
                buf[10] = (byte) (t >>> 14);
                t = 681128841;
                buf[11] = (byte) (t >>> 15);
                t = -1556074981;
                buf[12] = (byte) (t >>> 20);
                t = -1982325847;
                buf[13] = (byte) (t >>> 7);
                t = -1489247354;
                buf[14] = (byte) (t >>> 21);
                t = -1577209164;
                buf[15] = (byte) (t >>> 7);
                t = 1445927945;
                buf[16] = (byte) (t >>> 20);
                t = 1472882074;
                buf[17] = (byte) (t >>> 2);
                t = 591167969;
                buf[18] = (byte) (t >>> 20);
                t = 321509678;
                buf[19] = (byte) (t >>> 19);
                t = 1592780520;
                buf[20] = (byte) (t >>> 5);
                t = -1457742038;
                buf[21] = (byte) (t >>> 15);
                t = -280599621;
                buf[22] = (byte) (t >>> 13);
                t = -481729802;
                buf[23] = (byte) (t >>> 20);
                t = -77246947;
                buf[24] = (byte) (t >>> 6);
                t = 1073842025;
                buf[25] = (byte) (t >>> 10);
                t = -77293286;
                buf[26] = (byte) (t >>> 7);
                t = -2031175985;
                buf[27] = (byte) (t >>> 21);
                t = 1947987159;
                buf[28] = (byte) (t >>> 2);
                t = -861702675;
                buf[29] = (byte) (t >>> 12);
                t = 61182632;
                buf[30] = (byte) (t >>> 10);
                t = 1158754931;
                buf[31] = (byte) (t >>> 1);
                return new String(buf);
            }
        }.toString();
    }
    // hex-encoded DER root certificate
    public static  String caRoot() {
        // The builder holds a single literal and is returned unchanged, so the result is that
        // uppercase hex text; a caller must turn each pair of hex digits into a byte before
        // parsing it as a certificate.
        StringBuilder caBuilder = new StringBuilder();
        caBuilder.append("3082038E30820276A0030201020210033AF1E6A711A9A0BB2864B11D09FAE5300D06092A864886F70D01010B05003061310B300906035504061302555331153013060355040A130C446967694365727420496E6331193017060355040B13107777772E64696769636572742E636F6D3120301E06035504031317446967694365727420476C6F62616C20526F6F74204732301E170D3133303830313132303030305A170D3338303131353132303030305A3061310B300906035504061302555331153013060355040A130C446967694365727420496E6331193017060355040B13107777772E64696769636572742E636F6D3120301E06035504031317446967694365727420476C6F62616C20526F6F7420473230820122300D06092A864886F70D01010105000382010F003082010A0282010100BB37CD34DC7B6BC9B26890AD4A75FF46BA210A088DF51954C9FB88DBF3AEF23A89913C7AE6AB061A6BCFAC2DE85E092444BA629A7ED6A3A87EE054752005AC50B79C631A6C30DCDA1F19B1D71EDEFDD7E0CB948337AEEC1F434EDD7B2CD2BD2EA52FE4A9B8AD3AD499A4B625E99B6B00609260FF4F214918F76790AB61069C8FF2BAE9B4E992326BB5F357E85D1BCD8C1DAB95049549F3352D96E3496DDD77E3FB494BB4AC5507A98F95B3B423BB4C6D45F0F6A9B29530B4FD4C558C274A57147C829DCD7392D3164A060C8C50D18F1E09BE17A1E621CAFD83E510BC83A50AC46728F67314143D4676C387148921344DAF0F450CA649A1BABB9CC5B1338329850203010001A3423040300F0603551D130101FF040530030101FF300E0603551D0F0101FF040403020186301D0603551D0E041604144E2254201895E6E36EE60FFAFAB912ED06178F39300D06092A864886F70D01010B05000382010100606728946F0E4863EB31DDEA6718D5897D3CC58B4A7FE9BEDB2B17DFB05F73772A3213398167428423F2456735EC88BFF88FB0610C34A4AE204C84C6DBF835E176D9DFA642BBC74408867F3674245ADA6C0D145935BDF249DDB61FC9B30D472A3D992FBB5CBBB5D420E1995F534615DB689BF0F330D53E31E28D849EE38ADADA963E3513A55FF0F970507047411157194EC08FAE06C49513172F1B259F75F2B18E99A16F13B14171FE882AC84F102055D7F31445E5E044F4EA879532930EFE5346FA2C9DFF8B22B94BD90945A4DEA4B89A58DD1B7D529F8E59438881A49E26D56FADDD0DC6377DED03921BE5775F76EE3C8DC45D565BA2D9666EB3");
        return caBuilder.toString();
    }

    /**
     * Same form as caRoot but with a different hex literal; no flag in this class chooses between
     * the two, so callers decide which one applies.
     */
    public static  String caRootUAT() {
        StringBuilder caBuilder = new StringBuilder();
        caBuilder.append("30820257308201C0020900AC544F53DD208E40300D06092A864886F70D01010505003070310B300906035504061302434E3111300F060355040813087368616E676861693111300F060355040713087368616E67686169310D300B060355040A130473706462310D300B060355040B130473706462311D301B0603550403131470796478746573742E737064622E636F6D2E636E301E170D3139303732343037303835355A170D3239303732313037303835355A3070310B300906035504061302434E3111300F060355040813087368616E676861693111300F060355040713087368616E67686169310D300B060355040A130473706462310D300B060355040B130473706462311D301B0603550403131470796478746573742E737064622E636F6D2E636E30819F300D06092A864886F70D010101050003818D0030818902818100E58BAEEFBE65830E86A624F453C8E09B71DEEE1BD7BB6D202B6C00F6F31D43DBCB498EA02CE6744853B80B17A7327B5490F1B82D9FEEC373C8D653D37BEC72B3FCB629140ED45140CAAB0580CEF184B8848E2F6BB767A022D93F95E8224E56337C039EDE3A231BCC252FAB3731991C2F49C7642B150BB3950331F98D98DE8DAD0203010001300D06092A864886F70D0101050500038181009FAB42A3C02D7427F56C0860E53863AC0732AF99163435408C07AB9F7E27951F274F0B75534DE9C706CCD85E6FFEF3A63966412CF3194743D76B47ED31438F099113727B7B045A3B94A89BF82EF378ED4050EA0F3F741013B193ECD0C42D8EEE419C45E337DE6E1E07195D7B9C447AE04F65C6320D4A96946832E8");
        return caBuilder.toString();
    }

    /**
     * Generic single-method callback; the implementer receives one value of type T through
     * onResult.
     */
    public interface ICallBack<T> {
        void onResult(T result);
    }

    /***
     * 文件路径
     */
    public final static String assetsDirName = "spdbassets";
    /**
     * Fallback version string kept as plain text, unlike the generated host and key strings above.
     */
    public final static String DEFAULT_VERSION = "5.0.9";
}
