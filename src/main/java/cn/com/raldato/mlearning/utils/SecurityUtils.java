/*
 * Guards WebView use: one method warns users of old Android versions, the other decides whether a
 * URL may be loaded. The URL check runs in order: the scheme must be http or https, debug builds
 * allow everything, and otherwise the host must equal or end in a listed domain. MLearning's
 * domainWhiteList replaces the built-in list when it is non-empty. A rejected host also shows a
 * toast.
 */
package cn.com.raldato.mlearning.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebView使用时的安全防护措施
 *
 * 注意：可通过MLearning的domainWhiteList变量配置域名白名单
 *
 */
public class SecurityUtils {

    /**
     * webView安全措施之防护js接口访问
     *
     * @param context 应用上下文
     *
     * 提示：针对Android平台4.3以下版本的系统，给用户提示
     */
    public static void webViewJsInterfaceDefense(Context context){
        // 针对Android平台4.3以下版本的系统，给用户提示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)	{
            // Below API 18 (Android 4.3) the user is only warned; nothing is blocked.
            Toast.makeText(context, "您的手机版本过低，存在安全风险，请谨慎使用！",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * webView安全措施之访问url的域名白名单校验
     *
     * @param context 应用上下文
     * @param inputUrl 要加载的url
     * @return  boolean值 表示该请求或者url是否被允许
     *
     * 网站错误提示：非法请求地址，请和管理员联系！
     */
    public static boolean webViewJsInterfaceWhiteListDefense(Context context, String inputUrl) throws URISyntaxException{
        //非http/https开头的地址直接不允许
        if (!inputUrl.startsWith("http://") && !inputUrl.startsWith("https://")){
            return false;
        }
        if(inputUrl.startsWith("file://")){
            return true;
        }

        //调试版本域名不作限制
        if (BuildConfig.DEBUG) {
            return true;
        }

        //白名单域名列表
        String[] domainWhiteList = {
                "bank-portal.example",
                "polyv.cn",
                "eceibs.net",
                "zhangyue.com"
        };
        // A non-empty app-level list replaces the built-in list rather than adding to it.
        if (MLearning.getInstance().domainWhiteList != null && MLearning.getInstance().domainWhiteList.length > 0) {
            domainWhiteList = MLearning.getInstance().domainWhiteList;
        }

        //要加载的url解析后获取域名
        URI url = new URI(inputUrl);
        String inputDomain = url.getHost();

        //判断是否安全
        if (inputDomain != null) {
            for(String domain : domainWhiteList){
                // The leading dot blocks lookalikes: "m.bank-portal.example" matches,
                // "xbank-portal.example" does not.
                if(inputDomain.endsWith("." + domain) || inputDomain.equals(domain)){
                    return true;
                }
            }
        }

        //此种情况属于非法请求的url地址
        Toast.makeText(context, "非法请求地址，请和管理员联系！", Toast.LENGTH_LONG).show();
        return false;
    }
}
