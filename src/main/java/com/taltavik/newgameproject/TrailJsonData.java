package com.taltavik.newgameproject;

/**
 * One trail template from jsonFiles/trailTemplates.json, as Trail.loadTemplates fills it: the
 * trail type and the min/max ranges each spawned trail draws its values from.
 */
public class TrailJsonData {
    public int type;
    public boolean additive;

    public float intervalMin, intervalMax;
    public float gravityMin, gravityMax;
    public float maxVelocityMin, maxVelocityMax;
    public float horizontalSpeedMin, horizontalSpeedMax;
    public float upwardVelocityMin, upwardVelocityMax;
    public float scaleMin, scaleMax;

    public int noOfTrailsMin, noOfTrailsMax;
    public int noOfParticlesMin, noOfParticlesMax;
    public int animationTimeMin, animationTimeMax;
}
