package com.dorlalia.airConditioner.Voice.service;

import android.os.Handler;
import android.os.Looper;

import com.dorlalia.airConditioner.Voice.intferfacer.FamilyListInterface;

import java.util.List;

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;
import cn.com.broadlink.family.result.BLFamilyBaseInfoListResult;

/**
 * 当前登录用户的家庭列表：后台线程向云端查询，结果在主线程交给 FamilyListInterface。
 */
public class BLLocalFamilyManager {
    private static BLLocalFamilyManager mInstance;
    private FamilyListInterface mFamilyListInterface;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized BLLocalFamilyManager getInstance() {
        if (mInstance == null) {
            mInstance = new BLLocalFamilyManager();
        }
        return mInstance;
    }

    /**
     * Only one receiver at a time: the screen that set it last gets the next list.
     */
    public void setFamilyListInterface(FamilyListInterface familyListInterface) {
        mFamilyListInterface = familyListInterface;
    }

    /**
     * Queries the signed-in user's families off the main thread; the receiver gets the list, or
     * null when the query fails.
     */
    public void queryAllFamilyBaseInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BLFamilyBaseInfoListResult result = BLFamily.queryLoginUserFamilyBaseInfoList();
                final List<BLFamilyBaseInfo> list;
                if (result.succeed()) {
                    list = result.getInfoList();
                } else {
                    BLCommonTools.debug(result.getMsg());
                    list = null;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFamilyListInterface != null) {
                            mFamilyListInterface.queryFamilyBaseInfoList(list);
                        }
                    }
                });
            }
        }).start();
    }
}
