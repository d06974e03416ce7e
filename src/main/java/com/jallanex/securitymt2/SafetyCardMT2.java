/*
 * Wraps one CardSession channel to a security card behind a string API. Most operations ask
 * ApduBuilder for a hex command, send it through sendAPDU and turn the reply into a two-slot
 * String array: slot 0 holds a result code and slot 1 holds the reply data. A few operations
 * (delMF, createKey, createMF, createBinary) instead call a CardSession method and parse what it
 * returns. openChannel must succeed before any command reaches the card; before that, and after
 * closeChannel, the card operations return RES_CHANNEL_NOT_OPEN. Every card exchange runs while
 * holding the lock on the class object, so commands from all instances are serialized, and chained
 * calls such as importCipherSM2PriKey re-enter that same lock.
 */
package com.jallanex.securitymt2;

import android.content.Context;
import android.text.TextUtils;

import com.jallanex.securitymt2.apdu.ApduBuilder;
import com.jallanex.securitymt2.apdu.HexLog;
import com.jallanex.securitymt2.card.CardSession;

/**
 * One instance owns one CardSession. The lock, the mcb flags, isUCardJar and the log switch are
 * static, so every instance in the process shares them.
 */
public class SafetyCardMT2 {
	
	/** 接口返回值含义 **/
	public static final String RES_OK = "0";//返回成功
	public static final String RES_IO_FAILED = "-1";//传输异常 
	public static final String RES_BACK_DATA = "-3";//卡片状态字错误
	public static final String RES_PARAMETER = "-10";//参数错误
	public static final String RES_NO_POWER = "-12";//无权限访问
	public static final String RES_FILE_NOT_EXIST = "-15";//文件不存在
	public static final String RES_FILE_EXIST = "-18";//文件已存在
	public static final String RES_CARD_LOCKED = "-21";//卡片已锁定
	public static final String RES_SIGN_VERIFY_ERROR = "-31";//签名验证错误
    public static final String RES_CHANNEL_NOT_OPEN = "-32";//通道未打开
	public static final String RES_BACK_VERSION_ERROR = "-33";//版本错误
    public static final byte ORIGINAL_TEXT = 0x00;//原文
    public static final byte HASH_TEXT = 0x01;//hash原文
	/**
	 * Readiness flag. It is 2 after a successful openChannel and -1 after a failed open or after
	 * closeChannel. It is 0, the int default, before openChannel is ever called. Only the value 2
	 * lets commands through. It is volatile because getChannelType reads it without taking the
	 * lock.
	 */
	private volatile int channelState;
	private static int configValueA = 0x0401;
	private static int configValueB = 0x0501;
	private static int configValueC = 0x02;

	public static final int TYPE_3DES = 0x01;
	public static final int TYPE_SM4 = 0x02;
	public static final int TYPE_RSA = 0x03;
	public static final int TYPE_SM2 = 0x04;
	public static final int ECB = 0x00;
	public static final int CBC = 0x01;
	public static final int KEY_ONESELF = 0x00;
	public static final int KEY_IMPORT = 0x01;
	
	private Context context;
	/**
	 * Created once in the constructor and never reassigned, so it is non-null for the object's
	 * life. openChannel and closeChannel only open and close the device behind it.
	 */
	private volatile CardSession channel;
	/**
	 * Replaced on every openChannel call and told once per call whether the device opened.
	 */
	private SupportCallBack supportCallback;
	public static boolean isUCardJar=false;
	/**
	 * These are static, so constructing any instance resets them for all instances: mcb1Flag
	 * becomes false and the other five become true.
	 */
	public static boolean mcb1Flag=true;
	public static boolean mcb2Flag=true;
	public static boolean mcb3Flag=true;
	public static boolean mcb4Flag=true;
	public static boolean mcb5Flag=true;
	public static boolean mcb6Flag=true;
	/**
	 * 工具类二级结构
	 * @param context
	 */
	public  SafetyCardMT2(Context context) {
		// The constructor takes the class lock so that resetting the shared static flags cannot
		// interleave with another instance being built or with a command that holds the same lock.
		synchronized (SafetyCardMT2.class) {
			this.context = context;
			// Only creates the session object; openDevice is called later, in openChannel.
			channel = new CardSession(context);
			mcb1Flag=false;
			mcb2Flag=true;
			mcb3Flag=true;
			mcb4Flag=true;
			mcb5Flag=true;
			mcb6Flag=true;
		}
	}
	
	/**
	 * Returns a fixed string and does not query the card.
	 */
	public String getVersion() { return "V2.0.0"; }

	
	/**
	 * Writes a static HexLog switch, so debug output is turned on or off for every instance at
	 * once.
	 */
	public void setPrintLog(boolean enable){
		HexLog.debugEnabled = enable;
	}


	/**
	 * 建立并打开通道：建立并打开通道，通道打开异步会发现  接口
	 */
	public void openChannel(SupportCallBack callBack) {
		// Runs under the class lock so that no command is sent while the state is being reset.
		// channelState drops to -1 first, so a failed reopen leaves an earlier open channel
		// unusable until the next successful open.
		synchronized (SafetyCardMT2.class) {

			supportCallback = callBack;
			channelState = -1;
			HexLog.logInfo("********openChannel********");
			if(channel != null) {
				HexLog.logInfo("openChannel MT2Card : open dev");
				// Success needs both an opened device and a non-null callback. With a null
				// callback the device is opened, then closed again below, channelState stays -1
				// and nobody is notified.
				if(channel.openDevice() && supportCallback != null) {
					channelState = 2;
					// The callback is invoked synchronously, on the calling thread, while the
					// class lock is still held. It therefore must not wait on another thread that
					// needs this class's lock.
					supportCallback.isSupport(true);
					return;
				}
				// Reached when the open failed or there is no callback. The device is closed here
				// in both cases before failure is reported.
				channel.closeDevice();
			}
			if (supportCallback != null) {
				supportCallback.isSupport(false);
			}
		}
	}
	/**
	 * 获取当前通道类型
	 */
	public String getChannelType() {
		// Reads the volatile state without the lock, so the name can be stale if another thread is
		// opening or closing at that moment. It returns "0000" whenever the channel is not ready.
		if(isChannelReady()) {
			return channel.getChannelName();
		}
		return "0000";
	}

