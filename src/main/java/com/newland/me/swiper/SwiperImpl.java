/*
 * Reads magnetic stripe card data in plain or encrypted form. Each call sends a read command
 * through the inherited execute method with a shared 15 second limit. A successful command result
 * is copied into a SwipResult, any other result type is returned bare, and a null result becomes
 * SWIP_FAILED. The two encrypted overloads differ only in whether input data is supplied.
 */
package com.newland.me.swiper;

import com.newland.me.command.swiper.ReadEncryptCommand;
import com.newland.me.command.swiper.ReadEncryptCommand.ReadEncryptResult;
import com.newland.me.command.swiper.ReadPlainCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.BaseModule;

import java.util.concurrent.TimeUnit;

/**
 * @see Swiper
 *
 */
public class SwiperImpl extends BaseModule implements Swiper{


    /**
     * Each execute call in this class passes this value with TimeUnit.SECONDS.
     */
    private static final int TIMEOUT_SECONDS = 15;

    public SwiperImpl(BaseDevice device){
        super(device);
    }

    @Override
    public SwipResult readPlainResult(SwiperReadModel[] swiperReadModels) {
        ReadPlainCommand.ReadPlainResult result = execute(new ReadPlainCommand(swiperReadModels),TIMEOUT_SECONDS,TimeUnit.SECONDS);
        if (result != null) {
            // A plain read fills the read models, all three tracks, the KSN, the account and the
            // valid date. Service code and extended info stay null.
            if (result.getResultType() == SwipResultType.SUCCESS)
                return new SwipResult(result.getReadModels(), result.getFirstTrackData(),
                        result.getSecondTrackData(), result.getThirdTrackData(), result.getKsn(), null,
                        result.getAccount(), result.getValidDate(), null,
                        null);
            else
                return new SwipResult(result.getResultType());
        }
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] swiperReadModels,
                                        WorkingKey workingKey,MSDAlgorithm MSDAlgorithm) {
        // This overload passes null for the input data and otherwise behaves like the overload
        // that takes inputData.
        ReadEncryptResult result = execute(new ReadEncryptCommand(swiperReadModels,
                workingKey,null,MSDAlgorithm),TIMEOUT_SECONDS,TimeUnit.SECONDS);
        if (result != null) {
            // Encrypted reads also carry the service code and extended info. The sixth SwipResult
            // argument is always null here.
            if (result.getResultType() == SwipResultType.SUCCESS)
                return new SwipResult(result.getReadModels(), result.getFirstTrackData(),
                        result.getSecondTrackData(), result.getThirdTrackData(), result.getKsn(), null,
                        result.getAccount(), result.getValidDate(), result.getServiceCode(),
                        result.getExtInfo());
            else
                return new SwipResult(result.getResultType());
        }
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }
    
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] swiperReadModels,
            WorkingKey workingKey, byte[] inputData,MSDAlgorithm MSDAlgorithm) {
        // The caller's inputData is passed to the command unchanged, together with the read
        // models, working key and algorithm.
        ReadEncryptResult result = execute(new ReadEncryptCommand(swiperReadModels,
                workingKey,inputData,MSDAlgorithm),TIMEOUT_SECONDS,TimeUnit.SECONDS);
        if (result != null) {
            if (result.getResultType() == SwipResultType.SUCCESS)
                return new SwipResult(result.getReadModels(), result.getFirstTrackData(),
                        result.getSecondTrackData(), result.getThirdTrackData(), result.getKsn(), null,
                        result.getAccount(), result.getValidDate(), result.getServiceCode(),
                        result.getExtInfo());
            else
                return new SwipResult(result.getResultType());
        }
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }


    /**
     * Marks this as a standard COMMON_SWIPER module, so getExModuleType has no extended type to
     * report and returns null.
     */
    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
