/*
 * Central source of server addresses and fixed strings. Every service URL is built by plain
 * concatenation on getServerRoot(). That method returns a system property when it is set, and
 * otherwise a root assembled at run time from a table of shifted integers. Two other methods build
 * strings the same way, and two return fixed hexadecimal text. Nothing is cached: each call
 * recomputes its value, so a changed property is seen on the next call.
 */
package cn.com.raldato.mlearning.jsbridge;

public class WebConstants {

    /**
     * A single-method callback, so it can be supplied as a lambda. accept receives a value of type
     * T despite the parameter name.
     */
    public interface ResultCallback<T> {
        void accept(T json);
    }

    /**
     * Returns the same constant hexadecimal text on every call, two characters per byte.
     */
    public static String getFirstCertificateHex() {
        return "3082038E30820276A0030201020210033AF1E6A711A9A0BB2864B11D09FAE5300D06092A864886F70D01010B05003061310B300906035504061302555331153013060355040A130C446967694365727420496E6331193017060355040B13107777772E64696769636572742E636F6D3120301E06035504031317446967694365727420476C6F62616C20526F6F74204732301E170D3133303830313132303030305A170D3338303131353132303030305A3061310B300906035504061302555331153013060355040A130C446967694365727420496E6331193017060355040B13107777772E64696769636572742E636F6D3120301E06035504031317446967694365727420476C6F62616C20526F6F7420473230820122300D06092A864886F70D01010105000382010F003082010A0282010100BB37CD34DC7B6BC9B26890AD4A75FF46BA210A088DF51954C9FB88DBF3AEF23A89913C7AE6AB061A6BCFAC2DE85E092444BA629A7ED6A3A87EE054752005AC50B79C631A6C30DCDA1F19B1D71EDEFDD7E0CB948337AEEC1F434EDD7B2CD2BD2EA52FE4A9B8AD3AD499A4B625E99B6B00609260FF4F214918F76790AB61069C8FF2BAE9B4E992326BB5F357E85D1BCD8C1DAB95049549F3352D96E3496DDD77E3FB494BB4AC5507A98F95B3B423BB4C6D45F0F6A9B29530B4FD4C558C274A57147C829DCD7392D3164A060C8C50D18F1E09BE17A1E621CAFD83E510BC83A50AC46728F67314143D4676C387148921344DAF0F450CA649A1BABB9CC5B1338329850203010001A3423040300F0603551D130101FF040530030101FF300E0603551D0F0101FF040403020186301D0603551D0E041604144E2254201895E6E36EE60FFAFAB912ED06178F39300D06092A864886F70D01010B05000382010100606728946F0E4863EB31DDEA6718D5897D3CC58B4A7FE9BEDB2B17DFB05F73772A3213398167428423F2456735EC88BFF88FB0610C34A4AE204C84C6DBF835E176D9DFA642BBC74408867F3674245ADA6C0D145935BDF249DDB61FC9B30D472A3D992FBB5CBBB5D420E1995F534615DB689BF0F330D53E31E28D849EE38ADADA963E3513A55FF0F970507047411157194EC08FAE06C49513172F1B259F75F2B18E99A16F13B14171FE882AC84F102055D7F31445E5E044F4EA879532930EFE5346FA2C9DFF8B22B94BD90945A4DEA4B89A58DD1B7D529F8E59438881A49E26D56FADDD0DC6377DED03921BE5775F76EE3C8DC45D565BA2D9666EB3";
    }

    /**
     * Same form as getFirstCertificateHex, with a shorter fixed hex text.
     */
    public static String getSecondCertificateHex() {
        return "30820257308201C0020900AC544F53DD208E40300D06092A864886F70D01010505003070310B300906035504061302434E3111300F060355040813087368616E676861693111300F060355040713087368616E67686169310D300B060355040A130473706462310D300B060355040B130473706462311D301B0603550403131470796478746573742E737064622E636F6D2E636E301E170D3139303732343037303835355A170D3239303732313037303835355A3070310B300906035504061302434E3111300F060355040813087368616E676861693111300F060355040713087368616E67686169310D300B060355040A130473706462310D300B060355040B130473706462311D301B0603550403131470796478746573742E737064622E636F6D2E636E30819F300D06092A864886F70D010101050003818D0030818902818100E58BAEEFBE65830E86A624F453C8E09B71DEEE1BD7BB6D202B6C00F6F31D43DBCB498EA02CE6744853B80B17A7327B5490F1B82D9FEEC373C8D653D37BEC72B3FCB629140ED45140CAAB0580CEF184B8848E2F6BB767A022D93F95E8224E56337C039EDE3A231BCC252FAB3731991C2F49C7642B150BB3950331F98D98DE8DAD0203010001300D06092A864886F70D0101050500038181009FAB42A3C02D7427F56C0860E53863AC0732AF99163435408C07AB9F7E27951F274F0B75534DE9C706CCD85E6FFEF3A63966412CF3194743D76B47ED31438F099113727B7B045A3B94A89BF82EF378ED4050EA0F3F741013B193ECD0C42D8EEE419C45E337DE6E1E07195D7B9C447AE04F65C6320D4A96946832E8";
    }

