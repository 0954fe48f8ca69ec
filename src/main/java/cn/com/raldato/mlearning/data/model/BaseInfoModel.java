/*
 * Holds one process-wide BaseInfo read from shared preferences on first access; callers edit the
 * object returned by getBaseInfo, then call updateBaseInfo to save it.
 */
package cn.com.raldato.mlearning.data.model;

import android.content.Context;

import cn.com.raldato.mlearning.data.entity.BaseInfo;
import cn.com.raldato.mlearning.data.sharePreferences.BaseInfoSharePreferences;

public class BaseInfoModel {

    /**
     * Created by the first get call; the context passed to later calls is ignored.
     */
    private static BaseInfoModel sBaseInfoModel;

    private Context mContext;

    private BaseInfo mBaseInfo;

    public static BaseInfoModel get(Context context) {
        if (sBaseInfoModel == null) {
            sBaseInfoModel = new BaseInfoModel(context);
        }
        return sBaseInfoModel;
    }

    private BaseInfoModel(Context context) {
        mContext = context.getApplicationContext();
        mBaseInfo = BaseInfoSharePreferences.getBaseInfo(context);
    }

    public BaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    /**
     * Writes the held object back, including any edits made through the reference from
     * getBaseInfo.
     */
    public void updateBaseInfo() {
        BaseInfoSharePreferences.updateBaseInfo(mContext, mBaseInfo);
    }
}
