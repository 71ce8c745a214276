/*
 * Abstract base for an ad, holding its request state, bid, placement, network and timing;
 * subclasses supply the request, show and load check.
 */
package com.taltavik.riextensions.admanager;

public abstract class Ad {
    public long startTime=0;
    public long endTime=0;

    public String state="not_set";
    public String bidValue="NA";
    public String placement="NA";
    public String networkName="NA";
    public String errorMessage=null;
    public int retryCount=0;
    public String adId="NA";

    public abstract boolean requestAd(String adUnit, String networkName);

    public abstract void showAd();

    public abstract boolean isLoaded();

    /**
     * Seconds between recordStartTime and recordEndTime, e.g. 1000 ms to 3500 ms gives 2.5. Until
     * both are recorded, the zero defaults make the value meaningless.
     */
    public float getDuration()
    {
        return (endTime-startTime)/1000.0f;
    }

    public String getBidValue() {
        return bidValue;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void recordEndTime() {
        this.endTime = System.currentTimeMillis();
    }

    public void recordStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The bid is kept as text, so 1.5f is stored as "1.5".
     */
    public void setBidValue(float bidValue) {
        this.bidValue = ""+bidValue;
    }

    public abstract void setAdUnit(String adUnit);
}