    /**
     * The result is the local constant, which is true on every call.
     */
    public static boolean isFeatureEnabled() {
        boolean isDebug = true;
        return isDebug;
    }

    /**
     * With root "R/" this gives "R/api/service-authorize/auth/gv".
     */
    public static String getGvBaseUrl() {
        return getAuthServiceUrl() + "gv";
    }

    public static String getUserImagePath() {
        return "userimage";
    }

    /**
     * Returns the server root unchanged, so it follows the same system-property rule.
     */
    public static String getBaseUrl() {
        return getServerRoot();
    }

    public static String getAuthServiceUrl() {
        // Concatenation adds no separator, so the root must end with "/". With root "R/" this
        // yields "R/api/service-authorize/auth/". The trailing slash lets getLoginUrl,
        // getLogoutUrl and getGvBaseUrl append their names directly.
        return getServerRoot() + "api/service-authorize/auth/";
    }

    public static String getAppServiceUrl() {
        // Unlike the auth URL this has no trailing slash, so a caller appending a further segment
        // must supply the "/".
        return getServerRoot() + "api/service-app/app/api";
    }

    public static String getLoginUrl() {
        // With root "R/" this is "R/api/service-authorize/auth/login".
        return getAuthServiceUrl() + "login";
    }

    public static String getOrgListUrl() {
        boolean isTestVersion = getBaseUrl().contains("learning-test");
        // With root "R/" this is "R/pydxapi/subsite/getOrgList".
        return getBaseUrl() + "pydxapi/subsite/getOrgList";
    }

    public static String getLogoutUrl() {
        // With root "R/" this is "R/api/service-authorize/auth/loginout".
        return getAuthServiceUrl() + "loginout";
    }

    public static String getNrServerUrl() {
        // Uses the same segment text as getNrServerPath, so the absolute and relative forms match
        // only while both literals stay equal.
        return getServerRoot() + "nrserver/";
    }

    public static String getNrServerPath() {
        // The segment without the server root, for callers that join it to a base themselves.
        return "nrserver/";
    }

