package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.io.InputStream;
import java.util.List;

/**
 * EMV模块: 参数(AID, CA公钥, 终端参数), 交易控制, PBOC日志
 */
public interface EmvModule extends Module {

    boolean addAID(AIDConfig aidConfig);

    boolean addAIDWithDataSource(byte[] aid);

    boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);

    boolean addCAPublicKeyWithDataSource(byte[] ridwithIndex);

    boolean clearAllAID();

    boolean clearAllCAPublicKey();

    boolean clearCAPublicKeyByRid(byte[] rid);

    boolean deleteAID(byte[] aid);

    boolean deleteCAPublicKey(byte[] rid, int index);

    List fetchAllAID();

    List fetchAllCAPublicKey();

    AIDConfig fetchSpecifiedAID(byte[] aid);

    CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index);

    byte[] fetchLastTradeInfo(EmvDataType emvDataType);

    List fetchPbocLog(EmvControllerListener emvControllerListener);

    byte[] getEmvData(int tag);

    boolean setEmvData(int tag, byte[] value);

    EmvTransController getEmvTransController(EmvControllerListener controllerListener);

    EmvTagRef getSystemSupportTagRef(int tag);

    SwipResult readEncryptResult(SwiperReadModel[] swiperReadModel, WorkingKey workingKey, MSDAlgorithm msdAlgorithm);

    void setOnlinePinConfig(OnlinePinConfig config);

    boolean setTrmnlParams(TerminalConfig terminalConfig);

    void setWorkingMode(EmvWorkingMode emvWorkingMode);

    EmvCardInfo getAccountInfo(EmvControllerListener emvControllerListener);

    void initEmvModule(Context context);

    void initEmvModule(Context context, InputStream is);
}
