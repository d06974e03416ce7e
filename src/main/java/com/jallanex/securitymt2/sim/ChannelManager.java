/*
 * Picks one working transport from an ordered list of Session implementations and runs every
 * command write and response read through it on a single worker thread with a timeout. The
 * constructor fills the list from the SafetyCardMT2 flags and the securityCard choice, then
 * findNextChannel selects the first ready channel whose chain() yields a session. writeCmd and
 * readCmd both move on to the next channel after a failure, timeout or unusable reply, and stop
 * once findNextChannel reports that none is left. writeCmd records the command and its first four
 * characters; readCmd requires those characters to be echoed in the response header and re-sends
 * the command when it retries.
 */
package com.jallanex.securitymt2.sim;

import android.content.Context;

import com.jallanex.securitymt2.SafetyCardMT2;
import com.jallanex.securitymt2.channel.Session;
import com.jallanex.securitymt2.log.DebugUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ChannelManager
 {
	private Context context = null;
	/**
	 * Order matters: findNextChannel walks the list front to back and uses the last entry as the
	 * fallback.
	 */
	private ArrayList<Session> channels = null;
  	private Session currentChannel = null;
  	/**
  	 * Class name of the chosen channel; it marks where the next findNextChannel call resumes in
  	 * the list.
  	 */
  	private String currentChannelClass = null;
  	/**
  	 * First four characters of the last accepted command, uppercased; readCmd rejects any frame
  	 * that does not echo them.
  	 */
  	private String lastCommandHeader = null;
  	private String lastCommand = null;
  	private Object omaService = null;
  	private String channelName="";
  	public void setChannelName(String channel)
  	{
  		this.channelName = channel;
  	}  	
  	public String getChannelName()
  	{
  		return this.channelName;
  	}
  	public void setOmaService(Object obj)
  	{
  		this.omaService = obj;
  	}
  	public Object getOmaService()
  	{
  		DebugUtil.debugLog("getOMAService " + (this.omaService == null ? "null" : "has"));
  		return this.omaService;
  	}
  	public boolean enabled = false;
	private ExecutorService executor = null;

  	/**
  	 * With securityCard true the card-oriented helpers are listed, otherwise their alternatives;
  	 * each flag enables one slot, and the OMA channel, when enabled, comes first. The closing
  	 * findNextChannel call gives a new manager a current channel if any can be chained.
  	 */
  	public ChannelManager(Context ctx, boolean securityCard)
  	{
  		this.context = ctx;
		// A single worker thread runs every write and read in turn; a stuck one is abandoned with
		// its worker at the timeout, and a new worker takes the calls after it.
		this.executor = Executors.newFixedThreadPool(1);
		channels = new ArrayList<Session>();
		if (SafetyCardMT2.mcb1Flag)
		{
			channels.add(new OmaChannel(this,this.context));
		}

		if (securityCard)
		{
			if (SafetyCardMT2.mcb2Flag)
			{
				channels.add(new UiccCsHelper(this, this.context));
			}
			if (SafetyCardMT2.mcb3Flag)
			{
				channels.add(new SimEfAccessor(this, this.context));
			}
			if (SafetyCardMT2.mcb4Flag)
			{
				channels.add(new SimSmsHelper(this, this.context));
			}
			if (SafetyCardMT2.mcb5Flag)
			{
				channels.add(new SimSmsChannel(this, this.context));
			}
			if (SafetyCardMT2.mcb6Flag)
			{
				channels.add(new OppoSmsChannel(this, this.context));
			}
  		}
  		else
  		{
  			if (SafetyCardMT2.mcb2Flag)
			{
				channels.add(new UiccHelper(this, this.context));
			}			
			if (SafetyCardMT2.mcb3Flag)
			{
				channels.add(new SimEfAccessorLogged(this, this.context));
			}
			if (SafetyCardMT2.mcb4Flag)
			{
				channels.add(new MSimSmsHelper(this, this.context));
			}
			if (SafetyCardMT2.mcb5Flag)
			{
				channels.add(new SingleSimSmsHelper(this, this.context));
			}
			if (SafetyCardMT2.mcb6Flag)
			{
				channels.add(new IccSmsTransport(this, this.context));
			}
  		}

  		findNextChannel();
  	}
  	/**
  	 * Returns false when the current channel is already the last in the list, or when no later
  	 * channel is usable and the last one cannot be chained either; after a switch it returns true.
  	 */
  	public boolean findNextChannel()
  	{
		DebugUtil.debugLog("find Next Channel");
  		Session chan = null;
  		String oldClass = currentChannelClass;
  		if (currentChannelClass != null)
  		{
				if (channels.get(channels.size() - 1).getClass().getName().equals(currentChannelClass))
				{
					return false;
				}
				else
				{
					DebugUtil.debugLog("exit " + this.channelName);
				}
  		}

			// resume after the current channel and take the next ready one
			for (Session c : channels)
			{
				// While a current class is set, entries before it are skipped, and matching it
				// clears the marker so that only the entries after it are tried.
				if (currentChannelClass != null && !c.getClass().getName().equals(currentChannelClass))
					continue;
				if (c.getClass().getName().equals(currentChannelClass))
					currentChannelClass = null;
				else
				{
					try
					{
						// A channel is taken only if it reports ready and chain() returns a
						// session; exceptions from either are logged and the scan moves on.
						if (!c.isReady())
							continue;
						Session cur = c.chain();
						if (cur == null)
						{
							continue;
						}
						chan = cur;
						break;
					}
					catch (Exception error)
					{
						DebugUtil.debugLog("findNextChannel : " +  error);
					}
				}
  			}

  		if (chan == null)
  		{
  				// When nothing else is usable the last channel is tried anyway; if it can't be
  				// chained either, the current channel stays and false ends the retry loops.
  				chan = channels.get(channels.size() - 1).chain();
  				if (chan == null)
  					return false;
  		}
  		currentChannel = chan;
  		currentChannelClass = currentChannel.getClass().getName();
  		DebugUtil.debugLog("Sim Helper type :  " + channelName);
  		return oldClass != currentChannelClass;
  	}
 
  	/**
  	 * Submits the write to the worker and waits up to 30 seconds. A false result, an exception or
  	 * a timeout moves to the next channel and retries the same command there, so the method
  	 * returns true as soon as any channel accepts it, and false once the list is exhausted or no
  	 * channel is set.
  	 */
  	public boolean writeCmd(final String cmd)
  	{
		DebugUtil.debugLog("sim helper writeCmd --- " + cmd);
  		if (currentChannel == null)
  		{
  			DebugUtil.debugLog("mChannel is null ,so return !");
  			return false;
  		}
  		DebugUtil.debugLog("callable to start !");
  		Callable<Boolean> cal = new Callable<Boolean>()
  		{
  			@Override
  			public Boolean call()
  			{
  				return tryWrite();
  			}

  			private Boolean tryWrite()
  			{
  				try
  				{
  					DebugUtil.debugLog("write info begin "+channelName);
  					if (currentChannel.check(cmd))
					{
						// Commands shorter than four characters are still sent but leave the
						// recorded header and command unchanged, so the next read compares against
						// the previous header.
						if (cmd.length() >= 4)
						{
							lastCommandHeader = cmd.substring(0, 4).toUpperCase(Locale.US);
							lastCommand = cmd;
						}
  	  					return true;  	  					
  					} 
  					
  				}
  				catch (Exception error)
  				{
  					DebugUtil.debugLog("Exception : " + error);
  				}
  				return false;       
  			}
  		};

   		boolean ret = false;
   		while (true)
  		{
   			try
			{  				
				DebugUtil.debugLog("begin to write cmd");
				ret = executor.submit(cal).get(30, TimeUnit.SECONDS);
				DebugUtil.debugLog("write cmd ret : " + ret);
	   			if (ret)
	  				return true;
			}
			catch (TimeoutException e)
  			{
				DebugUtil.debugLog(channelName + ":" + "timeout.");
				executor.shutdownNow();
				executor = Executors.newFixedThreadPool(1);
  			}
  			catch (Exception e)
  			{
				DebugUtil.debugLog(channelName + ":" + DebugUtil.causeChain(e));
  			}
 			DebugUtil.debugLog(channelName + ":" + "write fatal.");
  			if (!findNextChannel())
  				break;
   		}
  		return false;
  	}

  	/**
  	 * Waits up to 15 seconds per attempt for a frame from currentChannel.getId(). The first
  	 * attempt only reads; each later attempt, made after findNextChannel switched channels, first
  	 * re-sends lastCommand on the new channel. Returns the uppercased text, or null when no
  	 * channel is set or none is left.
  	 */
  	public String readCmd()
  	{
  		if (currentChannel == null)
  		{
  			return null;
  		}
  		Callable<String> cal = new Callable<String>()
  		{
  		    @Override
  			public String call()
  			{
  				return tryRead();
  			}

  			private String tryRead()
  			{
  				String cur;
  				try
  				{
  					cur = currentChannel.getId(); 
  				}
  				catch (Exception error)
  				{
					DebugUtil.debugLog(currentChannelClass + ":" + DebugUtil.causeChain(error));
  					return null;
  				}
  				if (cur == null || "".equals(cur))
  				{
					DebugUtil.debugLog(currentChannelClass + ":" + "readCMD fatal.");
  					return null;
  				}

  				cur = cur.toUpperCase(Locale.US);
  				if (!cur.contains("FEFEF8"))
  				{
					DebugUtil.debugLog(currentChannelClass + ":" + "readCMD cache all.");
  					return null;
  				}
  				int ind = cur.indexOf("FEFEF8");
  				// The marker must be followed by enough text for a 16-character window: the six
  				// marker characters, six more, and the four-character echo checked below.
  				if (ind + 16 > cur.length())
  				{
					DebugUtil.debugLog(currentChannelClass + ":" + "readCMD cache all.");
  					return null;
  				}
  				// the response header must echo the last command header
  				String id = cur.substring(ind, ind + 16);
  				// Example: after writing "00C0000010" the header is "00C0", so a window of
  				// "FEFEF8", six characters and "00C0" passes and any other ending is retried; an
  				// empty header skips the check.
  				if (lastCommandHeader != null && lastCommandHeader.length() != 0)
  				{
  					if (!id.endsWith(lastCommandHeader))
  					{
						DebugUtil.debugLog(currentChannelClass + ":" + "readCMD cache one.");
  						return null;
  					}
  				}
  				// The whole uppercased text is returned, not only the part from the marker on;
  				// readResponse locates the marker itself.
  				return cur;
  			}
  		};

  		int n = 0;
  		String ret = null;
  		while (true)
  		{
  			try
  			{
    			if (++n != 1)
    			{
	  				if (lastCommand != null)
	  					writeCmd(lastCommand);
    			}

	  			ret = executor.submit(cal).get(15, TimeUnit.SECONDS);
	  			if (ret != null)
	  				return ret;
  			}
  			catch (TimeoutException e)
  			{
  				DebugUtil.debugLog(currentChannelClass + ":" + "timeout.");
  				executor.shutdownNow();
  				executor = Executors.newFixedThreadPool(1);
  			}
  			catch (Exception e)
  			{
  				DebugUtil.debugLog(currentChannelClass + ":" + DebugUtil.causeChain(e));
  			}
   			if (!findNextChannel())
  				break;
  		}
  		return null;
  	}

  	/**
  	 * Resets the current session and shuts the worker down; afterwards writeCmd and readCmd return
  	 * at once because currentChannel is null, so a new manager is needed for further commands.
  	 */
  	public void closeChannel()
  	{
  		if (currentChannel != null)
  			currentChannel.reset();
  		currentChannel = null;
  		executor.shutdown();
  	}
}