    // 运行时由移位后的整数拼出字符串
    public static String getShortEncodedValue() {
        // The anonymous object's toString is called immediately. The bytes are therefore rebuilt
        // on every call and exist outside this method only as the returned String.
        return new Object() {
            // A scratch field reused for every byte. Each assignment is consumed by the statement
            // right after it, before the next one overwrites it.
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[24];
                // Each byte is the int shifted right with zero fill by the given count, then cast
                // to byte, which keeps only the low 8 bits. For example, 0x12345 >>> 8 is 0x123,
                // and the cast keeps 0x23.
                t = -842881627; buf[0] = (byte) (t >>> 18);
                t = -1234227580; buf[1] = (byte) (t >>> 13);
                t = 102740598; buf[2] = (byte) (t >>> 7);
                t = 1101994743; buf[3] = (byte) (t >>> 13);
                t = 1018814146; buf[4] = (byte) (t >>> 1);
                t = 2061541094; buf[5] = (byte) (t >>> 17);
                t = 470654096; buf[6] = (byte) (t >>> 22);
                t = 118294609; buf[7] = (byte) (t >>> 20);
                t = -1824949775; buf[8] = (byte) (t >>> 15);
                t = 1957977046; buf[9] = (byte) (t >>> 6);
                t = 1602676282; buf[10] = (byte) (t >>> 5);
                t = 2127334382; buf[11] = (byte) (t >>> 14);
                t = 523278823; buf[12] = (byte) (t >>> 7);
                t = 439033501; buf[13] = (byte) (t >>> 23);
                t = -2033360752; buf[14] = (byte) (t >>> 14);
                t = 7197541; buf[15] = (byte) (t >>> 17);
                t = 939306606; buf[16] = (byte) (t >>> 1);
                t = 1468610747; buf[17] = (byte) (t >>> 8);
                t = -164389120; buf[18] = (byte) (t >>> 12);
                t = 613493953; buf[19] = (byte) (t >>> 2);
                t = 1793265151; buf[20] = (byte) (t >>> 11);
                t = -1551892284; buf[21] = (byte) (t >>> 1);
                t = 207684944; buf[22] = (byte) (t >>> 21);
                t = 1693374578; buf[23] = (byte) (t >>> 24);
                // Decoded with the platform default charset, so the String can have fewer than 24
                // characters if some bytes combine into multi-byte characters.
                return new String(buf);
            }
        }.toString();
    }

    // 运行时由移位后的整数拼出字符串
    public static String getLongEncodedValue() {
        // Built the same way as getShortEncodedValue, from 32 shifted integers instead of 24.
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Every slot from 0 to 31 is assigned below, so no byte is left at its default.
                byte[] buf = new byte[32];
                t = -1313552274; buf[0] = (byte) (t >>> 23);
                t = 1858502489; buf[1] = (byte) (t >>> 17);
                t = 968822605; buf[2] = (byte) (t >>> 24);
                t = -244475400; buf[3] = (byte) (t >>> 7);
                t = -262116104; buf[4] = (byte) (t >>> 9);
                t = -402132537; buf[5] = (byte) (t >>> 3);
                t = -2091724440; buf[6] = (byte) (t >>> 20);
                t = -260256206; buf[7] = (byte) (t >>> 6);
                t = -1721560289; buf[8] = (byte) (t >>> 12);
                t = -1699427000; buf[9] = (byte) (t >>> 10);
                t = 2009898312; buf[10] = (byte) (t >>> 14);
                t = 681128841; buf[11] = (byte) (t >>> 15);
                t = -1556074981; buf[12] = (byte) (t >>> 20);
                t = -1982325847; buf[13] = (byte) (t >>> 7);
                t = -1489247354; buf[14] = (byte) (t >>> 21);
                t = -1577209164; buf[15] = (byte) (t >>> 7);
                t = 1445927945; buf[16] = (byte) (t >>> 20);
                t = 1472882074; buf[17] = (byte) (t >>> 2);
                t = 591167969; buf[18] = (byte) (t >>> 20);
                t = 321509678; buf[19] = (byte) (t >>> 19);
                t = 1592780520; buf[20] = (byte) (t >>> 5);
                t = -1457742038; buf[21] = (byte) (t >>> 15);
                t = -280599621; buf[22] = (byte) (t >>> 13);
                t = -481729802; buf[23] = (byte) (t >>> 20);
                t = -77246947; buf[24] = (byte) (t >>> 6);
                t = 1073842025; buf[25] = (byte) (t >>> 10);
                t = -77293286; buf[26] = (byte) (t >>> 7);
                t = -2031175985; buf[27] = (byte) (t >>> 21);
                t = 1947987159; buf[28] = (byte) (t >>> 2);
                t = -861702675; buf[29] = (byte) (t >>> 12);
                t = 61182632; buf[30] = (byte) (t >>> 10);
                t = 1158754931; buf[31] = (byte) (t >>> 1);
                // Same default-charset decoding as the shorter value, so the character count can
                // be below 32.
                return new String(buf);
            }
        }.toString();
    }

    // 服务端根地址，运行时由移位后的整数拼出
    public static String getServerRoot() {
        // A setting (system property) points the app at another server, e.g. the stand-in
        String root = System.getProperty("mlearning.server.root");
        // The property is read on every call. If it is null or empty, the built-in root below is
        // used.
        if (root != null && !root.isEmpty()) return root;
        // Uses the same byte-building scheme as the encoded values, with 28 bytes, and runs only
        // when no usable property is set.
        return new Object() {
            int t;

            @Override
            public String toString() {
                byte[] buf = new byte[28];
                t = 264669961; buf[0] = (byte) (t >>> 12);
                t = -291597842; buf[1] = (byte) (t >>> 21);
                t = 1146239509; buf[2] = (byte) (t >>> 7);
                t = -574385115; buf[3] = (byte) (t >>> 18);
                t = -823671484; buf[4] = (byte) (t >>> 17);
                t = -1411585414; buf[5] = (byte) (t >>> 10);
                t = -846885912; buf[6] = (byte) (t >>> 6);
                t = 1434083013; buf[7] = (byte) (t >>> 9);
                t = 1960869437; buf[8] = (byte) (t >>> 17);
                t = -2093254171; buf[9] = (byte) (t >>> 2);
                t = 1729622417; buf[10] = (byte) (t >>> 2);
                t = 1641576539; buf[11] = (byte) (t >>> 8);
                t = 2024841029; buf[12] = (byte) (t >>> 15);
                t = 919306997; buf[13] = (byte) (t >>> 11);
                t = -837371941; buf[14] = (byte) (t >>> 21);
                t = 1773237422; buf[15] = (byte) (t >>> 11);
                t = 948149937; buf[16] = (byte) (t >>> 11);
                t = 141434004; buf[17] = (byte) (t >>> 13);
                t = -1557858618; buf[18] = (byte) (t >>> 19);
                t = 129058923; buf[19] = (byte) (t >>> 15);
                t = 1519877211; buf[20] = (byte) (t >>> 15);
                t = 1264829393; buf[21] = (byte) (t >>> 16);
                t = -151023436; buf[22] = (byte) (t >>> 20);
                t = -559836454; buf[23] = (byte) (t >>> 1);
                t = 1171541535; buf[24] = (byte) (t >>> 21);
                t = 2065204125; buf[25] = (byte) (t >>> 19);
                t = -1846954187; buf[26] = (byte) (t >>> 7);
                t = -243496377; buf[27] = (byte) (t >>> 19);
                // The resulting root is what every URL method in this class prefixes, so its
                // trailing characters decide how the appended paths join.
                return new String(buf);
            }
        }.toString();
    }

}
