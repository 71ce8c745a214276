/*
 * Downloads one byte range of a URL into a local file through libGDX's Net API, resuming after
 * bytes already on disk. download() shifts rangeStart by the existing file length, sends a Range
 * request through AssetsBundleManager.netImpl and returns without waiting; the response listener
 * then streams the body into the file and updates percent and status. Callers poll status, which
 * is set to 1 when a request starts, 2 when the range is complete and 3 on a failed, cancelled or
 * timed-out response.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

class DownloadPart
{
	public String url;
	public FileHandle file;
	public long rangeStart;
	public long rangeEnd;
	public int percent;
	public Map params;
	public int status;
	public boolean usePost;
	public TimeOutChecker timeOutChecker;
	public boolean resuming = false;
	/**
	 * Length of the file found at the last download() call, added to rangeStart; kept so a retry
	 * or a full 200 response can take the shift back out.
	 */
	private long resumedBytes = 0;

	public DownloadPart(String url, FileHandle file, long start, long end)
	{
		this.url = url;
		this.file = file;
		rangeStart = start;
		rangeEnd = end;
	}

	public void download()
	{
		if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-" + rangeEnd);
		status = 1;
		resuming = false;
		// Restores the original start before the file length is added again, e.g. start 0 with 400
		// bytes on disk sends 400; a retry with 700 on disk first returns to 0, then sends 700.
		rangeStart -= resumedBytes;
		resumedBytes = 0;
		try
		{
			if (file.exists())
			{
				if (!ExtensionGDX.isDebug()) System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..." + file.length());
				// Continue after the bytes already written to disk
				resumedBytes = file.length();
				rangeStart += resumedBytes;
				resuming = true;
				// The file already covers the range, so the part is marked done and no request is
				// sent.
				if (rangeStart >= rangeEnd)
				{
					percent = 100;
					status = 2;
					return;
				}
			}
			Net.HttpRequest httpRequest = new Net.HttpRequest(usePost ? "POST" : "GET");
			httpRequest.setHeader("Range", "Bytes=" + rangeStart + "-" + rangeEnd);
			httpRequest.setUrl(url);
			httpRequest.setTimeOut(30000);
			if (params != null)
				httpRequest.setContent(HttpParametersUtils.convertHttpParameters(params));
			AssetsBundleManager.createNetImpl();
			AssetsBundleManager.netImpl.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
			{
				public void handleHttpResponse(Net.HttpResponse httpResponse)
				{
					InputStream responseStream = null;
					OutputStream out = null;
					try
					{
						int statusCode = httpResponse.getStatus().getStatusCode();
						// Accepts 200 as well as 206; a server that ignores Range sends the
						// whole body, so the file is rewritten from the start instead of appended.
						if (statusCode == HttpURLConnection.HTTP_OK || statusCode == 206)
						{
							if (statusCode == HttpURLConnection.HTTP_OK && resuming)
							{
								rangeStart -= resumedBytes;
								resumedBytes = 0;
								resuming = false;
							}
							// Expected bytes for this response only, used just to compute percent.
							long total = rangeEnd - rangeStart;
							responseStream = httpResponse.getResultAsStream();
							// Appends when resuming; otherwise the file is truncated and rewritten
							// from the start of the range.
							out = file.write(resuming);
							byte[] bytes = new byte[1024];
							int c;
							long read = 0;
							boolean forcedTimeout = false;
							while ((c = responseStream.read(bytes, 0, bytes.length)) != -1)
							{
								out.write(bytes, 0, c);
								read += c;
								// Percent of this response, e.g. 512 of 2048 bytes read gives 25.
								percent = (int) ((read / (double) total) * 100);
								// The checker is polled only after each chunk of up to 1024 bytes
								// arrives, so a read that blocks is not cut short by this check.
								if (timeOutChecker != null && timeOutChecker.isTimedOut())
								{
									forcedTimeout = true;
									break;
								}
							}
							responseStream.close();
							out.close();
							if (forcedTimeout)
							{
								status = 3;
								if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD]DownloadPart force timeout");
							}else
								status = 2;
							if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] bytes read " + read);
						}else
						{
							if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Response Failed exception " + url);
							status = 3;
						}
					}catch (Throwable t)
					{
						if (!ExtensionGDX.isDebug()) System.out.println("ABM-E][CLD] Response Failed exception " + url);
						t.printStackTrace();
						status = 3;
					}finally
					{
						try
						{
							if (responseStream != null)
								responseStream.close();
							if (out != null)
								out.close();
						}catch (IOException e)
						{
							e.printStackTrace();
						}
						// Any path that did not reach 2 is forced to 3, so once a response is
						// handled status is never left at 1.
						if (status != 2)
						{
							status = 3;
						}
					}
				}

				public void failed(Throwable t)
				{
					if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Response Failed Failed " + url);
					t.printStackTrace();
					status = 3;
				}

				public void cancelled()
				{
					status = 3;
				}
			});
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
