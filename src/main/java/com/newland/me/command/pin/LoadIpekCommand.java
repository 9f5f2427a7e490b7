package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 装载DUKPT初始密钥
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x08 }, responseClass = LoadIpekCommand.LoadIpekResult.class)
public class LoadIpekCommand extends AbstractCommand<LoadIpekCommand.LoadIpekResult> {
	@CommandField(description = "KSN密钥类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte ksnKeyType;
	@CommandField(description = "索引", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int index;
	@CommandField(description = "IPEK", index = 2, maxLength = 24, serializer = BytesType.class)
	private byte[] ipek;
	@CommandField(description = "KSN", index = 3, maxLength = 16, serializer = BytesType.class)
	private byte[] ksn;
	@CommandField(description = "IPEK长度", index = 4, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int ipekLen;
	@CommandField(description = "校验值", index = 5, maxLength = 16, serializer = BytesType.class)
	private byte[] checkValue;

	public LoadIpekCommand(KSNKeyType ksnKeyType, int index, byte[] ipek, byte[] ksn, int ipekLen, byte[] checkValue) {
		this.ksnKeyType = ksnKeyType.getCode();
		this.index = index;
		this.ipek = ipek;
		this.ksn = ksn;
		this.ipekLen = ipekLen;
		this.checkValue = checkValue;
	}

	/**
	 * 装载结果
	 */
	@ResponseEntity
	public static class LoadIpekResult extends CommandResponse {
		@CommandField(description = "结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public KSNLoadResult getLoadResult() {
			return KSNLoadResult.valueOf(result);
		}
	}
}