	/**
	 * This is the one readiness test behind every card command: state 2 and a session present.
	 * Each command checks it inside the class lock, so a concurrent closeChannel cannot slip
	 * between the check and the send.
	 */
	private boolean isChannelReady() {
		return channelState == 2 && channel != null;
	}
	/**
	 * 关闭连接:关闭通道连接
	 */
	public void closeChannel() {
		// Takes the lock, so it waits for any command in progress to finish before closing the
		// device. Afterwards every card command returns RES_CHANNEL_NOT_OPEN until openChannel
		// succeeds again.
		synchronized (SafetyCardMT2.class) {
			if(channel != null) {
				channel.closeDevice();
			}
			channelState = -1;
		}
	}
	/**
	 * 向卡发送指令:发送指令
	 * @param s 指令字符串
	 * @return 卡片回复
	 */
	public String sendAPDU(String s) {
		// Raw pass-through used by every builder-based command. Java monitors are reentrant, so
		// callers that already hold the class lock enter this block again without deadlock. The
		// reply is returned unparsed.
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sendAPDU : " + s);
			if(isChannelReady()) {
				return channel.sendApdu(s);
			}
		}
		// Reached only when the channel is not ready. It returns the same "-32" code that the
		// array methods put in slot 0, here as a bare string in place of a card reply.
		return RES_CHANNEL_NOT_OPEN;
	}
	
	/**
	 * Result for calls made before openChannel succeeded or after closeChannel. Slot 0 is
	 * RES_CHANNEL_NOT_OPEN and slot 1 stays null.
	 */
	private String[] channelNotOpenResult() {
		String[] res = new String[2];
		res[0] = RES_CHANNEL_NOT_OPEN;
		return res;
	}
	/**
	 * Generic failure result used by importCipherSM2PriKey. Slot 0 is RES_BACK_DATA and slot 1 is
	 * null, so the card's own status word is not passed on.
	 */
	private String[] backDataErrorResult() {
		String[] res = new String[2];
		res[0] = RES_BACK_DATA;
		return res;
	}
	
	/**
	 * Parser used only for verifyPIN and changePIN. Unlike parseStatusWord, it maps no error
	 * status to a RES_* code. A 63Cx status is returned as is, and every other ending that is not
	 * 9000 becomes RES_BACK_DATA.
	 */
	private String[] parseResponse(String response) {
		String[] res = new String[2];
		// A null or empty reply gives RES_BACK_DATA with null data.
		if(response == null || response.length() == 0||TextUtils.isEmpty(response)) {
			res[0] = RES_BACK_DATA;
			return res;
		}
		// Takes the three characters just before the last one, that is, the status word without
		// its final digit. For a reply ending "63C2" this yields "63C". That matches
		// case-insensitively, so slot 0 becomes "63C2" in the card's own letter case.
		String s1 = response.substring(response.length() - 4, response.length()-1);
		if(s1.equalsIgnoreCase("63c")){
			String s = response.substring(response.length() - 4, response.length());
			res[0] = s;
			return res;
		}
		// This check comes after the 63Cx test, so a retry status never reaches it. The match is
		// case-sensitive, which does not matter because "9000" contains no letters.
		if(response.endsWith("9000")) {
			res[0] = RES_OK;
			// Slot 1 drops the first four and the last four characters. For example,
			// "AB12CAFE9000" has 12 characters, so substring(4, 8) gives "CAFE".
			res[1] = response.substring(4, response.length()-4);
		}else {
			res[0] = RES_BACK_DATA;
		}
		return res;
	}
	
	/**
	 * Converts a reply into the two-slot result that nearly every command returns. A reply ending
	 * in 9000 gives RES_OK plus data. Any other ending is mapped to a RES_* code, and slot 1 is
	 * left null.
	 */
	private String[] parseStatusWord(String response) {
		String[] res = new String[2];
		if(response == null || response.length() == 0||TextUtils.isEmpty(response)) {
			res[0] = RES_BACK_DATA;
			return res;
		}
		// Success is decided by the last four characters, and data is extracted the same way as in
		// parseResponse. For example, "804A9000" gives RES_OK with an empty data string.
		if(response.endsWith("9000")) {
			res[0] = RES_OK;
			res[1] = response.substring(4, response.length()-4);
		}else {
			// The status word is the last four characters, compared with equals, so only the
			// lowercase forms written below match. A card that answers "6A82" in uppercase falls
			// through to RES_BACK_DATA.
			String statusWord = response.substring(response.length() - 4,response.length());
			if(statusWord != null) {
				if(statusWord.equals("9000")) {
					res[0] = RES_OK;
				}else if(statusWord.equals("6983")) {
					res[0] = RES_CARD_LOCKED;
				}else if(statusWord.equals("6a82")) {
					res[0] = RES_FILE_NOT_EXIST;
				}else if(statusWord.equals("6986")) {
					res[0] = RES_FILE_EXIST;
				}else if(statusWord.equals("6a89")) {
					res[0] = RES_FILE_EXIST;
				}else if(statusWord.equals("698f")) {
					res[0] = RES_NO_POWER;
				}else {
					res[0] = RES_BACK_DATA;
				}
				
			}else {
				res[0] = RES_IO_FAILED;
			}
		}
		return res;

	}

	
	/**
	 * 选择文件
	 * @param cardkind
	 * @param fileID
	 * @return
	 */
	public String[] selectFile(String cardkind,String fileID) {
		// Like most commands, this builds the APDU before the readiness check. ApduBuilder
		// therefore runs even when the channel is closed; only the send is gated.
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("selectFile : " + channelState);
			String command = ApduBuilder.buildSelectFile(cardkind,fileID);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 *  删除主文件
	 * @return 0：成功 RES_BACK_DATA：状态字错误，其他：失败
	 */
	public String[] delMF() {
		// The CardSession method is called only when the channel is ready. Its return value is
		// parsed as the card reply, and no ApduBuilder step is involved.
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("delMF : " + channelState);
			if(isChannelReady()) {
				String command = channel.deleteMF();
				return parseStatusWord(command);
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * Same shape as delMF: the session method's return value is parsed as the reply, and nothing
	 * is called unless the channel is ready.
	 */
	public String[] createKey() {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("delMF : " + channelState);
			if(isChannelReady()) {
				String command = channel.createKey();
				return parseStatusWord(command);
			}
		}
		return channelNotOpenResult();
	}
	
	/** 创建主文件 */
	public String[] createMF() {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createMF : " + channelState);
			if(isChannelReady()) {
				String command = channel.createMF();
				return parseStatusWord(command);
			}
		}
		return channelNotOpenResult();
	}
	
	/** 创建二进制文件
	 * 
	 * @param fileId 文件id 2字节16进制字符串，如0001表示创建id为0001的文件
	 * @param fileSize 文件大小（字节数），如ff表示255
	 * @return RES_OK 成功，其他：失败
	 */
	public String[] createBinary(String fileId,String fileSize) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createBinary : " + channelState);
			if(isChannelReady()) {
				String command = channel.createBinary(fileId,fileSize);
				return parseStatusWord(command);
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 读取文件（明文）
	 * @param cla
	 * @param offset
	 * @param m
	 * @param hflag true 截取报头； false:不截取，包含报头
	 * @return
	 */
	public String[] readBinary(int cla,String offset,String m,boolean hflag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createMF : " + channelState);
			String command = ApduBuilder.buildReadBinaryOffset(cla,offset,m,hflag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 获取随机数
	 * @param keyid 公钥文件ID K值 如：0004或者0003
	 * @return
	 */
	public String[] getChallenge(String keyid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("getChallenge : " + channelState);
			String command = ApduBuilder.buildGetRandomLong(keyid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 获取一次随机数：
	 * @param keyid 公钥文件ID K值 如：0004或者0003
	 * @return RES_OK 成功 RES_BACK_DATA 状态字错误 ，其他：失败
	 */
	public String[] getChallengeA(String keyid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("getChallenge : " + channelState);
			String command = ApduBuilder.buildGetRandomShort(keyid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 外部认证
	 * @param applyid 身份认证密钥标识
	 * @return
	 */
	public String[] externalAuthentication(String applyid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("externalAuthentication : " + channelState);
			String command = ApduBuilder.buildExternalAuth(applyid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 写密钥
	 * @param m m = "00"标识：创建密钥文件；m = "01"标识:更新密钥文件；m = "02"标识：覆写主控密钥；m = "03" 标识：覆写个人密钥；
	 * @param offset 偏移量，默认为0000
	 * @param filedatas 数据原文 （可为null）
	 * @param flag 是否截取报头
	 * @return RES_OK 成功（状态字9000） RES_BACK_DATA 状态字错误（卡片返回） 其他 设备异常
	 */
	public String[] writeKey(String m,String offset,String filedatas,boolean flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("writeKey : " + channelState);
			String command = ApduBuilder.buildWriteKey(m,offset,filedatas,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 添加记录（密文）
	 * @param sorF 类型
	 * @param filedata 数据域
	 * @param flag 是否截取报头 true ： 截取 false ： 不截取
	 * @return RES_OK 成功（状态字9000） RES_BACK_DATA 状态字错误（卡片返回） 其他 设备异常
	 */
	public String[] appendRecord(String sorF,String filedata,boolean flag) {

		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("appendRecord : " + channelState);
			String command = ApduBuilder.buildAppendRecord(sorF,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 更新记录
	 * @param m
	 * @param offset
	 * @param filedata
	 * @param flag 是否截取报文
	 * @return
	 */
	public String[] updateRecord(String m,String offset,String filedata,boolean flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("updateRecord : " + channelState);
			String command = ApduBuilder.buildUpdateRecord(m,offset,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 读取记录（密文）
	 * @param recordnum
	 * @param offset
	 * @param m
	 * @return
	 */
	public String[] readRecord(String recordnum,String offset,String m) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("readRecord : " + channelState);
			String command = ApduBuilder.buildReadRecord(recordnum,offset,m);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 更新二进制数据（长数据）
	 * @param offset 偏移量
	 * @param sft_P1
	 * @param filedata 原文
	 * @param flag  是否截取报头
	 * @return
	 */
	public String[] updateBinary(int offset,String sft_P1,String filedata,boolean flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("updateBinary : " + channelState);
			String command = ApduBuilder.buildUpdateBinaryOffset(offset,sft_P1,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * 更新二进制数据
	 * @param sorF
	 * @param recordnum 记录数
	 * @param filedata 数据域
	 * @return
	 */
	public String[] MT2updateBinary(int sorF,int recordnum,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("updateBinary : " + channelState);
			String command = ApduBuilder.buildMt2UpdateBinary(sorF,recordnum,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 *
	 * @param offset :偏移量
	 * @param size ：读多少字节
	 * @return
	 */
	public String[] MT2readBinary(int offset,int size) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createMF : " + channelState);
			String command = ApduBuilder.buildMt2ReadBinary(offset,size);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 擦除二进制
	 * @param offset 从哪里开始擦除
	 * @param m 擦除长度
	 * @param le 预期返回的长度
	 * @return
	 */
	public String[] eraseBinary(String offset,String m,String le) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("eraseBinary : " + channelState);
			String command = ApduBuilder.buildEraseBinary(offset,m,le);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/** 
	 * 验证PIN
	 * @param pin 用户个人密码
	 * @return RES_OK 成功，63cX 剩余次数，RES_BACK_DATA 状态字错误
	 */
	public String[] verifyPIN(String pin) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("verifyPIN : " + channelState);
			String command = ApduBuilder.buildVerifyPin(pin);
			if(isChannelReady()) {
				return parseResponse(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 修改PIN
	 * @param pin 新PIN
	 * @param keyString 解密获取的密钥
	 * @return RES_OK 成功，63cX 剩余次数，RES_BACK_DATA 状态字错误
	 */
	public String[] changePIN(String pin,String keyString) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("changePIN : " + channelState);
			String command = ApduBuilder.buildChangePin(pin,keyString);
			if(isChannelReady()) {
				return parseResponse(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 重置个人pin
	 * @param pin
	 * @param keyid
	 * @param f
	 * @return
	 */
	public String[] reloadPIN(String pin,String keyid,boolean f) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("reloadPIN : " + channelState);
			String command = ApduBuilder.buildReloadPin(pin,keyid,f);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 
	 * @param fileName
	 * @param fileSize
	 * @return
	 */
	public String[] createFile(String fileName,String fileSize) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createFile : " + channelState);
			String command = ApduBuilder.buildCreateDedicatedFile(fileName,fileSize);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 
	 * @param keyd
	 * @param pin
	 * @return
	 */
	public String[] writeCardBaseInfo(String keyd,String pin) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("writeCardBaseInfo : " + channelState);
			String command = ApduBuilder.buildWriteCardBaseInfo(keyd,pin);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 获取卡片基础信息
	 */
	public String[] getCardInfo(String keyd,String pin) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("getCardInfo : " + channelState);
			String command = ApduBuilder.buildGetCardInfo(keyd,pin);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * Needs no arguments; the whole command comes from ApduBuilder.
	 */
	public String[] logout() {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("logout : " + channelState);
			String command = ApduBuilder.buildLogout();
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用主控密钥导出临时密钥文件
	 * @param f
	 * @param filedata : 数据域
	 * @return
	 */
	public String[] exportSessionKey(int f,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSessionKey : " + channelState);
			String command = ApduBuilder.buildExportSessionKey(f,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 *  用主控密钥导出临时密钥文件
	 * @param SF
	 * @param p1
	 * @param keyid1 : 计算密文的密匙标识
	 * @param keyid2 : 计算校验值的密匙标识
	 * @param filedata : 数据域
	 * @return
	 */
	public String[] MT2ExportSessionKey(byte SF,byte p1,byte keyid1,byte keyid2,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("MT2ExportSessionKey : " + channelState);
			String command = ApduBuilder.buildMt2ExportSessionKey(SF,p1,keyid1,keyid2,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用主控密钥导入临时密钥文件
	 * @param f
	 * @param keyid ： 密钥标识
	 * @param filedata ： 数据域
	 * @return
	 */
	public String[] importSessionKey(int f,String keyid,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSessionKey : " + channelState);
			String command = ApduBuilder.buildImportSessionKey(f,keyid,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用主控密钥导入临时密钥文件
	 * @param SF
	 * @param p1
	 * @param keyid1 ： 计算密文的密匙标识
	 * @param keyid2 ：计算校验值的密匙标识
	 * @param filedata： 数据域
	 * @param flag
	 * @return
	 */
	public String[] MT2ImportSessionKey(byte SF,byte p1,byte keyid1,byte keyid2,String filedata,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("MT2ImportSessionKey : " + channelState);
			String command = ApduBuilder.buildMt2ImportSessionKey(SF,p1,keyid1,keyid2,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 清除临时密钥文件
	 * @param f
	 * @return
	 */
	public String[] clearSessionKey(int f) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("clearSessionKey : " + channelState);
			String command = ApduBuilder.buildClearSessionKey(f);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 会话密钥加密：ECB 原文加密；
	 * @param p1
	 * @param p2
	 * @param filedata 需要加密的数据
	 * @return
	 */
	public String[] sessionKeyEncECB(String p1,String p2,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyEncECB : " + channelState);
			String command = ApduBuilder.buildSessionKeyEncEcb(p1,p2,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 会话密钥解密：ECB 密文解密
	 * @param p1
	 * @param p2
	 * @param filedata 需要解密的数据
	 * @return
	 */
	public String[] sessionKeyDecECB(String p1,String p2,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyDecECB : " + channelState);
			String command = ApduBuilder.buildSessionKeyDecEcb(p1,p2,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 会话密钥加密：CBC 原文加密
	 * @param p1
	 * @param p2
	 * @param filedata 需要加密的数据
	 * @param flag
	 * @return
	 */
	public String[] sessionKeyEncCBC(String p1,String p2,String filedata,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyEncCBC : " + channelState);
			String command = ApduBuilder.buildSessionKeyEncCbc(p1,p2,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 会话密钥解密：CBC 密文解密
	 * @param p1
	 * @param p2
	 * @param filedata 需要解密的数据
	 * @param flag
	 * @return
	 */
	public String[] sessionKeyDecCBC(String p1,String p2,String filedata,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyDecCBC : " + channelState);
			String command = ApduBuilder.buildSessionKeyDecCbc(p1,p2,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 
	 * 摘要计算
	 * @param sft_P1P2
	 * @param Le
	 * @param cla
	 * @return
	 */
	public String[] digestCal(String sft_P1P2,String Le,String cla) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("digestCal : " + channelState);
			String command = ApduBuilder.buildDigestCal(sft_P1P2,Le,cla);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 生成RSA密钥
	 * @param keyid ：密钥标识
	 * @param fileSize ：密钥长度
	 * @param f1 ：密钥用途
	 * @param f2 ：接口类型
	 * @return
	 */
	public String[] generateRSAKey(String keyid,String fileSize,String f1,String f2) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("generateRSAKey : " + channelState);
			String command = ApduBuilder.buildGenerateRsaKey(keyid,fileSize,f1,f2);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * RSA 公钥加密
	 * @param kId1 ：计算密文的密匙标识
	 * @param kId2 ： 计算校验值的密匙标识
	 * @param filedata : 数据域
	 * @param flag ：是否截取报文
	 * @return
	 */
	public String[] RSAPublicKeyEnc(String kId1,String kId2,String filedata,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("RSAPublicKeyEnc : " + channelState);
			String command = ApduBuilder.buildRsaPublicKeyEnc(kId1,kId2,filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * RSA 公钥验签
	 * @param kid1 : 计算密文的密匙标识
	 * @param kid2 ：计算校验值的密匙标识
	 * @param signedData ：被签名的数据
	 * @param signature : 验证的签名
	 * @param flag
	 * @return
	 */
	public String[] RSAPublicKeyVerify(String kid1,String kid2,String signedData,String signature,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("RSAPublicKeyVerify : " + channelState);
			String command = ApduBuilder.buildRsaPublicKeyVerify(kid1,kid2,signedData,signature,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * RSA 私钥解密
	 * @param offset :偏移量
	 * @param p1
	 * @param kId 密钥标识
	 * @param fileData ：数据域 即要解密的数据
	 * @return
	 */
	public String[] RSAPrivateKeyDec(String offset, String p1, String kId, String fileData) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("RSAPrivateKeyDec : " + channelState);
			String command = ApduBuilder.buildRsaPrivateKeyDec(offset,p1,kId,fileData);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	
	/**
	 * RSA签名
	 * @param sft_P1
	 * @param sft_P2
	 * @param keyId ：密钥标识
	 * @param signdata ：签名数据域
	 * @return
	 */
	public String[] RSAPrivateKeySign(String sft_P1,String sft_P2,String keyId,String signdata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("RSAPrivateKeySign : " + channelState);
			String command = ApduBuilder.buildRsaPrivateKeySign(sft_P1,sft_P2,keyId,signdata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * 导入RSA公钥
	 * @param accessControlRule
	 * @param pin
	 * @param filedata_N_E ：公钥数据域
	 * @return
	 */
	public String[] importRSAPubKey(String accessControlRule,String pin,String filedata_N_E) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importRSAPubKey : " + channelState);
			String command = ApduBuilder.buildImportRsaPubKey(accessControlRule,pin,filedata_N_E);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 导入RSA 私钥
	 * @param keyType
	 * @param f : 私钥使用范围
	 * @param accessControlRule
	 * @param data_Key ：数据域
	 * @return
	 */
	public String[] importRSAPriKey(String keyType,String f,String accessControlRule,String data_Key) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importRSAPriKey : " + channelState);
			String command = ApduBuilder.buildImportRsaPriKey(keyType,f,accessControlRule,data_Key);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	

	/**
	 * 生成SM2密钥
	 * @param control
	 * @param keyType
	 * @param filedata_X_Y：数据域
	 * @return
	 */
	public String[] generateSM2Key(String control,String keyType,String filedata_X_Y) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("generateSM2Key : " + channelState);
			String command = ApduBuilder.buildGenerateSm2Key(control,keyType,filedata_X_Y);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * SM2公钥加密
	 * @param filedata
	 * @param flag
	 * @return 加密数据密文
	 */
	public String[] SM2PublicKeyEnc(String filedata,String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("SM2PublicKeyEnc : " + channelState);
			String command = ApduBuilder.buildSm2PublicKeyEnc(filedata,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * SM2公钥验签
	 * @param s_P1
	 * @param kid1_kid2
	 * @param signedData_signature
	 * @return
	 */
	public String[] SM2PublicKeyVerify(String s_P1,String kid1_kid2,String signedData_signature) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("SM2PublicKeyVerify : " + channelState);
			String command = ApduBuilder.buildSm2PublicKeyVerify(s_P1,kid1_kid2,signedData_signature);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * SM2私钥解密
	 * @param p1
	 * @param filedata : 要解密的数据域
	 * @return
	 */
	public String[] SM2PrivateKeyDec(String p1,String filedata) {
		synchronized (SafetyCardMT2.class) {

			HexLog.logInfo("SM2PrivateKeyDec : " + channelState);
			String command = ApduBuilder.buildSm2PrivateKeyDec(p1,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}

		}
		return channelNotOpenResult();

	}
	/**
	 * SM2签名
	 * @param p1
	 * @param filedata
	 * @return
	 */
	public String[] SM2PrivateKeySign(String p1,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("SM2PrivateKeySign : " + channelState);
			String command = ApduBuilder.buildSm2PrivateKeySign(p1,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 导入SM2公钥
	 * @param K
	 * @param filedata
	 * @return
	 */
	public String[] importSM2PubKey(String K,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSM2PubKey : " + channelState);
			String command = ApduBuilder.buildImportSm2PubKey(K,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 导入SM2私钥
	 * @param K
	 * @param filedata
	 * @return
	 */
	public String[] importSM2PriKey(String K,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSM2PriKey : " + channelState);
			String command = ApduBuilder.buildImportSm2PriKey(K,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 导出公钥
	 * @param d1
	 * @param d2
	 * @param filedata
	 * @return
	 */
	public String[] exportPublicKey(String d1,String d2,String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportPublicKey : " + channelState);
			String command = ApduBuilder.buildExportPublicKey(d1,d2,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/** 获取SM2公钥
	 * 
	 * @param filedata SM2 K值，2字节16进制字符串
	 * @return RES_OK 成功，其他：失败
	 */
	public String[] exportSM2PublicKey(String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSM2PublicKey : " + channelState);
			String command = ApduBuilder.buildExportSm2PublicKey(filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * 创建SM2公钥文件
	 * @param m : 数据长度
	 * @return
	 */
	public String[] createSM2PubkeyFile(String m) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createSM2PubkeyFile : " + channelState);
			String command = ApduBuilder.buildCreateSm2PubkeyFile(m);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * 创建SM2私钥文件
	 * @param m : 数据长度
	 * @return
	 */
	public String[] createSM2PrikeyFile(String m) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createSM2PrikeyFile : " + channelState);
			String command = ApduBuilder.buildCreateSm2PrikeyFile(m);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 创建RSA公钥文件
	 * @param m
	 * @param n
	 * @return
	 */
	public String[] createRSAPubkeyFile(String m,String n) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createRSAPubkeyFile : " + channelState);
			String command = ApduBuilder.buildCreateRsaPubkeyFile(m,n);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 创建RSA私钥文件
	 * @param n ：N数据
	 * @param e ：E数据
	 * @return
	 */
	public String[] createRSAPrikeyFile(String n,String e) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createRSAPrikeyFile : " + channelState);
			String command = ApduBuilder.buildCreateRsaPrikeyFile(n,e);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 创建对称密钥文件
	 * @param length : data长度
	 * @return
	 */
	public String[] createSymmKeyFile(int length) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createSymmKeyFile : " + channelState);
			String command = ApduBuilder.buildCreateSymmKeyFile(length);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用对称密钥导出会话密钥
	 * @param offset ：临时密钥文件中的偏移量
	 * @param algId ：算法标识
	 * @param m
	 * @return
	 */
	public String[] exportSessionBySymm(int offset, byte algId, byte m) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSessionBySymm : " + channelState);
			String command = ApduBuilder.buildExportSessionBySymm(offset,algId,m);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用对称密钥导入会话密钥
	 * @param offset ：临时密钥文件中的偏移量
	 * @param source
	 * @param algId : 算法标识
	 * @param filedata : 导入密钥的密文数据及消息鉴别码
	 * @return
	 */
	public String[] importSessionBySymm(int offset, String source, byte algId, String filedata) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSessionBySymm : " + channelState);
			String command = ApduBuilder.buildImportSessionBySymm(offset,source,algId,filedata);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 导入对称密钥
	 * @param keyType
	 * @param aid ： 算法标识
	 * @param m
	 * @return
	 */
	public String[] importSymmKey(byte keyType, byte aid, String m) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSymmKey : " + channelState);
			String command = ApduBuilder.buildImportSymmKey(keyType,aid,m);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 对称密钥导出
	 * @param SF
	 * @param p2 对称密钥文件的偏移量
	 * @param filedata
	 * @param mac : mac校验
	 * @return
	 */
	public String[] exportSymmetricKey(byte SF, int p2, String filedata, String mac) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSymmetricKey : " + channelState);
			String command = ApduBuilder.buildExportSymmetricKey(SF,p2,filedata,mac);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 对称密钥导入
	 * @param SF
	 * @param saltData
	 * @param offset
	 * @param kid
	 * @param data ：数据密文和校验值
	 * @param flag
	 * @return
	 */
	public String[] importSymmetricKey(byte SF, int saltData, String offset, String kid, String data, String flag) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSymmetricKey : " + channelState);
			String command = ApduBuilder.buildImportSymmetricKey(SF,saltData,offset,kid,data,flag);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 用对称密钥导出 业务公钥
	 * @param SF
	 * @param saltData
	 * @param kid
	 * @return
	 */
	public String[] exportPublicKeyBySymmetricKey(byte SF, int saltData, String kid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportPublicKeyBySymmetricKey : " + channelState);
			String command = ApduBuilder.buildExportPublicKeyBySymmetricKey(SF,saltData,kid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 用对称密钥导入 SM2密钥
	 * @param SF
	 * @param saltData
	 * @param filedata
	 * @param kid
	 * @return
	 */
	public String[] importSM2KeyBySymmetricKey(byte SF, int saltData, String filedata, String kid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSM2KeyBySymmetricKey : " + channelState);
			String command = ApduBuilder.buildImportSm2KeyBySymmetricKey(SF,saltData,filedata,kid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 用对称密钥导入 RSA私钥
	 * @param SF
	 * @param saltData
	 * @param filedata
	 * @param keyData
	 * @param mac
	 * @return
	 */
	public String[] importRSAPriKeyBySymmetricKey(byte SF, int saltData, String filedata, String keyData, String mac) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importRSAKeyBySymmetricKey : " + channelState);
			String command = ApduBuilder.buildImportRsaPriKeyBySymmetricKey(SF,saltData,filedata,keyData,mac);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 用对称密钥导入 RSA公钥
	 * @param SF
	 * @param saltData
	 * @param filedata
	 * @param mac
	 * @return
	 */
	public String[] importRSAPubKeyBySymmetricKey(byte SF, int saltData, String filedata, String mac) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importRSAPubKeyBySymmetricKey : " + channelState);
			String command = ApduBuilder.buildImportRsaPubKeyBySymmetricKey(SF,saltData,filedata,mac);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 单点加密 第一步
	 * @param p1
	 * @param userPin
	 * @param hashResult
	 * @param domainId
	 * @return
	 */
	public String[] singlePointEncryptFirstStep(String p1, String userPin, String hashResult, String domainId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("singlePointEncryptFirstStep : " + channelState);
			String command = ApduBuilder.buildSinglePointEncryptFirstStep(p1,userPin,hashResult,domainId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 单点加密 第二步
	 * @param uid
	 * @param rValueA
	 * @param sValueA
	 * @return
	 */
	public String[] singlePointEncryptSecondStep(String uid, String rValueA, String sValueA) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("singlePointEncryptSecondStep : " + channelState);
			String command = ApduBuilder.buildSinglePointEncryptSecondStep(uid,rValueA,sValueA);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 单点解密 第一步
	 * @param p1
	 * @param userPin
	 * @param original
	 * @param p2
	 * @return
	 */
	public String[] singlePointDecryptFirstStep(String p1, String userPin, String original, String p2) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("singlePointDecryptFirstStep : " + channelState);
			String command = ApduBuilder.buildSinglePointDecryptFirstStep(p1,userPin,original,p2);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 单点解密 第二步
	 * @param transcationContent
	 * @param rLength
	 * @param rValuePart
	 * @return
	 */
	public String[] singlePointDecryptSecondStep(String transcationContent, String rLength, String rValuePart) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("singlePointDecryptSecondStep : " + channelState);
			String command = ApduBuilder.buildSinglePointDecryptSecondStep(transcationContent,rLength,rValuePart);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 组加密
	 * @param keycmd
	 * @param keyType
	 * @param dataInHex
	 * @return
	 */
	public String[] groupEncrypt(String keycmd, String keyType, String dataInHex) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("groupEncrypt : " + channelState);
			String command = ApduBuilder.buildGroupEncrypt(keycmd,keyType,dataInHex);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 组解密
	 * @param keyType
	 * @param mechanizedId
	 * @param source
	 * @param sourceHash
	 * @return
	 */
	public String[] groupDecrypt(String keyType, String mechanizedId, String source, String sourceHash) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("groupDecrypt : " + channelState);
			String command = ApduBuilder.buildGroupDecrypt(keyType,mechanizedId,source,sourceHash);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * 创建DBA密钥文件
	 * @param FILE_DIR_ID_MAPPING
	 * @return
	 */
	public String[] createDBAKeyFile(int FILE_DIR_ID_MAPPING) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("createDBAKeyFile : " + channelState);
			String command = ApduBuilder.buildCreateDbaKeyFile(FILE_DIR_ID_MAPPING);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥导出
	 * @param keyId
	 * @param dbaId
	 * @return
	 */
	public String[] exportMultipleDBAKey(String keyId,String dbaId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportMultipleDBAKey : " + channelState);
			String command = ApduBuilder.buildExportMultipleDbaKey(keyId,dbaId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥导入
	 * @param translateKey
	 * @param verifyKey
	 * @return
	 */
	public String[] importMultipleDBAKey(String translateKey,String verifyKey) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importMultipleDBAKey : " + channelState);
			String command = ApduBuilder.buildImportMultipleDbaKey(translateKey,verifyKey);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * 多主体多密钥清除DBA密钥
	 * @param dbaId
	 * @return
	 */
	public String[] clearMultipleDBAKey(String dbaId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("clearMultipleDBAKey : " + channelState);
			String command = ApduBuilder.buildClearMultipleDbaKey(dbaId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 即时消息加密
	 * @param Sft_P1
	 * @param Sft_P2
	 * @param translateKey
	 * @param verifyKey
	 * @param Lc_Uid
	 * @return
	 */
	public String[] instantMessagingEncrypt(String Sft_P1,String Sft_P2,String translateKey,String verifyKey,String Lc_Uid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("instantMessagingEncrypt : " + channelState);
			String command = ApduBuilder.buildInstantMessagingEncrypt(Sft_P1,Sft_P2,translateKey,verifyKey,Lc_Uid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 即时消息解密
	 * @param Sft_P1
	 * @param Sft_P2
	 * @param translateKey
	 * @param verifyKey
	 * @param Lc_Uid
	 * @return
	 */
	public String[] instantMessagingDecrypt(String Sft_P1,String Sft_P2,String translateKey,String verifyKey,String Lc_Uid) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("instantMessagingDecrypt : " + channelState);
			String command = ApduBuilder.buildInstantMessagingDecrypt(Sft_P1,Sft_P2,translateKey,verifyKey,Lc_Uid);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 密钥协商 用户A
	 * @param kId
	 * @param dbaId
	 * @return
	 */
	public String[] keyExchangeUserA(String kId,String dbaId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("keyExchangeUserA : " + channelState);
			String command = ApduBuilder.buildKeyExchangeUserA(kId,dbaId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 密钥协商 用户B
	 * @param Sft_P1
	 * @param Sft_P2
	 * @param translateKey
	 * @param verifyKey
	 * @param Lc_Uid
	 * @param kId
	 * @return
	 */
	public String[] keyExchangeUserB(String Sft_P1,String Sft_P2,String translateKey,String verifyKey,String Lc_Uid,String kId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("keyExchangeUserB : " + channelState);
			String command = ApduBuilder.buildKeyExchangeUserB(Sft_P1,Sft_P2,translateKey,verifyKey,Lc_Uid,kId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 导出SM2公钥
	 * @param F1
	 * @param F2
	 * @return
	 */
	public String[] exportSM2PubKeyByDBA(String F1,String F2) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSM2PubKeyByDBA : " + channelState);
			String command = ApduBuilder.buildExportSm2PubKeyByDba(F1,F2);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 生成会话密钥
	 * @param Sft_P1
	 * @param Sft_P2
	 * @param translateKey
	 * @return
	 */
	public String[] generateDBASessionKey(String Sft_P1,String Sft_P2,String translateKey) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("generateDBASessionKey : " + channelState);
			String command = ApduBuilder.buildGenerateDbaSessionKey(Sft_P1,Sft_P2,translateKey);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 导入会话密钥
	 * @param Sft_P1
	 * @param Sft_P2
	 * @param translateKey
	 * @return
	 */
	public String[] importDBASessionKey(String Sft_P1,String Sft_P2,String translateKey) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importDBASessionKey : " + channelState);
			String command = ApduBuilder.buildImportDbaSessionKey(Sft_P1,Sft_P2,translateKey);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 会话密钥加密
	 * @param Lc
	 * @return
	 */
	public String[] encryptByDBASessionKey(String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("encryptByDBASessionKey : " + channelState);
			String command = ApduBuilder.buildEncryptByDbaSessionKey(Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 会话密钥解密
	 * @param Lc
	 * @return
	 */
	public String[] decryptByDBASessionKey(String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("decryptByDBASessionKey : " + channelState);
			String command = ApduBuilder.buildDecryptByDbaSessionKey(Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * SM2公钥验签
	 * @param key
	 * @param keyType
	 * @param compareKey
	 * @param Sft_Le
	 * @return
	 */
	public String[] SM2VerifyWithPubKey(String key,String keyType,String compareKey,String Sft_Le) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("SM2VerifyWithPubKey : " + channelState);
			String command = ApduBuilder.buildSm2VerifyWithPubKey(key,keyType,compareKey,Sft_Le);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * 多主体多密钥 导入SM2公钥
	 * @param key
	 * @param keyInfo
	 * @return
	 */
	public String[] importSM2PubKeyByDBA(String key,String keyInfo) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importSM2PubKeyByDBA : " + channelState);
			String command = ApduBuilder.buildImportSm2PubKeyByDba(key,keyInfo);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * 导入密文SM2私钥：先用SM2私钥解出会话密钥，再用会话密钥解出私钥后导入
	 * @param accessId
	 * @param keyLength
	 * @param encriptedWithSessionKey
	 * @param encriptedWithTempKey
	 * @return
	 */
	public String[] importCipherSM2PriKey(String accessId, String keyLength, String encriptedWithSessionKey,
										  String encriptedWithTempKey) {
		// Holds the class lock for the whole chain, and each inner call re-enters it, so no other
		// thread can send a command between the steps.
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importCipherSM2PriKey : " + channelState);
			if(isChannelReady()) {
				// Step 1 decrypts with the card's SM2 private key, passing keyLength as p1. Slot 1
				// of this result becomes the input of the next step.
				String[] response = this.SM2PrivateKeyDec(keyLength, encriptedWithTempKey);
				if(response != null && RES_OK.equalsIgnoreCase(response[0])) {
					// Step 2 loads that decrypted data into the card with the fixed selector 0x05
					// and key id "02".
					response = this.importSessionKey(0x05, "02", response[1]);//解密密钥
					if(response != null && RES_OK.equalsIgnoreCase(response[0])) {
						//密钥解密得到明文的私钥
						response = this.sessionKeyDecECB("00", "00000004", encriptedWithSessionKey);
						if(response != null && RES_OK.equalsIgnoreCase(response[0])) {
							// Step 4 stores the recovered key under accessId.
							response = this.importSM2PriKey(accessId, response[1]);
							if(response != null && RES_OK.equalsIgnoreCase(response[0])) {
							}else {
								// A failing step returns RES_BACK_DATA in place of the card's own
								// code, and the chain stops before the clearSessionKey step.
								return backDataErrorResult();
							}
						}else {
							return backDataErrorResult();
						}
						// Step 5 runs only after a successful import.
						response = this.clearSessionKey(0x04);
						if(response != null && RES_OK.equalsIgnoreCase(response[0])) {
							// Builds the success result from a fixed reply rather than the card's:
							// "804A9000" ends in 9000, so slot 0 is RES_OK and slot 1 is
							// substring(4, 4), an empty string.
							return parseStatusWord("804A9000");
						}
					}else {
						return backDataErrorResult();
					}
				}else {
					return backDataErrorResult();
				}
				// Reached when the clear step does not return RES_OK. The key has already been
				// imported, yet the caller sees RES_BACK_DATA.
				return backDataErrorResult();
			}
		}
		return channelNotOpenResult();

	}
	/**
	 * HMAC摘要计算
	 * @param para
	 * @param dataEmpty
	 * @param lc
	 * @return
	 */
	public String[] HMAC(String para, String dataEmpty, String lc) {
		synchronized (SafetyCardMT2.class) {
		HexLog.logInfo("HMACSHA1 : " + channelState);
		String command = ApduBuilder.buildHmac(para,dataEmpty,lc);
		if(isChannelReady()) {
			return parseStatusWord(sendAPDU(command));
		}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * Mixes string, long and char[] arguments, all handed to buildDynamicPassword. The built
	 * command is passed to HexLog here and again inside sendAPDU.
	 */
	public String[] DynamicPassword(String stepLength, String timeValue, String keyInfo,String keyType,
									long thisStep, long lastChooseWindow, char[] targetPassword) {
		synchronized (SafetyCardMT2.class) {
		HexLog.logInfo("DynamicPassword : " + channelState);
		String command = ApduBuilder.buildDynamicPassword(stepLength,timeValue,keyInfo,keyType,thisStep,lastChooseWindow,targetPassword);
		HexLog.logInfo("DynamicPassword sendString: " + command);
		if(isChannelReady()) {
			return parseStatusWord(sendAPDU(command));
		}
		}
		return channelNotOpenResult();
	}
	/**
	 * Wraps the caller's APDU with buildTransmitSimApdu instead of sending it raw as sendAPDU
	 * does, then parses the reply with parseStatusWord.
	 */
	public String[] TransmitSIMApdu(String apdu) {
		synchronized (SafetyCardMT2.class) {
		HexLog.logInfo("TransmitSIMApdu : " + channelState);
		String command = ApduBuilder.buildTransmitSimApdu(apdu);
		if(isChannelReady()) {
			return parseStatusWord(sendAPDU(command));
		}
		}
		return channelNotOpenResult();
	}
	
	/**
	 * Takes no input; the value read comes back in slot 1 after stripping.
	 */
	public String[] GetSIMIMSI() {
		synchronized (SafetyCardMT2.class) {
		HexLog.logInfo("GetSIMIMSI : " + channelState);
		String command = ApduBuilder.buildGetSimImsi();
		if(isChannelReady()) {
			return parseStatusWord(sendAPDU(command));
		}
		}
		return channelNotOpenResult();
	}

	/**
	 * Lc is the only input and is passed to buildUpdateIdKey unchanged.
	 */
	public String[] updateIDKey(String Lc) {
		synchronized (SafetyCardMT2.class) {
		    HexLog.logInfo("updateIDKey : " + channelState);
		    String command = ApduBuilder.buildUpdateIdKey(Lc);
		    if (isChannelReady()) {
		        return parseStatusWord(sendAPDU(command));
		    }
		}
		return channelNotOpenResult();
	}
	/**
	 * 注册接口
	 * @param keyActionFile
	 * @param deviceMsg
	 * @return
	 */
	public String[] register(String keyActionFile, String deviceMsg) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("register : " + channelState);
			String command = ApduBuilder.buildRegister(keyActionFile,deviceMsg);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * sharedKeyId and Lc are passed through to buildImportProtectionKey.
	 */
	public String[] importProtectionKey(String sharedKeyId, String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("importProtectionKey : " + channelState);
			String command = ApduBuilder.buildImportProtectionKey(sharedKeyId,Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * Unlike sessionKeyEncECB and sessionKeyEncCBC, this takes the algorithm id and key id as
	 * explicit string arguments.
	 */
	public String[] sessionKeyEncrypt(String source, String Lc, String algorithmId, String keyId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyEncrypt : " + channelState);
			String command = ApduBuilder.buildSessionKeyEncrypt(source,Lc,algorithmId,keyId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * Mirror of sessionKeyEncrypt with the same four string arguments.
	 */
	public String[] sessionKeyDecrypt(String source, String Lc, String algorithmId, String keyId) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("sessionKeyDecrypt : " + channelState);
			String command = ApduBuilder.buildSessionKeyDecrypt(source,Lc,algorithmId,keyId);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * key is the only input; the exported data comes back in slot 1.
	 */
	public String[] exportSeedKey(String key) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("exportSeedKey : " + channelState);
			String command = ApduBuilder.buildExportSeedKey(key);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * key and Lc go to buildImportSeedKey unchanged.
	 */
	public String[] importSeedKey(String key, String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("ImportSeedKey : " + channelState);
			String command = ApduBuilder.buildImportSeedKey(key,Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * source and Lc are passed through, and the ciphertext comes back in slot 1.
	 */
	public String[] conversationDataEncrypt(String source, String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("ConversationDataEncrypt : " + channelState);
			String command = ApduBuilder.buildConversationDataEncrypt(source,Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}

	/**
	 * Same two-string shape as conversationDataEncrypt.
	 */
	public String[] conversationDataDecrypt(String source, String Lc) {
		synchronized (SafetyCardMT2.class) {
			HexLog.logInfo("ConversationDataDecrypt : " + channelState);
			String command = ApduBuilder.buildConversationDataDecrypt(source,Lc);
			if(isChannelReady()) {
				return parseStatusWord(sendAPDU(command));
			}
		}
		return channelNotOpenResult();
	}
	/**
	 * Single-method callback that openChannel calls synchronously: true when the device opened,
	 * false otherwise.
	 */
	public interface SupportCallBack {
		public void isSupport(boolean isSupport);
	}
}
