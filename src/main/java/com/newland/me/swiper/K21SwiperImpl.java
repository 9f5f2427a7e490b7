/*
 * Extends the swiper module with K21 track data calculation. The PIN string is normalised, a
 * calculation command is run, and the command result becomes a SwipResult. All read methods and
 * module identity are inherited from SwiperImpl.
 */
package com.newland.me.swiper;

import com.newland.me.command.swiper.CalculateTrackDataCommand;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.K21Swiper;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.BaseDevice;

/**
 * 刷卡器模块实现类。
 *
 */
public class K21SwiperImpl extends SwiperImpl implements K21Swiper{


    public K21SwiperImpl(BaseDevice device) {
        super(device);
    }

    @Override
    public SwipResult calculateTrackData(String pin, String trackNo, WorkingKey key, MSDAlgorithm algorithm)  {
        // Drops a trailing "F" only when the PIN length is even. For example, "12345F" (length 6)
        // becomes "12345", while "1234F" (length 5) is sent unchanged.
        if(pin!=null){
            if (pin.length() % 2 == 0){
                if(pin.substring(pin.length() - 1).equals("F")){
                    pin = pin.substring(0,pin.length() - 1);
                }
            }
        }
        // Unlike the inherited reads, this execute call passes no explicit timeout.
        CalculateTrackDataCommand.Result result = execute(new CalculateTrackDataCommand(pin,trackNo,key,algorithm));
        if (result != null) {
            if (result.getResultType() == SwipResultType.SUCCESS) {
                // On success, only the fourth track slot, the service code and the extended info
                // are set, and every other field is null.
                return new SwipResult(null, null, null, result.getTrackData(), null, null, null, null,result.getServiceCode(), result.getExtInfo());
            }
            else {
                return new SwipResult(result.getResultType());
            }
        }
        // A null result is reported as SWIP_FAILED.
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }
}
