/*
 * Adds socket, writer and reader fields to the on-screen logger; clearSubViews sets them to null
 * before the parent empties the log buffer.
 */
package com.taltavik.debug;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

public class DebugLoggerClient extends DebugLogger
{
	public Socket socket;
	public PrintWriter writer;
	public BufferedReader reader;
	
	// guards clearSubViews against re-entry
	public boolean handlingInput2;
	@Override
	public void clearSubViews()
	{
		if(handlingInput2) return;
		handlingInput2=true;
		socket=null;
		writer=null;
		reader=null;
		super.clearSubViews();
		handlingInput2=false;
	}
}
