/*
 * Prints bitmaps and scripted data on the device printer, choosing a transfer method from the
 * device type and, on SA1 hardware, the firmware version. print sends N900 devices with new enough
 * firmware a PNG file path, older ones bitmap chunks with or without a last-packet flag, and every
 * other device type flagged chunks. The chunked paths binarize the image, pack its rows into hex
 * lines in a temporary file sized by getMaxBufferSize, then read the file back and send each line
 * as one print command. autoThreshold is static, shared by every instance, and read only by the
 * PNG path.
 */
package com.newland.me.printer;

import android.graphics.Bitmap;
import android.newland.os.NlBuild;

import com.newland.me.command.printer.print.PrintDataCommand;
import com.newland.me.command.printer.print.PrintDataCommand.PrintDataResult;
import com.newland.me.command.printer.print.PrintDataSimpleCommand;
import com.newland.me.command.printer.print.PrintDataSimpleCommand.PrintDataSimpleResult;
import com.newland.me.command.printer.print.PrintBitmapFileCommand;
import com.newland.me.command.printer.print.PrintBitmapFileCommand.PrintBitmapFileResult;
import com.newland.me.command.settings.SetBitmapThresholdCommand;
import com.newland.mtype.DeviceType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class PrinterModule extends PrinterModule2 implements Printer {
	private static final String BITMAP_DIR = "/data/share/printBitmap";
	private static final String SA1_MODEL = "SA1";
	private static final String SA2_MODEL = "SA2";
	//支持PNG文件打印的最低固件版本
	private static final BigDecimal[] MIN_PNG_FIRMWARE_VERSION = { new BigDecimal(1), new BigDecimal(
			1), new BigDecimal(10) };
	//支持带包标识分包打印的最低固件版本
	private static final BigDecimal[] MIN_CHUNK_ID_FIRMWARE_VERSION = { new BigDecimal(1), new BigDecimal(
			1), new BigDecimal(0) };
	
	/**
	 * Static, so autoSetThreshold on any instance changes the value every later PNG print uses;
	 * volatile makes the new value visible across threads.
	 */
	private static volatile boolean autoThreshold = true;
	//发送图片数据单包最大长度
	private  int maxChunkSize = 3900;
	
	
	
	public PrinterModule(AbstractDevice mc) {
		super(mc);
	}

	/**
	 * 
	 * 比较固件版本和指定版本大小
	 * 
	 * @return 
	 * 			compareFirmwareVersion > 0 固件版本 > 指定版本
	 * 			compareFirmwareVersion = 0 固件版本 = 指定版本（SA2设备固定返回0）
	 * 			compareFirmwareVersion < 0 固件版本 < 指定版本
	 * 			非SA1/SA2设备返回-1
	 */
	private int compareFirmwareVersion(BigDecimal[] minFirmwareVersion) {

		// -1 is also the answer for any model other than SA1 or SA2, so callers testing > -1 treat
		// those models like old firmware.
		int compareFirmwareVersion = -1;
		String deviceModel = NlBuild.VERSION.NL_HARDWARE_ID;

		// SA2 always compares equal, which passes both the PNG and the chunk-id checks in print.
		if (SA2_MODEL.equals(deviceModel)) {
			return 0;
		} else if (SA1_MODEL.equals(deviceModel)) {
			String firmwareVersion = NlBuild.VERSION.NL_FIRMWARE;
			// The first character is dropped and the rest split on dots; a remainder of 1.1.12
			// against {1,1,10} gives 0, 0 and 1, so the result is 1. Fewer than three segments
			// throws ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
			firmwareVersion = firmwareVersion.substring(1);

			String[] versionSegment = firmwareVersion.split("\\.");
			compareFirmwareVersion = new BigDecimal(versionSegment[0])
					.compareTo(minFirmwareVersion[0]);
			int compareFirmwareVersion1 = new BigDecimal(versionSegment[1])
					.compareTo(minFirmwareVersion[1]);
			int compareFirmwareVersion2 = new BigDecimal(versionSegment[2])
					.compareTo(minFirmwareVersion[2]);
			// A lower segment decides only when the higher ones are equal; BigDecimal.compareTo
			// gives -1, 0 or 1, so the method only ever returns one of these.
			if (compareFirmwareVersion == 0) {
				compareFirmwareVersion = (compareFirmwareVersion1 != 0) ? compareFirmwareVersion1
						: compareFirmwareVersion2;
			}
		}
		return compareFirmwareVersion;
	}



	@Override
	public int getMaxBufferSize() {
		return this.maxChunkSize;
	}

	
	public PrinterResult printBitmapChunks(int printerWidth, Bitmap bitmap ,long timeout, TimeUnit unit){
		// The bitmap returned by binarize is the one packed, sent and recycled in the finally
		// block.
		Bitmap destBitmap = binarize(bitmap);
		
		int imageHeight = destBitmap.getHeight();// 图像高度
		int imageWidth = destBitmap.getWidth();// 图像宽度

		int heightOffset = 0;// 高度偏移量	
		int chunkLength = 0;// 分块个数
		
		PrinterResult retResult = null;
		try {
			// The temp file is deleted and recreated empty so the appending stream starts with no
			// content.
			File path = File.createTempFile("printData", ".txt");
			if(path.exists()){
				path.delete();
			}
			path.createNewFile();
			FileOutputStream fos = new FileOutputStream(path,true);
			//单包可容纳的图像行数
			int fixedHeight = (getMaxBufferSize() / bytesPerRow(imageWidth));
			
			// Rows per chunk is the budget divided by bytesPerRow; if that were 48, 3900 / 48
			// gives 81. Full chunks are written while rows remain past them: a 200-row image gets
			// chunks at rows 0 and 81 and a last chunk of 38 rows from 162. A height of exactly
			// 162 ends with a full last chunk, not an empty one.
			do {
				if (heightOffset + fixedHeight < imageHeight) {
					// Each chunk becomes one hex line, so the file holds chunkLength lines; hex
					// digits encode the same in GBK as in ASCII.
					String chunk = ISOUtils.hexString(packBitmapRows(destBitmap, heightOffset,
							fixedHeight, imageWidth,printerWidth));
					chunk = chunk + "\n";
					chunkLength  += 1;
					fos.write(chunk.getBytes("GBK"));
					heightOffset += fixedHeight;
				} else {
					chunkLength  += 1;
					//最后一个块,保证每一位数据都被打印,用剩下的所有图片高度
					String chunk = ISOUtils.hexString(packBitmapRows(destBitmap, heightOffset,
							imageHeight - heightOffset, imageWidth,printerWidth));
					
					chunk = chunk + "\n";
					fos.write(chunk.getBytes("GBK"));
					fos.flush();
					fos.close();
					break;
				}
			} while (true);
			
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String temp = "";
			int rxIndex = 1;
			// Lines are sent in file order with flag 1, and the line whose index equals
			// chunkLength goes with flag 2; only that final reply decides the result.
			while((temp = br.readLine())!=null){

				//最后一包标识为2，其余为1
				if(rxIndex == chunkLength){
					PrintDataResult  result = executeWithTimeout(
							new PrintDataCommand((byte) 77,
									PrintContext.defaultContext(),ISOUtils.hex2byte(temp),(byte) 2),
							timeout, unit);
					retResult = result.getPrinterResult();
					path.delete();
					fr.close();
					br.close();
					return retResult;
				}

				// The reply to each non-final chunk is discarded.
				executeWithTimeout(
						new PrintDataCommand((byte) 77,
								PrintContext.defaultContext(),ISOUtils.hex2byte(temp),(byte) 1),
						timeout, unit);

				
				rxIndex++;
			}	
			fr.close();
			br.close();
			return PrinterResult.SUCCESS;
			
		}catch (IOException e) {
			// Any IOException while writing or reading the temp file ends in GENERAL_ERROR,
			// returned after the finally block.
			e.printStackTrace();
		}finally{
			// Runs on every exit, including the early return after the last chunk.
			if(!destBitmap.isRecycled()){
				destBitmap.recycle();
				System.gc();
			}
				
		}
		return PrinterResult.GENERAL_ERROR;
	}
	
	

	@Override
	public void autoSetThreshold(boolean autoThreshold) {
		this.autoThreshold = autoThreshold;
	}


	/**
	 * Same chunking and temp-file steps as printBitmapChunks, but each chunk is sent as a
	 * PrintDataSimpleCommand with no last-packet flag, and only the last chunk's reply is
	 * returned.
	 */
	public PrinterResult printBitmapChunksLegacy(int printerWidth, Bitmap bitmap ,long timeout, TimeUnit unit){
		Bitmap destBitmap = binarize(bitmap);
		
		int imageHeight = destBitmap.getHeight();// 图像高度
		int imageWidth = destBitmap.getWidth();// 图像宽度

		int heightOffset = 0;// 高度偏移量	
		int chunkLength = 0;// 分块个数
		
		PrinterResult retResult = null;
		try {
			File path = File.createTempFile("printData", ".txt");
			if(path.exists()){
				path.delete();
			}
			path.createNewFile();
			FileOutputStream fos = new FileOutputStream(path,true);
			//单包可容纳的图像行数
			int fixedHeight = (getMaxBufferSize() / bytesPerRow(imageWidth));
			
			do {
				if (heightOffset + fixedHeight < imageHeight) {
					String chunk = ISOUtils.hexString(packBitmapRows(destBitmap, heightOffset,
							fixedHeight, imageWidth,printerWidth));
					chunk = chunk + "\n";
					chunkLength  += 1;
					fos.write(chunk.getBytes("GBK"));
					heightOffset += fixedHeight;
				} else {
					chunkLength  += 1;
					//最后一个块,保证每一位数据都被打印,用剩下的所有图片高度
					String chunk = ISOUtils.hexString(packBitmapRows(destBitmap, heightOffset,
							imageHeight - heightOffset, imageWidth,printerWidth));
					
					chunk = chunk + "\n";
					fos.write(chunk.getBytes("GBK"));
					fos.flush();
					fos.close();
					break;
				}
			} while (true);
			
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String temp = "";
			int rxIndex = 1;
			while((temp = br.readLine())!=null){

				if(rxIndex == chunkLength){
					PrintDataSimpleResult  result = executeWithTimeout(
							new PrintDataSimpleCommand((byte) 77,
									PrintContext.defaultContext(),ISOUtils.hex2byte(temp)),
							timeout, unit);
					retResult = result.getPrinterResult();
					path.delete();
					fr.close();
					br.close();
					return retResult;
				}

				executeWithTimeout(
						new PrintDataSimpleCommand((byte) 77,
								PrintContext.defaultContext(),ISOUtils.hex2byte(temp)),
						timeout, unit);

				
				rxIndex++;
			}	
			fr.close();
			br.close();
			return PrinterResult.SUCCESS;
			
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(!destBitmap.isRecycled()){
				destBitmap.recycle();
				System.gc();
			}
				
		}
		return PrinterResult.GENERAL_ERROR;
	}
	
	public PrinterResult printBitmapAsPng(int printerWidth, Bitmap bitmap,long timeout, TimeUnit unit){

		File bitmapFile = null;
		FileOutputStream fileOutputStream = null;
		try {

			// Passing ownerOnly false opens the directory and the file to all users; only the
			// file's path, not its bytes, is sent with the print command.
			File bitMapDir = new File(BITMAP_DIR);

			if(!bitMapDir.exists()){
				bitMapDir.mkdirs();
				bitMapDir.setWritable(true, false);
				bitMapDir.setReadable(true, false);
				bitMapDir.setExecutable(true, false);
			}

			bitmapFile = File.createTempFile("bitmap", ".png",bitMapDir);
			bitmapFile.setWritable(true, false);
			bitmapFile.setReadable(true, false);
			bitmapFile.setExecutable(true, false);
			fileOutputStream = new FileOutputStream(bitmapFile);
			// PNG is lossless, so the quality value 100 has no effect on the written image.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();

			// The absolute path is sent encoded in GBK with the width and the shared autoThreshold
			// flag; any exception on the way yields GENERAL_ERROR.
			PrintBitmapFileResult response =  executeWithTimeout(new PrintBitmapFileCommand(
					bitmapFile.getAbsolutePath().getBytes("gbk"),printerWidth,autoThreshold),
					timeout, unit);
			return response.getPrinterResult();		
		} catch (Exception e) {
			e.printStackTrace();
			return PrinterResult.GENERAL_ERROR;
		}finally{
			// The stream is closed and the temp PNG deleted whether printing succeeded or not;
			// errors during this cleanup are ignored.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (bitmapFile != null) {
					bitmapFile.delete();
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public PrinterResult print(int printerWidth, Bitmap bitmap ,long timeout, TimeUnit unit) {

		// Only N900 checks firmware: SA2, or SA1 at 1.1.10 or later, prints by PNG file; SA1 from
		// 1.1.0 gets flagged chunks; older SA1 or any other model gets legacy chunks. Other device
		// types always use flagged chunks.
		if(getOwner().getDeviceInfo().getPID()==DeviceType.N900 ){
			if(compareFirmwareVersion(MIN_PNG_FIRMWARE_VERSION) > -1){
				return printBitmapAsPng(printerWidth,bitmap,timeout,unit);
			}else if(compareFirmwareVersion(MIN_CHUNK_ID_FIRMWARE_VERSION) > -1  ){
				return printBitmapChunks(printerWidth,bitmap,timeout,unit);
			}else{
				return printBitmapChunksLegacy(printerWidth,bitmap,timeout,unit);
			}
		} else {
			return printBitmapChunks(printerWidth,bitmap,timeout,unit);
		}

	}
	
	
	@Override
	public PrinterResult printByScript(PrintContext context,
			byte[] printData, long timeout, TimeUnit unit) {

		// The simple unflagged command is used only on N900 when the firmware is below 1.1.0 or
		// the model is neither SA1 nor SA2; every other case sends PrintDataCommand.
		if(getOwner().getDeviceInfo().getPID()==DeviceType.N900 && compareFirmwareVersion(MIN_CHUNK_ID_FIRMWARE_VERSION) == -1){
			PrintDataSimpleResult response = executeWithTimeout(new PrintDataSimpleCommand(
					(byte) 74, context, printData),
					timeout, unit);
			return response.getPrinterResult();
		}else{
			PrintDataResult response = executeWithTimeout(new PrintDataCommand(
					(byte) 74, context, printData),
					timeout, unit);
			return response.getPrinterResult();
		}
		

	}

	@Override
	public Boolean setBitmapThreshold(int value) {
		try {
			// Any exception becomes false; true means only that the command returned without
			// throwing.
			execute(new SetBitmapThresholdCommand(value));
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
}
