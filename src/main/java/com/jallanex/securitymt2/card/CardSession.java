/*
 * Drives a card session over a ChannelManager: openDevice builds a fresh manager, sends the "1021"
 * handshake and marks the session opened only when the reply is exactly "10210d0101". sendApdu and
 * the file-system helpers then write a hex command and pass the reply through readResponse.
 * readResponse strips the framing before the payload and trims it by its length byte, so callers
 * see the echoed command header, the data and the status word. Apart from the 61xx case in
 * sendApdu, results follow one scheme: the full reply on a trailing 9000, otherwise only the
 * four-character status word, and null when the write or read fails.
 */
package com.jallanex.securitymt2.card;

import android.content.Context;
import android.text.TextUtils;

import com.jallanex.securitymt2.apdu.ApduBuilder;
import com.jallanex.securitymt2.apdu.HexCodec;
import com.jallanex.securitymt2.log.DebugUtil;
import com.jallanex.securitymt2.sim.ChannelManager;

public class CardSession {

	private ChannelManager channelManager;
    Context context = null;
    /**
     * Gates sendApdu and closeDevice; it becomes true only after a matching handshake reply.
     */
    private boolean opened = false;
	private boolean ready=false;
    public CardSession(Context context)
    {
        this.context = context;
    }
    /**
     * The manager is built with securityCard set, so the card-oriented channel list is used, and
     * its constructor already picks the first usable channel; any exception from that construction
     * is logged and becomes false.
     */
    private boolean initManager()
    {
    	try{
        	channelManager=new ChannelManager(context,true);
        	return true;
    	} catch (Exception e) {
    		DebugUtil.logException(e);
    		return false;
		}
    }

    public boolean openDevice() {
        DebugUtil.debugLog(
                "wCardOpenDev ");
        if(channelManager!=null){
        	// A manager whose handshake failed was never marked opened, yet its channel is closed.
        	opened = true;
        	closeDevice();
        	channelManager=null;
        	opened = false;
        }
        
        if(!initManager())
        {
        	DebugUtil.debugLog("init simHelper error so return ! ");
        	return false;
        }
        DebugUtil.debugLog("write info "+channelManager.getChannelName());
        // writeCmd already falls through to later channels on failure, so false here means no
        // channel accepted the handshake.
        if(!channelManager.writeCmd("1021"))
        {
        	DebugUtil.debugLog("writeCMDSmall false, so return !");
        	return false;
        }
        DebugUtil.debugLog(" write cmd ok ");
        try {
            // readResponse throws instead of returning null, so the equals below only ever sees a
            // string; a read failure lands in the catch and yields false.
            String ret = readResponse();
            if(!TextUtils.isEmpty(ret)){
                DebugUtil.debugLog(
                        " wCardOpenDev ret : " + ret);
            }
            // The comparison is exact and on lowercase text: the kept reply must be the echoed
            // "1021" followed by "0d0101" and nothing else.
            if(ret.equals("10210d0101")){
                opened = true;
                return true;
            }
            return false;
        }
        catch (Exception error){
            DebugUtil.debugLog("open error : " + error);
            return false;
        }
    }

    /**
     * Calls straight through to the manager, so openDevice must have created one first.
     */
    public String getChannelName()
    {
        return channelManager.getChannelName();
    }

    public void closeDevice() {
    	DebugUtil.debugLog("wCardCloseDev  ");
        try {
            if(opened == false){
            	DebugUtil.debugLog("not need wCardCloseDev , so return !");
                return;
            }
            // Cleared before closing, so a repeated call returns early even if closeChannel threw.
            opened = false;
            if(channelManager!=null){
            	channelManager.closeChannel();
            }		   	
        }
        catch (Exception error){
        	DebugUtil.debugLog("close dev error : " + error);
        }
    }
    
    /**
     * Returns null when no handshake succeeded, when writing fails or when reading throws; a reply
     * shorter than four characters also ends in the catch through substring.
     */
    public String sendApdu(String apdu) {
    	DebugUtil.debugLog("send APDU : " + apdu);
        if(opened == false) {
            return null;
        }
        if(!channelManager.writeCmd(apdu))
        	return null;
        try{
        	String ret = readResponse();
            DebugUtil.debugLog(ret);
            // The last four characters are the status word: sw1 is its first byte and sw2 its
            // second.
            String sw1 = ret.substring(ret.length() - 4, ret.length() - 2);
            // status 61xx: the remaining bytes are fetched with GET RESPONSE
            if ("61".equals(sw1)) {
                String sw2 = ret.substring(ret.length() - 2, ret.length());
                DebugUtil.debugLog("apduB====  " + sw2);
                // Example: a reply ending in "6110" gives sw2 "10", so "00C0000010" is sent to
                // fetch the remaining bytes.
                String getResponse = "00C00000" + sw2.toUpperCase();
                DebugUtil.debugLog("apdu====  " + getResponse);
                if(channelManager.writeCmd(getResponse))
            	{
            		String recv=readResponse();
                    DebugUtil.debugLog("data2====  " + recv);
                    // Both replies begin with the echoed command header kept by readResponse; the
                    // first drops its four status characters, the second drops its "00C0" echo, so
                    // the joined data ends with the second reply's own status word.
                    String data = ret.substring(0, ret.length() - 4) + recv.substring(4);
                    DebugUtil.debugLog( "data====  " + data);
            		return data;
            	}
            	return null;
            } else if (ret.endsWith("9000")) {
                return ret;
            }else {
                // Any other status, such as "6a82", is returned alone, without data.
                return ret.substring(ret.length() - 4, ret.length());
            }
        }catch(Exception e)
        {
        	return null;
        }
    }
    
