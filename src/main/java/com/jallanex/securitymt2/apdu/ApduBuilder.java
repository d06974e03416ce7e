package com.jallanex.securitymt2.apdu;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * <p><b>类名称</b>：ApduBuilder </p>
 * <p><b>描述</b>：APDU构造器类 </p>
 */
public class ApduBuilder {

    /**
     * 构建获取随机数指令(短随机数)
     *
     * @param randomNum 随机数长度
     * @return 获取随机数指令
     */
    public static String buildGetRandomShort(String randomNum) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("00840000");
        mCmd.append(randomNum);
        return mCmd.toString();
    }

    /**
     * 构建获取随机数指令(长随机数)
     *
     * @param randomNum 随机数长度
     * @return 获取随机数指令
     */
    public static String buildGetRandomLong(String randomNum) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("00840001");
        mCmd.append(randomNum);
        return mCmd.toString();
    }

    /**
     * 构建选择文件指令
     *
     * @param fileType 文件类型：00-选择MF，01-选择DF,04-选择ADF
     * @param fileId   文件ID
     * @return 文件选择指令
     */
    public static String buildSelectFile(String fileType, String fileId) {
        String apduCommand = "";
        // Only fileType "04" and "00" build a command; anything else, including "01", returns "".
        if ("04".equals(fileType)) {
            apduCommand = "00A40400" + encodeLength(fileId) + fileId;
        } else if ("00".equals(fileType)) {
            apduCommand = "00A40000" + encodeLength(fileId) + fileId;
        }
        return apduCommand;
    }

    /**
     * 构建外部认证指令
     *
     * @param kvcKeyId 密钥KVC和密钥标识
     * @return 外部认证指令
     */
    public static String buildExternalAuth(String kvcKeyId) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("00820000");
        mCmd.append(encodeLength(kvcKeyId));
        mCmd.append(kvcKeyId);
        return mCmd.toString();
    }


    /**
     * 构建删除主文件指令
     *
     * @return 删除主文件指令
     */
    public static String buildDeleteMf() {
        return "80ED000000";
    }


    /**
     * 构建创建主文件指令
     *
     * @return 创建主文件指令
     */
    public static String buildCreateMf() {
        return "80E03F000E18FFFFFFF1F1FFFFFFFFFFFFFFFF";
    }

    /**
     * 构建创建密钥文件指令
     *
     * @return 创建密钥文件指令
     */
    public static String buildCreateKey() {
        return "80E00000081F10FFFFFFFFFFFF";
    }

    /**
     * 构建写密钥指令
     *
     * @param sfi          sfi标记
     * @param offset       偏移字节
     * @param length       读取数据长度
     * @param hasMacIntact 是否需要整体性校验
     * @return 写密钥指令
     */
    public static String buildWriteKey(String sfi, String offset, String length, boolean hasMacIntact) {
        StringBuilder mCmd = new StringBuilder();
        // The two branches differ only in the first two bytes, "B0D4" versus "B4D4"; the rest of
        // the layout is the same.
        if (hasMacIntact) {
            mCmd.append("B0D4");
            mCmd.append(sfi).append(offset);
            mCmd.append(encodeLength(length));
            mCmd.append(length);
        } else {
            mCmd.append("B4D4");
            mCmd.append(sfi).append(offset);
            mCmd.append(encodeLength(length));
            mCmd.append(length);
        }
        return mCmd.toString();
    }

    /**
     * 构建创建二进制文件指令
     *
     * @param fileId   文件ID
     * @param fileInfo 文件信息
     * @return 创建二进制文件指令
     */
    public static String buildCreateBinary(String fileId, String fileInfo) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(fileId).append(encodeLength(fileInfo)).append(fileInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建添加记录指令
     *
     * @param sfi           sfi标记
     * @param recordLenInfo 记录长度信息
     * @param hasMacIntact  是否需要整体性校验
     * @return 添加记录指令
     */
    public static String buildAppendRecord(String sfi, String recordLenInfo, boolean hasMacIntact) {
        StringBuilder mCmd = new StringBuilder();
        if (hasMacIntact) {
            //记录数据写操作需增加Mac区
            mCmd.append("04E2").append(sfi).append(encodeLength(recordLenInfo)).append(recordLenInfo);
        } else {
            //记录数据写操作
            mCmd.append("00E2").append(sfi).append(encodeLength(recordLenInfo)).append(recordLenInfo);
        }
        return mCmd.toString();
    }

    /**
     * 构建更新记录指令
     *
     * @param sfi          sfi标记
     * @param offset       偏移字节
     * @param updateInfo   更新数据
     * @param hasMacIntact 是否需要增加整体性校验
     * @return 更新记录指令
     */
    public static String buildUpdateRecord(String sfi, String offset, String updateInfo, boolean hasMacIntact) {
        StringBuilder mCmd = new StringBuilder();
        if (hasMacIntact) {
            //写二进制文件需增加Mac区
            mCmd.append("04DC").append(sfi).append(offset).append(encodeLength(updateInfo)).append(updateInfo);
        } else {
            mCmd.append("00DC").append(sfi).append(offset).append(encodeLength(updateInfo)).append(updateInfo);
        }
        return mCmd.toString();
    }

    /**
     * 构建读取记录指令
     *
     * @param recordNo 读取记录数
     * @param sfi      sfi标记
     * @param length   读取长度
     * @return 读取记录指令
     */
    public static String buildReadRecord(String recordNo, String sfi, String length) {
        return "00B2" + recordNo + sfi + encodeLength(length) + length;
    }

    /**
     * 构建带偏移量读取指令
     *
     * @param sfi           sfi标记
     * @param offsetInfo    偏移字节
     * @param recordLenInfo 读取长度
     * @param hasMacIntact  是否需要整体性校验
     * @return 读取指令
     */
    public static String buildReadBinaryOffset(int sfi, String offsetInfo, String recordLenInfo, boolean hasMacIntact) {
        StringBuilder mCmd = new StringBuilder();
        if (hasMacIntact) {
            // A non-zero sfi goes in P1 as the byte 0x80 | sfi, so sfi 10 gives "8A".
            if (sfi == 0) {
                //读二进制数据（可安全报文）
                mCmd.append("04B000").append(offsetInfo).append(encodeLength(recordLenInfo)).append(recordLenInfo);
            } else {
                mCmd.append("04B0").append(String.format("%02X", 0x80 | sfi)).append(offsetInfo).append(encodeLength(recordLenInfo)).append(recordLenInfo);
            }
        } else {
            // Without the MAC flag, offsetInfo is P2 and recordLenInfo the Le.
            if (sfi == 0) {
                //读二进制文件数据
                mCmd.append("00B000").append(offsetInfo).append(recordLenInfo);
            } else {
                //读二进制数据
                mCmd.append("00B0").append(String.format("%02X", 0x80 | sfi)).append(offsetInfo).append(recordLenInfo);
            }
        }
        return mCmd.toString();
    }

    /**
     * 构建更新二进制命令
     *
     * @param sfi          sfi标记
     * @param offset       偏移字节
     * @param updateInfo   更新数据
     * @param hasMacIntact 是否需要增加整体性校验
     * @return 更新文件指令
     */
    public static String buildUpdateBinaryOffset(int sfi, String offset, String updateInfo, boolean hasMacIntact) {
        StringBuilder mCmd = new StringBuilder();
        if (hasMacIntact) {
            if (sfi == 0) {
                //写二进制文件需增加Mac区
                mCmd.append("04D600").append(offset)
                        .append(encodeLength(updateInfo)).append(updateInfo);
            } else {
                //写二进制需增加Mac区
                mCmd.append("04D6").append(String.format("%02X", 0x80 | sfi)).append(offset)
                        .append(encodeLength(updateInfo)).append(updateInfo);
            }
        } else {
            if (sfi == 0) {
                mCmd.append("00D600").append(offset).append(encodeLength(updateInfo)).append(updateInfo);
            } else {
                mCmd.append("00D6").append(String.format("%02X", 0x80 | sfi)).append(offset)
                        .append(encodeLength(updateInfo)).append(updateInfo);
            }
        }
        return mCmd.toString();
    }

    /**
     * 构建更新二进制数据指令
     *
     * @param offset 偏移字节
     * @param sfi    sfi标记
     * @param data   更新记录数据
     * @return 更新二进制数据指令
     */
    public static String buildMt2UpdateBinary(int sfi, int offset, String data) {
        byte[] command = new byte[4];
        command[0] = (byte) 0x00;
        command[1] = (byte) 0xD6;

        // Only sfi values 1–31 take the short-file-identifier form: P1 gets bit 7 set plus sfi,
        // and P2 is limited to the low byte of offset. For any other sfi, the offset is spread
        // over P1/P2 as a 15-bit value. For example, sfi 3 with offset 0x10 gives P1 0x83 and P2
        // 0x10, while sfi 0 with offset 0x0210 gives P1 0x02 and P2 0x10.
        if (sfi < 0x20 && sfi > 0) {
            //00意味着记录序号被使用
            command[2] = (byte) (sfi | 0x80);
            command[3] = (byte) (offset & 0xFF);
        } else {
            command[2] = (byte) ((offset >> 8) & 0xFF);
            command[3] = (byte) (offset & 0xFF);
        }

        String commonHead = HexLog.toHex(command);
        StringBuilder mCmd = new StringBuilder();
        mCmd.append(commonHead);
        mCmd.append(encodeLength(data));
        mCmd.append(data);
        return mCmd.toString();
    }

    /**
     * 构建读取二进制数据指令
     *
     * @param sfi    sfi标记(指定文件号)
     * @param offset 偏移
     * @return 读取二进制数据指令
     */
    public static String buildMt2ReadBinary(int sfi, int offset) {
        byte[] command = new byte[5];
        command[0] = (byte) 0x00;
        command[1] = (byte) 0xB0;

        // Uses the same SFI/offset split as buildMt2UpdateBinary. The trailing 0x00 is an Le
        // of zero in both branches.
        if (sfi < 0x20 && sfi > 0) {
            //00意味着记录序号被使用
            command[2] = (byte) (sfi | 0x80);
            command[3] = (byte) (offset & 0xFF);
            command[4] = (byte) 0x00;
        } else {
            command[2] = (byte) ((offset >> 8) & 0xFF);
            command[3] = (byte) (offset & 0xFF);
            command[4] = (byte) 0x00;
        }

        return HexLog.toHex(command);
    }


    /**
     * 擦除二进制文件数据(指定长度)
     *
     * @param offset     擦除开始位置
     * @param sfi        擦除长度
     * @param eraseField 增加记录区开放权限
     * @return 擦除文件指令
     */
    public static String buildEraseBinary(String offset, String sfi, String eraseField) {
        StringBuilder mCmd = new StringBuilder();
        //不加Mac校验区
        mCmd.append("000E").append(offset).append(sfi).append(encodeLength(eraseField)).append(eraseField);
        return mCmd.toString();
    }

    /**
     * 构建校验密码指令
     *
     * @param pin pin密码
     * @return 密码校验指令
     */
    public static String buildVerifyPin(String pin) {
        StringBuilder mCmd = new StringBuilder();
        // An empty or null PIN sends the header with Lc 00. Otherwise the Lc is computed and the
        // PIN is uppercased.
        if (TextUtils.isEmpty(pin)) {
            mCmd.append("0020000000");
        } else {
            mCmd.append("00200000")
                    .append(encodeLength(pin)).append(pin.toUpperCase());
        }
        return mCmd.toString();
    }

    /**
     * 构建修改PIN指令
     *
     * @param kvcKey 密钥0KVC
     * @param info   密钥
     * @return 修改PIN指令
     */
    public static String buildChangePin(String kvcKey, String info) {
        StringBuilder initializeCmd = new StringBuilder();
        // "FF" sits between kvcKey and info, and the Lc counts all three parts.
        String fullInfo = kvcKey + "FF" + info;
        initializeCmd.append("805E0100")
                .append(encodeLength(fullInfo))
                .append(fullInfo.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建重置个人PIN指令
     *
     * @param element  元素
     * @param info     密钥数据
     * @param userType 根密钥
     * @return 重置个人PIN指令
     */
    public static String buildReloadPin(String element, String info, boolean userType) {
        StringBuilder initializeCmd = new StringBuilder();
        if (userType) {
            initializeCmd.append("805E00");
            initializeCmd.append(element);
            initializeCmd.append(encodeLength(info));
            initializeCmd.append(info);
        } else {
            initializeCmd.append("845E00");
            initializeCmd.append(element);
            initializeCmd.append(encodeLength(info));
            initializeCmd.append(info);
        }
        return initializeCmd.toString();
    }

    /**
     * 构建创建专用文件指令
     *
     * @param element element元素
     * @param info    info数据
     * @return 创建专用文件指令
     */
    public static String buildCreateDedicatedFile(String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(element)
                .append(encodeLength(info))
                .append(info.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建写卡片基础信息指令
     *
     * @param element element元素
     * @param info    info数据
     * @return 写卡片基础信息指令
     */
    public static String buildWriteCardBaseInfo(String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("8081").append(element).append("00").append(encodeLength(info))
                .append(info.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建获取卡片基础信息指令
     *
     * @param element 元素
     * @param info    密钥序号
     * @return 获取卡片基础信息指令
     */
    public static String buildGetCardInfo(String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("800100").append(element).append(info);
        return mCmd.toString();
    }

    /**
     * 构建注销指令
     *
     * @return 注销指令
     */
    public static String buildLogout() {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("8002010000");
        return mCmd.toString();
    }

    /**
     * 构建用主控密钥导出临时密钥文件指令
     *
     * @param level   计数器等级：表示使用CPU卡的内部1号计数器，取值范围：001~0FFF(1~4095)
     * @param counter 增加计数值
     * @return 用主控密钥导出临时密钥文件指令
     */
    public static String buildExportSessionKey(int level, String counter) {
        StringBuilder initializeCmd = new StringBuilder();
        // The level is one hex byte: level 12 becomes "0C".
        String newLevel = String.format("%02X", level);
        initializeCmd.append("80D8")
                .append(counter)
                .append(newLevel)
                .append("12");
        return initializeCmd.toString();
    }

    /**
     * 构建用主控密钥导入临时密钥文件指令
     *
     * @param level  pin码数
     * @param keyElm 密钥元素元素(密钥ID)
     * @param pinVal pin码密码
     * @return 用主控密钥导入临时密钥文件指令
     */
    public static String buildImportSessionKey(int level, String keyElm, String pinVal) {
        // One hex byte, as in buildExportSessionKey.
        String newLevel = String.format("%02X", level);
        String newTag = "C1";
        // The PIN is wrapped as C1 <len> <pin> and then wrapped again by the outer Lc, so both
        // lengths come from encodeLength.
        String value = newTag + encodeLength(pinVal) + pinVal;
        return "804A" + keyElm + newLevel + encodeLength(value) + value.toUpperCase();
    }

    /**
     * 构建清除临时密钥文件指令
     *
     * @param level 结束阶段的个数
     * @return 清除临时密钥文件指令
     */
    public static String buildClearSessionKey(int level) {
        // The P2 is level + 1 as one hex byte. Level 8 gives "09"; level 9 gives "0A".
        String element = String.format("%02X", level + 1);
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("804AFF").append(element).append("00");
        return mCmd.toString();
    }

    /**
     * 构建会话密钥ECB加密指令
     *
     * @param element 元素值
     * @param info    额度信息
     * @return 会话密钥ECB加密指令
     */
    public static String buildSessionKeyEncEcb(String para, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = element + info;
        // para "00"/"01" sends element + info, while "02"/"03" sends only info with P2 00. Any
        // other para returns "" instead of a command.
        if ("00".equals(para) || "01".equals(para)) {
            mCmd.append("80FA").append(para).append("40")
                    .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            mCmd.append("80FA").append(para).append("00")
                    .append(encodeLength(info)).append(info.toUpperCase());
        } else {
            return "";
        }
        return mCmd.toString();
    }

    /**
     * 构建会话密钥ECB解密指令
     *
     * @param element 元素值
     * @param info    额度信息
     * @return 会话密钥ECB解密指令
     */
    public static String buildSessionKeyDecEcb(String para, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = element + info;
        if ("00".equals(para) || "01".equals(para)) {
            mCmd.append("80FA").append(para).append("C0")
                    .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            mCmd.append("80FA").append(para).append("00")
                    .append(encodeLength(info)).append(info.toUpperCase());
        } else {
            return "";
        }
        return mCmd.toString();
    }

    /**
     * 构建会话密钥CBC加密指令
     *
     * @param element 元素值
     * @param info    额度信息
     * @return 会话密钥CBC加密指令
     */
    public static String buildSessionKeyEncCbc(String para, String flag, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = flag + element + info;
        if ("00".equals(para) || "01".equals(para)) {
            mCmd.append("80FA").append(para).append("41")
                    .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            mCmd.append("80FA").append(para).append("00")
                    .append(encodeLength(info)).append(info.toUpperCase());
        } else {
            return "";
        }
        return mCmd.toString();
    }

    /**
     * 构建会话密钥CBC解密指令
     *
     * @param element 元素值
     * @param info    额度信息
     * @return 会话密钥CBC解密指令
     */
    public static String buildSessionKeyDecCbc(String para, String flag, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = flag + element + info;
        if ("00".equals(para) || "01".equals(para)) {
            mCmd.append("80FA").append(para).append("C1")
                    .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            mCmd.append("80FA").append(para).append("00")
                    .append(encodeLength(info)).append(info.toUpperCase());
        } else {
            return "";
        }
        return mCmd.toString();
    }

    /**
     * 构建摘要计算指令
     *
     * @param para    指令
     * @param element 元素值
     * @param info    额度信息
     * @return 摘要计算指令
     */
    public static String buildDigestCal(String para, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newTag = "C1";
        String newInfo = newTag + encodeLength(info) + info;
        mCmd.append("80C4").append(para).append(element)
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建生成SM2密钥指令
     *
     * @param offset 偏移值
     * @param sfi    sfi
     * @param info   指令
     * @return 生成SM2密钥指令
     */
    public static String buildGenerateSm2Key(String offset, String sfi, String info) {
        StringBuilder mCmd = new StringBuilder();
        // The Lc 08 is fixed and covers C0 02 <offset> and C2 02 <sfi>. Each value must be exactly
        // two bytes.
        mCmd.append("804000").append(info).append("08C002")
                .append(offset).append("C202").append(sfi);
        return mCmd.toString();
    }

    /**
     * 构建SM2公钥加密指令
     *
     * @param keyIndex 密钥索引
     * @param keyData  密钥数据
     * @return SM2公钥加密指令
     */
    public static String buildSm2PublicKeyEnc(String keyIndex, String keyData) {
        StringBuilder mCmd = new StringBuilder();
        // Body layout: C0 02 <keyIndex> C1 82 <two-byte len> <keyData>. The outer Lc comes from
        // encodeLength, so it only fits one byte while the whole body stays under 256 bytes.
        String newInfo = "C002" + keyIndex + "C182" + paddedLength(keyData, 4) + keyData;
        mCmd.append("804C0001")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建SM2公钥验签指令
     *
     * @param keyIndex  密钥索引
     * @param firstData 第一部分数据
     * @param lastData  第二部分数据
     * @return SM2公钥验签指令
     */
    public static String buildSm2PublicKeyVerify(String keyIndex, String firstData, String lastData) {
        StringBuilder mCmd = new StringBuilder();
        String keyData = firstData + lastData;
        String newInfo = "C002" + keyIndex + "C182" + paddedLength(keyData, 4) + keyData;
        mCmd.append("804C0000")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建SM2私钥解密指令
     *
     * @param keyIndex 密钥索引
     * @param keyData  密钥数据
     * @return SM2私钥解密指令
     */
    public static String buildSm2PrivateKeyDec(String keyIndex, String keyData) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = "C202" + keyIndex + "C182" + paddedLength(keyData, 4) + keyData;
        mCmd.append("804E0001")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建SM2签名指令
     *
     * @param keyIndex 密钥索引
     * @param keyData  密钥数据
     * @return SM2签名指令
     */
    public static String buildSm2PrivateKeySign(String keyIndex, String keyData) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = "C202" + keyIndex + "C182" + paddedLength(keyData, 4) + keyData;
        mCmd.append("804E0000")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建导入SM2公钥指令
     *
     * @param keyType 密钥类型
     * @param data    数据
     * @return 导入SM2公钥指令
     */
    public static String buildImportSm2PubKey(String keyType, String data) {
        StringBuilder mCmd = new StringBuilder();
        // The fixed Lc 0x46 (70) covers the 4-byte C002 key tag, the 2-byte CA40 tag and 64 bytes
        // of data. data must be exactly 128 hex chars.
        mCmd.append("80C2400046C002").append(keyType).append("CA40").append(data.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建导入SM2私钥指令
     *
     * @param keyType 密钥类型
     * @param data    数据
     * @return 导入SM2私钥指令
     */
    public static String buildImportSm2PriKey(String keyType, String data) {
        StringBuilder mCmd = new StringBuilder();
        // The fixed Lc 0x26 (38) covers the 4-byte C202 key tag, the 2-byte CB20 tag and 32 bytes
        // of data, i.e. 64 hex chars.
        mCmd.append("80C2400126C202").append(keyType).append("CB20").append(data.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建导出公钥指令
     *
     * @param info  入参
     * @param para1 参数1
     * @param para2 参数2
     * @return 导出公钥指令
     */
    public static String buildExportPublicKey(String info, String para1, String para2) {
        StringBuilder mCmd = new StringBuilder();
        // The fixed Lc 04 covers C0 02 plus a two-byte info, so info must be 4 hex chars.
        mCmd.append("80C9").append(para1).append(para2).append("04C002").append(info);
        return mCmd.toString();
    }

    /**
     * 构建获取SM2公钥指令
     *
     * @param info 入参
     * @return 获取SM2公钥指令
     */
    public static String buildExportSm2PublicKey(String info) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80C9020004C002").append(info);
        return mCmd.toString();
    }

    /**
     * 构建创建SM2公钥文件指令
     *
     * @param sfi 文件类型
     * @return 创建SM2公钥文件指令
     */
    public static String buildCreateSm2PubkeyFile(String sfi) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(sfi).append("081AFFFFF0F1FFFF01");
        return mCmd.toString();
    }

    /**
     * 构建创建SM2私钥文件指令
     *
     * @param sfi 文件类型
     * @return 创建SM2私钥文件指令
     */
    public static String buildCreateSm2PrikeyFile(String sfi) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(sfi).append("081BFFFFF0F1FFFF01");
        return mCmd.toString();
    }

    /**
     * 构建多主体多密钥导出指令
     *
     * @param sfi     文件类型
     * @param operate 对密钥文件的操作
     * @return 多主体多密钥导出指令
     */
    public static String buildExportMultipleDbaKey(String sfi, String operate) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(sfi).append("081C")
                .append(operate).append("F0F1FFFF01");
        return mCmd.toString();
    }

    /**
     * 构建创建RSA私钥文件指令
     *
     * @param sfi     文件类型
     * @param element 密钥
     * @return 创建RSA私钥文件指令
     */
    public static String buildCreateRsaPrikeyFile(String sfi, String element) {
        StringBuilder mCmd = new StringBuilder();
        mCmd.append("80E0").append(sfi).append("081D")
                .append(element).append("F0F1FFFF01");
        return mCmd.toString();
    }

    /**
     * 构建生成RSA密钥指令
     *
     * @param para    指令
     * @param sfi     sfi标记
     * @param element 密钥字符
     * @param info    密钥信息
     * @return 生成RSA密钥指令
     */
    public static String buildGenerateRsaKey(String para, String sfi, String element, String info) {
        StringBuilder mCmd = new StringBuilder();
        // The fixed Lc 08 covers two tag-length-value items of two bytes each, so element and info
        // must each be 4 hex chars.
        mCmd.append("8042").append(para).append(sfi).append("08C002")
                .append(element).append("C202").append(info);
        return mCmd.toString();
    }


    /**
     * 构建RSA公钥加密指令
     *
     * @param para     指令
     * @param element  密钥字符
     * @param keyIndex 密钥索引
     * @param info     密钥信息
     * @return RSA公钥加密指令
     */
    public static String buildRsaPublicKeyEnc(String para, String element, String keyIndex, String info) {
        StringBuilder mCmd = new StringBuilder();
        // Any element other than the listed values leaves newTag empty. The command is then only
        // the header, with no Lc or data.
        String newTag = "";

        //创建0002密钥文件
        if ("00".equals(element)) {
            // Left-pads info so that padding plus "00" plus info total 252 hex chars. This assumes
            // PadBuilder.padding(count) returns count characters; for example, info of 100 chars
            // yields 150 padding chars. If info is longer than 250, count goes negative.
            int count = 250 - info.length();
            newTag += "C002" + keyIndex + "C181800002" + PadBuilder.padding(count) + "00" + info;
        } else if ("01".equals(element)) {
            int count = 314 - info.length();
            newTag += "C002" + keyIndex + "C181A00002" + PadBuilder.padding(count) + "00" + info;
        } else if ("02".equals(element)) {

        }

        mCmd.append("8046").append(para).append(element)
                .append(encodeLength(newTag)).append(newTag.toUpperCase());
        // For element "01" the target total is 316 hex chars (314 + "00"), under the same padding
        // assumption as the "00" branch.
        return mCmd.toString();
    }

    /**
     * 构建RSA公钥验签指令
     *
     * @param para     指令
     * @param element  密钥字符
     * @param keyIndex 密钥索引
     * @param info     密钥信息
     * @param sfi      密钥信息
     * @return RSA公钥验签指令
     */
    public static String buildRsaPublicKeyVerify(String para, String element, String keyIndex, String info, String sfi) {
        StringBuilder mCmd = new StringBuilder();
        String newTag = "";

        //创建0003密钥文件
        if ("80".equals(element)) {
            newTag += "C002" + keyIndex + "C18194" + info + sfi;
        } else if ("81".equals(element)) {
            newTag += "C002" + keyIndex + "C181B4" + info + sfi;
        } else if ("82".equals(element)) {

        }

        mCmd.append("8046").append(para).append(element)
                .append(encodeLength(newTag)).append(newTag.toUpperCase());
        return mCmd.toString();
    }


    /**
     * 构建RSA私钥解密指令
     *
     * @param para     指令
     * @param element  密钥字符
     * @param keyIndex 密钥索引
     * @param info     数据
     * @return RSA私钥解密指令
     */
    public static String buildRsaPrivateKeyDec(String para, String element, String keyIndex, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newTag = "";

        if ("00".equals(element)) {
            newTag += "C202" + keyIndex + "C18180" + info;
        } else if ("01".equals(element)) {
            newTag += "C202" + keyIndex + "C181A0" + info;
        } else if ("02".equals(element)) {

        }

        mCmd.append("8048").append(para).append(element)
                .append(encodeLength(newTag)).append(newTag.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建RSA签名指令
     *
     * @param para     指令
     * @param element  密钥字符
     * @param keyIndex 密钥索引
     * @param info     数据
     * @return RSA签名指令
     */
    public static String buildRsaPrivateKeySign(String para, String element, String keyIndex, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newTag = "";

        // Both the "80" and "81" branches build the same C114 layout, so element only changes P2.
        // Other values send the bare header.
        if ("80".equals(element)) {
            newTag += "C202" + keyIndex + "C114" + info;
        } else if ("81".equals(element)) {
            newTag += "C202" + keyIndex + "C114" + info;
        } else if ("02".equals(element)) {

        }

        mCmd.append("8048").append(para).append(element)
                .append(encodeLength(newTag)).append(newTag.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建导入RSA公钥指令
     *
     * @param para 指令
     * @param sfi  sfi标记
     * @param info 密钥信息
     * @return 导入RSA公钥指令
     */
    public static String buildImportRsaPubKey(String para, String sfi, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = "";
        newInfo += "C002" + sfi + "C381" + encodeLength(info) + info;
        mCmd.append("80C6").append(para).append("01")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建导入RSA私钥指令
     *
     * @param para     指令
     * @param element  标记
     * @param keyIndex 密钥索引
     * @param info     数据
     * @return 导入RSA私钥指令
     */
    public static String buildImportRsaPriKey(String para, String element, String keyIndex, String info) {
        StringBuilder mCmd = new StringBuilder();
        String newInfo = "";
        // "D" (case-insensitive) selects the D381 tag, and anything else selects C381. Both carry
        // a one-byte length of info.
        if ("D".equalsIgnoreCase(element)) {
            newInfo += "C202" + keyIndex + "D381" + encodeLength(info) + info;
        } else {
            newInfo += "C202" + keyIndex + "C381" + encodeLength(info) + info;
        }
        mCmd.append("80C6").append(para).append("01")
                .append(encodeLength(newInfo)).append(newInfo.toUpperCase());
        return mCmd.toString();
    }

    /**
     * 构建创建对称密钥文件指令
     *
     * @param number 密钥编号
     * @return 创建对称密钥文件指令
     */
    public static String buildCreateSymmKeyFile(int number) {
        StringBuilder mCmd = new StringBuilder();
        // The number becomes a four-digit hex ID between fixed bytes. Lc 08 assumes the whole body
        // is 8 bytes, which only holds while the ID stays at 4 digits.
        String info = toPaddedHex(number);
        mCmd.append("80E0FFFE0810").append(info).append("F0F1");
        mCmd.append("FFFFFF");
        return mCmd.toString();
    }

    /**
     * 构建用对称密钥导出会话密钥指令
     *
     * @param blockNumber 数据块编号
     * @param objLength   数据长度
     * @param objType     数据类型
     * @return 用对称密钥导出会话密钥指令
     */
    public static String buildExportSessionBySymm(int blockNumber, byte objLength, byte objType) {
        byte[] mCmd = new byte[6];

        mCmd[0] = (byte) 0x80;
        mCmd[1] = (byte) 0xDA;

        // P1 packs objType into bits 7–5 and bits 12–8 of blockNumber into bits 4–0; P2 holds the
        // low byte. For example, objType 2 and blockNumber 0x0134 give P1 = 0x40 | 0x01 = 0x41 and
        // P2 = 0x34. Block numbers above 0x1FFF lose their high bits.
        mCmd[2] = (byte) (objType << 5 | ((blockNumber >> 8) & 0x1F));
        mCmd[3] = (byte) (blockNumber & 0xFF);

        // This fixed 0x01 byte and the caller-supplied objLength form the last two header bytes.
        // No data is appended here.
        mCmd[4] = (byte) 0x01;
        mCmd[5] = objLength;

        return HexLog.toHex(mCmd);
    }

    /**
     * 构建用对称密钥导入会话密钥指令
     *
     * @param index   数据索引
     * @param sfi     索引sfi
     * @param objType 数据类型
     * @param info    数据
     * @return 用对称密钥导入会话密钥指令
     */
    public static String buildImportSessionBySymm(int index, String sfi, byte objType, String info) {
        byte[] mCmd = new byte[4];
        mCmd[0] = (byte) 0x80;
        mCmd[1] = (byte) 0xDB;
        // Uses the same P1/P2 packing as buildExportSessionBySymm: objType in the top three bits and the
        // index spread over 13 bits.
        mCmd[2] = (byte) (objType << 5 | ((index >> 8) & 0x1F));
        mCmd[3] = (byte) (index & 0xFF);
        String commandHead = HexLog.toHex(mCmd);
        String newInfo = sfi + "C1" + encodeLength(info) + info;
        return commandHead + encodeLength(newInfo) + newInfo.toUpperCase();
    }

    /**
     * 构建导入对称密钥指令
     *
     * @param objType   数据类型
     * @param objNo     数据编号
     * @param keyNumber 密钥数据
     * @return 导入对称密钥指令
     */
    public static String buildImportSymmKey(byte objType, byte objNo, String keyNumber) {
        byte[] mCmd = new byte[4];
        mCmd[0] = (byte) 0x80;
        mCmd[1] = (byte) 0xDE;
        // objNo is taken unsigned, so its high bits are 0 and P1's five low bits stay clear.
        mCmd[2] = (byte) (objType << 5 | (((objNo & 0xFF) >> 8) & 0x1F));
        mCmd[3] = (byte) (objNo & 0xFF);
        String commandHead = HexLog.toHex(mCmd);
        String newInfo = "C1" + encodeLength(keyNumber) + keyNumber;
        return commandHead + encodeLength(newInfo) + newInfo.toUpperCase();
    }


    /**
     * 构建用主控密钥导出临时密钥文件指令
     *
     * @param magicNumber 密钥编号
     * @param keyNumber   密钥元素
     * @param objType     密钥类型
     * @param macTag      MAC标记
     * @param keyType     密钥类型
     * @return 用主控密钥导出临时密钥文件指令
     */

    public static String buildMt2ExportSessionKey(byte magicNumber, byte keyNumber, byte objType, byte macTag, String keyType) {

        String mCmd = "";

        // Only objType == 1 produces the seven-byte header. It carries a P2 built from
        // magicNumber, bit 7 and macTag, followed by "04C002" and keyType. Every other value falls
        // through to the four-byte form with trailing "12".
        if (objType == 1) {
            byte[] keyData = new byte[7];
            keyData[0] = (byte) 0x80;
            keyData[1] = (byte) 0xD8;
            keyData[2] = keyNumber;

            // keyData[3] starts at zero from array initialisation, so each |= only merges bits in.
            // magicNumber lands in the low bits, 0x80 sets bit 7, and macTag << 5 sets from bit 5
            // up. Overlapping values OR together; they are never rejected. For example,
            // magicNumber 2 and macTag 1 give 0x80 | 0x20 | 0x02 = 0xA2.
            keyData[3] |= magicNumber;
            keyData[3] |= 0x80;
            keyData[3] |= macTag << 5;

            keyData[4] = (byte) 0x04;
            keyData[5] = (byte) 0xC0;
            keyData[6] = (byte) 0x02;

            mCmd = HexLog.toHex(keyData);
            mCmd = mCmd + keyType;
        } else {
            byte[] keyData = new byte[4];
            keyData[0] = (byte) 0x80;
            keyData[1] = (byte) 0xD8;
            keyData[2] = keyNumber;

            keyData[3] |= magicNumber;

            mCmd = HexLog.toHex(keyData) + "12";
        }

        return mCmd.toUpperCase();
    }

    /**
     * 构建用主控密钥导入临时密钥文件指令
     *
     * @param magicNumber 密钥编号
     * @param keyNumber   密钥元素
     * @param objType     密钥类型
     * @param macTag      MAC标记
     * @param keyType     数据
     * @param sfi         securetyp + ID
     * @return 用主控密钥导入临时密钥文件指令
     */
    public static String buildMt2ImportSessionKey(byte magicNumber, byte keyNumber, byte objType, byte macTag, String keyType, String sfi) {

        String mCmd = "";

        if (objType == 1) {
            byte[] keyData = new byte[4];
            keyData[0] = (byte) 0x80;
            keyData[1] = (byte) 0x4A;
            keyData[2] = keyNumber;

            // P2 here is magicNumber + 1, so a magicNumber of 0 yields P2 low bits 1. In the
            // objType == 1 branch, bits 7 and 4 and macTag << 5 are ORed on as well. For example,
            // magicNumber 0 and macTag 1 give 0x01 | 0x80 | 0x20 | 0x10 = 0xB1.
            keyData[3] |= (magicNumber + 1);
            keyData[3] |= 0x80;
            keyData[3] |= macTag << 5;
            keyData[3] |= 0x10;

            // The data field is built as C2 02 <sfi> followed by C1 82 <two-byte length>
            // <keyType>. The length must be the four-digit form from paddedLength because of the
            // 0x82 length prefix.
            String data2 = "C202" + sfi + "C182" + paddedLength(keyType, 4) + keyType;

            mCmd = HexLog.toHex(keyData) + encodeLength(data2) + data2;
        } else {
            byte[] keyData = new byte[4];
            keyData[0] = (byte) 0x80;
            keyData[1] = (byte) 0x4A;
            keyData[2] = keyNumber;

            keyData[3] |= (magicNumber + 1);

            String data2 = "C1" + encodeLength(keyType) + keyType;
            mCmd = HexLog.toHex(keyData) + encodeLength(data2) + data2;
        }

        return mCmd.toUpperCase();
    }

    /**
     * 构建对称密钥导出指令
     *
     * @param sfi       为加值和减值记录指定文件号
     * @param element   元素Record
     * @param type      消费类型
     * @param secureKey 安全密钥
     * @return 对称密钥导出指令
     */
    public static String buildExportSymmetricKey(byte sfi, int element, String type, String secureKey) {
        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF8;
        // The same packing applied to sfi: sfi in bits 7–5 of P1, so only 0–7 survive, and element
        // bits 12–8 below it. sfi == 0 selects the type payload; any other sfi uses secureKey.
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);

        String data = "";
        if (sfi == 0) {
            data = "C002";
            data += type;
        } else {
            data = "C002";
            data += secureKey;
        }
        return commonHead + encodeLength(data) + data.toUpperCase();

    }


    /**
     * 构建对称密钥导入指令
     *
     * @param sfi         为消费交易记录指定文件号
     * @param element     元素record
     * @param type        交易类型
     * @param data        初始交易数据
     * @param userType    密钥
     * @param transaction tradeTag
     * @return 对称密钥导入指令
     */
    public static String buildImportSymmetricKey(byte sfi, int element, String type, String data, String userType, String transaction) {

        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF9;
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);
        String datas = "";
        // Each sfi gets its own payload layout. sfi 0 uses C002 + data + C1. sfi 4 and 6 use C202
        // with a one-byte C181 length. sfi 5 uses a two-byte C182 length. sfi 7 hard-codes a
        // length of 0x0100, which is 256 bytes. Any other sfi leaves datas empty, so encodeLength
        // returns "" and only the four-byte header is returned. A body over 255 bytes, as sfi 7's
        // always is, takes the extended Lc: 00 and two length bytes.
        if (sfi == 0) {
            datas = type + "C002" + data + "C1" + encodeLength(transaction) + transaction;
        } else if (sfi == 4 || sfi == 6) {
            datas = type + "C202" + userType + "C181" + encodeLength(transaction) + transaction;
        } else if (sfi == 5) {
            datas = type + "C202" + userType + "C182" + paddedLength(transaction, 4) + transaction;
        } else if (sfi == 7) {
            // The length bytes are fixed at 0100 rather than computed, so the transaction must be
            // exactly 256 bytes (512 hex chars) to match.
            datas = type + "C202" + userType + "C1820100" + transaction;
        }

        String lc = datas.length() > 510 ? "00" + paddedLength(datas, 4) : encodeLength(datas);
        return commonHead + lc + datas.toUpperCase();
    }

    /**
     * 构建用对称密钥导出业务公钥指令
     *
     * @param sfi     sfi标记
     * @param element 元素record
     * @param data    数据
     * @return 用对称密钥导出业务公钥指令
     */
    public static String buildExportPublicKeyBySymmetricKey(byte sfi, int element, String data) {
        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF7;
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);
        String data1 = "C002" + data;
        return commonHead + encodeLength(data1) + data1.toUpperCase();
    }

    /**
     * 构建用对称密钥导入RSA公钥指令
     *
     * @param sfi     sfi
     * @param element record
     * @param keyType 密钥类型
     * @param data    数据
     * @return 用对称密钥导入RSA公钥指令
     */
    public static String buildImportRsaPubKeyBySymmetricKey(byte sfi, int element, String keyType, String data) {
        String data2 = "";
        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF6;
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);
        // The key-selector tag follows sfi: sfi 0 uses C002 with a 0x40-byte CA block, and any
        // other sfi uses C202 with a 0x20-byte CB block. The data length must match these fixed
        // tags; nothing here checks it.
        if (sfi == 0) {
            data2 = "C002" + keyType + "CA40" + data;
        } else {
            data2 = "C202" + keyType + "CB20" + data;
        }
        return commonHead + encodeLength(data2) + data2.toUpperCase();
    }


    /**
     * 构建用对称密钥导入SM2密钥指令
     *
     * @param sfi     sfi
     * @param element records
     * @param keyType 密钥类型
     * @param data    数据
     * @return 用对称密钥导入SM2密钥指令
     */
    public static String buildImportSm2KeyBySymmetricKey(byte sfi, int element, String keyType, String data) {
        String data2 = "";
        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF5;
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);
        data2 = "C002" + keyType + "C381" + encodeLength(data) + data;
        return commonHead + encodeLength(data2) + data2.toUpperCase();

    }

    /**
     * 构建用对称密钥导入RSA私钥指令
     *
     * @param sfi          记录标记
     * @param element      record值
     * @param sign         标记
     * @param securityType 密钥类型
     * @param data         数据
     * @return 用对称密钥导入RSA私钥指令
     */
    public static String buildImportRsaPriKeyBySymmetricKey(byte sfi, int element, String sign, String securityType, String data) {
        String data2 = "";
        byte[] command = new byte[4];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xF5;
        command[2] = (byte) (sfi << 5 | ((element >> 8) & 0x1F));
        command[3] = (byte) (element & 0xFF);
        String commonHead = HexLog.toHex(command);
        // Only "D" switches to the D381 tag; every other value, including null, uses C381.
        if ("D".equalsIgnoreCase(sign)) {
            //如果是签名，则D381
            data2 = "C202" + securityType + "D381" + encodeLength(data) + data;
        } else {
            data2 = "C202" + securityType + "C381" + encodeLength(data) + data;
        }
        return commonHead + encodeLength(data2) + data2.toUpperCase();
    }

    /**
     * 构建单点加密第一步指令
     *
     * @param para1       参数1  ins参数
     * @param element     元素
     * @param keyType     密钥
     * @param encryptData 加密数据
     * @return 单点加密第一步指令
     */
    public static String buildSinglePointEncryptFirstStep(String para1, String element, String keyType, String encryptData) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element + keyType + encryptData;
        initializeCmd.append("80310000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建单点加密第二步指令
     *
     * @param para1   参数1  ins参数
     * @param element 元素
     * @param keyType 密钥
     * @return 单点加密第二步指令
     */
    public static String buildSinglePointEncryptSecondStep(String para1, String element, String keyType) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element + keyType;
        initializeCmd.append("80310100")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建单点解密第一步指令
     *
     * @param para1       参数1  ins参数
     * @param element1    元素1
     * @param keyType     密钥
     * @param encryptData 加密数据
     * @return 单点解密第一步指令
     */
    public static String buildSinglePointDecryptFirstStep(String para1, String element1, String keyType, String encryptData) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element1 + keyType + encryptData;
        initializeCmd.append("80320000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建单点解密第二步指令
     *
     * @param para1   参数1  ins参数
     * @param element 元素
     * @param keyType 密钥
     * @return 单点解密第二步指令
     */
    public static String buildSinglePointDecryptSecondStep(String para1, String element, String keyType) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element + keyType;
        initializeCmd.append("80320100")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建组加密指令
     *
     * @param para1      参数1
     * @param element    元素
     * @param channelKey 密钥
     * @return 组加密指令
     */
    public static String buildGroupEncrypt(String para1, String element, String channelKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element + channelKey;
        // The Lc here is fixed at 0x74 (116 bytes), so para1 + element + channelKey must total 232
        // hex chars. It is not computed from the data.
        initializeCmd.append("8033000074")
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建组解密指令
     *
     * @param para1      参数1
     * @param element    元素
     * @param encryptKey 密钥值
     * @param signKey    签名
     * @return 组解密指令
     */
    public static String buildGroupDecrypt(String para1, String element, String encryptKey, String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + element + encryptKey + signKey;
        // The Lc is fixed at 0x84 (132 bytes), so the joined data must be 264 hex chars.
        initializeCmd.append("8034000084")
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建创建RSA公钥文件指令
     *
     * @param encryptKey 加密密钥
     * @param signKey    签名密钥
     * @return 创建RSA公钥文件指令
     */
    public static String buildCreateRsaPubkeyFile(String encryptKey, String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = encryptKey + signKey;
        initializeCmd.append("80510000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建多主体多密钥导入指令
     *
     * @param encryptKey 加密密钥
     * @param signKey    签名
     * @return 多主体多密钥导入指令
     */
    public static String buildImportMultipleDbaKey(String encryptKey, String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = encryptKey + signKey;
        initializeCmd.append("80520000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建多主体多密钥清除DBA密钥指令
     *
     * @param signKey 签名
     * @return 多主体多密钥清除DBA密钥指令
     */
    public static String buildClearMultipleDbaKey(String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = signKey;
        initializeCmd.append("8052FE00")
                .append(encodeLength(data))
                .append(data);
        return initializeCmd.toString();
    }

    /**
     * 构建即时消息加密指令
     *
     * @param para       参数
     * @param element1   元素1   key key类型
     * @param element2   元素2
     * @param encryptKey 加密密钥
     * @param signKey    签名
     * @return 即时消息加密指令
     */
    public static String buildInstantMessagingEncrypt(String para, String element1, String element2, String encryptKey, String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = element1 + element2 + encryptKey + signKey;
        // para "02"/"03" sends only signKey, and element1, element2 and encryptKey are ignored.
        // Unlisted para values return "".
        if ("00".equals(para) || "01".equals(para)) {
            initializeCmd.append("8053")
                    .append(para)
                    .append("00")
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            initializeCmd.append("8053")
                    .append(para)
                    .append("00")
                    .append(encodeLength(signKey))
                    .append(signKey.toUpperCase());
        } else {
            return "";
        }
        return initializeCmd.toString();
    }


    /**
     * 构建即时消息解密指令
     *
     * @param para       参数
     * @param element1   元素1
     * @param element2   元素2
     * @param encryptKey 加密密钥
     * @param signKey    签名
     * @return 即时消息解密指令
     */
    public static String buildInstantMessagingDecrypt(String para, String element1, String element2, String encryptKey, String signKey) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = element1 + element2 + encryptKey + signKey;
        if ("00".equals(para) || "01".equals(para)) {
            initializeCmd.append("8054")
                    .append(para)
                    .append("00")
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else if ("02".equals(para) || "03".equals(para)) {
            initializeCmd.append("8054")
                    .append(para)
                    .append("00")
                    .append(encodeLength(signKey))
                    .append(signKey.toUpperCase());
        } else {
            return "";
        }
        return initializeCmd.toString();
    }


    /**
     * 构建密钥协商用户A指令
     *
     * @param para1        参数1
     * @param configParam1 配置参数1
     * @return 密钥协商用户A指令
     */
    public static String buildKeyExchangeUserA(String para1, String configParam1) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + configParam1;
        initializeCmd.append("80550000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建密钥协商用户B指令
     *
     * @param para1     参数1 ins
     * @param peof      参数
     * @param tag2      tag值
     * @param peof2     元素值
     * @param authType  授权类型
     * @param configDir 配置文件
     * @return 密钥协商用户B指令
     */
    public static String buildKeyExchangeUserB(String para1, String peof, String tag2, String peof2, String authType, String configDir) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        // para1 "00" sends peof + tag2 + peof2, and "01" sends authType + configDir. Any other
        // value returns "".
        if ("00".equals(para1)) {
            data = peof + tag2 + peof2;
            initializeCmd.append("805501")
                    .append(para1)
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else if ("01".equals(para1)) {
            data = authType + configDir;
            initializeCmd.append("805501")
                    .append(para1)
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else {
            return "";
        }
        return initializeCmd.toString();
    }

    /**
     * 构建创建DBA密钥文件指令
     *
     * @param integer 数据的顺序值
     * @return 创建DBA密钥文件指令
     */
    public static String buildCreateDbaKeyFile(int integer) {
        StringBuilder mCmd = new StringBuilder();
        // Same layout as buildCreateSymmKeyFile, but with P2 FD and the body starting with 11. An ID
        // wider than four digits breaks the fixed Lc 08.
        String info = toPaddedHex(integer);
        mCmd.append("80E0FFFD0811").append(info).append("F0F1");
        mCmd.append("FFFFFF");
        return mCmd.toString();
    }


    /**
     * 构建多主体多密钥导出SM2公钥指令
     *
     * @param para1 参数1
     * @param para2 参数2
     * @return 多主体多密钥导出SM2公钥指令
     */
    public static String buildExportSm2PubKeyByDba(String para1, String para2) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + para2;
        initializeCmd.append("80560000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建多主体多密钥生成会话密钥指令
     *
     * @param para1 参数1
     * @param para2 参数2
     * @param data3 数据3
     * @return 多主体多密钥生成会话密钥指令
     */
    public static String buildGenerateDbaSessionKey(String para1, String para2, String data3) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + para2 + data3;
        initializeCmd.append("80570000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建多主体多密钥导入会话密钥指令
     *
     * @param para1 参数1
     * @param para2 参数2
     * @param data3 数据3
     * @return 多主体多密钥导入会话密钥指令
     */
    public static String buildImportDbaSessionKey(String para1, String para2, String data3) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = para1 + para2 + data3;
        initializeCmd.append("80580000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建多主体多密钥会话密钥加密指令
     *
     * @param data1 数据1
     * @return 多主体多密钥会话密钥加密指令
     */
    public static String buildEncryptByDbaSessionKey(String data1) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = data1;
        initializeCmd.append("80590000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建多主体多密钥会话密钥解密指令
     *
     * @param data1 数据1
     * @return 多主体多密钥会话密钥解密指令
     */
    public static String buildDecryptByDbaSessionKey(String data1) {
        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = data1;
        initializeCmd.append("80590100")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建SM2公钥验签指令
     *
     * @param para 参数
     * @param data 数据1
     * @param tag  tag值
     * @param peof 元素值
     * @return SM2公钥验签指令
     */
    public static String buildSm2VerifyWithPubKey(String para, String data, String tag, String peof) {
        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data + tag + peof;
        initializeCmd.append("805A")
                .append(para)
                .append("00")
                .append(encodeLength(data1))
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建多主体多密钥导入SM2公钥指令
     *
     * @param data 数据
     * @param peof 元素值
     * @return 多主体多密钥导入SM2公钥指令
     */
    public static String buildImportSm2PubKeyByDba(String data, String peof) {
        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data + peof;
        initializeCmd.append("805B0000")
                .append(encodeLength(data1))
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建HMAC摘要计算指令
     *
     * @param data1 数据1
     * @param para  参数
     * @param data2 数据2
     * @return HMAC摘要计算指令
     */
    public static String buildHmac(String data1, String para, String data2) {
        StringBuilder initializeCmd = new StringBuilder();
        String data = data1 + data2;
        // For the x0/x1 para values the data is data1 + data2; for x2/x3 only data2 is sent. Any
        // other para returns "".
        if ("10".equals(para) || "20".equals(para) || "30".equals(para) || "11".equals(para) || "21".equals(para) || "31".equals(para)) {
            data = data1 + data2;
            initializeCmd.append("805C00")
                    .append(para)
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else if ("12".equals(para) || "22".equals(para) || "32".equals(para) || "13".equals(para) || "23".equals(para) || "33".equals(para)) {
            data = data2;
            initializeCmd.append("805C00")
                    .append(para)
                    .append(encodeLength(data))
                    .append(data.toUpperCase());
        } else {
            return "";
        }
        return initializeCmd.toString();
    }

    /**
     * 获取长度
     *
     * @param s 十六进制数据
     * @return 字节长度(至少2位的十六进制)
     */
    private static String encodeLength(String s) {

        // Returns the data length in bytes as uppercase hex, at least two digits. The input is
        // taken as a hex string, so the byte count is length / 2. For example, "A1B2C3" gives 3,
        // which becomes "03", and 400 hex chars give 200, which becomes "C8". Null or empty input
        // returns "", so the Lc byte is left out of the command entirely rather than written as
        // "00". An odd-length input drops its last nibble from the count. Above 255 bytes the
        // result grows to three or more digits, which no longer fits a one-byte Lc field.
        String keyData = "";

        if (TextUtils.isEmpty(s)) {
            return keyData;
        }

        // Integer.toHexString emits lowercase, hence the toUpperCase calls below.
        keyData = Integer.toHexString(s.length() / 2);
        if (keyData.length() == 1) {
            keyData = "0" + keyData.toUpperCase();
            return keyData;
        } else {
            return keyData.toUpperCase();
        }
    }

    /**
     * 获取补齐4位的长度
     *
     * @param s            十六进制数据
     * @param paddedLength 补齐位数
     * @return 字节长度(至少4位的十六进制)
     */
    private static String paddedLength(String s, int paddedLength) {

        // Same byte count as encodeLength, but zero-padded to four hex digits for the two-byte
        // length after the "C182" tags. For example, 600 hex chars are 300 bytes, giving "012C".
        // The paddedLength parameter is not read; the width is always four. Empty or null input
        // returns "", so the tag is followed directly by the data.
        String keyData = "";

        if (TextUtils.isEmpty(s)) {
            return keyData;
        }

        keyData = Integer.toHexString(s.length() / 2);
        if (keyData.length() == 1) {
            keyData = "000" + keyData.toUpperCase();
            return keyData;
        } else if (keyData.length() == 2) {
            keyData = "00" + keyData.toUpperCase();
            return keyData;
        } else if (keyData.length() == 3) {
            keyData = "0" + keyData.toUpperCase();
            return keyData;
        } else {
            return keyData.toUpperCase();
        }
    }

    /**
     * 整型转换为补齐4位的16进制
     *
     * @param value 整型
     * @return 补齐4位的16进制
     */
    private static String toPaddedHex(int value) {
        // Pads to four uppercase hex digits. For example, 26 gives "001A". Values above 0xFFFF
        // keep all their digits. Negative values give eight digits, because toHexString renders
        // the two's-complement form.
        String paddedHexString = Integer.toHexString(value);
        if (paddedHexString.length() == 1) {
            paddedHexString = "000" + paddedHexString.toUpperCase();
            return paddedHexString;
        } else if (paddedHexString.length() == 2) {
            paddedHexString = "00" + paddedHexString.toUpperCase();
            return paddedHexString;
        } else if (paddedHexString.length() == 3) {
            paddedHexString = "0" + paddedHexString.toUpperCase();
            return paddedHexString;
        } else {
            return paddedHexString.toUpperCase();
        }
    }

    /**
     * 构建动态口令指令
     *
     * @param element1 元素1
     * @param keyType  密钥
     * @param tag      标签
     * @param valueID  值ID
     * @param storage  存储
     * @param issueDay 签发日期
     * @param filter   筛选
     * @return 动态口令指令
     */
    public static String buildDynamicPassword(String element1, String keyType, String tag, String valueID, long storage, long issueDay, char[] filter) {

        String filter1 = "";
        try {
            // The chars are encoded as UTF-8 and then hex-encoded. A null filter array throws
            // before this point. If the encoding exception fires, filter1 stays "" and the command
            // is built without the filter.
            filter1 = HexLog.toHex(String.valueOf(filter).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // storage is rendered as 16 hex digits (8 bytes) and issueDay as 8 hex digits (4 bytes).
        // Negative values print as two's complement, and issueDay values above 0xFFFFFFFF widen
        // the field.
        String storageHex = String.format("%016x", storage);
        String issueData = String.format("%08x", issueDay);


        String data = "";
        StringBuilder initializeCmd = new StringBuilder();


        data += tag;
        data += valueID;
        // The field order tag, valueID, storage, issue date, filter is what the single computed Lc
        // counts.
        data += storageHex;
        data += issueData;
        data += filter1;


        initializeCmd.append("805D")
                .append(element1)
                .append(keyType)
                .append(encodeLength(data).toUpperCase())
                .append(data.toUpperCase());

        return initializeCmd.toString();
    }

    /**
     * 构建透传SIM卡APDU指令
     *
     * @param data 数据
     * @return 透传SIM卡APDU指令
     */
    public static String buildTransmitSimApdu(String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data;
        initializeCmd.append("80870000")
                .append(encodeLength(data1))
                .append(data1);
        return initializeCmd.toString();
    }


    /**
     * 构建获取SIM卡IMSI指令
     *
     * @return 获取SIM卡IMSI指令
     */
    public static String buildGetSimImsi() {

        StringBuilder initializeCmd = new StringBuilder();
        initializeCmd.append("8087010000");
        return initializeCmd.toString();
    }

    /**
     * 构建更新ID密钥指令
     *
     * @param data 数据
     * @return 更新ID密钥指令
     */
    public static String buildUpdateIdKey(String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data;
        // The Lc is fixed at 0x40, so data must be 64 bytes (128 hex chars).
        initializeCmd.append("8070000040")
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建注册指令
     *
     * @param algorithm 算法
     * @param data      数据
     * @return 注册指令
     */
    public static String buildRegister(String algorithm, String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data;
        initializeCmd.append("8071")
                .append(algorithm)
                .append("0020")
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建导入保护密钥指令
     *
     * @param algorithm 算法
     * @param data      数据
     * @return 导入保护密钥指令
     */
    public static String buildImportProtectionKey(String algorithm, String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data;
        initializeCmd.append("8072")
                .append(algorithm)
                .append("20")
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建会话密钥加密指令
     *
     * @param keyno1    秘钥1
     * @param algorithm 算法
     * @param keyno2    秘钥2
     * @param data      数据
     * @return 会话密钥加密指令
     */
    public static String buildSessionKeyEncrypt(String keyno1, String algorithm, String keyno2, String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = keyno1 + keyno2 + data;
        initializeCmd.append("807300")
                .append(algorithm)
                .append(encodeLength(data1))
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }


    /**
     * 构建会话密钥解密指令
     *
     * @param keyno1    秘钥1
     * @param algorithm 算法
     * @param keyno2    秘钥2
     * @param data      数据
     * @return 会话密钥解密指令
     */
    public static String buildSessionKeyDecrypt(String keyno1, String algorithm, String keyno2, String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = keyno1 + keyno2 + data;
        initializeCmd.append("807301")
                .append(algorithm)
                .append(encodeLength(data1))
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建导出种子密钥指令
     *
     * @param secretKey 秘钥
     * @return 导出种子密钥指令
     */
    public static String buildExportSeedKey(String secretKey) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = secretKey;
        initializeCmd.append("8074")
                .append(data1)
                .append("20");
        return initializeCmd.toString();
    }

    /**
     * 构建导入种子密钥指令
     *
     * @param secretKey 秘钥
     * @param data      数据
     * @return 导入种子密钥指令
     */
    public static String buildImportSeedKey(String secretKey, String data) {

        String data1 = "";
        StringBuilder initializeCmd = new StringBuilder();
        data1 = data;
        initializeCmd.append("8076")
                .append(secretKey)
                .append("20")
                .append(data1.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建会话数据加密指令
     *
     * @param perm     perm权限
     * @param password 数据
     * @return 会话数据加密指令
     */
    public static String buildConversationDataEncrypt(String perm, String password) {

        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = perm + password;
        initializeCmd.append("80750000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }

    /**
     * 构建会话数据解密指令
     *
     * @param perm     perm权限
     * @param password 数据
     * @return 会话数据解密指令
     */
    public static String buildConversationDataDecrypt(String perm, String password) {

        String data = "";
        StringBuilder initializeCmd = new StringBuilder();
        data = perm + password;
        initializeCmd.append("80770000")
                .append(encodeLength(data))
                .append(data.toUpperCase());
        return initializeCmd.toString();
    }
}
