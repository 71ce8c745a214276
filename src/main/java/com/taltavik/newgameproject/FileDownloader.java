package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

import javax.swing.JProgressBar;

public class FileDownloader
{

    /**
     * Size of one download chunk, 512000 bytes.
     */
    public final long chunkSize = 512000L;

    /**
     * instance variables
     */
    public int connections = 1;
    public ArrayList parts ;
    public JProgressBar progressBar;

    public FileDownloader(int numOfConnections)
    {
        // Connection count is held to the range 1 to 10.
        this.connections = (int)Utility.clamp(1,10,numOfConnections);
    }







}