    /**
     * deleteMF, createMF, createKey and createBinary share one pattern: build the command with
     * ApduBuilder, write it, and return the whole reply on 9000 or only its status word otherwise;
     * they do not check the opened flag and treat 61xx like any other status.
     */
    public String deleteMF() {
    	DebugUtil.debugLog("mNewCosDelMF()");
        String command = ApduBuilder.buildDeleteMf();
        if (!channelManager.writeCmd(command))
            return null;
        try {
            String ret = readResponse();
            DebugUtil.debugLog(ret);
            if (ret.endsWith("9000")) {
                return ret;
            } else {
                return ret.substring(ret.length() - 4, ret.length());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String createMF() {
    	DebugUtil.debugLog("mNewCosCreateMF()");
        String command = ApduBuilder.buildCreateMf();
        if (!channelManager.writeCmd(command))
            return null;
        try {
            String ret = readResponse();
            DebugUtil.debugLog(ret);
            if (ret.endsWith("9000")) {
                return ret;
            } else {
                return ret.substring(ret.length() - 4, ret.length());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String createKey() {
    	DebugUtil.debugLog("mNewCosCreateKey()");
        String command = ApduBuilder.buildCreateKey();
        if (!channelManager.writeCmd(command))
            return null;
        try {
            String ret = readResponse();
            DebugUtil.debugLog(ret);
            if (ret.endsWith("9000")) {
                return ret;
            } else {
                return ret.substring(ret.length() - 4, ret.length());
            }
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * lenCmd and cmd go to ApduBuilder.buildCreateBinary as given; the reply handling is the same
	 * as in deleteMF.
	 */
	public String createBinary(String lenCmd, String cmd) {
		DebugUtil.debugLog("mNewCosCreateBinary()");
        String command = ApduBuilder.buildCreateBinary(lenCmd, cmd);
        if (!channelManager.writeCmd(command))
            return null;
        try {
            String ret = readResponse();
            DebugUtil.debugLog(ret);
            if (ret.endsWith("9000")) {
                return ret;
            } else {
                return ret.substring(ret.length() - 4, ret.length());
            }
        } catch (Exception e) {
            return null;
        }
	}

/**
 * Reads one frame through readCmd, which already waits, retries and requires the FEFEF8 marker; a
 * null read or a missing marker is thrown, so each caller's catch turns it into null or false.
 */
private String readResponse() throws Exception
{
    String ret = channelManager.readCmd();
    if (ret == null)
    {
		throw new Exception( "ret null.");
	}
    ret = ret.toLowerCase();
    if (!ret.contains("fefef8"))
    {
		throw new Exception( "micronet card channel error." + ret);
	}
    if (ret.indexOf("fefef8") >= 0)
    {
	    // skip the frame header that starts with the fefef8 marker
	    int nr = ret.indexOf("fefef8") + 10;
	    // The payload begins 10 hex characters after the start of the marker: the six marker
	    // characters plus four more.
	    ret = ret.substring(nr);
	    // The first payload byte is read as a byte count; in the branches that trim by length,
	    // "04" keeps the next 8 hex characters after it.
	    int len = HexCodec.parseHex(ret.substring(0, 2), 0);
	    // With a count of zero the text is returned with the length byte still at its head.
	    if (len == 0)
	    {
	    	
	    }
	    else {
        DebugUtil.debugLog("ChannelType =" + channelManager.getChannelName());
        String channelName=channelManager.getChannelName();
            // On the "CS" channel the reply is cut to exactly len bytes after the length byte.
            if("CS".equalsIgnoreCase(channelName))
            {
            	ret = ret.substring(2, 2 + len * 2);
            }

	    else if (ret.endsWith("ffffff") || ret.endsWith("ffffff9000") || ret.endsWith("ffffff00009000"))	    
        {
	    	ret = ret.substring(2, 2 + len * 2);
	    }	 
	        else {
	            // Without such padding, every remaining branch drops only the length byte and
	            // keeps everything after it, including any trailing status word.
	            if("短信M".equalsIgnoreCase(channelName))
	            {
	                ret=ret.substring(2,ret.length());
	            }
	            else {
                    if("短信OPPO".equalsIgnoreCase(channelName))
                    {
                        ret=ret.substring(2,ret.length());
                    }
                    else {
                    	 ret=ret.substring(2,ret.length());
                    }
		    }
    	}
	    }
	}
    DebugUtil.debugLog("getRet  " + ret);
	return ret;
}

}
